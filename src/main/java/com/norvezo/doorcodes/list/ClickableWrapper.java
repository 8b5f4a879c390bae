package com.norvezo.doorcodes.list;

import android.view.View;

/**
 * Wraps one list object with its checked state. checkListener toggles the state, for the checkbox
 * and for a click on the row alike.
 */
public class ClickableWrapper<T> {

	public final T object;
	private boolean checked = false;
	
	public final View.OnClickListener checkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			checked = !checked;
		}
	};
	
	public ClickableWrapper(T object) {
		this.object = object;
	}
	
	public boolean isChecked() {
		return checked;
	}
}
