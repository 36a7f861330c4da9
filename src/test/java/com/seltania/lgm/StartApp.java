/*
 * Drives one run of the app under Robolectric and prints what a user would see. AppHost is reset,
 * pointed at the timetable file and given the current hour and minute, all before the launcher
 * activity is built. The main screen's rows and countdown are read only after its progress dialog
 * closes, and then the screen is drawn to a PNG. Next, widget id 1 is bound, an update is
 * broadcast and pending tasks are drained before the widget's view is read. Rows from both screens
 * go through cells to become fixed-width text.
 */
package com.seltania.lgm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host, Robolectric, on a timetable file served by the stand-in
 * site (stubs/timetable.txt, or the file named by -Dtimetable=...). It opens the main screen
 * through the launcher intent and prints its rows and countdown, updates the widget and prints
 * its rows, and saves the main screen as target/main-screen.png. The normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetHost.class, qualifiers = "w360dp-h720dp")
public class StartApp {
	@Test
	public void start() throws Exception {
		AppHost.reset();
		AppHost.serve(Paths.get(System.getProperty("timetable", "stubs/timetable.txt")));
		// now is read once, so the time passed to clockAt and the printed heading agree, to the
		// minute there and to the second in the heading.
		java.time.LocalTime now = java.time.LocalTime.now();
		AppHost.clockAt(0, now.getHour(), now.getMinute());
		Context context = org.robolectric.RuntimeEnvironment.getApplication();

		// The activity comes from the launcher intent, not from a class named here; if the
		// launcher is not a MainActivity, the cast throws ClassCastException.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		MainActivity main = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		// A hidden mProgressDialog is the condition settle waits for before any row is read.
		AppHost.settle(() -> !main.mProgressDialog.isShowing());
		System.out.println("\nMain screen, " + now.withNano(0));
		// This array fixes the printed order, with row6 ahead of row0 to row5.
		int[] rows = {R.id.row6, R.id.row0, R.id.row1, R.id.row2, R.id.row3, R.id.row4, R.id.row5};
		for (int row : rows) {
			Object background = main.findViewById(row).getBackground();
			// A row is marked only for a ColorDrawable of exactly 0xffd5e9ef; a null background
			// fails instanceof and prints unmarked.
			boolean lit = background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == 0xffd5e9ef;
			System.out.println(cells((LinearLayout) main.findViewById(row)) + (lit ? "  <- now" : ""));
		}
		System.out.println("Next time in: " + ((TextView) main.findViewById(R.id.remaining)).getText());

		View screen = main.getWindow().getDecorView();
		// createBitmap throws if the decor view still has zero width or height, so this relies on
		// setup() having laid the view out; NATIVE graphics mode makes draw fill in real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and target must already exist or
		// FileOutputStream throws.
		try (OutputStream png = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Saved target/main-screen.png");

		int widget = 1;
		// The id is bound before the broadcast so that the provider's update has a widget to reach
		// and getViewFor(widget) has a view to return.
		shadowOf(AppWidgetManager.getInstance(context)).bindAppWidgetId(widget, new ComponentName(context, MyWidgetProvider.class));
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setClass(context, MyWidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widget}));
		AppHost.settleTasks();
		View view = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widget);
		System.out.println("\nWidget");
		// Only the children of fecrRow's parent that have no id, or fecrRow's own id, are printed;
		// each one must be a ViewGroup or the cast fails.
		ViewGroup column = (ViewGroup) view.findViewById(R.id.fecrRow).getParent();
		for (int i = 0; i < column.getChildCount(); i++) {
			if (column.getChildAt(i).getId() == View.NO_ID || column.getChildAt(i).getId() == R.id.fecrRow) {
				System.out.println(cells((ViewGroup) column.getChildAt(i)));
			}
		}
		System.out.println();
	}

	/**
	 * Each TextView child is padded to 12 characters and never cut, so "Fajr" takes 12 columns
	 * while longer text pushes later cells right; other children are skipped, and a row without
	 * TextViews gives "".
	 */
	private static String cells(ViewGroup row) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i) instanceof TextView) {
				line.append(String.format("%-12s", ((TextView) row.getChildAt(i)).getText()));
			}
		}
		return line.toString();
	}
}
