/*
 * FileAdapter shows a list of File objects in a ListView, one row per file, labelled with its
 * name. getViewTypeCount and getItemViewType split directories (type 0) from other files (type 1).
 * Because of that split, the ListView only hands getView a recycled row that was built from the
 * matching layout. setFiles swaps in a whole new list and tells the view to redraw.
 */
package com.norvezo.doorcodes.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvezo.doorcodes.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Shows a directory with dir_item and any other file with file_item, each by its name.
 */
public class FileAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount is 0 until setFiles is called.
	 */
	private List<File> fileList = new LinkedList<File>();
	
	public FileAdapter(Context mContext) {
		super();
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return fileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever setFiles replaces the list.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Must agree with the layout chosen in getView, or a recycled row would come back with the
		// other layout.
		return fileList.get(position).isDirectory() ? 0 : 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		File file = fileList.get(position);
		// A row is inflated only when none is recycled, and only its text is reset on reuse.
		if (convertView == null)
			convertView = mInflater.inflate(file.isDirectory() ? R.layout.dir_item : R.layout.file_item, null, false);
		((TextView) convertView.findViewById(R.id.text)).setText(file.getName());
		return convertView;
	}
	
	public void setFiles(List<File> files) {
		// The list is kept as passed in, not copied.
		fileList = files;
		notifyDataSetChanged();
	}
}
