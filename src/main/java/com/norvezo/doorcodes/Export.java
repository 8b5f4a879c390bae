/*
 * Shows every stored door with a check box and writes the checked ones to a ".dma" file in a
 * doorcode_export folder on external storage. export checks that at least one door is checked and
 * that a file name is given, creates the folder if needed, and asks before replacing an existing
 * file. exportAndFinish does the writing through DoorIOManager, reports the outcome and closes the
 * activity.
 */
package com.norvezo.doorcodes;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvezo.doorcodes.files.DoorIOManager;
import com.norvezo.doorcodes.list.DoorCheckListAdapter;
import com.norvezo.doorcodes.sql.Door;
import com.norvezo.doorcodes.sql.DoorSQLHelper;

import java.io.File;
import java.util.List;

public class Export extends ListActivity{

	private Context mContext;
	private DoorCheckListAdapter adapter;
	private EditText editFileName;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = getApplicationContext();
		setContentView(R.layout.export);
		
		editFileName = (EditText)findViewById(R.id.filename);
		
		DoorSQLHelper helper = new DoorSQLHelper(mContext);
		adapter = new DoorCheckListAdapter(mContext);
		// The helper is closed straight after loading, since this screen needs no further database
		// access.
		adapter.setDoors(helper.getAllDoors());
		helper.close();
		
		this.setListAdapter(adapter);
		
	    Button okButton = (Button)findViewById(R.id.okButton);
	    okButton.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View v) {
		    	Export.this.export();
	        }
	    });
	    
	    Button cancelButton = (Button)findViewById(R.id.cancelButton);
	    cancelButton.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View v) {
	        	finish();
	        }
	    });
	}
	
	
	//Write the list of selected doors to a file.
	private void export(){
		
		final File rootDir = Environment.getExternalStorageDirectory();
		
		List<Door> doorList;
		final File outputFile;
		// finalDoorList and outputFile are final so the overwrite dialog's listener can use them.
		final List<Door> finalDoorList;
		
		doorList = adapter.getCheckedDoors();
		finalDoorList = doorList;
		
		//If nothing was selected,
		if(doorList.size() <= 0){
			Log.e("Export", "Nothing selected.");
			Toast.makeText(mContext, "Please select at least one code to export.", Toast.LENGTH_LONG).show();
		}
		else{
			String filename = editFileName.getText().toString();
			
			//If filename is empty,
			if(filename.length() <= 0){
				Log.e("Export", "Filename is too short.");
				Toast.makeText(mContext, "Please enter a file name.", Toast.LENGTH_SHORT).show();
			}
			else{
				File contentFolder = new File(rootDir.getPath() + "/doorcode_export");
				// mkdirs is tried only when the folder is missing; a failed create stops the
				// export with a message.
				if(!contentFolder.exists() && !contentFolder.mkdirs()){
					Toast.makeText(mContext, "Error: Could not create output directory.\nCannot export.", Toast.LENGTH_LONG).show();
				}
				else{
					// The .dma extension is always appended, so typing "codes" writes
					// doorcode_export/codes.dma.
					outputFile = new File(contentFolder.getPath() + "/" + filename + ".dma");
					
					if(outputFile.exists()){
						//Prompt overwrite
						AlertDialog alertDialog = new AlertDialog.Builder(this).create();
						alertDialog.setTitle("File conflict");
						alertDialog.setMessage("File '" + outputFile.getName() + "' already exists.\nOverwrite?");
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
								"Yes", new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which){
										// The old file is removed only on the Yes choice; No
										// leaves the file in place and keeps this screen open.
										outputFile.delete();
										exportAndFinish(outputFile, finalDoorList);
										dialog.dismiss();
									}
								});
						alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
								"No", new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which){
										dialog.cancel();
									}
								});
						alertDialog.show();
					}
					else{
						exportAndFinish(outputFile, finalDoorList);
					}
				}
			}
		}
	}
	
	private void exportAndFinish(File outputFile, List<Door> doorList){
		boolean result = DoorIOManager.writeDoors(outputFile, doorList, mContext);
		if(result)
			Toast.makeText(mContext, "Codes successfully exported to " + outputFile.getAbsolutePath() + ".", Toast.LENGTH_LONG).show();
		else
			Toast.makeText(mContext, "An error has occurred. The file has not been saved.", Toast.LENGTH_LONG).show();
		// The activity closes whether or not writing succeeded; the toast alone tells the user the
		// result.
		this.finish();
	}
	
}
