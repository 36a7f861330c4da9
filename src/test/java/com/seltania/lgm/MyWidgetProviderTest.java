/*
 * Robolectric tests of MyWidgetProvider on a bound widget id. update sends the update broadcast to
 * a fresh provider, waits for its background tasks and returns the widget view, from which the
 * tests read the times and which rows show. The cases cover a fetch followed by a same-day cached
 * update with the site gone, a refresh tap on a stale cache, and updates with no site, with and
 * without a stale cache. pup.txt is checked to hold its twelve lines after updates.
 */
package com.seltania.lgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The home-screen widget, driven as the launcher drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class MyWidgetProviderTest {
	private static final int WIDGET = 1;
	/**
	 * Widget text views in shown order, begin and jamaah values interleaved, matching SERVED and
	 * the stale-cache string.
	 */
	private static final int[] TIMES = {R.id.textView10, R.id.textView16, R.id.textView11, R.id.textView12,
			R.id.textView18, R.id.textView13, R.id.textView19, R.id.textView14, R.id.textView20, R.id.textView15,
			R.id.textView21};
	/**
	 * The widget shortens "min" to "m" in the jamaah offsets.
	 */
	private static final String SERVED = "[06:15, +20 m, 07:58, 12:00, 12:45, 13:45, 14:30, 15:53, +5 m, 17:35, 19:30]";
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
		// Binding id 1 to the provider lets the shadow AppWidgetManager hold a view for it.
		shadowOf(AppWidgetManager.getInstance(context)).bindAppWidgetId(WIDGET, new ComponentName(context, MyWidgetProvider.class));
	}

	/** The launcher asks the provider to update the widget. */
	private View update() throws Exception {
		// A new receiver instance, so nothing kept in the provider's fields from an earlier
		// broadcast carries into this one.
		AppHost.newReceiver(MyWidgetProvider.class);
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, MyWidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {WIDGET}));
		AppHost.settleTasks();
		return shadowOf(AppWidgetManager.getInstance(context)).getViewFor(WIDGET);
	}

	private static String times(View widget) {
		String[] shown = new String[TIMES.length];
		for (int i = 0; i < TIMES.length; i++) {
			shown[i] = ((TextView) widget.findViewById(TIMES[i])).getText().toString();
		}
		return Arrays.toString(shown);
	}

	private static boolean shows(View widget, int id) {
		return widget.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** A timetable fetched yesterday. */
	private static void staleCache() throws Exception {
		// Twelve lines in the pup.txt layout, with times that differ from TIMETABLE so that a
		// shown stale value can be recognised.
		Files.write(new File(AppHost.DATA_DIR, "data.txt").toPath(), Arrays.asList("05:01", "06:02", "11:03",
				"14:04", "16:05", "18:06", "+7 min", "-", "11:30", "14:40", "+8 min", "19:50"));
		// 86400000 ms is 24 hours, so the stored fetch time is this moment yesterday.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 86400000L));
		Files.write(new File(AppHost.DATA_DIR, "date.txt").toPath(), Arrays.asList(yesterday));
	}

	/** pup.txt holds the twelve entries once, though an update runs both onReceive and onUpdate. */
	private static void assertPupOnce() throws Exception {
		assertEquals(12, Files.readAllLines(new File(AppHost.DATA_DIR, "pup.txt").toPath()).size());
	}

	@Test
	public void anUpdateFetchesTheTimesAndThenShowsTheSameDayCacheWithoutTheSite() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_ezan", true)
				.putBoolean("efecr", true).commit();
		// The clock is at 00:00 tomorrow, so Fajr at 06:15 is still ahead and its reminder gets
		// set.
		AppHost.clockAt(1, 0, 0);
		AppHost.serve(AppHost.TIMETABLE);
		View widget = update();
		assertEquals(SERVED, times(widget));
		assertTrue(shows(widget, R.id.state) && !shows(widget, R.id.refreshRow));
		assertEquals("06:15", Files.readAllLines(new File(AppHost.DATA_DIR, "pup.txt").toPath()).get(0));
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		assertEquals("Fajr's reminder", 1, shadowOf(alarms).getScheduledAlarms().size());
		assertPupOnce();

		// With the site gone, the second update shows the same times from the same-day cache and
		// raises no toast.
		AppHost.noSite();
		widget = update();
		assertEquals(SERVED, times(widget));
		assertEquals(0, ShadowToast.shownToastCount());
		assertPupOnce();
	}

	@Test
	public void aTapOnRefreshShowsProgressAndThenTheRefreshedTimes() throws Exception {
		staleCache();
		View widget = update();
		assertTrue(shows(widget, R.id.refreshRow));

		AppHost.serve(AppHost.TIMETABLE);
		// The latch blocks the serial executor, so the fetch started by the tap waits behind it
		// and the progress state can be seen first; this blocker bypasses countTask, so
		// settleTasks does not wait on it.
		CountDownLatch hold = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		// A fresh provider for the broadcast the tap leads to.
		AppHost.newReceiver(MyWidgetProvider.class);
		widget.findViewById(R.id.refreshRow).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("fetching", shows(widget, R.id.progressRow) && !shows(widget, R.id.refreshText));
		// Releasing the latch lets the fetch run; settleTasks then waits for it and for its posted
		// result.
		hold.countDown();
		AppHost.settleTasks();
		assertEquals(SERVED, times(widget));
		assertTrue(!shows(widget, R.id.progressRow) && !shows(widget, R.id.refreshRow) && shows(widget, R.id.state));
	}

	@Test
	public void withoutTheSiteTheWidgetOffersARefreshKeepingAStaleCachesTimes() throws Exception {
		// No cache and no site: only the refresh row shows, with the connection toast.
		View widget = update();
		assertTrue(shows(widget, R.id.refreshRow) && !shows(widget, R.id.state));
		assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast());

		// A stale cache and still no site: its times show, but the refresh row stays and the toast
		// text changes.
		staleCache();
		widget = update();
		assertEquals("[05:01, +7 m, 06:02, 11:03, 11:30, 14:04, 14:40, 16:05, +8 m, 18:06, 19:50]", times(widget));
		assertTrue(shows(widget, R.id.refreshRow) && !shows(widget, R.id.state));
		assertEquals("Prayer timetable not updated!\r\nCheck the network connection!", ShadowToast.getTextOfLatestToast());
		assertPupOnce();
	}
}
