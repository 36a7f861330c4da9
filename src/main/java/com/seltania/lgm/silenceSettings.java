/*
 * Shows a settings screen for per-prayer silence durations and, each time the activity stops or is
 * destroyed, calls doAlarm on three helper objects with the application context. The nested
 * fragment loads preferences from XML and listens for shared preference changes. It rewrites six
 * summaries as each stored minute value plus " min", using a default for each key. Switching
 * pref_silent on shows a warning dialog through messageDialog. The listener is registered in the
 * fragment's onCreate and removed in its onDestroy.
 */
package com.seltania.lgm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

public class silenceSettings extends ActionBarActivity {
    /**
     * The three helpers are created once per activity instance and reused by every kurmaca call.
     */
    AlarmActivity alarmOrder=new AlarmActivity();
    RestoreActivity restoreOrder= new RestoreActivity();
    AdhanActivity adhanOrder=new AdhanActivity();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super. onCreate(savedInstanceState);
        setContentView(R.layout.silence_container);
        final ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.borderbottomgray));
        // The fragment is added only on first creation, because after a restore the fragment
        // manager re-creates the one it had.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    public void onStop() {
        super. onStop();
        // onStop runs whenever the activity leaves the screen, so edits made here reach doAlarm
        // right away, and onDestroy calls kurmaca again.
        kurmaca();

    }
    public void onPause() {
        super. onPause();
    }
    public void onDestroy() {
        super. onDestroy();
        kurmaca();

    }
    /**
     * Calls run in a fixed order (alarm, adhan, restore), and each uses the application context,
     * which outlives this activity.
     */
    public void  kurmaca(){
        Context context=getApplicationContext();
        alarmOrder.doAlarm(context);
        adhanOrder.doAlarm(context);
        restoreOrder.doAlarm(context);
    }
    /**
     * It is static so the fragment can call it with its host activity, and the OK button has no
     * listener, so pressing it just closes the dialog.
     */
    public static void messageDialog(Activity act,String message){

        AlertDialog.Builder dialog=new AlertDialog.Builder(act);
        dialog.setTitle("Attention!");
        dialog.setMessage(message);
        dialog.setNeutralButton("OK", null);
        dialog.create().show();
    }
    @TargetApi(Build. VERSION_CODES. HONEYCOMB)
    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Slots 0 to 5 map by index to fecr, dhur, asr, magrib, isha and cuma, the same order as
         * prefixStr.
         */
        private Preference[] pref=new Preference[7];
        String[] prefixStr =new String[7];

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super. onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.silence_preferences);
            SharedPreferences sharedPref=getPreferenceScreen().getSharedPreferences();
            sharedPref.registerOnSharedPreferenceChangeListener(this);
            pref[0]=findPreference("fecr");
            pref[1]=findPreference("dhur");
            pref[2]=findPreference("asr");
            pref[3]=findPreference("magrib");
            pref[4]=findPreference("isha");
            pref[5]=findPreference("cuma");

            // The second argument applies when nothing is saved, so with no dFecr stored the fecr
            // summary reads "20 min".
            prefixStr[0]=sharedPref.getString("dFecr","20");
            prefixStr[1]=sharedPref.getString("dDhur","15");
            prefixStr[2]=sharedPref.getString("dAsr","15");
            prefixStr[3]=sharedPref.getString("dMagrib","10");
            prefixStr[4]=sharedPref.getString("dIsha","20");
            prefixStr[5]=sharedPref.getString("dCuma","45");

            // Each summary is set on the plain key, such as fecr, but shows the value saved under
            // the d-prefixed key, such as dFecr.
            pref[0].setSummary(prefixStr[0]+" min");
            pref[1].setSummary(prefixStr[1]+" min");
            pref[2].setSummary(prefixStr[2]+" min");
            pref[3].setSummary(prefixStr[3]+" min");
            pref[4].setSummary(prefixStr[4]+" min");
            pref[5].setSummary(prefixStr[5]+" min");

        }

        @Override
        public void onDestroy() {
            // The listener registered in onCreate goes with the fragment.
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        /**
         * This runs for any changed key, not only the six durations, and rebuilds all six
         * summaries every time.
         */
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key)
        {
            SharedPreferences sharedPref=getPreferenceScreen().getSharedPreferences();
            // The dialog appears only when pref_silent turns true, and switching it off shows
            // nothing.
            if(key.equals("pref_silent")){
                Boolean isSilent=sharedPref.getBoolean("pref_silent",false);
                if(isSilent){
                    messageDialog(getActivity(),getString(R.string.silence) );
                }
            }

            // This repeats the setup from onCreate so the summaries follow newly saved values; for
            // example, saving "30" under dAsr makes the asr summary "30 min".
            pref[0]=findPreference("fecr");
            pref[1]=findPreference("dhur");
            pref[2]=findPreference("asr");
            pref[3]=findPreference("magrib");
            pref[4]=findPreference("isha");
            pref[5]=findPreference("cuma");

            prefixStr[0]=sharedPref.getString("dFecr","20");
            prefixStr[1]=sharedPref.getString("dDhur","15");
            prefixStr[2]=sharedPref.getString("dAsr","15");
            prefixStr[3]=sharedPref.getString("dMagrib","10");
            prefixStr[4]=sharedPref.getString("dIsha","20");
            prefixStr[5]=sharedPref.getString("dCuma","45");

            pref[0].setSummary(prefixStr[0]+" min");
            pref[1].setSummary(prefixStr[1]+" min");
            pref[2].setSummary(prefixStr[2]+" min");
            pref[3].setSummary(prefixStr[3]+" min");
            pref[4].setSummary(prefixStr[4]+" min");
            pref[5].setSummary(prefixStr[5]+" min");
        }
    }
}
