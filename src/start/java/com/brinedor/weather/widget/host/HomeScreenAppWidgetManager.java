/*
 * The home screen's part under Robolectric, whose AppWidgetManager shadow drops updates addressed
 * to a provider: such an update goes to each of the provider's widgets, as the system does it.
 * Named in src/test/resources/robolectric.properties. Not app code.
 */
package com.brinedor.weather.widget.host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class HomeScreenAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
