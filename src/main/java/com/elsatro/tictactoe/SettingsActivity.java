package com.elsatro.tictactoe;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Settings screen: the seven chalk preferences of res/xml/preferences, each drawing its own row.
 */
public class SettingsActivity extends SherlockPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every row on this screen comes from res/xml/preferences; this activity adds none.
		addPreferencesFromResource(R.xml.preferences);
	}
}
