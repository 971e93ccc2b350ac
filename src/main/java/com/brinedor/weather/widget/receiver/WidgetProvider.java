/*
 * Drives the home-screen weather widget. onReceive first lets the base class handle standard
 * widget callbacks, then handles custom actions. Weather data is rendered, a refresh click shows a
 * progress spinner for five seconds, and the install and remove broadcasts rebind the click
 * targets and the top icon. Enabling and updating start the periodic refresh; disabling stops
 * WeatherClientService and cancels the alarm. renderWeather rebuilds the whole layout with
 * updateAppWidget, while smaller changes go through partiallyUpdate so they merge into what is
 * shown. Every click PendingIntent targets WeatherClientService.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.AppStateUtil;
import com.brinedor.weather.widget.util.DateUtil;
import com.brinedor.weather.widget.util.FontUtil;
import com.brinedor.weather.widget.util.Logger;
import com.brinedor.weather.widget.util.TextBitmapUtil;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * Set by renderWeather on this instance once it has a weather model; onUpdate reads it to
     * decide whether to draw the cached weather.
     */
    private boolean weatherShown = false;

    /**
     * Sends an implicit broadcast that carries only the action; failures are printed, not thrown.
     */
    public static void sendBroadcastAction(final Context context,String action) {
        try {
            context.sendBroadcast(new Intent(action));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onReceive(final Context context, Intent intent) {
        // The base class turns standard widget broadcasts into onUpdate, onEnabled, onDeleted and
        // onDisabled before the custom actions below are handled.
        super.onReceive(context, intent);
        switch (intent.getAction()) {
            case "com.brinedor.weather.widget.gras.ACTION_UPDATE_WEATHER":
                WeatherSetModel weatherSetModel = intent.getParcelableExtra(
                        "INTENT_KEY_DATA");
                // renderWeather does not read the id argument; it updates every instance through
                // the ComponentName.
                renderWeather(context, -1, weatherSetModel);
                break;
            case "com.brinedor.weather.widget.gras.CLICK_REFRESH":
                Logger.log("点击刷新按钮");
                refreshWidget(context);
                break;
            case "com.brinedor.weather.widget.gras.INSTALLED_MAINAPP":
                Logger.log("激活天气主app");
                // Installed: the top icon becomes settings (CLICK_SETTING) and the body sends
                // CLICK_WIDGET. Removed: the icon becomes the logo, and both the icon and the body
                // send CLICK_WIDGET.
                setSettingsClick(context);
                setMainAppClick(context);
                break;
            case "com.brinedor.weather.widget.gras.REMOVE_MAINAPP":
                Logger.log("移除主天气app");
                setLogoClick(context);
                setWidgetBodyClick(context);
                break;
        }
    }

    @Override public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Runs on every update and also triggers an immediate fetch through scheduleRefresh.
        PeriodicRefreshReceiver.scheduleRefresh(context);

        if (!weatherShown) {
            // Draws the cached weather, if any, so the widget is not blank while it waits for
            // fresh data.
            WeatherSetModel cachedWeather = WeatherManager.getInstance(context).getCachedWeather();
            if (cachedWeather != null) {
                renderWeather(context, 0, cachedWeather);
            }
        }
    }

    @Override public void onEnabled(Context context) {
        super.onEnabled(context);
        Logger.log("添加桌面小部件");
        PeriodicRefreshReceiver.scheduleRefresh(context);
    }

    @Override public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override public void onDisabled(Context context) {
        Logger.log("移除桌面小部件");
        // Called when the last widget instance is removed; it stops the service and the repeating
        // alarm.
        WeatherClientService.stopService(context);
        PeriodicRefreshReceiver.cancelRefresh(context);
        super.onDisabled(context);
    }

    /**
     * Swaps the refresh icon for a progress spinner, starts a refresh, and after a fixed delay
     * swaps them back, whether or not the fetch has finished.
     */
    private void refreshWidget(final Context context) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        ComponentName cn = new ComponentName(context, WidgetProvider.class);

        rv.setViewVisibility(R.id.iv_refresh, View.GONE);
        rv.setViewVisibility(R.id.progress, View.VISIBLE);
        PeriodicRefreshReceiver.scheduleRefresh(context);
        //处理刷新
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            // The task runs on the Timer's own thread; it builds fresh RemoteViews with only the
            // two visibility changes and applies them as a partial update.
            @Override public void run() {
                RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                ComponentName cn = new ComponentName(context, WidgetProvider.class);
                rv.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
                rv.setViewVisibility(R.id.progress, View.GONE);
                partiallyUpdate(context, cn, rv);
                // Cancelling the Timer after its single task ends that Timer's background thread.
                timer.cancel();
            }
        };
        // 5 * 1000 = 5000 ms of spinner.
        timer.schedule(task, 5 * PeriodicRefreshReceiver.SECOND_MS);

        // Applied right away, so the spinner appears now, and the timer reverses it five seconds
        // later.
        partiallyUpdate(context, cn, rv);
    }

    public void renderWeather(Context context, int appWidgetId, WeatherSetModel weatherSetModel) {
        // Returns without drawing when the set, its current model or the config is null;
        // weatherShown is set before the config check.
        if (weatherSetModel == null)
            return;

        WeatherModel weatherModel = weatherSetModel.getWeatherModel();
        if (weatherModel == null)
            return;
        weatherShown = true;

        WeatherConfig weatherConfig = App.getInstance().getConfig();
        if (weatherConfig == null)
            return;

        ComponentName cn = new ComponentName(context, WidgetProvider.class);
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.weather_widget);

        rv.setViewVisibility(R.id.icon_weather, View.VISIBLE);
        rv.setViewVisibility(R.id.relativeLayout, View.VISIBLE);
        rv.setViewVisibility(R.id.loading_error, View.GONE);

        rv.setTextViewText(R.id.city, weatherModel.getCity());
        rv.setTextViewText(R.id.weather_des, weatherModel.getWeatherDesc());

        // The temperature is drawn into a bitmap with FontUtil's typeface at the widget_sp pixel
        // size, then shown as an image.
        int widgetTextSize = context.getResources().getDimensionPixelSize(R.dimen.widget_sp);
        rv.setImageViewResource(R.id.icon_weather,
                getWeatherIconRes(weatherModel.getWeatherIconID()));
        Bitmap bp;
        // Unit 0 picks getCurrentTemp, and any other unit picks getCurrentTempFah; the int cast
        // truncates toward zero, so 23.7 shows "23°" and -2.6 shows "-2°".
        if (weatherConfig.getTemperatureUnit() == 0) {
            bp = TextBitmapUtil.createBitmap(context,
                    String.format(Locale.ENGLISH, "%d°",
                            (int) weatherModel.getCurrentTemp()),
                    FontUtil.getTypeface(),
                    widgetTextSize, Color.WHITE);
        } else {
            bp = TextBitmapUtil.createBitmap(context,
                    String.format(Locale.ENGLISH, "%d°",
                            (int) weatherModel.getCurrentTempFah()),
                    FontUtil.getTypeface(),
                    widgetTextSize, Color.WHITE);
        }

        rv.setImageViewBitmap(R.id.temp, bp);

        // updateAppWidget replaces the earlier views, so every click handler must be bound into
        // this same rv or it would be lost.
        bindClickActions(context, rv);

        WeatherDailyModel dailyModel = weatherSetModel.getDailyModel();
        if (dailyModel != null && dailyModel.getWeathers() != null) {
            List<WeatherDailyModel.WeatherDailyInfo> dailyInfoList;
            // Takes at most five days; subList is a view of the model's list.
            if (dailyModel.getWeathers().size() > 5) {
                dailyInfoList = dailyModel.getWeathers().subList(0, 5);
            } else {
                dailyInfoList = dailyModel.getWeathers();
            }
            // Clears earlier rows so repeated renders do not add duplicates.
            rv.removeAllViews(R.id.linearLayout);
            for (int i = 0; i < dailyInfoList.size(); i++) {
                WeatherDailyModel.WeatherDailyInfo dailyInfo = dailyInfoList.get(i);
                // Day 0 fills the max/min header and the later days become rows. For example,
                // seven days give a header plus four rows, and one day gives only the header.
                if (i == 0) {
                    if (weatherConfig.getTemperatureUnit() == 0) {
                        rv.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°",
                                (int) dailyInfo.getTempMax(),
                                (int) dailyInfo.getTempMin()));
                    } else {
                        rv.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°",
                                (int) dailyInfo.getTempMaxFah(),
                                (int) dailyInfo.getTempMinFah()));
                    }
                } else {
                    RemoteViews itemrv = new RemoteViews(context.getPackageName(),
                            R.layout.item);

                    if (weatherConfig.getTemperatureUnit() == 0) {
                        itemrv.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°",
                                (int) dailyInfo.getTempMax(),
                                (int) dailyInfo.getTempMin()));
                    } else {
                        itemrv.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°",
                                (int) dailyInfo.getTempMaxFah(),
                                (int) dailyInfo.getTempMinFah()));
                    }
                    itemrv.setTextViewText(R.id.item_week, DateUtil.formatWeekday(
                            dailyInfo.getDt()));

                    itemrv.setImageViewResource(R.id.item_weather,
                            getWeatherIconRes(dailyInfo.getWeatherIconID()));

                    rv.addView(R.id.linearLayout, itemrv);
                }
            }
        }

        // Sends the full layout to every instance of this provider.
        AppWidgetManager.getInstance(context).updateAppWidget(cn, rv);
    }

    /** A partial update keeps what earlier updates put on the widget. */
    private static void partiallyUpdate(Context context, ComponentName cn, RemoteViews rv) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(cn), rv);
    }

    /**
     * Maps an icon id to a mipmap. Ids 1 to 19 are listed, some sharing one image; any other id,
     * including 0 and negatives, gets the clear icon.
     */
    public int getWeatherIconRes(int iconID) {
        int weatherIconRes = R.mipmap.clear;
        switch (iconID) {
            case 1:
                weatherIconRes = R.mipmap.nt_clear;
                break;
            case 2:
                weatherIconRes = R.mipmap.fewclouds;
                break;
            case 3:
                weatherIconRes = R.mipmap.nt_fewclouds;
                break;
            case 4:
                weatherIconRes = R.mipmap.scatteredclouds;
                break;
            case 5:
                weatherIconRes = R.mipmap.nt_scatteredclouds;
                break;
            case 6:
                weatherIconRes = R.mipmap.brokenclouds;
                break;
            case 7:
                weatherIconRes = R.mipmap.brokenclouds;
                break;
            case 8:
                weatherIconRes = R.mipmap.fog;
                break;
            case 9:
                weatherIconRes = R.mipmap.fog;
                break;
            case 10:
                weatherIconRes = R.mipmap.hazy;
                break;
            case 11:
                weatherIconRes = R.mipmap.rain;
                break;
            case 12:
                weatherIconRes = R.mipmap.rain;
                break;
            case 13:
                weatherIconRes = R.mipmap.rain;
                break;
            case 14:
                weatherIconRes = R.mipmap.rain;
                break;
            case 15:
                weatherIconRes = R.mipmap.snow;
                break;
            case 16:
                weatherIconRes = R.mipmap.tstorms;
                break;
            case 17:
                weatherIconRes = R.mipmap.snow;
                break;
            case 18:
                weatherIconRes = R.mipmap.snow;
                break;
            case 19:
                weatherIconRes = R.mipmap.rain;
                break;
        }
        return weatherIconRes;
    }

    /**
     * Shows the logo as the top icon and makes tapping it send CLICK_WIDGET; the partial update
     * keeps the rest of the widget.
     */
    public void setLogoClick(Context context) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        rv.setImageViewResource(R.id.iv_setting,R.mipmap.weather_logo);
        try {
            rv.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context,
                    0, new Intent(context, WeatherClientService.class)
                                            .setAction("com.brinedor.weather.widget.gras.CLICK_WIDGET"),
                                    PendingIntent.FLAG_UPDATE_CURRENT));
        }catch (Exception e){
            e.printStackTrace();
        }
        ComponentName cn = new ComponentName(context, WidgetProvider.class);
        partiallyUpdate(context, cn, rv);
    }

    /**
     * Shows the settings icon and makes tapping it send CLICK_SETTING to the service.
     */
    public void setSettingsClick(Context context) {
        // Sets the settings click intent
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        rv.setImageViewResource(R.id.iv_setting,R.mipmap.icon_settings);
        rv.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context, 0,
                new Intent(context, WeatherClientService.class)
                        .setAction("com.brinedor.weather.widget.gras.CLICK_SETTING"),
                PendingIntent.FLAG_UPDATE_CURRENT));

        ComponentName cn = new ComponentName(context, WidgetProvider.class);
        partiallyUpdate(context, cn, rv);
        Logger.log("点击设置按钮");
    }

    /**
     * Binds the widget body to a CLICK_WIDGET request to the service.
     */
    public void setWidgetBodyClick(Context context) {
        Logger.log("点击widget跳到googleplay");
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        try {
            rv.setOnClickPendingIntent(R.id.relativeLayout,
                    PendingIntent.getService(context, 0,
                            new Intent(context, WeatherClientService.class)
                                    .setAction("com.brinedor.weather.widget.gras.CLICK_WIDGET"),
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }catch (Exception e){
            e.printStackTrace();
        }
        ComponentName cn = new ComponentName(context, WidgetProvider.class);
        partiallyUpdate(context, cn, rv);
    }

    /**
     * Binds the same body target and action as setWidgetBodyClick.
     */
    public void setMainAppClick(Context context) {
        Logger.log("点击widget进入主天气app");
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        rv.setOnClickPendingIntent(R.id.relativeLayout, PendingIntent.getService(context, 0,
                new Intent(context, WeatherClientService.class)
                        .setAction("com.brinedor.weather.widget.gras.CLICK_WIDGET"),
                PendingIntent.FLAG_UPDATE_CURRENT));
        ComponentName cn = new ComponentName(context, WidgetProvider.class);
        partiallyUpdate(context, cn, rv);
    }

    /**
     * Every PendingIntent here uses request code 0 with FLAG_UPDATE_CURRENT. They stay distinct
     * only because their actions differ, so a new click target needs its own action. The
     * logo/settings icon and all handlers go into rv, which the caller sends.
     */
    private void bindClickActions(final Context context, RemoteViews rv) {
        // Install state picks the icon and action, matching what setSettingsClick or setLogoClick
        // would set.
        boolean installed = AppStateUtil.isMainAppInstalled(context);
        rv.setImageViewResource(R.id.iv_setting, installed ? R.mipmap.icon_settings : R.mipmap.weather_logo);
        rv.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context, 0,
                new Intent(context, WeatherClientService.class).setAction(installed
                        ? "com.brinedor.weather.widget.gras.CLICK_SETTING"
                        : "com.brinedor.weather.widget.gras.CLICK_WIDGET"),
                PendingIntent.FLAG_UPDATE_CURRENT));
        rv.setOnClickPendingIntent(R.id.relativeLayout, PendingIntent.getService(context, 0,
                new Intent(context, WeatherClientService.class)
                        .setAction("com.brinedor.weather.widget.gras.CLICK_WIDGET"),
                PendingIntent.FLAG_UPDATE_CURRENT));

        // Tapping refresh sends CLICK_REFRESH to the service, not straight to this provider.
        Intent intent = new Intent(context, WeatherClientService.class);
        intent.setAction("com.brinedor.weather.widget.gras.CLICK_REFRESH");
        rv.setOnClickPendingIntent(R.id.iv_refresh, PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

}
