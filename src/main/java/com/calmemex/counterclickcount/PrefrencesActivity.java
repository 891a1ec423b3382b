/*
 * Loads the preference screen from the setting XML, and on back swaps itself for a new
 * MainActivity instead of returning to an older one.
 */
package com.calmemex.counterclickcount;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. Its choices go to the default shared preferences that MainActivity reads.
 */
public class PrefrencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
	}

	@Override
	public void onBackPressed() {
		// MainActivity finished before opening this screen, so back starts a fresh one that
		// applies the new choices.
		startActivity(new Intent(this, MainActivity.class));
		// Finishing keeps the settings screen off the back stack.
		finish();
	}

}
