package com.norvezo.doorcodes.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Helper class for db. Manages db creation and version management.
 *
 */
public class DoorSQLHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "doorcodes.db";
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Column order is fixed because getAllDoors reads by index, from 0 for name through 6 for _ID.
	 */
	private static final String SELECT_ALL = "SELECT " +
			  Constants.NAME + ", " + Constants.CODE + ", " +
			  Constants.LAT + ", " + Constants.LON + ", " +
			  Constants.HAS_LOC + ", " + Constants.CHANGED + ", " +
			  Constants._ID +
			  " FROM " + Constants.TABLE_NAME;
	
	private static final String SELECT = "SELECT ";
	private static final String FROM = " FROM ";

	/**
	 * Companion constructor.  Creates the database automagically.
	 * @param context
	 */
	public DoorSQLHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT ids start at 1 and are never reused, even after truncate, so 0 can mark an
		// unsaved Door.
		db.execSQL("CREATE TABLE " + Constants.TABLE_NAME + " (" +
				Constants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				Constants.NAME + " TEXT NOT NULL, " +
				Constants.CODE + " TEXT NOT NULL, " +
				Constants.LAT + " DOUBLE, " +
				Constants.LON + " DOUBLE, " +
				Constants.HAS_LOC + " INTEGER NOT NULL, " +
				Constants.CHANGED + " DATETIME NOT NULL" +
				");");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every stored door.
		db.execSQL("DROP TABLE IF EXISTS " + Constants.TABLE_NAME);
		onCreate(db);
	}
	
	/**
	 * Gets all doors from the db.
	 * 
	 * @return A List of Door objects
	 */
	public List<Door> getAllDoors(){	
		List<Door> returnList = new LinkedList<Door>();
		
		SQLiteDatabase db_read = getReadableDatabase();
		// There is no ORDER BY, so row order is unspecified. Sort with the Door comparators.
		Cursor c = db_read.rawQuery(SELECT_ALL, null);
		
		while(c.moveToNext()){
			Door d;
			// has_location decides the constructor. Stored coordinates are ignored when it is 0.
			if(c.getInt(4) > 0){
				d = new Door(c.getString(0), c.getString(1), c.getDouble(2), c.getDouble(3));
				d.setId(c.getLong(6));
				d.setLastModified(c.getLong(5));
			}else{
				d = new Door(c.getString(0), c.getString(1));
				d.setId(c.getLong(6));
				d.setLastModified(c.getLong(5));
			}
			returnList.add(d);
		}
		
		if(!c.isClosed()){
			c.close();
		}
		
		return returnList;
	}
	
	/**
	 * Puts a Door in the db.
	 * 
	 * @param door - Door to add to db
	 * @return Long id of Door
	 */
	public long putDoor(Door door){
		
		// Update changed date
		door.setLastModified((new Date()).getTime());
		
		SQLiteDatabase db_write = getWritableDatabase();
		
		ContentValues values = new ContentValues();
		
		values.put(Constants.NAME, door.name);
		values.put(Constants.CODE, door.code);
		values.put(Constants.LAT, door.latitude);
		values.put(Constants.LON, door.longitude);
		values.put(Constants.HAS_LOC, (door.hasLocation) ? 1 : 0);
		values.put(Constants.CHANGED, door.getLastModified());
		
		// Throws SQLException on failure instead of returning -1. In that case the Door has the
		// new timestamp but keeps its old id.
		long doorId = db_write.insertOrThrow(Constants.TABLE_NAME, null, values);
		door.setId(doorId);
		
		return doorId;
	}
	
	/**
	 * Removes a door from the db. Will reset id to 0.
	 * 
	 * @param door - Door
	 */
	public void removeDoor(Door door){
		// Id 0 means never stored or already removed, so nothing is deleted.
		if(door.getId() > 0){
			SQLiteDatabase db_write = getWritableDatabase();
			db_write.delete(Constants.TABLE_NAME, Constants._ID + " = " + Long.toString(door.getId()), null);
			door.setId(0);
		}
	}
	
	/** Removes all records in db.
	 * 
	 */
	public void truncate(){
		SQLiteDatabase db_write = getWritableDatabase();
		db_write.delete(Constants.TABLE_NAME, null, null);
	}	
	
	/**
	 * Returns the Door with the given id. Returns null if door is not in db.
	 * 
	 * @param id - Door long id
	 * @return Door
	 */
	public Door getDoor(long id){
		Door d = null;
		
		SQLiteDatabase db_read = getReadableDatabase();
		
		String[] columns = new String[]{Constants.NAME, Constants.CODE, Constants.LAT, Constants.LON, Constants.HAS_LOC, Constants.CHANGED};
		String[] args = new String[]{Long.toString(id)};

		// Limit 1 because _ID is the key. If no row matches, d stays null.
		Cursor c = db_read.query(Constants.TABLE_NAME, 
				columns, 
				Constants._ID + "=?", 
				args, 
				null, 
				null, 
				null, 
				"1");
		
		if(c.moveToNext()){	
			if(c.getInt(4) > 0){
				d = new Door(c.getString(0), c.getString(1), c.getDouble(2), c.getDouble(3));
				d.setId(id);
				d.setLastModified(c.getLong(5));
			}else{
				d = new Door(c.getString(0), c.getString(1));
				d.setId(id);
				d.setLastModified(c.getLong(5));
			}
		}
		c.close();
		return d;
	}
	
	/**
	 * Updates a Door in the db. 
	 * 
	 * @param door - Door
	 * @param doorId - Long
	 * @return Long id of Door
	 */
	public long updateDoor(Door door, long doorId){
		
		ContentValues values = new ContentValues();
		
		values.put(Constants.NAME, door.name);
		values.put(Constants.CODE, door.code);
		values.put(Constants.HAS_LOC, door.hasLocation);
		values.put(Constants.LAT, door.latitude);
		values.put(Constants.LON, door.longitude);
		// Only the row gets the new time, and the passed Door keeps its old lastModified. An
		// unknown doorId updates nothing and is still returned.
		values.put(Constants.CHANGED, (new Date()).getTime());
		
		SQLiteDatabase db_write = getWritableDatabase();
		db_write.update(Constants.TABLE_NAME, values, Constants._ID + " = " + Long.toString(doorId), null);
		  
		return doorId;
	}
}
