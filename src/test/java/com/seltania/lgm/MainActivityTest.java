/*
 * Robolectric tests of MainActivity with the timetable served through AppHost. launch builds the
 * activity and waits for its progress dialog to close; the tests then read the shown times, find
 * the highlighted row and read the countdown text. The cases cover a first fetch, the same-day
 * cache with no site, no data at all, an unparsable time, a part timetable and the Hijri date
 * bridge.
 */
package com.seltania.lgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The timetable and the Hijri date on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * One row per prayer, Fajr to Isha, in the order highlightedRow reports.
	 */
	private static final int[] ROWS = {R.id.row0, R.id.row1, R.id.row2, R.id.row3, R.id.row4, R.id.row5};
	/**
	 * ARGB colour of the highlighted row's background.
	 */
	private static final int HIGHLIGHT = 0xffd5e9ef;

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
	}

	private static MainActivity launch() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the progress dialog is no longer showing, within settle's 15 s limit.
		AppHost.settle(() -> !main.mProgressDialog.isShowing());
		return main;
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The one row with the highlight colour. */
	private static int highlightedRow(MainActivity main) {
		// -1 means no row has the colour; a second match fails the test.
		int found = -1;
		for (int i = 0; i < ROWS.length; i++) {
			Object background = main.findViewById(ROWS[i]).getBackground();
			if (background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == HIGHLIGHT) {
				assertEquals("only one row is highlighted", -1, found);
				found = i;
			}
		}
		return found;
	}

	@Test
	public void firstRunFetchesTheTimetableAndHighlightsTheCurrentPeriod() throws Exception {
		AppHost.serve(AppHost.TIMETABLE);
		AppHost.clockAt(0, 13, 0);
		MainActivity main = launch();

		int[] ids = {R.id.textView9, R.id.textView10, R.id.textView11, R.id.textView12, R.id.textView13,
				R.id.textView14, R.id.textView15, R.id.textView16, R.id.textView17, R.id.textView18, R.id.textView19};
		// Begin and jamaah values are interleaved; Sunrise has no jamaah field, so six rows give
		// eleven values.
		String[] shown = {"06:15", "+20 min", "07:58", "12:00", "12:45", "13:45", "14:30", "15:53", "+5 min",
				"17:35", "19:30"};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(main, ids[i]));
		}
		// At 13:00 the clock is past Dhuhr and before Asr's 13:45, so row 2; the countdown 0:45:0
		// is hours:minutes:seconds to 13:45, without zero padding.
		assertEquals("Dhuhr's period", 2, highlightedRow(main));
		assertEquals("0:45:0", text(main, R.id.remaining));
		assertTrue(new File(AppHost.DATA_DIR, "pup.txt").exists());
	}

	@Test
	public void beforeFajrAndAfterIshaIshaIsHighlightedAndTheSameDayCacheNeedsNoSite() throws Exception {
		AppHost.serve(AppHost.TIMETABLE);
		AppHost.clockAt(0, 4, 0);
		MainActivity early = launch();
		// At 04:00, before Fajr, Isha's row stays highlighted and 2:15:0 runs to 06:15.
		assertEquals(5, highlightedRow(early));
		assertEquals("2:15:0", text(early, R.id.remaining));

		// The site is gone, so the second launch must use what the first one stored the same day.
		AppHost.noSite();
		AppHost.clockAt(0, 22, 0);
		MainActivity late = launch();
		assertEquals("06:15", text(late, R.id.textView9));
		assertEquals(5, highlightedRow(late));
		assertEquals("to tomorrow's Fajr", "8:15:0", text(late, R.id.remaining));
	}

	@Test
	public void noSiteAndNoCacheAsksForTheConnection() throws Exception {
		MainActivity main = launch();
		assertEquals("Check Internet Connection!", text(main, R.id.remaining));
		assertEquals("Check Internet Connection!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void timesThatDoNotParseShowWithoutACountdown() throws Exception {
		String[] timetable = AppHost.TIMETABLE.clone();
		// Only Fajr's begin time is replaced; the other served lines stay valid.
		timetable[0] = "Fajr, TBA, +20 min";
		AppHost.serve(timetable);
		AppHost.clockAt(0, 13, 0);
		MainActivity main = launch();
		assertEquals("12:00", text(main, R.id.textView12));
		assertEquals("Check if any update available!", text(main, R.id.remaining));
	}

	@Test
	public void aPartTimetableIsNotCachedSoTheSameDayStartAsksForTheConnectionAgain() throws Exception {
		// Five of the six lines: the Isha line is missing.
		AppHost.serve(java.util.Arrays.copyOf(AppHost.TIMETABLE, 5));
		AppHost.clockAt(0, 13, 0);
		assertEquals("Check Internet Connection!", text(launch(), R.id.remaining));
		// The site still serves the same five lines, and the second launch shows the same message.
		assertEquals("Check Internet Connection!", text(launch(), R.id.remaining));
	}

	@Test
	public void theHijriDatePageReportsThroughTheAndroidInterface() throws Exception {
		MainActivity main = launch();
		WebView web = (WebView) main.findViewById(R.id.dateWeb);
		assertEquals("file:///android_asset/date.html", shadowOf(web).getLastLoadedUrl());
		try (InputStream page = main.getAssets().open("date.html")) {
			// Checks that the page itself calls the bridge, so the direct bridge call below stands
			// for the page's own call.
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Android.setDay("));
		}

		MainActivity.WebAppInterface bridge = (MainActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
		bridge.setDay("7", "Rajab", "1448");
		// Idling lets any work that setDay posts to the main thread reach the text views before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("7", text(main, R.id.textView25));
		assertEquals("Rajab", text(main, R.id.textView26));
		assertEquals("1448", text(main, R.id.textView27));
	}
}
