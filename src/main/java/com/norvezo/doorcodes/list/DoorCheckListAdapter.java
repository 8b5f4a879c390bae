/*
 * Binds doors to checkable rows, wrapping each door in a ClickableWrapper that holds its checked
 * state and click listener. getView fills recycled rows through a CheckViewHolder and wires both
 * the checkbox and the whole row to the wrapper's listener. getCheckedDoors later reads those
 * wrappers to collect the selection. count is kept in step with doorList by addDoor and setDoors.
 */
package com.norvezo.doorcodes.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvezo.doorcodes.R;
import com.norvezo.doorcodes.sql.Door;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DoorCheckListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ClickableWrapper<Door>> doorList = new LinkedList<ClickableWrapper<Door>>();
	/**
	 * getCount returns this counter, not doorList.size(), so every change to doorList must also
	 * adjust it; addDoor increments it and setDoors resets it to zero.
	 */
	private int count;
	
	public DoorCheckListAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mInflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return doorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CheckViewHolder holder;

			// A row is inflated only when no recycled view is offered; the holder stored as the
			// tag spares the findViewById lookups when a row is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.check_listitem, null,
						false);
				holder = new CheckViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.code = (TextView) convertView.findViewById(R.id.code);
				holder.image = (ImageView) convertView
						.findViewById(R.id.image);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
				convertView.setTag(holder);
			} else {
				holder = (CheckViewHolder) convertView.getTag();
			}
				
			// doorList is a LinkedList, so get(position) walks the list and costs more for later
			// rows.
			final ClickableWrapper<Door> cDoor = doorList.get(position);
			Door door = cDoor.object;
						
			holder.name.setText(door.name);
			holder.code.setText(door.code);
			
			if (door.hasLocation) {
				holder.image.setImageResource(R.drawable.key_target);
			} else {		
				holder.image.setImageResource(R.drawable.key);
			}
			
			// Recycled rows carry the previous door's state, so both the checked flag and the
			// listener are reset from this position's wrapper every time.
			holder.checkBox.setChecked(cDoor.isChecked());
			holder.checkBox.setOnClickListener(cDoor.checkListener);
			
			// The holder is copied to a final local so the anonymous row listener can capture it.
			final CheckViewHolder holder1 = holder;
			convertView.setClickable(true);
			// Clicking the whole row toggles the item like its checkbox does
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cDoor.checkListener.onClick(v);
					// A row click does not toggle the CheckBox itself, so after the wrapper's
					// listener runs the box is redrawn from the wrapper's state.
					holder1.checkBox.setChecked(cDoor.isChecked());
				}
				
			});

		return convertView;

	}
	
    /**
     * Does not call notifyDataSetChanged; a visible list only refreshes after a later notify, such
     * as the one in setDoors.
     */
    public void addDoor(Door door) {
    	ClickableWrapper<Door> cDoor = new ClickableWrapper<Door>(door);
    	doorList.add(cDoor);
    	count++;
    }
    
    public void addDoors(List<Door> doors) {
    	for(Door door : doors)
    	{
    		addDoor(door);
    	}
    }
    
    public void setDoors(List<Door> doors) {
    	doorList.clear();
    	count = 0;
    	addDoors(doors);
    	notifyDataSetChanged();
    }
    
    /**
     * Returns a new list in display order, empty when nothing is checked.
     */
    public List<Door> getCheckedDoors() {
		List<Door> sdoorList = new ArrayList<Door>();
		for (ClickableWrapper<Door> door : doorList)
		{
			if(door.isChecked()) {
				sdoorList.add(door.object);
			}
		}
		return sdoorList;
	}
    
    static class CheckViewHolder {
        TextView name;
        TextView code;
        ImageView image;
        CheckBox checkBox;
    }
}
