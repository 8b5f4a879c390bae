/*
 * Reads and writes lists of Door entries as plain text, one Key=value line per field, with a Name
 * line opening each entry. readFromFile passes each recognized line to a DoorBuilder and moves the
 * pending entry into the result whenever a new Name line or the end of file arrives. writeDoors
 * emits Name and Code for every door, and HasLocation, Latitude and Longitude only for doors with
 * a location. Failures are logged and shown as a Toast on the given Context, not thrown.
 */
package com.norvezo.doorcodes.files;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.norvezo.doorcodes.Edit;
import com.norvezo.doorcodes.sql.Door;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class DoorIOManager
{
	private enum DoorProperty
	{
		NAME("Name"),
		CODE("Code"),
		HAS_LOC("HasLocation"),
		LAT("Latitude"),
		LON("Longitude");
		
		/**
		 * Key text before the '=' on a line; getKey matches it exactly and case-sensitively, and
		 * toString supplies it when writing.
		 */
		String name;

		private DoorProperty(String name)
		{
			this.name = name;
		}
		
		public String toString() {
			return name;
		}
	}
	
	private DoorIOManager() 
	{
	}
	
	/**
	 * Returns the parsed doors, possibly empty, or null when the file is missing or unreadable.
	 * Lines without '=' or with an unknown key are skipped.
	 */
	public static List<Door> readFromFile(String fileName, Context mContext)
	{
		List<Door> returnList = new LinkedList<Door>();
		BufferedReader input = null;
		try
		{
			input = new BufferedReader(new FileReader(fileName));
			
			String nextLine = null;
			DoorBuilder db = new DoorBuilder();
			while((nextLine = input.readLine()) != null)
			{
				DoorProperty key = getKey(nextLine);
				if (key == null)
					continue;
				
				switch (key) {
				case NAME:
					// Fields that come before the first Name line also set isChanged, so they are
					// built here; without a name, build returns null and they are dropped.
					if (db.isChanged()) {
						Door newDoor = db.build();
						if (newDoor != null)
							returnList.add(newDoor);
						db.clear();
					}
					db.setName(getStringEntry(nextLine));
					break;
				case CODE:
					db.setCode(getStringEntry(nextLine));
					break;
				case HAS_LOC:
					db.setHasLoc(getBooleanEntry(nextLine));
					break;
				case LAT:
					db.setLat(getDoubleEntry(nextLine));
					break;
				case LON:
					db.setLon(getDoubleEntry(nextLine));
					break;
				}
			}
			// Flushes the last entry, since no following Name line triggers it.
			if (db.isChanged()) {
				Door newDoor = db.build();
				if (newDoor != null)
					returnList.add(newDoor);
			}
			
			input.close();
			return returnList;
		}
		catch (FileNotFoundException fnfe)
		{
			Log.e("DoorList", "File not found: " + fnfe);
			Toast.makeText(mContext,
					"Error: File not found:\n" + fileName,
					Toast.LENGTH_SHORT).show();
		}
		catch (IOException ioe)
		{
			Log.e("DoorList", "IOError when reading file: " + ioe);
			try { input.close(); } catch (IOException closeError) { }
			Toast.makeText(mContext,
					"File read error.\nMaybe the file is corrupt.",
					Toast.LENGTH_SHORT).show();
		}
		return null;
	}
	
	private static DoorProperty getKey(String line) {
		int splitIndex = line.indexOf("=");
		if (splitIndex < 0)
			return null;
		
		String key = line.substring(0, splitIndex);
		
		for (DoorProperty dp : DoorProperty.values()) {
			if (dp.name.equals(key))
				return dp;
		}
		
		return null;
	}
	
	private static String getStringEntry(String line) {
		// Splits on the first '=', so a value may itself contain '='; e.g. 'Code=a=b' gives the
		// value 'a=b'.
		int splitIndex = line.indexOf("=");

		if (splitIndex < 0)
			return null;
		else
			return line.substring(splitIndex+1);
	}
	
	private static boolean getBooleanEntry(String line) {
		int splitIndex = line.indexOf("=");

		// Any value other than a case-insensitive 'true' yields false.
		if (splitIndex < 0)
			return false;
		else
			return Boolean.parseBoolean(line.substring(splitIndex+1));
	}
	
	/**
	 * Null for a missing '=' or an unparseable number, which makes build leave out the location.
	 */
	private static Double getDoubleEntry(String line) {
		int splitIndex = line.indexOf("=");

		if (splitIndex < 0)
			return null;
		else {
			Double retval = null;
			try {
				retval = Double.parseDouble(line.substring(splitIndex+1));
			} catch (NumberFormatException nfe) {
				// An unparseable value is left as null.
			}
			return retval;
		}
	}
	
	/**
	 * Holds the fields of one entry; isChanged records whether any setter ran since the last
	 * clear, so readFromFile knows whether an entry is pending.
	 */
	private static class DoorBuilder {
		private String name = null;
		private String code = null;
		private boolean hasLoc = false;
		private Double lat = null;
		private Double lon = null;
		
		private boolean isChanged = false;
		
		public void clear() {
			name = null;
			code = null;
			hasLoc = false;
			lat = null;
			lon = null;
			
			isChanged = false;
		}
		
		public boolean isChanged() {
			return isChanged;
		}
		
		public void setName(String name) {
			this.name = name;
			isChanged = true;
		}
		
		public void setCode(String code) {
			this.code = code;
			isChanged = true;
		}
		
		public void setHasLoc(boolean hasLoc) {
			this.hasLoc = hasLoc;
			isChanged = true;
		}
		
		public void setLat(Double lat) {
			this.lat = lat;
			isChanged = true;
		}
		
		public void setLon(Double lon) {
			this.lon = lon;
			isChanged = true;
		}
		
		/**
		 * Requires both name and code. A location is attached only when HasLocation was true and
		 * both coordinates parsed; e.g. HasLocation=true with Latitude=abc gives a door without a
		 * location.
		 */
		public Door build() {
			if (name != null && code != null) {
				if (hasLoc && lat != null && lon != null) {
					return new Door(name, code, lat, lon);
				} else {
					return new Door(name, code);
				}
			}
			return null;
		}
	}

	/**
	 * Returns true once all doors are written and the file is closed; on an IOException it
	 * reports, closes any opened writer and returns false, possibly leaving a partial file.
	 */
	public static boolean writeDoors(File outputFile, List<Door> doorList, Context mContext) {
		BufferedWriter output = null;
		try
		{
			output = new BufferedWriter(new FileWriter(outputFile.getAbsolutePath()));

			for (Door cur : doorList)
			{
				//Write door data
				output.write(DoorProperty.NAME.toString() + "=" + cur.name);
				output.newLine();
				output.write(DoorProperty.CODE.toString() + "=" + cur.code);
				output.newLine();

				if (cur.hasLocation)
				{
					output.write(DoorProperty.HAS_LOC.toString() + "=" + true);
					output.newLine();
					output.write(DoorProperty.LAT.toString() + "=" + Edit.doubleE6ToString(cur.latitude));
					output.newLine();
					output.write(DoorProperty.LON.toString() + "=" + Edit.doubleE6ToString(cur.longitude));
					output.newLine();
				}
			}

			output.close();
			return true;
		}
		catch (IOException ioe)
		{
			Toast.makeText(mContext,
					"IO Error.\nExport aborted.",
					Toast.LENGTH_SHORT).show();
			Log.e("Export", "IO Error occurred: " + ioe);
			if (output != null)
				try { output.close(); } catch (IOException closeError) { }
			return false;
		}
	}

}
