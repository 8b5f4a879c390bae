package com.norvezo.doorcodes.sql;

import android.location.Location;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Door class.
 * Represents a door to be cached.  Contains door name, code, location, etc.
 */
public class Door {
	
	/**
	 * Zero means not stored. The database assigns ids from 1, and removeDoor resets the id to
	 * zero.
	 */
	private long id;

	// Time of the last db modification, in milliseconds.
	private long lastModified = 0; 
	
	public final String code;
	public final String name;
	public final double longitude, latitude;
	public final boolean hasLocation;
	
	/**
	 * Constructor with no location data.
	 * @param name - name of door
	 * @param code - code
	 */
	public Door(String name, String code){
		super();
		id = 0;
		this.code = code;
		this.name = name;
		// Without a location the coordinates are 0,0, which is a real point, so check hasLocation
		// first.
		longitude = latitude = 0;
		hasLocation = false;
	}
	
	/** Constructor with location data.
	 * @param name - name of door
	 * @param code - code
	 * @param lat - latitude
	 * @param lon - longitude
	 */
	public Door(String name, String code, double lat, double lon){
		super();
		id = 0;
		this.code = code;
		this.name = name;
		longitude = lon;
		latitude = lat;
		hasLocation = true;
	}
	
	/**
	 * Sets the door id. Intended to be called from the DoorSQLHelper.
	 * @param i - Long
	 */
	protected void setId(long i){
		id = i;
	}
	
	/**
	 * Gets the door id.
	 * @return - Long
	 */
	public long getId(){
		return id;
	}
	
	/**
	 * Gets the last time this door was modified, in milliseconds.
	 * Well, DB entry was modified/created.
	 * @return - Long
	 */
	public long getLastModified(){
		return lastModified;
	}
	
	/**
	 * Takes milliseconds, the value putDoor writes to the database.
	 */
	protected void setLastModified(long modInMillis) {
		lastModified = modInMillis;
	}
	
	/**
	 * Saves door to db. 
	 * @param helper - a DoorSQLHelper instance
	 * @return A reference to this door
	 */
	public Door save(DoorSQLHelper helper){
		// putDoor always inserts, so each save adds a new row with a new id.
		id = helper.putDoor(this);
		return this;
	}
		
	public String toString(){
		return name;
	}
		
	/**
	 * Comparator that sorts alphabetically by door name, ignoring case.
	 */
	public static class AlphabetComparator implements Comparator<Door>{
		
		/** Compare to Doors.
		 */
		@Override
		public int compare(Door lhs, Door rhs){
			return (lhs.toString().compareToIgnoreCase(rhs.toString()));
		}
	}
		
	/**
	 * Comparator that sorts by modified date,
	 * with secondary alphabetical sort when doors were modified at the same time.
	 * 
	 */
	public static class DateComparator implements Comparator<Door>{
		
		private final int multiply;
		
		/**
		 * 
		 * @param descend ascending or descending date order
		 */
		public DateComparator(boolean descend){
			// A true descend gives 1, which keeps the newest-first order from compare. A false
			// descend gives -1.
			multiply = (descend) ? 1 : -1;
		}
		
		@Override
		public int compare(Door lhs, Door rhs){
			// rhs comes first. With lhs at 1000 ms and rhs at 2000 ms this gives 1, so newer doors
			// sort first before multiply is applied.
			int i = Long.compare(rhs.getLastModified(), lhs.getLastModified()); 
			return (i == 0) ? (lhs.toString().compareToIgnoreCase(rhs.toString())) : (multiply * i);
		}
 	}
		
	/**
	 * Comparator that sorts by distance from current location -
	 * locations with distances > codeless locations in order,
	 * and codeless location names are alphabetical.
	 */
	public static class DistComparator implements Comparator<Door>{
		
		private double lat, lon;
		
		/**
		 * Map all doors to distance from current location.
		 */
		private final Map<Door, Float> distances = new HashMap<Door, Float>();
		
		/**
		 * 
		 * @param lat - current lat
		 * @param lon - current lon
		 */
		public DistComparator(double lat, double lon){
			this.lat = lat; this.lon = lon;
		}
		
		// Compare to Doors.
		@Override
		public int compare(Door lhs, Door rhs){
			int answer;
			if(lhs.hasLocation && !rhs.hasLocation){ 
				answer = -1;
			}else if(!lhs.hasLocation && rhs.hasLocation){
				answer = 1;
			}else if(!lhs.hasLocation && !rhs.hasLocation){
				answer = lhs.toString().compareToIgnoreCase(rhs.toString());
			}else{
				Float f1, f2;
				// Distances are cached per Door instance, which is valid for this comparator's
				// fixed point. Door keeps Object equality, so doors with equal names don't share
				// entries.
				if(distances.containsKey(lhs)){
					f1 = distances.get(lhs);
				}else{
					float[] result = new float[1];
					Location.distanceBetween(lat, lon, lhs.latitude, lhs.longitude, result);
					f1 = result[0];
					distances.put(lhs, f1);
				}
				
				if(distances.containsKey(rhs)){
					f2 = distances.get(rhs);
				}else{
					float[] result = new float[1];
					Location.distanceBetween(lat, lon, rhs.latitude, rhs.longitude, result);
					f2 = result[0];
					distances.put(rhs, f2);					
				}
			
				float difference = f1 - f2;
				// Uses the sign, not an int cast, so doors 0.4 m apart still sort apart.
				answer = (difference < 0) ? -1 : (difference == 0) ? 0 : 1;
			}
			
			return answer;
		}
 	}
}
