/*
 * Lists doors in two sections: the topDoors (recommended) rows come first with the suggested_door
 * layout, followed by doorList rows with the listitem layout. Positions below topDoors.size()
 * index topDoors, and later positions are shifted down into doorList. getItemViewType reports the
 * same split so recycled views always match the section. count tracks only doorList, and getCount
 * adds the top doors to it.
 */
package com.norvezo.doorcodes.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvezo.doorcodes.R;
import com.norvezo.doorcodes.sql.Door;

import java.util.LinkedList;
import java.util.List;

public class DoorListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Door> doorList = new LinkedList<Door>();
	private List<Door> topDoors = new LinkedList<Door>();
	/**
	 * Mirrors doorList.size(); addDoor, removeDoor and setDoors keep it in step.
	 */
	private int count;
	public static final int REC_ITEM = 0;
	public static final int ITEM = 1;
	
	public DoorListAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mInflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		return count + topDoors.size();
	}

	@Override
	public Object getItem(int position) {
		// Example: with 2 top doors, position 2 returns doorList index 0 and position 1 returns
		// topDoors index 1.
		if (position < topDoors.size()) {
			return topDoors.get(position);
		} else {
			return doorList.get(position-topDoors.size());
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two view types make ListView hand getView only a convertView inflated with the matching
		// layout, which the holder reuse in getView relies on.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
        if (position < topDoors.size()) {
            return REC_ITEM;
        }else return ITEM;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		boolean recommended = false;
		
        if (position < topDoors.size()) {
            recommended = true;
        }
		
		ViewHolder holder;

		if (convertView == null) {
			if (recommended) {
				convertView = mInflater.inflate(
						R.layout.suggested_door, null, false);
			}else {
				convertView = mInflater.inflate(R.layout.listitem, null,
					false);
			}
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.code = (TextView) convertView.findViewById(R.id.code);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Door door = (Door) getItem(position);
		holder.name.setText(door.name);
		holder.code.setText(door.code);
		// Recommended rows keep whatever image their layout defines; only normal rows get key or
		// key_target depending on hasLocation.
		if (!recommended) {
			if (door.hasLocation) {
				holder.image.setImageResource(R.drawable.key_target);
			} else {
				holder.image.setImageResource(R.drawable.key);
			}
		}

		return convertView;

	}
	
    public void addDoor(Door door) {
    	doorList.add(door);
    	count++;
    }
    
    public void addDoors(List<Door> doors) {
    	for(Door door : doors)
    	{
    		addDoor(door);
    	}
    }

    /**
     * Neither removeDoor variant notifies the adapter. This one matches by equals on Door.
     */
    public void removeDoor(Door door) {
    	doorList.remove(door);
    	count--;
    }
    
    /**
     * itemno indexes doorList, not the adapter position; when top doors are shown, topDoors.size()
     * must be subtracted from a list position first.
     */
    public void removeDoor(int itemno) {
    	doorList.remove(itemno);
    	count--;
    }
    
    public void setDoors(List<Door> doors) {
    	doorList.clear();
    	count = 0;
    	addDoors(doors);
    	notifyDataSetChanged();
    }

	/**
	 * Replaces any earlier top doors with just this one.
	 */
	public void setTopDoor(Door door) {
		topDoors.clear();
		topDoors.add(door);
		notifyDataSetChanged();
	}
	
	public void setTopDoors(List<Door> doors) {
		topDoors.clear();
		for(Door door : doors)
		{
			topDoors.add(door);
		}
		notifyDataSetChanged();
	}

    /**
     * Returns the internal list itself, so changes made through it alter the adapter without any
     * notification.
     */
    public List<Door> getTopDoors() {
    	return topDoors;
    }
    
    /**
     * Notifies only when something was actually removed.
     */
    public void unsetTopDoor() {
    	if (topDoors.size() > 0) {
    		topDoors.clear();
    		notifyDataSetChanged();
    	}
    }
    
    static class ViewHolder {
        TextView name;
        TextView code;
        ImageView image;
    }
    
	
}
