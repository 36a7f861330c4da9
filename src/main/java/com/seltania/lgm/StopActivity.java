/*
 * Receives a broadcast, acquires a partial wake lock and releases it at once, doing no other work.
 */
package com.seltania.lgm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class StopActivity extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		  PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		  // The lock has an empty tag and is held only between acquire and release.
		  PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");

		  //Acquire the lock
		  wl.acquire();

		  //Release the lock
		  wl.release();

	}

}
