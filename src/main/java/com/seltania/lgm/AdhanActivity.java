/*
 * Schedules up to six wake-up broadcasts to playAdhan for today, one per slot, each at a time
 * taken from the list that pupRead returns and moved earlier by a per-slot number of minutes.
 * doAlarm is the entry point. It reads the offsets and enable flags from the default preferences
 * and turns the first six list entries into today's timestamps. For every slot it cancels the
 * alarm whose request code equals the slot index, then calls SetAlarm only if that slot is
 * enabled, its time parsed and the time has not yet passed. An empty list leaves existing alarms
 * untouched.
 */
package com.seltania.lgm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdhanActivity extends Activity {
	
	/**
	 * The list from returnIt is fetched again on each doAlarm call, and its entries 0 to 5 give
	 * the six slot times as hour:minute text.
	 */
	pupRead pupReader = new pupRead();
	
	/**
	 * The request code alarmID keeps one PendingIntent per slot, 0 to 5. FLAG_CANCEL_CURRENT
	 * replaces an existing one with the same code, so the new alarmID extra is the one delivered.
	 * RTC_WAKEUP means time is wall-clock epoch milliseconds and wakes the device.
	 */
	public void SetAlarm(Context context, long time, int alarmID)
	{
	    AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    Intent i = new Intent(context, playAdhan.class);
	    System.out.println ("alarmID: " + alarmID);
	    i.putExtra("alarmID", alarmID);
	    PendingIntent pi = PendingIntent.getBroadcast(context, alarmID, i, PendingIntent.FLAG_CANCEL_CURRENT);
	    am.set(AlarmManager.RTC_WAKEUP, time, pi);
	}
	
	 /**
	  * Cancelling matches on the same component and request code that SetAlarm used, not on
	  * extras, so this removes the alarm set for that slot. Any exception from the second cancel
	  * is swallowed.
	  */
	 public void CancelAlarm(Context context, int alarmID)
	{
	    Intent intent = new Intent(context, playAdhan.class);
	    PendingIntent sender = PendingIntent.getBroadcast(context, alarmID, intent, 0);
	    AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
	    alarmManager.cancel(sender);
	    
	        try {
	            alarmManager.cancel(sender);
	         } catch (Exception e) {
	         }	    
	}
	
	 public void doAlarm(Context context) {
		 
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		 Boolean isEzan = prefs.getBoolean("pref_ezan", false);
		 Boolean[] vakit = new Boolean[6];
		 Integer[] beforeWhen = new Integer[6];
		 
		ArrayList<String> pup = pupReader.returnIt();
		if (pup.size() != 0) {
			// parseInt throws NumberFormatException if a stored value is not an integer. The
			// default "0" means no shift.
			beforeWhen[0] = Integer.parseInt(prefs.getString("aFecr", "0"));
			beforeWhen[1] = Integer.parseInt(prefs.getString("aSun", "0"));
			beforeWhen[2] = Integer.parseInt(prefs.getString("aDhur", "0"));
			beforeWhen[3] = Integer.parseInt(prefs.getString("aAsr", "0"));
			beforeWhen[4] = Integer.parseInt(prefs.getString("aMagrib", "0"));
			beforeWhen[5] = Integer.parseInt(prefs.getString("aIsha", "0"));
			
			vakit[0] = prefs.getBoolean("efecr", false);
			vakit[1] = prefs.getBoolean("esun", false);
			vakit[2] = prefs.getBoolean("edhur", false);
			vakit[3] = prefs.getBoolean("easr", false);
			vakit[4] = prefs.getBoolean("emagrib", false);
			vakit[5] = prefs.getBoolean("eisha", false);
		
			if (isEzan) {
				Date[] jDate = new Date[6];
				Time today = new Time(Time.getCurrentTimezone());
				today.setToNow();

				long suan = System.currentTimeMillis();

				int curr_year = today.year;
				int curr_month = today.month + 1;
				int curr_day = today.monthDay;

				String[] jString = new String[6];
				// Time.month is 0-based, hence the +1. Month and day are not zero-padded, but they
				// still parse because dashes separate the fields.
				jString[0] = curr_year + "-" + curr_month + "-" + curr_day + " " + pup.get(0) + ":00";
				jString[1] = curr_year + "-" + curr_month + "-" + curr_day + " " + pup.get(1) + ":00";
				jString[2] = curr_year + "-" + curr_month + "-" + curr_day + " " + pup.get(2) + ":00";
				jString[3] = curr_year + "-" + curr_month + "-" + curr_day + " " + pup.get(3) + ":00";
				jString[4] = curr_year + "-" + curr_month + "-" + curr_day + " " + pup.get(4) + ":00";
				jString[5] = curr_year + "-" + curr_month + "-" + curr_day + " " + pup.get(5) + ":00";
				SimpleDateFormat alarmFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
				for (int i = 0; i <= 5; i++) {
					try {
						// A failed parse leaves jDate[i] null, and that disables the slot in the
						// loops below.
						jDate[i] = alarmFormatter.parse(jString[i]);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				Boolean[] okAdhan = new Boolean[6];
				okAdhan[0] = true;
				okAdhan[1] = true;
				okAdhan[2] = true;
				okAdhan[3] = true;
				okAdhan[4] = true;
				okAdhan[5] = true;

				for (int i = 0; i < jDate.length; i++) {
					if (jDate[i] == null) {
						okAdhan[i] = false;
					}
				}

				// An enabled slot stays enabled only if its time parsed; a disabled slot is never
				// switched on here.
				for (int k = 0; k < vakit.length; k++) {
					if (vakit[k] == true) {
						vakit[k] = okAdhan[k];
					}
				}

				long[] adhanTimes = new long[6];
				long[] longDates = new long[6];
				
				// shift each alarm earlier by the configured number of minutes
				for (int i = 0; i < jDate.length; i++) {
					if (jDate[i]!=null) {
						// For example, an offset of 10 subtracts 10*60*1000 = 600000 ms.
						longDates[i] = jDate[i].getTime() - beforeWhen[i]*60*1000;
					}
				}
				
				// Cancelling first means a slot that is now disabled, unparsed or already past
				// keeps no alarm from an earlier run. A past time, where the difference is
				// negative, is skipped rather than moved to tomorrow.
				for (int i = 0; i < 6; i++) {
					CancelAlarm(context, i);
					if (jDate[i] != null) {
						adhanTimes[i] = longDates[i] - suan;
						if (adhanTimes[i] >= 0 && vakit[i] == true) {
							SetAlarm(context, longDates[i], i);
						}
					}
				}
			} else {
				// With the master switch "pref_ezan" off, all six slot alarms are removed.
				for (int i = 0; i < 6; i++) {
					CancelAlarm(context, i);
				}
			}
		}
		
		
	}
	 
}
