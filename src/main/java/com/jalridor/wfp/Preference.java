/*
 * Listens for shared-preference changes but ignores every change.
 */
package com.jalridor.wfp;

import android.content.SharedPreferences;

public class Preference implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
		
	}

}
