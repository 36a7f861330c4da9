/*
 * Hosts the adhan preference screen in an action-bar activity, and calls doAlarm on an
 * AlarmActivity, an AdhanActivity and a RestoreActivity with the application context whenever the
 * activity stops or is destroyed. The nested fragment loads adhan_preferences, labels five
 * preferences with the minute offsets stored under the a-prefixed keys, and shows the chosen adhan
 * sound's name. While the fragment lives, it listens for preference changes: turning pref_ezan on
 * shows a dialog, and every change re-reads favv to refresh that name.
 */
package com.seltania.lgm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

public class adhanSettings extends ActionBarActivity {
	/**
	 * Each settings screen keeps its own instances of the three schedulers, which kurmaca uses.
	 */
	AlarmActivity alarmOrder = new AlarmActivity();
	RestoreActivity restoreOrder = new RestoreActivity();
	AdhanActivity adhanOrder = new AdhanActivity();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adhan_container);

		ActionBar ab = getSupportActionBar();

		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.borderbottomgray));

		// Display the fragment as the main content.
		if (savedInstanceState == null) {
			// This runs only on a fresh start, because after a configuration change the
			// FragmentManager restores the fragment itself and adding it again would stack a
			// second copy.
			getFragmentManager().beginTransaction()
			.replace(android.R.id.content, new SettingsFragment())
			.commit();
		}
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
	/**
	 * Runs from both onStop and onDestroy, so finishing the screen normally calls it twice. It
	 * calls the three doAlarm methods in a fixed order (alarm, adhan, then restore) and passes the
	 * application context rather than the activity.
	 */
	public void kurmaca(){
		Context context = this.getApplicationContext();
		alarmOrder.doAlarm(context);
		adhanOrder.doAlarm(context);
		restoreOrder.doAlarm(context);
	}
	/**
	 * The single OK button has no listener, so pressing it only dismisses the dialog.
	 */
	public static void messageDialog(Activity activity,String message){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle("Attention!");
		dialog.setMessage(message);
		dialog.setNeutralButton("OK", null);
		dialog.create().show();
	}
	public static class SettingsFragment extends PreferenceFragment implements
	SharedPreferences.OnSharedPreferenceChangeListener {

		private Preference favAzan;
		/**
		 * Slots 0 to 4 hold the five prayer preferences, and prefixStr2 holds their offsets at the
		 * same index. The loop below fills only those five slots.
		 */
		private final Preference pref2[] = new Preference[7];
		String favAzan2;
		String prefixStr2[]= new String[7];

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.adhan_preferences);

			SharedPreferences sharedPref = this.getPreferenceScreen().getSharedPreferences();
			sharedPref.registerOnSharedPreferenceChangeListener(this);
			pref2[0] = findPreference("efecr");
			pref2[1] = findPreference("edhur");
			pref2[2] = findPreference("easr");
			pref2[3] = findPreference("emagrib");
			pref2[4] = findPreference("eisha");
			favAzan = findPreference("favv");
	        // The labels come from the a-prefixed offset keys, not from the e-prefixed preferences
	        // they are set on. A key that was never saved reads as "0".
	        prefixStr2[0] = sharedPref.getString("aFecr", "0");
	        prefixStr2[1] = sharedPref.getString("aDhur", "0");
	        prefixStr2[2] = sharedPref.getString("aAsr", "0");
	        prefixStr2[3] = sharedPref.getString("aMagrib", "0");
	        prefixStr2[4] = sharedPref.getString("aIsha", "0");
	        favAzan2 = sharedPref.getString("favv", "0");

	        // Maps the stored list index to a display name. Each of "0" through "11" names a
	        // sound, and any other value falls back to "System Sound"; for example, "3" shows
	        // "Egypt Adhan".
	        switch (favAzan2) {
	            case "0":
	            	favAzan2="System Sound";
	                break;
	            case "1":
	            	favAzan2="Makkah Adhan";
	                break;
	            case "2":
	            	favAzan2="Medina Adhan";
	                break;
	            case "3":
	            	favAzan2="Egypt Adhan";
	                break;
	            case "4":
	            	favAzan2="India Adhan";
	                break;
	            case "5":
	            	favAzan2="Indonesia Adhan";
	                break;
	            case "6":
	            	favAzan2="Kuwait Adhan";
	                break;
	            case "7":
	            	favAzan2="Malaysia Adhan";
	                break;
	            case "8":
	            	favAzan2="Oman Adhan";
	                break;
	            case "9":
	            	favAzan2="Pakistan Adhan";
	                break;
	            case "10":
	            	favAzan2="Tunisia Adhan";
	                break;
	            case "11":
	            	favAzan2="Turkey Adhan";
	                break;
	            default:
	            	favAzan2="System Sound";
	                break;
	        }
	        favAzan.setSummary(favAzan2);
	        // An offset of "0" reads "On time", and any other string is shown as stored, so "10"
	        // becomes "Before 10 min".
	        for (int i=0;i<5;i++){
				if(prefixStr2[i].equals("0"))
					pref2[i].setSummary("On time");
				else
					pref2[i].setSummary("Before " + prefixStr2[i]+ " min");
			}
		}
		@Override
		public void onDestroy() {
			// The listener registered in onCreate goes with the fragment.
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			super.onDestroy();
		}
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			SharedPreferences sharedPref2 = this.getPreferenceScreen().getSharedPreferences();
			// The dialog appears only when pref_ezan is switched on. Switching it off leads only
			// to the favv refresh below.
			if(key.equals("pref_ezan")){
				Boolean isAdhan=sharedPref2.getBoolean("pref_ezan", false);
				if(isAdhan){
					messageDialog(getActivity(),getString(R.string.adhan));
				}
			}
			// Runs for every changed key, not only favv, and looks up the preference and its value
			// again each time. The offset summaries set in onCreate are not refreshed here.
			favAzan = findPreference("favv");
			favAzan2 = sharedPref2.getString("favv", "0");

	        switch (favAzan2) {
	            case "0":
	            	favAzan2="System Sound";
	                break;
	            case "1":
	            	favAzan2="Makkah Adhan";
	                break;
	            case "2":
	            	favAzan2="Medina Adhan";
	                break;
	            case "3":
	            	favAzan2="Egypt Adhan";
	                break;
	            case "4":
	            	favAzan2="India Adhan";
	                break;
	            case "5":
	            	favAzan2="Indonesia Adhan";
	                break;
	            case "6":
	            	favAzan2="Kuwait Adhan";
	                break;
	            case "7":
	            	favAzan2="Malaysia Adhan";
	                break;
	            case "8":
	            	favAzan2="Oman Adhan";
	                break;
	            case "9":
	            	favAzan2="Pakistan Adhan";
	                break;
	            case "10":
	            	favAzan2="Tunisia Adhan";
	                break;
	            case "11":
	            	favAzan2="Turkey Adhan";
	                break;
	            default:
	            	favAzan2="System Sound";
	                break;
	        }
	        favAzan.setSummary(favAzan2);
		}
	}
}
