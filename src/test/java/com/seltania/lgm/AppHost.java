/*
 * Fixture shared by every test class. reset clears the app's files and routes each AsyncTask
 * through a counting executor, serve and noSite decide what the JVM's HTTP proxy reaches, and
 * clockAt moves the device clock. settle and settleTasks pump the main looper until the app's work
 * is done. All state is static, so the site and the proxy settings carry over until the next
 * reset.
 */
package com.seltania.lgm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.TimetableSite;

/**
 * What the host gives the app in the tests and the start: the data folder that the code's fixed
 * paths name, the stand-in timetable site behind the JVM's proxy settings, and the clock.
 */
final class AppHost {
	static final File DATA_DIR = new File("/data/data/com.seltania.lgm");
	/** A timetable as the site serves it: name, begins, jamaah. */
	static final String[] TIMETABLE = {"Fajr, 06:15, +20 min", "Sunrise, 07:58, -",
			"Dhuhr, 12:00, 12:45", "Asr, 13:45, 14:30", "Maghrib, 15:53, +5 min", "Isha, 17:35, 19:30"};
	private static TimetableSite site;
	/**
	 * Tasks queued through countTask that have not finished yet; settleTasks waits for this to
	 * reach 0.
	 */
	private static final AtomicInteger TASKS = new AtomicInteger();

	private AppHost() {
	}

	/** Creates the data folder, clears the code's files in it and takes the site away. */
	static void reset() throws IOException {
		DATA_DIR.mkdirs();
		for (String name : new String[] {"data.txt", "date.txt", "pup.txt"}) {
			new File(DATA_DIR, name).delete();
		}
		noSite();
		// Every AsyncTask.execute now goes through countTask, so settleTasks can tell when all of
		// them are done.
		ShadowPausedAsyncTask.overrideExecutor(AppHost::countTask);
	}

	/** Serves the timetable file and points both of the code's hosts at it. */
	static void serve(Path timetable) throws IOException {
		stopSite();
		// Port 0 is passed in, and the port actually bound is read back from port() for the proxy.
		site = new TimetableSite(timetable, 0);
		proxyTo(site.port());
	}

	static void serve(String... lines) throws IOException {
		Path file = Files.createTempFile("timetable", ".txt");
		Files.write(file, Arrays.asList(lines));
		serve(file);
	}

	/** No site: the proxy points at a port where nothing listens. */
	static void noSite() throws IOException {
		stopSite();
		// Port 0 gets a free port from the system; the socket closes when the try ends, so nothing
		// listens on that port.
		try (ServerSocket free = new ServerSocket(0)) {
			proxyTo(free.getLocalPort());
		}
	}

	private static void stopSite() {
		if (site != null) {
			site.stop();
			site = null;
		}
	}

	private static void proxyTo(int port) {
		// http.proxyHost and http.proxyPort are the JVM's standard proxy properties, so plain HTTP
		// requests to any host reach this port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Sets the device clock, which Robolectric starts at 1970, to a time of day days from today. */
	static void clockAt(int days, int hour, int minute) {
		SystemClock.setCurrentTimeMillis(LocalDate.now().plusDays(days).atTime(hour, minute)
				.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
	}

	/** Runs the main looper, while the app's background tasks run, until done holds. */
	static void settle(BooleanSupplier done) throws InterruptedException {
		// 300 rounds of idling plus a 50 ms sleep bound the wait at about 15 s; the sleep gives
		// background threads time to run.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the app did not finish in 15 s");
	}

	/** Runs the main looper until every background task of the app has finished and posted. */
	static void settleTasks() throws InterruptedException {
		// Both checks are needed: a finished task can still have a result posted to the main
		// looper, which has to run before the screen shows it.
		settle(() -> TASKS.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Runs the app's AsyncTasks on the serial executor, as AsyncTask.execute does, counting them. */
	private static void countTask(Runnable task) {
		// Counting before queuing means the counter is never 0 while a task waits; the finally
		// block counts a task done even if it throws.
		TASKS.incrementAndGet();
		// Tasks run one at a time and in order, so a task blocked in front holds back the app's
		// later ones.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				task.run();
			} finally {
				TASKS.decrementAndGet();
			}
		});
	}

	/**
	 * Android makes a new object for each broadcast to a receiver of the manifest; Robolectric keeps
	 * the one it made at the start. Gives the next broadcast a new one, as a device does.
	 */
	static void newReceiver(Class<? extends BroadcastReceiver> receiver) throws ReflectiveOperationException {
		Application app = RuntimeEnvironment.getApplication();
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (receiver.isInstance(wrapper.broadcastReceiver)) {
				// The wrapper's filter is reused, so the new instance gets the same broadcasts;
				// the receiver needs a no-argument constructor.
				app.unregisterReceiver(wrapper.broadcastReceiver);
				app.registerReceiver(receiver.getDeclaredConstructor().newInstance(), wrapper.intentFilter);
			}
		}
	}

	/** Writes pup.txt as the main screen does after showing TIMETABLE, its first times replaced. */
	static void writePup(String... firstTimes) throws IOException {
		String[] pup = {"06:15", "07:58", "12:00", "13:45", "15:53", "17:35", "+20 min", "", "12:45", "14:30",
				"+5 min", "19:30"};
		// pup holds six begin times and then six jamaah entries; writePup("00:00") changes only
		// Fajr's begin time.
		System.arraycopy(firstTimes, 0, pup, 0, firstTimes.length);
		Files.write(new File(DATA_DIR, "pup.txt").toPath(), Arrays.asList(pup));
	}
}
