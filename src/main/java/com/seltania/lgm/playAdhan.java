/*
 * Handles a broadcast for one prayer time. It reads which time from the alarmID extra, then looks
 * up that time's minute offset and the chosen adhan sound in the default shared preferences. It
 * posts a reminder notification only when the ringer is in normal mode. A partial wake lock covers
 * the whole of onReceive.
 */
package com.seltania.lgm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

public class playAdhan extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Keeps the CPU running while the notification is built and posted. The lock is released
		// at the end whether or not a notification was posted.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
		wl.acquire();
		// IDs 0 to 5 map in order to Fajr, Shuruq, Dhuhr, Asr, Magrib and Isha and to their
		// a-prefixed offset keys. A missing extra gives 15, which hits the default case with
		// "Undefined" and an offset of 0.
		int alarmID=intent.getIntExtra("alarmID",15);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String prayString;
        int beforeWhen=0;
        String favAzan2=prefs.getString("favv", "0");
        
        switch (alarmID) {
        case 0:
        	prayString="Fajr";
        	beforeWhen=Integer.parseInt(prefs.getString("aFecr", "0"));
            break;
        case 1:
        	prayString="Shuruq";
        	beforeWhen=Integer.parseInt(prefs.getString("aSun", "0"));
            break;
        case 2:
        	prayString="Dhuhr";
        	beforeWhen=Integer.parseInt(prefs.getString("aDhur", "0"));
            break;
        case 3:
        	prayString="Asr";
        	beforeWhen=Integer.parseInt(prefs.getString("aAsr", "0"));
            break;
        case 4:
        	prayString="Magrib";
        	beforeWhen=Integer.parseInt(prefs.getString("aMagrib", "0"));
            break;
        case 5:
        	prayString="Isha";
        	beforeWhen=Integer.parseInt(prefs.getString("aIsha", "0"));
            break;
        default:
        	prayString="Undefined";
            break;
    }
		
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.lgm64);
		final AudioManager audioManager =(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode=audioManager.getRingerMode();
		
		// In silent and vibrate modes nothing is posted and no sound plays; only normal ringer
		// mode reaches the builder.
		if (ringerMode!=AudioManager.RINGER_MODE_SILENT && ringerMode!=AudioManager.RINGER_MODE_VIBRATE){
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.lgm24)
		.setLargeIcon(bm)
		.setContentTitle(prayString + " Reminder")
		.setContentText(beforeWhen+" min to " + prayString);
		
		// An offset of 0 replaces the countdown text. For Dhuhr with aDhur "10" the text stays "10
		// min to Dhuhr", while with "0" it becomes "It is time for Dhuhr".
		if(beforeWhen==0)
			mBuilder.setContentText("It is time for " + prayString);
		
		// Uses the same index scheme as the favv list on the settings screen. "0" and unknown
		// values use the system default sound, and "1" to "11" point an android.resource URI at
		// the matching raw resource in this package.
		switch (favAzan2) {
			case "0":
			    mBuilder.setDefaults(Notification.DEFAULT_SOUND);
			    break;
			case "1":
		        mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.makkah));
			    break;
			case "2":
		        mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.medina));
			    break;
			case "3":
		        mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.egypt));
			    break;
			case "4":
		        mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.india));
			    break;
			case "5":
		        mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.indonesia));
			    break;
			case "6":
		        mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.kuwait));
			    break;
			case "7":
		        mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.malaysia));
			    break;
			case "8":
		        mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.oman));
			    break;
			case "9":
		        mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.pakistan));
			    break;
			case "10":
		        mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.tunisia));
			    break;
			case "11":
		        mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.turkey));
			    break;
			default:
			    mBuilder.setDefaults(Notification.DEFAULT_SOUND);
			    break;
			}

		// Tapping the notification sends a broadcast to StopActivity
		Intent resultIntent = new Intent(context, StopActivity.class);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every reminder and
		// updates it instead of creating a new one.
		PendingIntent resultPendingIntent =
		        PendingIntent.getBroadcast(
		    context,
		    0,
		    resultIntent,
		    PendingIntent.FLAG_UPDATE_CURRENT
		);
		mBuilder.setAutoCancel( true );
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 makes a new reminder replace any earlier one still shown instead of
		// stacking.
		mNotificationManager.notify(1, mBuilder.build());
		}
		wl.release();
      }
}
