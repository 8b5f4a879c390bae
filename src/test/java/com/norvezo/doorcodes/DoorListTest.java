/*
 * DoorListTest covers what DoorList shows at launch: doors in name order, a place mark for doors
 * with a location, and the ad view. It also checks that the ad's location permission follows the
 * useGps preference.
 */
package com.norvezo.doorcodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.admob.android.ads.AdView;
import com.norvezo.doorcodes.sql.Door;

import org.junit.Test;

import java.util.Arrays;

public class DoorListTest extends Screens {

	@Test
	public void launchShowsStoredDoorsInNameOrderUnderTheAd() {
		store(new Door("shed", "42"));
		store(new Door("Front", "1234", 59.9, 10.7));

		launch();

		assertEquals(Arrays.asList("Front 1234 (place)", "shed 42"), rows(list));
		assertTrue(list.findViewById(R.id.ad) instanceof AdView);
	}

	@Test
	public void adsMayUseTheLocationOnlyWhileUseGpsIsOn() {
		launch();
		assertEquals("Ad (may use location)", text(list, R.id.ad));

		useGps(false);
		// Pausing and resuming makes DoorList read useGps again and request a fresh ad.
		listControl.pause().resume();
		assertEquals("Ad", text(list, R.id.ad));
	}
}
