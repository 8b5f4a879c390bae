/*
 * EditTest drives Edit, both for new doors and for doors opened by a long press, and the SelectMap
 * screen that Edit starts for picking a place. It checks the validation toasts, what is stored,
 * and the rows shown once each result is handed back. It also checks the overlay that a GPS fix
 * adds on the map.
 */
package com.norvezo.doorcodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.norvezo.doorcodes.map.SelectMap;
import com.norvezo.doorcodes.map.SingleItemizedOverlay;
import com.norvezo.doorcodes.sql.Door;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class EditTest extends Screens {

	@Test
	public void newDoorIsStoredAndListedInOrder() {
		store(new Door("Gate", "9"));
		launch();
		// The fix comes before Edit opens; a new door's latitude and longitude fields start with
		// that fix, written with six decimals.
		fix(59.911491, 10.757933);

		Edit edit = menu(R.id.new_menu_button, Edit.class);
		assertEquals("New Doorcode", edit.getTitle().toString());
		assertEquals("59.911491", text(edit, R.id.lat));
		assertEquals("10.757933", text(edit, R.id.lon));
		type(edit, R.id.name, "Attic");
		type(edit, R.id.code, "1234");
		click(edit, R.id.saveButton);
		back(list, edit);

		// The list sorts by name, while stored() returns doors in the order they were put in.
		assertEquals(Arrays.asList("Attic 1234", "Gate 9"), rows(list));
		assertEquals(Arrays.asList("Gate 9", "Attic 1234"), stored());
	}

	@Test
	public void invalidInputShowsItsToastAndStoresNothing() {
		launch();
		Edit edit = menu(R.id.new_menu_button, Edit.class);

		// Every failed save shows one toast and keeps Edit open. The checks come in turn: name,
		// code, both coordinates when hasLoc is on, parseable numbers, then the range.
		click(edit, R.id.saveButton);
		assertEquals("Please enter a door name.", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.name, "Attic");
		click(edit, R.id.saveButton);
		assertEquals("Please enter a doorcode.", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.code, "1");
		// Checking hasLoc makes the coordinates required.
		click(edit, R.id.hasLoc);
		click(edit, R.id.saveButton);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please enter both latitude and longitude"));
		type(edit, R.id.lat, "12.5");
		type(edit, R.id.lon, "east");
		click(edit, R.id.saveButton);
		assertEquals("Error: Latitude must be a valid number.", ShadowToast.getTextOfLatestToast());
		// Longitude -180.5 is just outside the allowed range.
		type(edit, R.id.lon, "-180.5");
		click(edit, R.id.saveButton);
		assertEquals("Error: Latitude must be between -90 and 90, and longitude between -180 and 180.", ShadowToast.getTextOfLatestToast());

		assertFalse(edit.isFinishing());
		assertEquals(Collections.emptyList(), stored());

		// -180 is exactly on the limit and is accepted, then stored as the double -180.0.
		type(edit, R.id.lon, "-180");
		click(edit, R.id.saveButton);
		assertEquals(Arrays.asList("Attic 1 @12.5,-180.0"), stored());
	}

	@Test
	public void editedDoorUpdatesItsOneRow() {
		store(new Door("Gate", "9"));
		store(new Door("Shed", "5"));
		launch();

		// Row 1 is Shed; menu entry 0 opens it in Edit with its fields filled.
		longPress(1, 0);
		Edit edit = follow(list, Edit.class);
		assertEquals("Edit Doorcode", edit.getTitle().toString());
		assertEquals("Shed", text(edit, R.id.name));
		type(edit, R.id.code, "55");
		click(edit, R.id.saveButton);
		back(list, edit);

		// Shed keeps its place and there is still one row for it, so the save updated the door.
		assertEquals(Arrays.asList("Gate 9", "Shed 55"), rows(list));
		assertEquals(Arrays.asList("Gate 9", "Shed 55"), stored());
	}

	/**
	 * Sends a bare ACTION_DOWN at the given pixel, stamped with the current uptime and no meta
	 * state.
	 */
	private void touch(MapView map, float x, float y) {
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void placePickedOnTheMapIsStoredWithTheDoor() {
		launch();
		Edit edit = menu(R.id.new_menu_button, Edit.class);
		type(edit, R.id.name, "Gate");
		type(edit, R.id.code, "9");
		click(edit, R.id.hasLoc);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_location).getVisibility());
		click(edit, R.id.selectMapButton);
		SelectMap map = follow(edit, SelectMap.class);

		click(map, R.id.saveButton);
		assertEquals("Please select a point on the map.", ShadowToast.getTextOfLatestToast());
		assertFalse(map.isFinishing());

		MapView mapView = (MapView) map.findViewById(R.id.mapView);
		// The expected point is taken from the projection before any touch, at the same pixel as
		// the first touch.
		GeoPoint expected = mapView.getProjection().fromPixels(100, 40);
		touch(mapView, 100, 40);
		// The later touch at (10,10) must not change the point that is saved; only its latitude is
		// checked.
		touch(mapView, 10, 10);
		click(map, R.id.saveButton);
		// The map returns the point in whole microdegrees under Edit.LAT.
		assertEquals(expected.getLatitudeE6(), shadowOf(map).getResultIntent().getIntExtra(Edit.LAT, 0));
		back(edit, map);

		// Edit turns microdegrees back into text through doubleE6ToString. The expected stored
		// value reparses that text, so formatting such as trailing zeros cannot make the check
		// fail.
		String lat = Edit.doubleE6ToString(expected.getLatitudeE6() / 1E6);
		String lon = Edit.doubleE6ToString(expected.getLongitudeE6() / 1E6);
		assertEquals(lat, text(edit, R.id.lat));
		assertEquals(lon, text(edit, R.id.lon));
		click(edit, R.id.saveButton);
		back(list, edit);

		assertEquals(Arrays.asList("Gate 9 (place)"), rows(list));
		assertEquals(Arrays.asList("Gate 9 @" + Double.parseDouble(lat) + "," + Double.parseDouble(lon)), stored());
	}

	@Test
	public void storedPlaceStaysOnTheMapAndCancelChangesNothing() {
		// The stored place, in microdegrees, is 51508142 and -76044; the map must return exactly
		// these.
		store(new Door("Gate", "9", 51.508142, -0.076044));
		launch();
		longPress(0, 0);
		Edit edit = follow(list, Edit.class);
		assertTrue(((CheckBox) edit.findViewById(R.id.hasLoc)).isChecked());

		click(edit, R.id.selectMapButton);
		SelectMap map = follow(edit, SelectMap.class);
		MapView mapView = (MapView) map.findViewById(R.id.mapView);
		// A touch on a map opened for a door that has a place still saves the stored point, as the
		// two assertions below expect.
		touch(mapView, 5, 5);
		click(map, R.id.saveButton);
		assertEquals(51508142, shadowOf(map).getResultIntent().getIntExtra(Edit.LAT, 0));
		assertEquals(-76044, shadowOf(map).getResultIntent().getIntExtra(Edit.LON, 0));

		// A second visit that is cancelled must leave Edit's fields with the stored six-decimal
		// text.
		click(edit, R.id.selectMapButton);
		map = follow(edit, SelectMap.class);
		click(map, R.id.cancelButton);
		back(edit, map);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());
		assertEquals("51.508142", text(edit, R.id.lat));
		assertEquals("-0.076044", text(edit, R.id.lon));
	}

	@Test
	public void gpsFixShowsTheLittleManOnTheMap() {
		launch();
		Edit edit = menu(R.id.new_menu_button, Edit.class);
		click(edit, R.id.hasLoc);
		click(edit, R.id.selectMapButton);
		SelectMap map = follow(edit, SelectMap.class);
		MapView mapView = (MapView) map.findViewById(R.id.mapView);
		// There is no overlay until a fix arrives.
		assertTrue(mapView.getOverlays().isEmpty());

		// One fix gives exactly one SingleItemizedOverlay, whose single item sits at 48.858370,
		// that is 48858370 microdegrees.
		fix(48.858370, 2.294481);

		assertEquals(1, mapView.getOverlays().size());
		OverlayItem man = ((SingleItemizedOverlay) mapView.getOverlays().get(0)).getItem(0);
		assertEquals(48858370, man.getPoint().getLatitudeE6());
	}

	@Test
	public void gpsTurnedOnWhileTheMapIsOpenDoesNotStopIt() {
		// The map is built while useGps is off and the setting is switched on before a pause and
		// resume. The resume must not fail, and a fix afterwards still leaves the map without an
		// overlay.
		useGps(false);
		ActivityController<SelectMap> map = Robolectric.buildActivity(SelectMap.class).setup();
		useGps(true);
		map.pause().resume();
		fix(48.858370, 2.294481);
		assertTrue(((MapView) map.get().findViewById(R.id.mapView)).getOverlays().isEmpty());
	}
}
