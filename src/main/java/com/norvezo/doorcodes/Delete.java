/*
 * Delete reads every door once in onCreate through a short-lived DoorSQLHelper and hands the list
 * to a DoorCheckListAdapter, which then owns the rows and their checked state. The OK listener
 * asks that same adapter for the checked doors, removes them through a new helper and closes the
 * screen. Cancel finishes without touching the database.
 */
package com.norvezo.doorcodes;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvezo.doorcodes.list.DoorCheckListAdapter;
import com.norvezo.doorcodes.sql.Door;
import com.norvezo.doorcodes.sql.DoorSQLHelper;

/**
 * Lists all doors with checkboxes and removes the checked ones from the database. Returns RESULT_OK
 * after a delete, so DoorList reloads its doors.
 */
public class Delete extends ListActivity{

	/**
	 * Application context, shared by both helpers and the adapter, so nothing here holds on to the
	 * activity.
	 */
	private Context mContext;
	/**
	 * Kept as a field because the OK listener reads the checked doors from it long after onCreate
	 * returns.
	 */
	private DoorCheckListAdapter adapter;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = getApplicationContext();
		setContentView(R.layout.delete);
		
		DoorSQLHelper helper = new DoorSQLHelper(mContext);
		adapter = new DoorCheckListAdapter(mContext);
		adapter.setDoors(helper.getAllDoors());
		// Closed as soon as the doors are read, since the adapter keeps its own list.
		helper.close();
		
		this.setListAdapter(adapter);
		
	    Button okButton = (Button)findViewById(R.id.okButton);
	    okButton.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View v) {
	        	// A fresh helper is needed because the one from onCreate is already closed.
	        	DoorSQLHelper helper = new DoorSQLHelper(mContext);
	        	// With nothing checked the loop does nothing, yet the result is still RESULT_OK.
	        	for(Door door:adapter.getCheckedDoors())
	        		helper.removeDoor(door);
	        	helper.close();
	        	setResult(Activity.RESULT_OK);
	        	finish();
	        }
	    });
	    
	    Button cancelButton = (Button)findViewById(R.id.cancelButton);
	    cancelButton.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View v) {
	        	setResult(Activity.RESULT_CANCELED);
	        	finish();
	        }
	    });
	}
}
