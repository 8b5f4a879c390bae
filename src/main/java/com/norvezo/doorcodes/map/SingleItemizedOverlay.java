package com.norvezo.doorcodes.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

/**
 * Holds at most one item; addOverlay places it or moves it. A pin marker, like the lock, stands on
 * its point with the middle of its bottom edge; any other marker, like the little man, is centred
 * on it.
 */
public class SingleItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private OverlayItem item = null;
	
	public SingleItemizedOverlay(Drawable marker, boolean pin) {
		super(pin ? boundCenterBottom(marker) : boundCenter(marker));
	}
	
	public void addOverlay(OverlayItem overlayItem) {
		item = overlayItem;
		populate();
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return item;
	}
	
	@Override
	public int size() {
		return item == null ? 0 : 1;
	}
}
