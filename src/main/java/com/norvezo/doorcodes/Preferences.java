package com.norvezo.doorcodes;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the sort order and GPS settings. DoorList reads them back in onResume.
 */
public class Preferences extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
