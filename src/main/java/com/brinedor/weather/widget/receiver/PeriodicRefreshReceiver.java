/*
 * Schedules and handles the periodic weather refresh. scheduleRefresh asks WeatherClientService
 * for weather at once, then sets an inexact repeating wakeup alarm on elapsed-realtime time every
 * 30 minutes, first firing 30 minutes from now. cancelRefresh removes that alarm. The alarm's
 * PendingIntent is aimed at WeatherClientService with PERIODIC_ALARM_ACTION. When this receiver
 * itself gets that action, onReceive sends the same weather request, but only if
 * WidgetConfig.isEnabled and AppStateUtil.isRefreshAllowed both pass.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.util.AppStateUtil;
import com.brinedor.weather.widget.WidgetConfig;
import com.brinedor.weather.widget.service.WeatherClientService;

public class PeriodicRefreshReceiver extends BroadcastReceiver {

    public static final long INTERVAL_LONG_MS = 1000000;
    public static final int SECOND_MS = 1000;
    public static final int MINUTE_MS = 60000;
    /**
     * 60000 * 60 = 3,600,000 ms.
     */
    public static final int HOUR_MS = MINUTE_MS * 60;
    public static final String PERIODIC_ALARM_ACTION = "com.brinedor.weather.widget.gras.receiver.action.widget.PERIODIC_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both gates are checked before the intent is examined, so a disabled or disallowed
        // refresh ignores every action.
        if(!WidgetConfig.isEnabled() || !AppStateUtil.isRefreshAllowed(context)) return;
        if(intent != null){
            String action = intent.getAction();
            if(action == null)return;
            switch (action){
                case PERIODIC_ALARM_ACTION:
                    WeatherClientService.sendAction(context, "com.brinedor.weather.widget.grasservice.REQUEST_WEATHER_DAT");
                    break;
            }
        }
    }

    public static void scheduleRefresh(Context context) {
        if (WidgetConfig.isEnabled()) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            WeatherClientService.sendAction(context, "com.brinedor.weather.widget.grasservice.REQUEST_WEATHER_DAT");
            Intent intent = new Intent(context, WeatherClientService.class)
                    .setAction(PERIODIC_ALARM_ACTION);
            // Request code 0 with the same component and action returns the same PendingIntent
            // each time, so cancel below removes any earlier alarm and repeated calls never stack
            // alarms.
            PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pi);
            // 30L * MINUTE_MS = 1,800,000 ms; the long literal keeps the multiplication in long.
            // Inexact timing lets the system batch deliveries.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 30L * MINUTE_MS,
                    30L * MINUTE_MS, pi);
        }
    }

    /**
     * Builds the same service, action and request code as scheduleRefresh so it refers to that
     * alarm; unlike scheduleRefresh, it runs whether or not WidgetConfig.isEnabled.
     */
    public static void cancelRefresh(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(
                PendingIntent.getService(context, 0,
                        new Intent(context, WeatherClientService.class)
                                .setAction(PERIODIC_ALARM_ACTION),
                        PendingIntent.FLAG_CANCEL_CURRENT));
    }
}
