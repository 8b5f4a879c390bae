/*
 * Lets the user create or change one door code, then writes it to the database through
 * DoorSQLHelper and returns its row ID to the caller. onCreate picks the mode from the ID extra,
 * fills the fields from the stored door or from a passed position, and wires the buttons. save
 * runs validateInput before it builds the Door. The location fields can be typed by hand or filled
 * from the SelectMap activity, whose answer arrives in onActivityResult. The helper is opened in
 * onCreate and held for the life of the activity, because both loading and saving use it.
 */
package com.norvezo.doorcodes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvezo.doorcodes.map.SelectMap;
import com.norvezo.doorcodes.sql.Door;
import com.norvezo.doorcodes.sql.DoorSQLHelper;

public class Edit extends Activity {
	
	//Intent extra keys and request codes.
	public static final String ID = "door_id";
	public static final String LAT = "latitude";
	public static final String LON = "longitude";
	/**
	 * IS_EDIT is used in both directions: sent to SelectMap it says a marker already exists, and
	 * sent back to the caller it says an existing row was updated rather than a new one inserted.
	 */
	public static final String IS_EDIT = "isEdit";
	private static final int REQUEST_MAP = 0;
	
	
	private EditText editName, editCode, editLat, editLon;
	private CheckBox checkLoc;
	private LinearLayout locLayout;
	/**
	 * Row ID of the door being edited; after a new door is saved it holds the ID returned by
	 * putDoor.
	 */
	private long id;
	/**
	 * hasLocation follows the loaded door or the location check box, and decides whether save
	 * stores coordinates at all.
	 */
	private boolean isEdit, hasLocation;
	private boolean setMarker = false; //Whether we have a marker set.
	private Context mContext;
	private DoorSQLHelper helper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = getApplicationContext();
		
		setContentView(R.layout.edit);
        
        editName = (EditText)findViewById(R.id.name);
        editCode = (EditText)findViewById(R.id.code);
        editLat = (EditText)findViewById(R.id.lat);
        editLon = (EditText)findViewById(R.id.lon);
        checkLoc = (CheckBox)findViewById(R.id.hasLoc);
        locLayout = (LinearLayout)findViewById(R.id.layout_location);
               
        helper = new DoorSQLHelper(mContext);
        
        
        Intent callingIntent = getIntent();
	    // A missing ID extra gives 0, so only a positive ID selects edit mode; an ID with no
	    // stored row falls back to creating a new door below.
	    id = callingIntent.getLongExtra(ID, 0);
	    isEdit = (id > 0);
	    	    
	    if(isEdit){
	    	Door door = helper.getDoor(id);
	    	if(door == null)
	    		isEdit = false;
	    	else{
	    		setTitle("Edit Doorcode");
				editName.setText(door.name);
				editCode.setText(door.code);
				
				hasLocation = door.hasLocation;
					
				if(hasLocation){
					locLayout.setVisibility(View.VISIBLE);
					checkLoc.setChecked(true);
					editLat.setText(doubleE6ToString(door.latitude));
					editLon.setText(doubleE6ToString(door.longitude));
					setMarker = true;
				}
	    	}
	    }
				
		if(!isEdit){
			setTitle("New Doorcode");	    		
		
    		if(callingIntent.hasExtra(LAT) && callingIntent.hasExtra(LON)){
    			// -361.0 lies outside every valid latitude and longitude, so it marks a value that
    			// could not be read and leaves that field empty.
    			double lat = callingIntent.getDoubleExtra(LAT, -361.0);
    			double lon = callingIntent.getDoubleExtra(LON, -361.0);
    			editLat.setText(lat==-361.0?"":doubleE6ToString(lat));
    			editLon.setText(lon==-361.0?"":doubleE6ToString(lon));
    		}
		}
		
		
        checkLoc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only this flag, not whether the fields hold text, decides whether validateInput
				// and save look at the coordinates.
				hasLocation = isChecked;
                locLayout.setVisibility(hasLocation?View.VISIBLE:View.GONE);
			}
        });
                           
	    Button cancelButton = (Button)findViewById(R.id.cancelButton);
	    cancelButton.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View v) {
		    	cancel();
	        }
	    });
	    
	    Button saveButton = (Button)findViewById(R.id.saveButton);
	    saveButton.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View v) {
		    	save();
	        }
	    });	 
	    
	    Button selectMapButton = (Button)findViewById(R.id.selectMapButton);
	    selectMapButton.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View v) {
	        	Intent i = new Intent(mContext, SelectMap.class);
	        	i = putCoordsIntoIntent(i);	        	
	        	startActivityForResult(i, REQUEST_MAP);
	        }
	    });
		
	}
	
	private Intent putCoordsIntoIntent(Intent i){
		if(editLat.getText().toString() != "" && editLon.getText().toString() != ""){
			try{
				double lat = Double.parseDouble(editLat.getText().toString());
				double lon = Double.parseDouble(editLon.getText().toString());
				
				i.putExtra(LAT, lat);
				i.putExtra(LON, lon);
				
				// setMarker is true only after a stored location was loaded or the map returned
				// one, so only then is SelectMap told a marker exists.
				if(setMarker)
					i.putExtra(IS_EDIT, true);
			}
			catch(NumberFormatException e){
				//Coordinates that can't be parsed are not passed on.
			}
		}
		return i;
	}
	
	
	private void cancel(){
		setResult(Activity.RESULT_CANCELED);
		helper.close();
		finish();
	}
	
	//Save the door to the database and return.
	private void save(){
		//Check for errors.
		if(validateInput()){		
			//Save to database.
			String name = editName.getText().toString();
			String code = editCode.getText().toString();
	        
			Door door;
			
			// The coordinates are parsed again here; when hasLocation is set, validateInput has
			// already checked that they parse and are in range.
			if(hasLocation){
		        double lat = Double.parseDouble(editLat.getText().toString());
		        double lon = Double.parseDouble(editLon.getText().toString());
		        door = new Door(name, code, lat, lon);
			}
			else
				door = new Door(name, code);
			
			//If we are editing, update the old door.
			if(isEdit)
				helper.updateDoor(door, id);
			else //Otherwise, save a new door to the database.
				id = helper.putDoor(door);
							
			Intent i = new Intent();
			
			//Pass isEdit and a valid Door back through the intent to DoorList.
			i.putExtra(IS_EDIT, isEdit);
			// DoorList reloads the door by this ID, and when IS_EDIT is true it first drops its
			// old copy from its list.
			i.putExtra(ID, id); //Pass the ID of the added row.
			setResult(Activity.RESULT_OK,i);
			helper.close();
			finish();
		}		
	}
	
	//Do some basic error checking on the values before saving the door.
	private boolean validateInput(){
		boolean valid = true;
		
		// Checks run in order (name, then code, then coordinates) and stop at the first failure,
		// so the user sees one message at a time.
		if(editName.getText().length() == 0){
			Toast.makeText(mContext, "Please enter a door name.", Toast.LENGTH_SHORT).show();
			valid = false;
		}
		else if(editCode.getText().length() == 0){
			Toast.makeText(mContext, "Please enter a doorcode.", Toast.LENGTH_SHORT).show();
			valid = false;
		}
		else if(hasLocation){
			if (editLat.getText().length() != 0 && editLon.getText().length() != 0){
				try{
					double lat = Double.parseDouble(editLat.getText().toString());
					double lon = Double.parseDouble(editLon.getText().toString());
						
					// Bounds are inclusive: a latitude of 90 or a longitude of -180 passes, while
					// 90.000001 fails.
					if(Math.abs(lat) <= 90 && Math.abs(lon) <= 180)
						valid = true;
					else{
						Toast.makeText(mContext, "Error: Latitude must be between -90 and 90, and longitude between -180 and 180.", Toast.LENGTH_LONG).show();
						valid = false;
					}
				}
				catch(NumberFormatException e){
					Toast.makeText(mContext, "Error: Latitude must be a valid number.", Toast.LENGTH_LONG).show();
					valid = false;
				}
			}
			else{
				Toast.makeText(mContext, "Please enter both latitude and longitude, or use the \"Pick Location\" button.", Toast.LENGTH_LONG).show();
				valid = false;
			}
		}
		
		return valid;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		helper.close();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
		switch(requestCode){
			case REQUEST_MAP:
		    	if(resultCode == Activity.RESULT_OK && data.hasExtra(LAT) && data.hasExtra(LON)){
		    		// The map returns whole microdegrees, so 59911491 becomes 59.911491 before it
		    		// is formatted.
		    		double lat = data.getIntExtra(LAT, 0) / 1E6;
		    		double lon = data.getIntExtra(LON, 0) / 1E6;
		    		editLat.setText(doubleE6ToString(lat));
		    		editLon.setText(doubleE6ToString(lon));
		    		setMarker = true;
		    	}
		}
	}
	
	
	//Formats a number with its fractional part padded to six digits, e.g. -1.5 gives "-1.500000".
	public static String doubleE6ToString(double d){
		String s = "";
		// Zero returns a bare "0" rather than "0.000000".
		if(d == 0)
			return "0";
		else if(d < 0){
			s += "-"; 
			d = Math.abs(d);
		}
		// Rounded to whole microdegrees first: truncating 59.911491 * 1e6 would give 59.911490.
		long e6 = Math.round(d*1e6);
		s += e6/1000000 + ".";
		
		d = e6%1000000; //always results in 6 values, no exponents.
		// dl counts the digits of the fraction so leading zeros can be padded: 12 microdegrees
		// gives dl 2, four zeros and ".000012"; a zero fraction counts as one digit, so 2.0 gives
		// "2.000000".
		int dl = d >= 1 ? (int)Math.log10(d)+1 : 1;

		for(int i = 6; i > dl; i--)
			s += "0";
		s += (int)d;
			
		return s;
	}
	
}
