/*
 * Robolectric tests of the settings UI. The gear on the main screen opens SettingsMain, whose
 * seven menu rows start either their own screens or outside intents. The preference screens show
 * summaries from the stored values, warn with an Attention dialog when switched on, and link to
 * their sub-screens. The last test checks that leaving any of the four settings screens
 * reschedules the alarms from pup.txt.
 */
package com.seltania.lgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings menu, the settings screens, Read me and About. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
	}

	private static PreferenceFragment open(Class<? extends Activity> screen) {
		// setup runs create, start and resume; the screens place their PreferenceFragment in
		// android.R.id.content.
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Taps a preference as the list does and returns the screen it starts. */
	private static String tap(PreferenceFragment fragment, String key) {
		PreferenceScreen root = fragment.getPreferenceScreen();
		Preference entry = root.findPreference(key);
		// Finds the entry's position in the root adapter and clicks that position, as the ListView
		// would; an entry that is not listed is never clicked.
		for (int i = 0; i < root.getRootAdapter().getCount(); i++) {
			if (root.getRootAdapter().getItem(i) == entry) {
				root.onItemClick(null, null, i, i);
			}
		}
		// Pops the next intent the activity started; if none was started, this throws and the test
		// fails.
		return shadowOf(fragment.getActivity()).getNextStartedActivity().getComponent().getClassName();
	}

	private static void assertAttention(int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Attention!", shadowOf(dialog).getTitle());
		// Compares with the string resource, so the check follows any change to the text.
		assertEquals(RuntimeEnvironment.getApplication().getString(message), shadowOf(dialog).getMessage());
	}

	@Test
	public void theGearOpensTheMenuWhoseSevenRowsOpenTheirTargets() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// reset left no site, so this waits only until the progress dialog closes.
		AppHost.settle(() -> !main.mProgressDialog.isShowing());
		View gear = main.findViewById(R.id.gearcontainer);
		// The gear gets a DOWN and then an UP touch event, as a finger tap delivers them.
		gear.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		gear.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Intent opened = shadowOf(main).getNextStartedActivity();
		// The intent the gear started is used to build the menu activity.
		SettingsMain menu = Robolectric.buildActivity(SettingsMain.class, opened).setup().get();

		ListView list = (ListView) menu.findViewById(R.id.list);
		String[] labels = {"Adhan Settings", "Auto-Silence Settings", "Rate & Review", "Share the app",
				"Contact us", "Read me", "About"};
		// Rate, share and contact start outside intents with no component, so those three are
		// checked by their action instead of a class name.
		String[] targets = {adhanSettings.class.getName(), silenceSettings.class.getName(), Intent.ACTION_VIEW,
				Intent.ACTION_SEND, Intent.ACTION_SENDTO, info.class.getName(), About.class.getName()};
		assertEquals(7, list.getAdapter().getCount());
		for (int i = 0; i < 7; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(labels[i], ((TextView) row.findViewById(R.id.item)).getText().toString());
			assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
			// Each click is followed by popping its started intent, so the intents are checked in
			// row order.
			list.performItemClick(row, i, i);
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(targets[i], next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
		}
	}

	@Test
	public void adhanSettingsShowSoundAndOffsetSummariesAndWarnWhenTurnedOn() {
		// favv "1" shows as Makkah Adhan; the easr summary takes its offset from aAsr and shows
		// Before 10 min, while efecr, with no offset stored, shows On time.
		prefs.edit().putString("favv", "1").putString("aAsr", "10").commit();
		PreferenceFragment adhan = open(adhanSettings.class);
		assertEquals("Makkah Adhan", adhan.findPreference("favv").getSummary());
		assertEquals("Before 10 min", adhan.findPreference("easr").getSummary());
		assertEquals("On time", adhan.findPreference("efecr").getSummary());

		((ListPreference) adhan.findPreference("favv")).setValue("11");
		assertEquals("Turkey Adhan", adhan.findPreference("favv").getSummary());
		((CheckBoxPreference) adhan.findPreference("pref_ezan")).setChecked(true);
		// Checking pref_ezan raises the Attention dialog with the adhan text.
		assertAttention(R.string.adhan);
		assertEquals(adhantimes.class.getName(), tap(adhan, "adhantimes"));
	}

	@Test
	public void aChangedReminderOffsetShowsInItsSummary() {
		PreferenceFragment offsets = open(adhantimes.class);
		assertEquals("On time", offsets.findPreference("aIsha").getSummary());
		((ListPreference) offsets.findPreference("aIsha")).setValue("15");
		assertEquals("Before 15 min", offsets.findPreference("aIsha").getSummary());
	}

	@Test
	public void silenceSettingsShowDurationsAndWarnWhenTurnedOn() {
		PreferenceFragment silence = open(silenceSettings.class);
		String[] keys = {"fecr", "dhur", "asr", "magrib", "isha", "cuma"};
		// Defaults shown when no duration is stored; the same values set the silence end times in
		// AlarmsTest.
		String[] shown = {"20 min", "15 min", "15 min", "10 min", "20 min", "45 min"};
		for (int i = 0; i < keys.length; i++) {
			assertEquals(shown[i], silence.findPreference(keys[i]).getSummary());
		}
		((CheckBoxPreference) silence.findPreference("pref_silent")).setChecked(true);
		assertAttention(R.string.silence);
		assertEquals(durations.class.getName(), tap(silence, "durations"));
	}

	@Test
	public void aChangedDurationShowsInItsSummary() {
		PreferenceFragment durations = open(durations.class);
		assertEquals("15 min", durations.findPreference("dAsr").getSummary());
		((ListPreference) durations.findPreference("dAsr")).setValue("30");
		assertEquals("30 min", durations.findPreference("dAsr").getSummary());
	}

	@Test
	public void readMeAndAboutShowTheirTexts() {
		for (Class<? extends Activity> screen : java.util.Arrays.asList(info.class, About.class)) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			// Both layouts put a scroll container first in the content view, with the TextView as
			// its first child.
			ViewGroup scroll = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
			String text = ((TextView) scroll.getChildAt(0)).getText().toString();
			assertEquals(activity.getString(screen == info.class ? R.string.readme : R.string.about), text);
		}
	}

	@Test
	public void leavingEachSettingsScreenReschedulesTheAlarms() throws Exception {
		// The clock is at 03:00 tomorrow with only Fajr's reminder on, so exactly one alarm is
		// expected whenever reminders are on.
		AppHost.writePup();
		AppHost.clockAt(1, 3, 0);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		prefs.edit().putBoolean("efecr", true).commit();
		for (Class<? extends Activity> screen : java.util.Arrays.asList(adhanSettings.class, adhantimes.class,
				silenceSettings.class, durations.class)) {
			prefs.edit().putBoolean("pref_ezan", true).commit();
			// Pausing and stopping the screen is leaving it; with pref_ezan on, that has to leave
			// Fajr's reminder set.
			Robolectric.buildActivity(screen).setup().pause().stop();
			assertEquals(screen.getSimpleName(), 1, shadowOf(alarms).getScheduledAlarms().size());
			prefs.edit().putBoolean("pref_ezan", false).commit();
			// Clears the alarm again, so the next screen starts from zero and only its own leaving
			// can set it.
			new AdhanActivity().doAlarm(context);
			assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
		}
	}
}
