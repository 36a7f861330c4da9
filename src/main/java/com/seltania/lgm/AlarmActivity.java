/*
 * Schedules up to six daily broadcasts to Alarm, which silences the ringer, using a
 * cancel-then-set pattern per slot keyed by request codes 0 to 5. The slot times come from pupRead
 * entries 0, 8, 9, 4 and 11 plus a fixed 13:00 sixth slot. The first slot is shifted 15 minutes
 * later and the fourth 5 minutes later. The sixth slot is active only on Fridays, and there it
 * replaces the second slot. The master switch "pref_silent" decides between scheduling and
 * cancelling all six.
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
import java.util.Calendar;
import java.util.Date;

public class AlarmActivity extends Activity {
	
	pupRead pupReader = new pupRead();
	
	/**
	 * Flags 0 reuse an existing PendingIntent with the same request code. The codes 0 to 5 do not
	 * clash with AdhanActivity's because the intents target a different component.
	 */
	public void SetAlarm(Context context, long time, int alarmID)
	{
	    AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    Intent i = new Intent(context, Alarm.class);
	    PendingIntent pi = PendingIntent.getBroadcast(context, alarmID, i, 0);
	    am.set(AlarmManager.RTC_WAKEUP, time , pi);
	    
	}
	 public void CancelAlarm(Context context, int alarmID)
	{
	    Intent intent = new Intent(context, Alarm.class);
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
		Boolean autoSilent = prefs.getBoolean("pref_silent", false);
		Boolean[] vakit = new Boolean[6];

		ArrayList<String> pup = pupReader.returnIt();
		if (pup.size() != 0) {

			vakit[0] = prefs.getBoolean("fecr", false);
			vakit[1] = prefs.getBoolean("dhur", false);
			vakit[2] = prefs.getBoolean("asr", false);
			vakit[3] = prefs.getBoolean("magrib", false);
			vakit[4] = prefs.getBoolean("isha", false);
			vakit[5] = prefs.getBoolean("cuma", false);
			
			// Calendar.getInstance uses the current time in the default time zone.
			Calendar c = Calendar.getInstance(); 
			int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
			// on Fridays the Friday slot replaces the noon slot
			if (vakit[5])
			{
				
				// For example, on a Friday with both "dhur" and "cuma" on, slot 1 becomes false
				// and slot 5 stays true. On any other day slot 5 is turned off.
				if (Calendar.FRIDAY == dayOfWeek) {
					vakit[5] = true;
					vakit[1] = false;
				} else {
					vakit[5] = false;
				}
			}
			if (autoSilent) {
				Date[] jDate = new Date[6];
				Time today = new Time(Time.getCurrentTimezone());
				today.setToNow();

				long suan = System.currentTimeMillis();

				int curr_year = today.year;
				int curr_month = today.month + 1;
				int curr_day = today.monthDay;

				String[] jString = new String[6];
				jString[0] = curr_year + "-" + curr_month + "-" + curr_day + " " + pup.get(0) + ":00";
				// Slots draw on pup entries 8, 9, 4 and 11, so the list needs at least 12 entries
				// or get throws IndexOutOfBoundsException.
				jString[1] = curr_year + "-" + curr_month + "-" + curr_day + " " + pup.get(8) + ":00";
				jString[2] = curr_year + "-" + curr_month + "-" + curr_day + " " + pup.get(9) + ":00";
				jString[3] = curr_year + "-" + curr_month + "-" + curr_day + " " + pup.get(4) + ":00";
				jString[4] = curr_year + "-" + curr_month + "-" + curr_day + " " + pup.get(11) + ":00";
				// The sixth slot does not use the list; it is fixed at 13:00:00 today.
				jString[5] = curr_year + "-" + curr_month + "-" + curr_day + " " + 13 + ":00" +":00";
				SimpleDateFormat alarmFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
				for (int i = 0; i <= 5; i++) {
					try {
						jDate[i] = alarmFormatter.parse(jString[i]);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				Boolean[] okSilent = new Boolean[6];
				okSilent[0] = true;
				okSilent[1] = true;
				okSilent[2] = true;
				okSilent[3] = true;
				okSilent[4] = true;
				okSilent[5] = true;

				for (int i = 0; i < jDate.length; i++) {
					if (jDate[i] == null) {
						okSilent[i] = false;
					}
				}

				for (int k = 0; k < vakit.length; k++) {
					if (vakit[k] == true) {
						vakit[k] = okSilent[k];
					}
				}

				long[] silentTimes = new long[6];
				long[] longDates = new long[6];
				
				if (jDate[0] != null) {
					// The first slot fires 15*60*1000 = 900000 ms after its listed time.
					longDates[0] = jDate[0].getTime() + (15*60*1000);
				}
				if (jDate[1] != null) {
					longDates[1] = jDate[1].getTime();
				}				
				if (jDate[2] != null) {
					longDates[2] = jDate[2].getTime();
				}
				if (jDate[3] != null) {
					// The fourth slot fires 5*60*1000 = 300000 ms after its listed time.
					longDates[3] = jDate[3].getTime() + (5*60*1000);
				}
				if (jDate[4] != null) {
					longDates[4] = jDate[4].getTime();
				}
				if (jDate[5] != null) {
					longDates[5] = jDate[5].getTime();
				}
				// Each slot's previous alarm is cancelled first, and a new one is set only for an
				// enabled slot whose time is still ahead. Past times are not carried over to
				// tomorrow.
				for (int i = 0; i <= 5; i++) {
					CancelAlarm(context, i);
					if (jDate[i] != null) {
						silentTimes[i] = longDates[i] - suan;
						if (silentTimes[i] >= 0 && vakit[i] == true) {
							SetAlarm(context, longDates[i], i);
						}
					}
				}
			} else {
				// With "pref_silent" off, every slot alarm is cancelled.
				for (int i = 0; i <= 5; i++) {
					CancelAlarm(context, i);
				}
			}
		}
	} 
}
