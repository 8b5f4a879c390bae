/*
 * Lets the user pick a lock position on a satellite map and returns it to the calling activity.
 * With isEdit plus both coordinates, the lock is placed at the given point; otherwise the first
 * touch on the map places it. Save returns the lock point with RESULT_OK, and cancel returns
 * RESULT_CANCELED. When the useGps preference is on, a GeneralLocationListener keeps a little-man
 * marker at the current location. Listening stops in onPause and restarts in onResume.
 */
package com.norvezo.doorcodes.map;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.norvezo.doorcodes.GeneralLocationListener;
import com.norvezo.doorcodes.R;

import java.util.List;

public class SelectMap extends MapActivity {

	protected static final int TOWER_OF_LONDON_LON = -76044;
	protected static final int TOWER_OF_LONDON_LAT = 51508142;
	
	private MapView mapView;
	private List<Overlay> mapOverlays;

    private SingleItemizedOverlay littlemanOverlay = null;
    private SingleItemizedOverlay lockOverlay = null;
	private boolean hasManOverlay = false;
	private boolean hasLockOverlay = false;

    protected GeneralLocationListener gll;
    private Context mContext;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		mContext = getApplicationContext();
		Intent callingIntent = getIntent();

		mapView = (MapView) findViewById(R.id.mapView);
		mapView.setBuiltInZoomControls(true);
		mapView.setSatellite(true);
		mapOverlays = mapView.getOverlays();

		
	       // Edit mode needs isEdit and both coordinates; isEdit without coordinates falls back to
	       // placing the lock by touch.
	       boolean isEdit =  false;
	       
	        if (callingIntent.getBooleanExtra("isEdit", false)) {
	        	if (callingIntent.hasExtra("latitude") && callingIntent.hasExtra("longitude")) {
	        		isEdit = true;
	        	}
	        }
		
		if (!isEdit) {
			
		// The first touch on the map places the lock
		mapView.setOnTouchListener(new View.OnTouchListener() {
		    @Override public boolean onTouch(View v, MotionEvent event) {
		    	// Only the first touch places the lock. Returning false leaves the event to the
		    	// MapView, so panning and zooming still work.
		    	if (!hasLockOverlay) {
					// fromPixels turns the touch's screen pixels into a GeoPoint under the current
					// projection.
					GeoPoint point = mapView.getProjection().fromPixels((int)event.getX(), (int) event.getY());
					addLockOverlay(point);
		    	}
		        return false;
		    }
		});
		} else {
			// Incoming extras are doubles in degrees, while GeoPoint takes integer microdegrees;
			// for example, 59.9139 becomes 59913900.
			int latitude = (int) Math.round(callingIntent.getDoubleExtra("latitude", 0) * 1E6);
			int longitude = (int) Math.round(callingIntent.getDoubleExtra("longitude", 0) * 1E6);
			GeoPoint lockpoint = new GeoPoint(latitude,longitude);
			addLockOverlay(lockpoint);
			mapView.getController().zoomToSpan(200, 200);
		}
		
        // Any supplied coordinates center the map, edit mode or not; without them, zoom level 2
        // gives a wide view.
        if (callingIntent.hasExtra("latitude") && callingIntent.hasExtra("longitude")) {
        	mapView.getController().setCenter(new GeoPoint((int)(callingIntent.getDoubleExtra("latitude", 0) * 1E6), (int) (callingIntent.getDoubleExtra("longitude", 0) * 1E6)));
        } else {

		mapView.getController().setZoom(2);
        }
		
		Button saveButton = (Button) findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saving needs a placed lock holding at least one item; otherwise a toast asks for
				// a point.
				if (hasLockOverlay && (lockOverlay != null) && (lockOverlay.size() > 0)) {
					save();
				} else {
					Toast toast = Toast.makeText(mContext, "Please select a point on the map.", Toast.LENGTH_SHORT);
		        	toast.show();
				}
			}
		});
		
		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});

        // useGps defaults to true when the preference was never set.
        boolean useGps =  PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
				"useGps", true);
		if (useGps) {
			gll = new GeneralLocationListener(this);
			gll.register(new GeneralLocationListener.LocListener() {
				public void onLocationChanged() {
					Location loc = gll.getCurrentLocation();
					if (loc != null) {
						int latitude = (int) (loc.getLatitude() * 1E6);
						int longitude = (int) (loc.getLongitude() * 1E6);

						GeoPoint point = new GeoPoint(latitude, longitude);
						// The first fix creates the marker and animates there, then zooms once the
						// animation ends; later fixes only move the marker without recentering.
						if (!hasManOverlay) {
							addManOverlay(point);
							mapView.getController().animateTo(point, new Runnable() {

								public void run() {
									mapView.getController().zoomToSpan(200, 200);
								}
							});
						} else {
							moveMan(point);
						}
					}
				}

				public void onProviderChanged() {
				}
			});
			gll.startListening();
		}

	}
	
	
	/**
	 * The result extras are int microdegrees under the same keys that arrive as double degrees, so
	 * the caller reads them as ints and divides by 1E6.
	 */
	private void save() {
		GeoPoint point = lockOverlay.getItem(0).getPoint();

        Intent i = new Intent();
        i.putExtra("latitude", point.getLatitudeE6());
        i.putExtra("longitude", point.getLongitudeE6());
		setResult(RESULT_OK,i);
        finish();
	}
	
	private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
	}

	private void moveMan(GeoPoint point) {
		
		OverlayItem manOverlayItem = new OverlayItem(point, "", "");
		
		// Adds the new item to the existing overlay; invalidate forces the map to redraw it.
		littlemanOverlay.addOverlay(manOverlayItem);
		mapView.invalidate();
	}

	private void addManOverlay(GeoPoint point) {
		
		OverlayItem manOverlayItem = new OverlayItem(point, "", "");
		
		// Only the first location fix calls this, guarded by hasManOverlay; moveMan reuses the
		// overlay afterwards.
		littlemanOverlay = new SingleItemizedOverlay(getResources().getDrawable(R.drawable.littleman), false);
		littlemanOverlay.addOverlay(manOverlayItem);
		mapOverlays.add(littlemanOverlay);
		hasManOverlay = true;
	}	
	
	private void addLockOverlay(GeoPoint point) {
		
		OverlayItem lockOverlayItem = new OverlayItem(point, "", "");
		
		// Creates a fresh overlay and appends it to the map on each call; the hasLockOverlay guard
		// and the single edit-mode call limit this to once.
		lockOverlay = new SingleItemizedOverlay(getResources().getDrawable(R.drawable.map_lock), true);
		lockOverlay.addOverlay(lockOverlayItem);
		mapOverlays.add(lockOverlay);
		hasLockOverlay = true;
	}	

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	public void onPause() {
		super.onPause();
		
        // The preference is read again here, but gll is null whenever useGps was off in onCreate,
        // so turning it on later starts nothing.
        boolean useGps =  PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
				"useGps", true);
		if (useGps && gll != null) {
			gll.stopListening();
		}
	}

	public void onResume() {
		super.onResume();
        boolean useGps =  PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
				"useGps", true);
		// onResume also runs right after onCreate, so startListening is called again after the
		// call made there.
		if (useGps && gll != null) {
			gll.startListening();
		}
	}
}
