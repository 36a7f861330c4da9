/*
 * Hosts the reminder offset screen and calls doAlarm on the three schedulers with the application
 * context when it stops or is destroyed. The fragment gives six preferences, aFecr through aIsha
 * including aSun, the summary "On time" or "Before N min" from their stored strings. It then
 * rewrites the summary of whichever preference changes while the listener is attached.
 */
package com.seltania.lgm;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

public class adhantimes extends ActionBarActivity {
	AlarmActivity alarmOrder = new AlarmActivity();
	RestoreActivity restoreOrder = new RestoreActivity();
	AdhanActivity adhanOrder = new AdhanActivity();
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adhantimes);

		ActionBar ab = getSupportActionBar();

		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.borderbottomgray));


		// Display the fragment as the main content.
		if (savedInstanceState == null) 
			getFragmentManager ().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();

	}
	@Override
	public void onStop(){
		super.onStop();
		kurmaca();
	}
	@Override
	public void onPause(){
		super.onPause();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		kurmaca();
	}
	public void kurmaca(){
		Context context = this.getApplicationContext();
		alarmOrder.doAlarm(context);
		adhanOrder.doAlarm(context);
		restoreOrder.doAlarm(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
		/**
		 * Slots 0 to 5 follow aFecr, aSun, aDhur, aAsr, aMagrib and aIsha, and prefixStr mirrors
		 * the same indexes. Slot 6 is scratch space that the change listener reuses.
		 */
		private Preference pref[] = new Preference[7];
		String prefixStr[]= new String[7];

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.adhantimes);

			SharedPreferences sharedPref = this.getPreferenceScreen().getSharedPreferences();
			sharedPref.registerOnSharedPreferenceChangeListener(this);
			pref[0] = findPreference("aFecr");
			pref[1] = findPreference("aSun");
			pref[2] = findPreference("aDhur");
			pref[3] = findPreference("aAsr");
			pref[4] = findPreference("aMagrib");
			pref[5] = findPreference("aIsha");
	        // An unset offset defaults to "0", as the schedulers read it, and shows "On time".
	        prefixStr[0] = sharedPref.getString("aFecr", "0");
	        prefixStr[1] = sharedPref.getString("aSun", "0");
	        prefixStr[2] = sharedPref.getString("aDhur", "0");
	        prefixStr[3] = sharedPref.getString("aAsr", "0");
	        prefixStr[4] = sharedPref.getString("aMagrib", "0");
	        prefixStr[5] = sharedPref.getString("aIsha", "0");
	        for (int i=0;i<6;i++){
				if(prefixStr[i].equals("0"))
					pref[i].setSummary("On time");
				else
					pref[i].setSummary("Before " + prefixStr[i]+ " min");
			}
		}

		@Override
		public void onResume() {
			super.onResume();        
			// Pairs with onPause: between pause and resume the listener is detached, so values
			// changed in that window do not update these summaries.
			getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onPause() {
			getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			super.onPause();
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			// Looks up the changed key directly, so the same formatting applies to any key. For
			// example, setting aAsr to "5" gives "Before 5 min", while a removed key reads as ""
			// and shows "Before  min".
			pref[6] = findPreference(key);
			prefixStr[6] = sharedPreferences.getString(key, "");
			if(prefixStr[6].equals("0"))
				pref[6].setSummary("On time");
			else
				pref[6].setSummary("Before " + prefixStr[6]+ " min");
		}
	}
}
