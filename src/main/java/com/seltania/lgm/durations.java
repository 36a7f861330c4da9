/*
 * Hosts the duration settings screen, with the same action-bar setup and the same doAlarm calls on
 * stop and destroy as the offset screens. Its fragment shows each of six stored minute values,
 * dFecr through dCuma, as "N min". It refreshes the summary of whichever key changes while the
 * fragment is resumed.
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

public class durations extends ActionBarActivity {
	AlarmActivity alarmOrder = new AlarmActivity();
	RestoreActivity restoreOrder = new RestoreActivity();
	AdhanActivity adhanOrder = new AdhanActivity();
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.durations);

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
		 * Indexes 0 to 5 follow dFecr, dDhur, dAsr, dMagrib, dIsha and dCuma, and index 6 is
		 * scratch space for the change listener.
		 */
		private Preference pref[] = new Preference[7];
		String prefixStr[]= new String[7];
		
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        addPreferencesFromResource(R.xml.durations);
    	    
	        SharedPreferences sharedPref = this.getPreferenceScreen().getSharedPreferences();
	        sharedPref.registerOnSharedPreferenceChangeListener(this);
	        pref[0] = findPreference("dFecr");
			pref[1] = findPreference("dDhur");
			pref[2] = findPreference("dAsr");
			pref[3] = findPreference("dMagrib");
			pref[4] = findPreference("dIsha");
			pref[5] = findPreference("dCuma");
	        // The per-key defaults in index order are 20, 15, 15, 10, 20 and 45 minutes.
	        prefixStr[0] = sharedPref.getString("dFecr", "20");
	        prefixStr[1] = sharedPref.getString("dDhur", "15");
	        prefixStr[2] = sharedPref.getString("dAsr", "15");
	        prefixStr[3] = sharedPref.getString("dMagrib", "10");
	        prefixStr[4] = sharedPref.getString("dIsha", "20");
	        prefixStr[5] = sharedPref.getString("dCuma", "45");
			// Durations have no "On time" case: "0" shows "0 min", and an unset key shows its
			// default, as silenceSettings reads it.
			pref[0].setSummary(prefixStr[0]+ " min");
			pref[1].setSummary(prefixStr[1]+ " min");
			pref[2].setSummary(prefixStr[2]+ " min");
			pref[3].setSummary(prefixStr[3]+ " min");
			pref[4].setSummary(prefixStr[4]+ " min");
			pref[5].setSummary(prefixStr[5]+ " min");
	    }

	    @Override
	    public void onResume() {
	        super.onResume();        
	        // The listener is off between onPause and onResume, so a value changed in that window
	        // keeps its old summary until onCreate runs again.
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
			// Any changed key gets the "N min" form, so "30" shows "30 min", while a removed key
			// reads as "" and shows " min".
			pref[6] = findPreference(key);
			prefixStr[6] = sharedPreferences.getString(key, "");
			pref[6].setSummary(prefixStr[6]+ " min");
		}
	}
}
