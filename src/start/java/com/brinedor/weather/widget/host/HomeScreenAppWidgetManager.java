/*
 * The home screen's part under Robolectric, whose AppWidgetManager shadow drops updates addressed
 * to a provider and has no partial update: such an update goes to each of the provider's widgets,
 * and a partial one is merged into the widget's last views (or taken as them), as the system does it.
 * Named in src/test/resources/robolectric.properties. Not app code.
 */
package com.brinedor.weather.widget.host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashMap;
import java.util.Map;

@Implements(AppWidgetManager.class)
public class HomeScreenAppWidgetManager extends ShadowAppWidgetManager {

    /**
     * The last full views given to each widget id, the base that partial updates merge into.
     */
    private final Map<Integer, RemoteViews> lastViews = new HashMap<>();

    @Implementation
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        // Recorded before the superclass stores it, so a later partial update has a base.
        lastViews.put(appWidgetId, views);
        super.updateAppWidget(appWidgetId, views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        // An empty id array updates nothing.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews last = lastViews.get(appWidgetId);
            // mergeRemoteViews changes last in place; with no earlier views, the partial views
            // become the full ones.
            if (last != null) last.mergeRemoteViews(views);
            updateAppWidget(appWidgetId, last != null ? last : views);
        }
    }

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // getAppWidgetIds finds every widget placed for the provider; with none, nothing is
        // updated.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
