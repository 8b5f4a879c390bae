/*
 * PreferencesTest checks that DoorList applies the sortMode and useGps preferences when it
 * resumes. It covers the "near" rows suggested on top from a location fix, and the switch to
 * another enabled provider when GPS goes off. It also checks the rule that picks which doors are
 * suggested.
 */
package com.norvezo.doorcodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.norvezo.doorcodes.sql.Door;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PreferencesTest extends Screens {

	// At the equator, 0.0001 degrees of latitude is about 11.06 m.
	private static final double STEP = 0.0001;

	@SuppressWarnings("deprecation")
	@Test
	public void chosenSortOrderIsAppliedBackInTheList() {
		// later() between stores makes each door newer than the one before: B, then c, a and D.
		// Their distances north of (0,0) are 17, 3 and 9 steps, and D has no place.
		store(new Door("B", "2", 17 * STEP, 0));
		later();
		store(new Door("c", "3", 3 * STEP, 0));
		later();
		store(new Door("a", "1", 9 * STEP, 0));
		later();
		store(new Door("D", "4"));
		launch();
		// The list is paused as it would be behind Preferences, so each resume below reads the new
		// sortMode.
		listControl.pause();

		Preferences preferences = menu(R.id.options_menu_button, Preferences.class);
		ListPreference sortMode = (ListPreference) preferences.findPreference("sortMode");
		assertEquals("1", sortMode.getValue());
		assertEquals(Arrays.asList("Distance", "Name", "Newest first", "Oldest first"), Arrays.asList(sortMode.getEntries()));
		assertEquals(Arrays.asList("0", "1", "2", "3"), Arrays.asList(sortMode.getEntryValues()));
		assertTrue(((CheckBoxPreference) preferences.findPreference("useGps")).isChecked());

		// Newest first gives D a c B and oldest first B c a D. Distance gives c a B (3, 9, 17
		// steps), then D, which has no place. Name order ignores case: a B c D.
		String[][] orders = {{"2", "D a c B"}, {"3", "B c a D"}, {"0", "c a B D"}, {"1", "a B c D"}};
		for (String[] order : orders) {
			sortMode.setValue(order[0]);
			listControl.resume();
			// A fix is sent after each resume, which distance order needs; names() drops any near
			// rows it adds.
			fix(0, 0);
			assertEquals(order[0], order[1], names(rows(list)));
			listControl.pause();
		}
	}

	/**
	 * Each door row reduced to its first letter, with near rows left out.
	 */
	private String names(List<String> rows) {
		List<String> names = new ArrayList<String>();
		for (String row : rows)
			if (!row.startsWith("near "))
				names.add(row.substring(0, 1));
		return String.join(" ", names);
	}

	private List<String> suggested() {
		List<String> near = new ArrayList<String>();
		for (String row : rows(list))
			if (row.startsWith("near "))
				near.add(row);
		return near;
	}

	@Test
	public void doorsNearTheFixStandOnTop() {
		store(new Door("Gate", "1", 10 * STEP, 0));
		// Twin is 0.00005 degrees, about 5.6 m, east of Gate, so it joins Gate. Shed is 2 steps,
		// about 22 m, north of Gate and stays out.
		store(new Door("Twin", "2", 10 * STEP, 0.00005));
		store(new Door("Shed", "3", 12 * STEP, 0));
		store(new Door("Home", "4"));
		launch();

		fix(0, 0);
		assertEquals(Arrays.asList("near Gate 1", "near Twin 2"), suggested());
		// Six rows: the two near rows plus all four doors.
		assertEquals(6, rows(list).size());

		// A fix far away clears the suggestions, and coming back restores both.
		fix(1, 1);
		assertEquals(Collections.emptyList(), suggested());
		fix(0, 0);
		assertEquals(2, suggested().size());

		// With useGps off after a resume, suggestions are gone and later fixes add none.
		useGps(false);
		listControl.pause().resume();
		assertEquals(Collections.emptyList(), suggested());
		fix(0, 0);
		assertEquals(Collections.emptyList(), suggested());
	}

	@Test
	public void switchingGpsOffMovesToAnEnabledProvider() {
		store(new Door("Gate", "1", 10 * STEP, 0));
		launch();
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Idling lets DoorList react to GPS being disabled before the network fix is sent.
		shadowOf(Looper.getMainLooper()).idle();

		fix(LocationManager.NETWORK_PROVIDER, 0, 0);
		assertEquals(Arrays.asList("near Gate 1"), suggested());
	}

	@Test
	public void onlyTheClosestDoorWithin200mAndItsNeighboursWithin10mAreSuggested() {
		store(new Door("Gate", "1", 18 * STEP, 0)); // 199.0 m north of the first fix
		store(new Door("North", "2", 18.85 * STEP, 0)); // 9.4 m north of Gate
		// East is within 200 m of the fix but more than 10 m from Gate, so it is not suggested.
		store(new Door("East", "3", 18 * STEP, 0.945 * STEP)); // 10.5 m east of Gate
		launch();

		fix(0, 0);
		assertEquals(Arrays.asList("near Gate 1", "near North 2"), suggested());

		fix(-0.2 * STEP, 0); // Gate is now 201.3 m away
		assertEquals(Collections.emptyList(), suggested());
	}
}
