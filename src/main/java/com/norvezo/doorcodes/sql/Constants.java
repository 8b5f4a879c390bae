/*
 * Names the SQLite table and columns that hold saved door codes and locations, and sets a distance
 * threshold in meters; the columns extend the standard row id.
 */
package com.norvezo.doorcodes.sql;

import android.provider.BaseColumns;

/**
 * Database Constants. 
 *
 */
public interface Constants extends BaseColumns{
	
	public static final String TABLE_NAME = "doorcodes";
	public static final String NAME = "name";
	public static final String CODE = "code";
	public static final String LAT = "latitude";
	public static final String LON = "longitude";
	/**
	 * Stored as 1 or 0; rows read back count any value above zero as having a location.
	 */
	public static final String HAS_LOC = "has_location";
	/**
	 * Holds epoch milliseconds, not formatted text.
	 */
	public static final String CHANGED = "last_changed";

	public static final float NEAR = 200; // distance from curr location - in meters
}
