/*
 * STAND-IN for the main weather app (com.brinedor.temperature.weather), a separate program that
 * is not had here. It is not that app: under Robolectric it installs a package of that name with a
 * launcher activity and the provider that answers the widget's call with the weather and the unit
 * read from a small text file (the format is in README.md and example-weather.txt).
 */
package com.brinedor.temperature.weather;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.brinedor.weather.WeatherManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class MainAppStandIn extends ContentProvider {

    public static final String PACKAGE = "com.brinedor.temperature.weather";

    private File weatherFile;

    /** Installs the stand-in, its provider answering from weatherFile. */
    public static void install(Context context, File weatherFile) {
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PACKAGE;
        packageManager.installPackage(packageInfo);
        ComponentName launcher = new ComponentName(PACKAGE, PACKAGE + ".MainActivity");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
        ProviderInfo providerInfo = new ProviderInfo();
        providerInfo.authority = WeatherManager.AUTHORITY;
        providerInfo.packageName = PACKAGE;
        providerInfo.name = MainAppStandIn.class.getName();
        Robolectric.buildContentProvider(MainAppStandIn.class).create(providerInfo).get()
                .weatherFile = weatherFile;
    }

    @Override public Bundle call(String method, String arg, Bundle extras) {
        if (!WeatherManager.METHOD_GET_WEATHER.equals(method)) return null;
        Map<String, String> values = new HashMap<>();
        List<WeatherDailyModel.WeatherDailyInfo> days = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(weatherFile.toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                int eq = line.indexOf('=');
                if (line.startsWith("#") || eq < 0) continue;
                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                if (key.equals("day")) {
                    String[] f = value.split(",");
                    days.add(new WeatherDailyModel.WeatherDailyInfo(Long.parseLong(f[0].trim()),
                            Double.parseDouble(f[1]), Double.parseDouble(f[2]),
                            Integer.parseInt(f[3].trim())));
                } else {
                    values.put(key, value);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + weatherFile, e);
        }
        Bundle answer = new Bundle();
        answer.putParcelable(WeatherManager.KEY_WEATHER_SET, new WeatherSetModel(
                new WeatherModel(values.get("city"), values.get("description"),
                        Integer.parseInt(values.getOrDefault("icon", "0")),
                        Double.parseDouble(values.getOrDefault("temp", "0"))),
                new WeatherDailyModel(days)));
        answer.putParcelable(WeatherManager.KEY_CONFIG,
                new WeatherConfig(Integer.parseInt(values.getOrDefault("unit", "0"))));
        return answer;
    }

    @Override public boolean onCreate() {
        return true;
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override public String getType(Uri uri) {
        return null;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
}
