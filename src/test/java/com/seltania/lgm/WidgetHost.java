/*
 * Shadows AppWidgetManager so that a provider-wide update is passed on through the per-id overload
 * of ShadowAppWidgetManager.
 */
package com.seltania.lgm;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The launcher's part that Robolectric's AppWidgetManager leaves out: views sent to a provider
 * reach every widget bound to it, as they do on a device.
 */
@Implements(AppWidgetManager.class)
public class WidgetHost extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// Ids are looked up when this is called, so only widgets bound before the update receive
		// these views.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
