/*
 * Broadcast receiver that switches the ringer to vibrate or silent, chosen by the "vibrate"
 * preference. Before switching, it saves the current ringer mode and sets a history flag in the
 * private "com.seltania.lgm" preferences, and Alarm2 reads both to restore the mode. A partial
 * wake lock keeps the CPU awake while this runs.
 */
package com.seltania.lgm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;

public class Alarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);  
        PowerManager.WakeLock w = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");  
        w.acquire();		

		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		SharedPreferences statusPref = context.getSharedPreferences("com.seltania.lgm", Context.MODE_PRIVATE);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Boolean vibrate = prefs.getBoolean("vibrate", false);
		int prefMode;
		if (vibrate)
		{
			prefMode = AudioManager.RINGER_MODE_VIBRATE;
		}
		else
		{
			prefMode = AudioManager.RINGER_MODE_SILENT;
		}
		
		// remember the current ringer mode so Alarm2 can restore it
		statusPref.edit().putInt("com.seltania.lgm.oldStatus", am.getRingerMode()).apply();
		
		// The flag tells Alarm2 that a saved mode is waiting to be restored.
		statusPref.edit().putBoolean("com.seltania.lgm.history", true).apply();
		
		// The old mode must be saved before this call, or the stored value would already be the
		// silenced mode.
		am.setRingerMode(prefMode);
		
        w.release();  
	}

}
