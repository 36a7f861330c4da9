/*
 * Schedules or cancels six one-shot alarms that broadcast to Alarm2 at the end of each prayer's
 * silence window, under request codes 10 to 15. doAlarm reads the enabled prayers and durations
 * from default shared preferences and the time list from pupRead. It builds today's start times,
 * adds each duration, and sets an alarm only for enabled slots whose end is still ahead. With the
 * pref_silent preference off, it cancels all six instead.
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

public class RestoreActivity extends Activity {

	pupRead pupReader = new pupRead();
	
	/**
	 * Sets a one-shot RTC_WAKEUP alarm at an absolute wall-clock time in milliseconds; alarmID
	 * keeps the six PendingIntents distinct so each slot can be replaced on its own.
	 */
	public void SetAlarm(Context context, long timeAlarm, int alarmID){
		  AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		  Intent i = new Intent(context, Alarm2.class);
		  PendingIntent pi = PendingIntent.getBroadcast(context, alarmID, i, 0);
		  am.set(AlarmManager.RTC_WAKEUP,timeAlarm, pi);
	}
	
	/**
	 * Rebuilds a PendingIntent with the same component and request code, which makes AlarmManager
	 * cancel the one SetAlarm registered.
	 */
	public void CancelAlarm(Context context, int id){
	    Intent intent = new Intent(context, Alarm2.class);
	    PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, 0);
	    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
		try {
			alarmManager.cancel(sender);
		} catch (Exception e){
		}
	}		
	
	public void doAlarm(Context reContext){

	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(reContext);
	    Boolean autoSilent = prefs.getBoolean("pref_silent",false);
	    
		Boolean[] vakit = new Boolean[6];
		Integer[] duration = new Integer[6];
		
		ArrayList<String> pup = pupReader.returnIt();
		
		// With an empty list nothing happens at all, including the cancelling below.
		if (pup.size() != 0){
		
		vakit[0] = prefs.getBoolean("fecr", false);
		vakit[1] = prefs.getBoolean("dhur", false);
		vakit[2] = prefs.getBoolean("asr", false);
		vakit[3] = prefs.getBoolean("magrib", false);
		vakit[4] = prefs.getBoolean("isha", false);
		vakit[5] = prefs.getBoolean("cuma", false);
	    
		// Durations are minutes stored as strings; Integer.parseInt throws NumberFormatException
		// on a non-numeric value.
		duration[0] = Integer.parseInt(prefs.getString("dFecr", "20"));
		duration[1] = Integer.parseInt(prefs.getString("dDhur", "15"));
		duration[2] = Integer.parseInt(prefs.getString("dAsr", "15"));
		duration[3] = Integer.parseInt(prefs.getString("dMagrib", "10"));
		duration[4] = Integer.parseInt(prefs.getString("dIsha", "20"));
		duration[5] = Integer.parseInt(prefs.getString("dCuma", "45"));

		Calendar c = Calendar.getInstance(); 
	    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
	    
	    // On Friday the cuma slot replaces dhur; on other days cuma is off.
	    if (vakit[5] == true){
		    if (Calendar.FRIDAY == dayOfWeek){
		    	vakit[5] = true;
		    	vakit[1] = false;
		    } else {
		    	vakit[5] = false;
		    }
	    }
	    
	    if (autoSilent == true){

		Date[] jDate = new Date[6];
		
    	Time today = new Time(Time.getCurrentTimezone());
    	today.setToNow();
		long suan = System.currentTimeMillis();

        int curr_year = today.year;
        int curr_month = (today.month) + 1;
        int curr_day = today.monthDay;
        String[] jString = new String[6];
        
		// pup indices 0, 8, 9, 4 and 11 feed fecr, dhur, asr, magrib and isha; the Friday slot
		// uses a fixed 13:00. Time.month is 0-based, hence the +1.
		jString[0] = curr_year+"-"+curr_month+"-"+curr_day+" "+pup.get(0)+":00";
		jString[1] = curr_year+"-"+curr_month+"-"+curr_day+" "+pup.get(8)+":00";
		jString[2] = curr_year+"-"+curr_month+"-"+curr_day+" "+pup.get(9)+":00";
		jString[3] = curr_year+"-"+curr_month+"-"+curr_day+" "+pup.get(4)+":00";
		jString[4] = curr_year+"-"+curr_month+"-"+curr_day+" "+pup.get(11)+":00";
		jString[5] = curr_year+"-"+curr_month+"-"+curr_day+" "+"13:00:00";

		SimpleDateFormat alarmFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i=0; i<=5; i++){
			try {
				// An unparseable entry leaves that slot null, which disables it below.
				jDate [i] = alarmFormatter.parse(jString[i]);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
	    
		Boolean[] okSilent = {true,true,true,true,true,true};
		for(int i=0; i<jDate.length; i++) {
			if(jDate[i] == null) 
				okSilent[i] = false;
		}
		
		for(int k=0; k<vakit.length; k++) {
			if (vakit[k] == true)
				vakit[k] = okSilent[k];
		}
		
		long[] longDates = new long[6];
		long[] silentTimes = new long[6];
		
	    if(jDate[0] != null){
	    	// Fecr ends 15 minutes (900000 ms) plus its duration after the start, e.g. 05:12 with
	    	// the default 20 gives 05:47.
	    	longDates[0] = jDate[0].getTime()+900000+1000*60*duration[0];
	    }
	    if(jDate[1] != null){
	    	longDates[1] = jDate[1].getTime()+1000*60*duration[1];
	    }
	    if(jDate[2] != null){
	    	longDates[2] = jDate[2].getTime()+1000*60*duration[2];
	    }
	    if(jDate[3] != null){
	    	// Magrib adds 5 minutes (300000 ms), e.g. 18:30 with the default 10 gives 18:45.
	    	longDates[3] = jDate[3].getTime()+300000+1000*60*duration[3];
	    }
	    if(jDate[4] != null){
	    	longDates[4] = jDate[4].getTime()+1000*60*duration[4];
	    }
	    if(jDate[5] != null){
	    	longDates[5] = jDate[5].getTime()+1000*60*duration[5];
	    }
	    
	    for (int i=0; i<=5; i++){
	    	// Each slot is cancelled first, so a disabled, unparsed or past slot leaves no earlier
	    	// alarm behind.
	    	CancelAlarm(reContext, i+10);
		    if (jDate[i] != null){
		    	silentTimes[i] = longDates[i] - suan;
		    	
		    	// An end already in the past sets no alarm for that slot today.
		    	if (silentTimes[i] >= 0){
		    		if (i == 5){
		    			if (vakit[i]){
		    				SetAlarm(reContext, longDates[i], i+10);
		    			}
		    		} else {
			    		if (vakit[i]){
			    			SetAlarm(reContext, longDates[i], i+10);
			    		}		    			
		    		}

		    	}
		    }
	    }
        
	    
	    } else {
		    // With auto-silence off, every slot from 10 to 15 is cancelled.
		    for (int i=0; i<=5; i++){
		    	CancelAlarm(reContext, i+10);
		    }
	    }
		
		}
	}

}
