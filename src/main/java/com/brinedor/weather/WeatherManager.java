/*
 * Gets the weather and the temperature settings from the main weather app by calling a method on
 * its content provider, and holds the last good answer for other code to read. getInstance gives
 * one manager per application context. fetchWeather returns a lazy Observable that makes the call
 * on an io thread. Only a complete answer updates the two cached fields that getCachedWeather and
 * getConfig return.
 */
package com.brinedor.weather;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;

import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Asks the main weather app for its weather and its settings through a call on its provider, and
 * keeps the last answer. One instance per application.
 */
public class WeatherManager {

    /** The main app's provider and the call that it answers. */
    public static final String AUTHORITY = "com.brinedor.temperature.weather.provider";
    public static final String METHOD_GET_WEATHER = "getWeather";
    /** Keys of the answer: a WeatherSetModel and a WeatherConfig. */
    public static final String KEY_WEATHER_SET = "weather_set";
    public static final String KEY_CONFIG = "weather_config";

    /**
     * Replaced, along with its cache, when getInstance sees a different application context.
     */
    private static WeatherManager instance;

    private final Context context;
    /**
     * Written on the io thread by fetchWeather and read from other threads, hence volatile; null
     * until the first complete answer.
     */
    private volatile WeatherSetModel cachedWeather;
    private volatile WeatherConfig config;

    private WeatherManager(Context context) {
        this.context = context;
    }

    /** The instance of the running application. */
    public static synchronized WeatherManager getInstance(Context context) {
        // The stored context is always the application context, so callers may pass an activity or
        // a service. A new application, as each Robolectric test has, gets a fresh manager whose
        // cache starts empty.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new WeatherManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Emits the forecast days of the main app's answer, on an io thread. Ends in an error, keeping
     * nothing, when the main app does not answer with weather.
     */
    public Observable<List<WeatherDailyModel.WeatherDailyInfo>> fetchWeather() {
        // fromCallable defers the provider call until subscription, so nothing is asked for until
        // a caller subscribes.
        return Observable.fromCallable(() -> {
            Bundle answer = context.getContentResolver().call(
                    Uri.parse("content://" + AUTHORITY), METHOD_GET_WEATHER, null, null);
            if (answer == null) {
                throw new IllegalStateException("The main app did not answer");
            }
            // Without this class loader, getParcelable could not rebuild the app's own Parcelable
            // classes from the answer.
            answer.setClassLoader(WeatherSetModel.class.getClassLoader());
            WeatherSetModel weatherSet = answer.getParcelable(KEY_WEATHER_SET);
            WeatherConfig weatherConfig = answer.getParcelable(KEY_CONFIG);
            if (weatherSet == null || weatherSet.getDailyModel() == null || weatherConfig == null) {
                throw new IllegalStateException("The main app sent no weather");
            }
            // Both fields are set only after every check has passed, so a failed or partial answer
            // leaves the earlier cache as it was.
            cachedWeather = weatherSet;
            config = weatherConfig;
            return weatherSet.getDailyModel().getWeathers();
        }).subscribeOn(Schedulers.io());
    }

    public WeatherSetModel getCachedWeather() {
        return cachedWeather;
    }

    public WeatherConfig getConfig() {
        return config;
    }
}
