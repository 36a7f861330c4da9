/*
 * Robolectric tests of two alarm paths: AdhanActivity.doAlarm schedules playAdhan reminders, and
 * AlarmActivity with RestoreActivity schedule Alarm and Alarm2 broadcasts that silence the ringer
 * and then restore it. Each test writes preferences, moves the device clock and runs doAlarm. It
 * then reads the scheduled alarms back from the shadow AlarmManager by receiver and request code,
 * and some tests fire them to check the notification or the ringer mode. setUp rewrites pup.txt
 * before every test, so doAlarm always reads the same timetable.
 */
package com.seltania.lgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Adhan reminders and auto-silence, on the timetable of AppHost.writePup. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	private final NotificationManager notes = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void setUp() throws Exception {
		// reset must come first: it deletes pup.txt, so the other order would leave no timetable.
		AppHost.reset();
		AppHost.writePup();
	}

	/** Tomorrow at hh:mm: with the device clock on tomorrow, every time of the day is still ahead. */
	private static long tomorrow(int hour, int minute) {
		// Example: tomorrow(13, 35) is 13:35 local time on the day after today, in epoch
		// milliseconds, the unit triggerAtTime holds.
		return LocalDate.now().plusDays(1).atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** The alarms set for a receiver, by request code. */
	private Map<Integer, ScheduledAlarm> set(Class<?> receiver) {
		// A TreeMap keeps request codes sorted, so keySet().toString() reads like "[0, 5]"; two
		// alarms with one code keep only the later one.
		Map<Integer, ScheduledAlarm> set = new TreeMap<>();
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
				set.put(shadowOf(alarm.operation).getRequestCode(), alarm);
			}
		}
		return set;
	}

	private Map<Integer, Long> times(Class<?> receiver) {
		Map<Integer, Long> times = new TreeMap<>();
		set(receiver).forEach((code, alarm) -> times.put(code, alarm.triggerAtTime));
		return times;
	}

	/** Fires an alarm as AlarmManager does. */
	private static void fire(ScheduledAlarm alarm) throws Exception {
		// send() only queues the broadcast; idling the main looper runs the receiver's onReceive
		// before the caller asserts.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Notification note, String key) {
		return note.extras.getCharSequence(key).toString();
	}

	@Test
	public void anAdhanReminderFiresIntoANotification() throws Exception {
		prefs.edit().putBoolean("pref_ezan", true).putBoolean("easr", true).putString("aAsr", "10")
				.putString("favv", "3").commit();
		AppHost.clockAt(1, 3, 0);
		new AdhanActivity().doAlarm(context);
		// playAdhan request codes follow the six begin times in pup.txt order, Fajr 0 to Isha 5,
		// so Asr is 3; its alarm is 10 minutes before 13:45.
		ScheduledAlarm asr = set(playAdhan.class).get(3);
		assertEquals("10 min before 13:45", tomorrow(13, 35), asr.triggerAtTime);

		fire(asr);
		// Notification id 1; favv "3" picks the egypt raw sound, and tapping sends a broadcast to
		// StopActivity rather than starting an activity.
		Notification note = shadowOf(notes).getNotification(1);
		assertEquals("Asr Reminder", text(note, Notification.EXTRA_TITLE));
		assertEquals("10 min to Asr", text(note, Notification.EXTRA_TEXT));
		assertEquals(Uri.parse("android.resource://com.seltania.lgm/" + R.raw.egypt), note.sound);
		assertTrue(shadowOf(note.contentIntent).isBroadcast());
		assertEquals(StopActivity.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void remindersAreSetOnlyWhenOnForSlotsSwitchedOnAndStillAhead() throws Exception {
		// Fajr at 00:00 puts the first slot exactly on the clock set below.
		AppHost.writePup("00:00");
		prefs.edit().putBoolean("pref_ezan", true).putBoolean("efecr", true).putBoolean("eisha", true).commit();
		AppHost.clockAt(0, 0, 0);
		new AdhanActivity().doAlarm(context);
		assertFalse("Fajr at 00:00 today is past", set(playAdhan.class).containsKey(0));

		// One day later, with the same timetable, Fajr is kept along with Isha, the other slot
		// switched on.
		AppHost.clockAt(1, 0, 0);
		new AdhanActivity().doAlarm(context);
		assertEquals("the slots switched on", "[0, 5]", set(playAdhan.class).keySet().toString());
		// Turning the master switch off and rerunning doAlarm leaves no reminder set.
		prefs.edit().putBoolean("pref_ezan", false).commit();
		new AdhanActivity().doAlarm(context);
		assertTrue("reminders off", set(playAdhan.class).isEmpty());
	}

	@Test
	public void aReminderIsQuietInSilentAndVibrateModeAndSaysOnTimeOtherwise() {
		// The order matters: the notification count is cumulative, so it stays 0 through silent
		// and vibrate and reaches 1 only after the normal-mode broadcast.
		for (int mode : new int[] {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL}) {
			audio.setRingerMode(mode);
			// Broadcasts straight to playAdhan as the alarm would, with alarmID 0 for Fajr.
			context.sendBroadcast(new Intent(context, playAdhan.class).putExtra("alarmID", 0));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(mode == AudioManager.RINGER_MODE_NORMAL ? 1 : 0, shadowOf(notes).size());
		}
		Notification note = shadowOf(notes).getNotification(1);
		assertEquals("It is time for Fajr", text(note, Notification.EXTRA_TEXT));
		// No favv is written in this test, and the notification carries the default sound flag.
		assertEquals(Notification.DEFAULT_SOUND, note.defaults & Notification.DEFAULT_SOUND);
	}

	@Test
	public void autoSilenceSilencesAtTheStartAndRestoresOnceAfterTheDuration() throws Exception {
		prefs.edit().putBoolean("pref_silent", true).putBoolean("asr", true).commit();
		AppHost.clockAt(1, 3, 0);
		new AlarmActivity().doAlarm(context);
		new RestoreActivity().doAlarm(context);
		// Silence slots skip Sunrise, so Asr is request code 2 for the start alarm and 12 for its
		// end.
		ScheduledAlarm start = set(Alarm.class).get(2);
		ScheduledAlarm end = set(Alarm2.class).get(12);

		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		fire(start);
		assertEquals("vibrate off: silent", AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		fire(end);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		// Changing the ringer between two end firings checks that the second firing leaves it
		// alone.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		fire(end);
		assertEquals("restored once", AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

		// With vibrate set, the same start alarm picks vibrate instead of silent.
		prefs.edit().putBoolean("vibrate", true).commit();
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		fire(start);
		assertEquals("vibrate on", AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
	}

	@Test
	public void silenceRunsFromEachSlotsStartForItsDurationWithJumuahOnFriday() {
		prefs.edit().putBoolean("pref_silent", true).putBoolean("fecr", true).putBoolean("dhur", true)
				.putBoolean("magrib", true).putBoolean("isha", true).putBoolean("cuma", true).commit();
		AppHost.clockAt(1, 3, 0);
		new AlarmActivity().doAlarm(context);
		new RestoreActivity().doAlarm(context);

		// Fajr +15 min, Maghrib +5 min, Dhuhr and Isha at jamaah; each ends its default duration later.
		// The Friday rule reads the day the test runs on; the times are tomorrow's.
		boolean friday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;
		// Start codes are silence slots 0 to 4, with Jumuah at 5, and end codes add 10. Example:
		// Maghrib begins at 15:53, plus 5 is 15:58, plus its default 10 minutes is 16:08.
		Map<Integer, Long> starts = new TreeMap<>();
		Map<Integer, Long> ends = new TreeMap<>();
		starts.put(0, tomorrow(6, 30));
		ends.put(10, tomorrow(6, 50));
		// On a Friday, Jumuah replaces Dhuhr: 13:00 plus its 45 minutes, instead of Dhuhr's 12:45
		// plus 15.
		starts.put(friday ? 5 : 1, friday ? tomorrow(13, 0) : tomorrow(12, 45));
		ends.put(friday ? 15 : 11, friday ? tomorrow(13, 45) : tomorrow(13, 0));
		starts.put(3, tomorrow(15, 58));
		ends.put(13, tomorrow(16, 8));
		starts.put(4, tomorrow(19, 30));
		ends.put(14, tomorrow(19, 50));
		assertEquals(starts, times(Alarm.class));
		assertEquals(ends, times(Alarm2.class));

		// With pref_silent off, both doAlarm calls leave no start or end alarm.
		prefs.edit().putBoolean("pref_silent", false).commit();
		new AlarmActivity().doAlarm(context);
		new RestoreActivity().doAlarm(context);
		assertTrue(set(Alarm.class).isEmpty() && set(Alarm2.class).isEmpty());
	}
}
