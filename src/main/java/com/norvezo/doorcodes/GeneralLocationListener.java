/*
 * Wraps the system LocationManager so activities can follow location changes without handling
 * providers themselves. It requests updates from the best fine-accuracy provider and picks it
 * again whenever a provider is enabled, disabled or changes status. Each fix is stored, then every
 * registered LocListener is notified with no arguments, so listeners read getCurrentLocation.
 * Updates start with startListening and end with stopListening.
 */
package com.norvezo.doorcodes;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

//Separate LocationListener for easier updating from activities.
public class GeneralLocationListener implements LocationListener{

	private LocationManager locationManager;
	private String bestProvider;
	/**
	 * The last fix is kept after stopListening, so getCurrentLocation can return an old position.
	 */
	private Location currentLocation = null;
	/**
	 * Registering the same listener twice means it gets each callback twice.
	 */
	private List<LocListener> listeners = new LinkedList<LocListener>();
	
	public GeneralLocationListener(Context context){
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	public void register(LocListener l){
		listeners.add(l);
	}
	
	public void unregister(LocListener l){
		listeners.remove(l);
	}
	
	public void startListening(){
		Log.v("LocationListener", "Starting to listen.");
		researchProvider();
	}
	
	public void stopListening(){
		Log.v("LocationListener", "Stopping listening.");
		locationManager.removeUpdates(this);
        // Clearing the provider makes the next researchProvider treat any provider it finds as new
        // and register again.
        bestProvider = "";		
	}
	
	public Location getCurrentLocation(){
		return currentLocation;
	}
	
	public String getCurrentProvider(){
		return bestProvider;
	}
	
	private String findBestProvider(){
		Criteria c = new Criteria();
		c.setAccuracy(Criteria.ACCURACY_FINE);
		// An enabled provider comes first. Only when none is enabled may a disabled one be returned,
		// so that its onProviderEnabled can come later.
		String b = locationManager.getBestProvider(c, true);
		if (b == null)
			b = locationManager.getBestProvider(c, false);
		return b;
	}
	
	
	public interface LocListener{
		public void onLocationChanged();
		public void onProviderChanged();
	}
	
	
	@Override
	public void onLocationChanged(Location location) {
		if(location != null)
			setNewLocation(location);
	}
	
	private void setNewLocation(Location location){
		currentLocation = location;
		
		for (LocListener l:listeners)
			l.onLocationChanged();
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		// Only losing the provider in use needs a new choice; TextUtils.equals also copes with a
		// null name.
		if(TextUtils.equals(provider, bestProvider))
			researchProvider();
	}

	@Override
	public void onProviderEnabled(String provider) {
		researchProvider();
	}

	
	private void researchProvider(){
		String newBest = findBestProvider();
		
		//If the new best provider is not the one we're using...
		if(!TextUtils.equals(newBest, bestProvider)){
			locationManager.removeUpdates(this);

			bestProvider = newBest;
			// Updates arrive at most every 2000 ms and only after a move of at least 1 m.
			locationManager.requestLocationUpdates(bestProvider, 2000, 1, this);
			
			for(LocListener l:listeners)
				l.onProviderChanged();
		}
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	    // called when the status changes
		researchProvider();
	}
}
