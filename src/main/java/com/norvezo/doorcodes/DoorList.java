package com.norvezo.doorcodes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.norvezo.doorcodes.files.DoorIOManager;
import com.norvezo.doorcodes.files.FileSelectionDialog;
import com.norvezo.doorcodes.list.DoorListAdapter;
import com.norvezo.doorcodes.sql.Constants;
import com.norvezo.doorcodes.sql.Door;
import com.norvezo.doorcodes.sql.DoorSQLHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DoorList extends ListActivity implements GeneralLocationListener.LocListener{
	
	Door locDoor = null;
	List<Door> doorList = new LinkedList<Door>();
	/**
	 * Maps each database id to the same Door object held in doorList, so both must change
	 * together.
	 */
	Map<Long, Door> doorIds = new HashMap<Long, Door>();
	private Location lastLocation = null;
	private int sortMode;
	private DoorListAdapter adapter;
	
	private static final float MAX_DOOR_DIST = 10f; //A door must be less than 10 meters from the closest door to be considered "near".
	
	public static final int REQUEST_EDIT = 0; //Request code for Edit activity.
	public static final int REQUEST_IMPORT = 1; //Request code for import dialog.
	public static final int REQUEST_DELETE = 2; //Request code for delete activity.
	
	private Context mContext;
	private SharedPreferences sharedPreferences;
	private GeneralLocationListener gll;
	private AdView adView;
	private boolean previousGpsState = false;
	
	
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mContext = getApplicationContext();
        
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        setContentView(R.layout.doorlist);
        
        //Set up advertising.
        adView = (AdView)this.findViewById(R.id.ad);
        adView.requestFreshAd();
        
        adapter = new DoorListAdapter(mContext);
        setListAdapter(adapter);

		DoorSQLHelper helper = new DoorSQLHelper(mContext);
        doorList = helper.getAllDoors();
        helper.close();
        for(Door door:doorList)
        	doorIds.put(door.getId(), door);
        
        gll = new GeneralLocationListener(mContext);
        gll.register(this);
        
		//Enable context menu for long-press.
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {
				
				//Get selected item.
				final Door door = (Door)av.getItemAtPosition(position);
				
				AlertDialog.Builder adb = new AlertDialog.Builder(DoorList.this);
				adb = adb.setTitle(door.name);
				adb.setItems(R.array.doorContextMenu, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the first menu entry has an action.
						if(which == 0)
							editDoor(door);
					}
				}).show();
				// Returning true consumes the long press, so it does not also count as a normal
				// click.
				return true;
			}
		});	    
    }
	
	
	private void editDoor(Door door){
    	Intent i = new Intent(mContext, Edit.class);
    	i.putExtra(Edit.IS_EDIT, true);
    	i.putExtra(Edit.ID, door.getId());
    	startActivityForResult(i, REQUEST_EDIT);
	}
	
	
	//When the screen comes back into view (returning from preferences,
	//   or waking from sleep), apply any preference changes.
	@Override
	public void onResume() {
		super.onResume();
		
		// The preference is stored as a string. The default "1" falls to the alphabetical branch
		// of sortDoorList.
		sortMode = Integer.parseInt(sharedPreferences.getString("sortMode", "1")); //Defaults to alphabetical.
		
		if(sharedPreferences.getBoolean("useGps", true)){
	        //Use GPS, watch for location updates.
	        gll.startListening();
	        
	        //Let ads use the location if they weren't already.
	        if(!previousGpsState){
	        	AdManager.setAllowUseOfLocation(true);
	        	adView.requestFreshAd();
	        	previousGpsState = true;
	        }
		}
		else{
			//Don't use GPS.
			lastLocation = null;
			adapter.unsetTopDoor();
			
			//Stop ads from using the location if they were.
			if(previousGpsState){
				AdManager.setAllowUseOfLocation(false);
				adView.requestFreshAd();
				previousGpsState = false;
			}
		}
			
        // Re-sorted on every resume because the sort mode may have changed in preferences.
        sortDoorList();
	}
	
	
    @Override
	public void onPause(){
    	super.onPause();
         
        //Stop watching for GPS updates to save battery life.
        gll.stopListening();        
    }	
    
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
    }
    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
			case R.id.new_menu_button:
				Intent i = new Intent(mContext, Edit.class);
				i.putExtra(Edit.IS_EDIT, false);
				
				if(lastLocation != null){ //Pass last known position to Edit activity.
					i.putExtra(Edit.LAT, lastLocation.getLatitude());
					i.putExtra(Edit.LON, lastLocation.getLongitude());
				}
				
				startActivityForResult(i, REQUEST_EDIT);
				return true;
			case R.id.options_menu_button:
				startActivity(new Intent(mContext, Preferences.class));
				return true;
			case R.id.import_menu_button:
				startActivityForResult(new Intent(mContext, FileSelectionDialog.class), REQUEST_IMPORT);
				return true;
			case R.id.export_menu_button:
				startActivity(new Intent(mContext, Export.class));
				return true;
			case R.id.delete_menu_button:
				startActivityForResult(new Intent(mContext, Delete.class), REQUEST_DELETE);
				return true;
		}
		return false;
	}
	
	
	//Whenever an activity returns.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DoorSQLHelper helper;
		switch(requestCode){
			case REQUEST_EDIT:
				//If the edit activity returned a door to put in the list.
		    	if(resultCode == Activity.RESULT_OK && data != null){
		    		
		    		//Get editted door.
		    		Long id = data.getLongExtra(Edit.ID, 0);
		    		
		    		//If updating, get old door and remove it.
		    		if(data.getBooleanExtra(Edit.IS_EDIT, false) && doorIds.containsKey(id)){
		    			Door oldDoor = doorIds.get(id);
		    			doorList.remove(oldDoor);
		    			adapter.removeDoor(oldDoor);
		    			doorIds.remove(id);
		    		}
		    		
		    		//add new door.
					helper = new DoorSQLHelper(mContext);
					Door newDoor = helper.getDoor(id);
                    
		    		if(newDoor != null){
		    			//put in ID map and list.
			    		doorList.add(newDoor);
			    		doorIds.put(id, newDoor);		    		
			    		sortDoorList();
		    		}
		    		helper.close();
		    	}
		    	break;

			case REQUEST_IMPORT:
		    	//If the file selector activity returned a valid filename.
		    	if(resultCode == Activity.RESULT_OK && data != null){
		    		String filePath = data.getStringExtra("filePath");		    		
		    		List<Door> importDoorList = DoorIOManager.readFromFile(filePath, mContext);
		    		
		    		//put doors into the database.
					helper = new DoorSQLHelper(mContext);
		    		for(Door door:importDoorList){
		    			long id = helper.putDoor(door);
		    			doorList.add(door);
		    			doorIds.put(id, door);
		    		}
		    		helper.close();
		    		sortDoorList();
		    	}				
				break;
			case REQUEST_DELETE:
				if(resultCode == Activity.RESULT_OK){	    			
    				//Refresh doorList.
					helper = new DoorSQLHelper(mContext);
					// The whole list is reloaded because any number of rows may have been deleted.
					// The top doors are cleared since they may be among them.
					doorList = helper.getAllDoors();
					doorIds.clear();
					for(Door door:doorList)
						doorIds.put(door.getId(), door);
					adapter.unsetTopDoor();
					helper.close();
    				sortDoorList();
				}			
				break;
		}
	}

	
	//Methods to implement in LocListener interface.
	public void onLocationChanged(){
		Location location = gll.getCurrentLocation();
		
		if(location == null)
			return;
		
		List<Door> closestDoors = new LinkedList<Door>();
		Door closestDoor = null;
		// -1 means no door with a location has been measured yet, since real distances are never
		// negative.
		float smallestDist = -1f;
		// distanceBetween writes the distance in meters into dist[0].
		float[] dist = new float[1];
		
		//See if one door is closest.
		for(Door door:doorList){
			if(door.hasLocation){
				Location.distanceBetween(location.getLatitude(), location.getLongitude(), door.latitude, door.longitude, dist);
				//If we don't have a first door yet or this door is closer to the current position...
				if(smallestDist == -1f || smallestDist > dist[0]){
					smallestDist = dist[0];
					closestDoor = door;
				}
			}
		}
		
		//If no door has a location or the closest door is too far away, turn off any NearMe flags from previous detections.
		if(smallestDist < 0f || smallestDist > Constants.NEAR){
			Log.d("Location", "Distance too small: smallestDist=" + smallestDist + " Near=" + Constants.NEAR);
			adapter.unsetTopDoor();
		}
		else if(closestDoor != null){
			
			//If we have a door, see if any others are within range.
			closestDoors.add(closestDoor);

			//Find any other doors with similar locations.
			for(Door door:doorList){
				//If the door is near the currently closest door...
				if(door.hasLocation && door != closestDoor){
					Location.distanceBetween(closestDoor.latitude, closestDoor.longitude, door.latitude, door.longitude, dist);
					if(dist[0] < MAX_DOOR_DIST){
						closestDoors.add(door);
					}
				}
			}
						
			List<Door> oldTopDoors = adapter.getTopDoors();
			//If we have any doors and it is not equal to the previous list...
			if(	closestDoors.size() > 0 &&
					(!closestDoors.containsAll(oldTopDoors) || !oldTopDoors.containsAll(closestDoors))){
				
				//Turn on the NearMe flags on the new doors.
				adapter.setTopDoors(closestDoors);
				setSelection(0);
			}
		}

		// Stored even when no door is near, so a new door and the distance sort use the latest
		// fix.
		lastLocation = location;
		
		// Only the distance sort depends on position, so the other modes are not re-sorted on each
		// fix.
		if(sortMode == 0)
			sortDoorList();
	}
	
	public void onProviderChanged(){}
	
	
	private void sortDoorList(){
		
		Comparator<Door> comp;
		
		//0: by distance, 2: newest first, 3: oldest first, otherwise alphabetical.
		switch(sortMode){
			case 0:
				// The distance sort needs a fix and falls back to alphabetical until one arrives.
				if(lastLocation != null)
					comp = new Door.DistComparator(lastLocation.getLatitude(), lastLocation.getLongitude());
				else
					comp = new Door.AlphabetComparator();
				break;
			case 2:
				comp = new Door.DateComparator(true);
				break;
			case 3:
				comp = new Door.DateComparator(false);
				break;
			default: 
				comp = new Door.AlphabetComparator();
		}
		
		Collections.sort(doorList, comp);
		adapter.setDoors(doorList);
	}
}
