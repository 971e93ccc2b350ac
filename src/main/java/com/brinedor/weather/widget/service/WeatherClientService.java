/*
 * Runs the widget's work in a started service. Each action sent through sendAction is handled in
 * onStartCommand, which does one of four things: fetches weather and broadcasts it, runs the
 * periodic refresh, forwards a refresh click to WidgetProvider, or opens the main app or its store
 * page. A screen receiver is registered in onCreate and unregistered in onDestroy, so it lives
 * exactly as long as the service.
 */
package com.brinedor.weather.widget.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import com.brinedor.weather.WeatherManager;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.util.AppStateUtil;

/**
 * Carries out the widget's requests: weather from the main app, the alarm's refresh and the
 * widget's clicks. While it runs it listens for the screen turning on.
 */
public class WeatherClientService extends Service {

    public static final String REQUEST_WEATHER_DAT = "com.brinedor.weather.widget.grasservice.REQUEST_WEATHER_DAT";
    public static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.brinedor.temperature.weather";

    private ScreenListenerReceiver screenListenerReceiver;

    public static void sendAction(Context context, String action) {
        context.startService(new Intent(context, WeatherClientService.class).setAction(action));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, WeatherClientService.class));
    }

    @Override public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenListenerReceiver = new ScreenListenerReceiver();
        registerReceiver(screenListenerReceiver, filter);
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent. Such a start, or
        // one without an action, does nothing.
        String action = intent == null ? null : intent.getAction();
        if (action == null) return START_STICKY;
        switch (action) {
            case REQUEST_WEATHER_DAT:
                WeatherManager weatherManager = WeatherManager.getInstance(this);
                // The result is handled on the io thread, since nothing moves it elsewhere. The
                // broadcast carries the whole cached WeatherSetModel, not just the days. A failed
                // fetch is dropped without any broadcast.
                weatherManager.fetchWeather().subscribe(days -> sendBroadcast(
                        new Intent("com.brinedor.weather.widget.gras.ACTION_UPDATE_WEATHER")
                                .putExtra("INTENT_KEY_DATA", weatherManager.getCachedWeather())),
                        error -> { });
                break;
            case PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION:
                // Runs the receiver's code directly, with this service as its context, instead of
                // sending a broadcast.
                new PeriodicRefreshReceiver().onReceive(this, intent);
                break;
            case "com.brinedor.weather.widget.gras.CLICK_REFRESH":
                WidgetProvider.sendBroadcastAction(this, action);
                break;
            case "com.brinedor.weather.widget.gras.CLICK_WIDGET":
                if (AppStateUtil.isMainAppInstalled(this)) {
                    openMainApp();
                } else {
                    // A service is not an activity, so starting an activity from it needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            case "com.brinedor.weather.widget.gras.CLICK_SETTING":
                openMainApp();
                break;
        }
        // Unknown actions also end here with START_STICKY.
        return START_STICKY;
    }

    private void openMainApp() {
        // Null when the package is missing or has no launcher activity; in that case the click
        // does nothing.
        Intent launch = getPackageManager().getLaunchIntentForPackage(AppStateUtil.MAIN_APP_PACKAGE);
        if (launch != null) {
            startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override public void onDestroy() {
        unregisterReceiver(screenListenerReceiver);
        super.onDestroy();
    }

    @Override public IBinder onBind(Intent intent) {
        return null;
    }
}
