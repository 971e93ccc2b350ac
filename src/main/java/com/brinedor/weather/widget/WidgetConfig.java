/*
 * Reports whether the widget is placed by asking AppWidgetManager for the ids bound to
 * WidgetProvider.
 */
package com.brinedor.weather.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;

import com.brinedor.weather.widget.receiver.WidgetProvider;

public class WidgetConfig {

    /**
     * True while at least one widget is on the home screen.
     */
    public static boolean isEnabled() {
        // Needs App.onCreate to have run first; before that, app is null.
        App app = App.getInstance();
        return AppWidgetManager.getInstance(app)
                .getAppWidgetIds(new ComponentName(app, WidgetProvider.class)).length > 0;
    }
}
