/*
 * Keeps a static reference to the running Application, set in onCreate, and passes settings
 * requests on to WeatherManager.
 */
package com.brinedor.weather.widget;

import android.app.Application;

import com.brinedor.weather.WeatherManager;
import com.brinedor.weather.ipc.data.WeatherConfig;

public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override public void onCreate() {
        super.onCreate();
        // Until this runs, getInstance returns null.
        instance = this;
    }

    /**
     * The main app's settings from its last answer; null before any.
     */
    public WeatherConfig getConfig() {
        return WeatherManager.getInstance(this).getConfig();
    }
}
