/*
 * Lets the user browse from the external storage root and pick a file ending in .dma, returning
 * its absolute path to the caller. setDirectory is the only place currentDirectory changes: it
 * updates the path label, enables Up and Home, and fills the adapter with subdirectories and .dma
 * files. Tapping a directory navigates into it; tapping a file asks for confirmation and, on OK,
 * finishes with RESULT_OK and the path under FILE_PATH.
 */
package com.norvezo.doorcodes.files;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.norvezo.doorcodes.R;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FileSelectionDialog extends ListActivity
{
	private File homeDir;
	private File currentDirectory;
	private FileAdapter mAdapter;
	private Context mContext;
	/**
	 * Intent extra key that carries the chosen file's absolute path back to the caller.
	 */
	public static final String FILE_PATH = "filePath";

	private Button homeButton;
	private Button upButton;
	private TextView pathView;

	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.filelist);

		mContext = getApplicationContext();
		mAdapter = new FileAdapter(mContext);
		setListAdapter(mAdapter);
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int pos, long id)
			{
				// Items are File objects from the adapter; an entry that is neither a directory
				// nor a file, such as one deleted since listing, does nothing.
				final File file = (File) l.getItemAtPosition(pos);
                if (file.isDirectory()) {
                	setDirectory(file);
                } else if (file.isFile()){
                	AlertDialog alertDialog = new AlertDialog.Builder(FileSelectionDialog.this).create();
                	alertDialog.setTitle("Select File");
                	alertDialog.setMessage("Import " + file.getName() + "?\nExisting entries will be duplicated!");
                	alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			      	    public void onClick(DialogInterface dialog, int which) {
			      	    	Intent i = new Intent();
			      	    	i.putExtra(FILE_PATH, file.getAbsolutePath());
			      	    	Log.v("FileSelectionDialog", "Returning result: " + file.getAbsolutePath());
			      	    	setResult(RESULT_OK, i);
			      	        dialog.dismiss();	
			      	        finish();
			      	    }
			      	});
                	alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			      	    public void onClick(DialogInterface dialog, int which) {
			      	      dialog.cancel();
			      	    }
			      	});
                	alertDialog.show();
                	
                }
			}
		});
		
		upButton = (Button)findViewById(R.id.upButton);
		upButton.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				// getParent is null at the filesystem root, where Up is also disabled.
				String parentPath = currentDirectory.getParent();
				if (parentPath != null) {
					setDirectory(new File(parentPath));
				}
			}
		});
		
		homeButton = (Button)findViewById(R.id.homeButton);
		homeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				setDirectory(homeDir);
			}
		});
		
		pathView = (TextView)findViewById(R.id.path);
		
		// homeDir must be set before the first setDirectory call, which compares against it, and
		// after the views are found, since setDirectory updates pathView and both buttons.
		homeDir = Environment.getExternalStorageDirectory();
		setDirectory(homeDir);
	}

	private void setDirectory(File dir) {
		Log.d("FileSelection", dir.getName() + " being set.");
		// A non-directory is ignored, leaving the current listing unchanged.
		if (!dir.isDirectory())
			return;

		currentDirectory = dir;
		try {
			pathView.setText(dir.getCanonicalPath());
		} catch (IOException e) {
			pathView.setText(dir.getAbsolutePath());
		}
		
		upButton.setEnabled(currentDirectory.getParent() != null);
		// Home is disabled while already at homeDir, compared by abstract path.
		homeButton.setEnabled(homeDir.compareTo(currentDirectory) != 0);
		
		Log.d("FileSelection", dir.getName() + " is a Directory.");

		List<File> fileList = new LinkedList<File>();
		File[] children = dir.listFiles();
		// listFiles returns null when the directory cannot be read, which leaves the list empty.
		if (children != null) {
			for (File curFile : children) {
				Log.d("FileSelection", "Looking at " + curFile.getName());
				String curName = curFile.getName();
				// Keeps directories and names ending in '.dma' in any case and longer than the
				// suffix, so a file named just '.dma' is excluded.
				if (curFile.isDirectory()
						|| (curName.length() > 4 && curName.substring(curName.length()-4, curName.length()).equalsIgnoreCase(".dma"))) {
					Log.d("FileSelection", curFile.getName() + " is good");
					fileList.add(curFile);
				}
			}
		}
		// Sorted in File's natural path order, with directories and files mixed together.
		Collections.sort(fileList);
		mAdapter.setFiles(fileList);
	}
}
