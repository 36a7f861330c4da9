/*
 * Broadcast receiver that undoes Alarm. If the history flag is set, it restores the ringer mode
 * Alarm saved, falling back to normal if none is stored, and then clears the flag, all under a
 * partial wake lock.
 */
package com.seltania.lgm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.PowerManager;

public class Alarm2 extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        PowerManager pm2 = (PowerManager) context.getSystemService(Context.POWER_SERVICE);  
        PowerManager.WakeLock w2 = pm2.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");  
        w2.acquire();		
        
		SharedPreferences statusPref2 = context.getSharedPreferences("com.seltania.lgm", Context.MODE_PRIVATE);
	
		AudioManager am2 = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Because of the flag check, the mode is restored once per silencing, and a broadcast with
		// no earlier Alarm leaves the ringer alone.
		if (statusPref2.getBoolean("com.seltania.lgm.history", false))
		{
			am2.setRingerMode(statusPref2.getInt("com.seltania.lgm.oldStatus", AudioManager.RINGER_MODE_NORMAL));
			
			// Clearing the flag stops later broadcasts from reapplying a stale saved mode.
			statusPref2.edit().putBoolean("com.seltania.lgm.history", false).apply();
		}		

        w2.release();
	}

}
