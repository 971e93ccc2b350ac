/*
 * Writes debug messages to logcat under one fixed tag.
 */
package com.brinedor.weather.widget.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "WeatherWidget";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
