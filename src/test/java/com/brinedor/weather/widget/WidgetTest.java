/*
 * Robolectric tests that place the weather widget through ShadowAppWidgetManager, let AndroidHost
 * settle pending work, and then check the drawn views, the repeating alarm and the service and
 * activity intents the widget sends. place() sets the shared widget and widgetId fields, and
 * rebuild() must be called to see updates made after the view was taken. nextService() and click()
 * each take one entry from Robolectric's queues of started services and activities. A test
 * therefore drains stale entries before asserting on the next one.
 */
package com.brinedor.weather.widget;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.temperature.weather.MainAppStandIn;
import com.brinedor.weather.WeatherManager;
import com.brinedor.weather.widget.host.AndroidHost;
import com.brinedor.weather.widget.receiver.InstallationReceiver;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Action that the widget's weather request carries on a started service intent; nextService()
     * compares against it.
     */
    static final String REQUEST = "com.brinedor.weather.widget.grasservice.REQUEST_WEATHER_DAT";
    static final String PERIODIC = PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION;
    /**
     * Data string of the activity a click opens when the main app package is absent; click()
     * returns it because that intent has no component.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.brinedor.temperature.weather";

    /**
     * Field initializers run in declaration order, so the AndroidHost is built before
     * AndroidHost.app() is read on the next line.
     */
    private final AndroidHost host = new AndroidHost();
    private final Application app = AndroidHost.app();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private View widget;
    private int widgetId;

    private void place() {
        // createWidget runs WidgetProvider for a new widget and returns its id, which is stored in
        // widgetId inside the same expression so rebuild() can reuse it.
        widget = widgets.getViewFor(widgetId = widgets.createWidget(WidgetProvider.class, R.layout.weather_widget));
    }

    /** The home screen builds the widget anew from the views the system keeps, as after a rotation. */
    private void rebuild() {
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
        // After reconstruction the old View is stale, so it is fetched again by id.
        widget = widgets.getViewFor(widgetId);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return widget.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String nextService() {
        // Each call removes one intent from the queue and gives null once it is empty, so `while
        // (nextService() != null)` drains it.
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getAction();
    }

    private String click(int id) {
        widget.findViewById(id).performClick();
        // settle() runs the work the click scheduled before the started activity is read.
        host.settle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // An explicit intent yields its package name; an intent with no component yields its data
        // URI, such as STORE. If no activity was started, opened is null and the test fails.
        return opened.getComponent() != null ? opened.getComponent().getPackageName() : opened.getDataString();
    }

    @Test public void placingSetsTheAlarmAndDrawsTheCachedWeatherAtOnce() {
        MainAppStandIn.install(app, MainScreenTest.WEATHER);
        // Blocking on the first emission leaves the weather cached, so place() can draw the city
        // without settle().
        WeatherManager.getInstance(app).fetchWeather().toBlocking().first();
        place();
        assertEquals("Lisbon", text(widget, R.id.city));
        assertEquals(REQUEST, nextService());
        // 30 * 60000 ms is 1,800,000 ms, a thirty-minute repeat.
        assertEquals(30 * 60000L, alarms.getNextScheduledAlarm().interval);
    }

    @Test public void weatherRequestShowsTheWeatherInTheMainAppsUnit() throws Exception {
        // The weather file is copied to a temp file so that it can be rewritten below without
        // touching MainScreenTest.WEATHER.
        File weather = File.createTempFile("weather", ".txt");
        String celsius = new String(Files.readAllBytes(MainScreenTest.WEATHER.toPath()), StandardCharsets.UTF_8);
        Files.write(weather.toPath(), celsius.getBytes(StandardCharsets.UTF_8));
        host.installMainApp(weather);
        place();
        host.settle();
        assertTrue(shown(R.id.relativeLayout) && !shown(R.id.loading_error));
        assertEquals("Light rain", text(widget, R.id.weather_des));
        assertEquals("23°/15°", text(widget, R.id.max_min));
        ViewGroup rows = (ViewGroup) widget.findViewById(R.id.linearLayout);
        assertEquals(4, rows.getChildCount());
        assertEquals("-1°/-6°", text(rows.getChildAt(1), R.id.item_temp));

        // Only the unit line changes. The next request must redraw every value in the new unit
        // (23° becomes 74°).
        Files.write(weather.toPath(), celsius.replace("unit=0", "unit=1").getBytes(StandardCharsets.UTF_8));
        WeatherClientService.sendAction(app, REQUEST);
        host.settle();
        assertEquals("74°/59°", text(widget, R.id.max_min));
        assertEquals("29°/20°", text(rows.getChildAt(1), R.id.item_temp));
        // The row count is still 4, so the daily rows are replaced rather than appended.
        assertEquals(4, rows.getChildCount());
    }

    @Test public void refreshShowsTheSpinnerForFiveSeconds() throws Exception {
        host.installMainApp(MainScreenTest.WEATHER);
        place();
        host.settle();
        widget.findViewById(R.id.iv_refresh).performClick();
        host.settle();
        assertTrue(shown(R.id.progress) && !shown(R.id.iv_refresh));
        // A real five-second wait; the spinner is expected to be gone once that time has passed.
        Thread.sleep(5000);
        rebuild();
        assertTrue(!shown(R.id.progress) && shown(R.id.iv_refresh));
        // The refresh button must keep its click handler in the views rebuilt from what the system
        // kept.
        assertTrue(widget.findViewById(R.id.iv_refresh).hasOnClickListeners());
        assertEquals("Lisbon", text(widget, R.id.city));
    }

    @Test public void clicksOpenTheMainAppOrItsStorePage() {
        host.installMainApp(MainScreenTest.WEATHER);
        place();
        host.settle();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        rebuild();
        assertEquals(MainAppStandIn.PACKAGE, click(R.id.iv_setting));
        app.sendBroadcast(new Intent("com.brinedor.weather.widget.gras.INSTALLED_MAINAPP"));
        // sendBroadcast is delivered only when the main looper runs, hence idle() before
        // rebuilding.
        shadowOf(Looper.getMainLooper()).idle();
        rebuild();
        assertEquals("Lisbon", text(widget, R.id.city));
        assertEquals(MainAppStandIn.PACKAGE, click(R.id.iv_setting));
        assertEquals(MainAppStandIn.PACKAGE, click(R.id.relativeLayout));

        // The package is removed first, then PACKAGE_REMOVED is delivered by hand. After that,
        // both clicks must fall back to the store page.
        shadowOf(app.getPackageManager()).deletePackage(MainAppStandIn.PACKAGE);
        new InstallationReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.fromParts("package", MainAppStandIn.PACKAGE, null)));
        host.settle();
        rebuild();
        assertEquals(STORE, click(R.id.iv_setting));
        assertEquals(STORE, click(R.id.relativeLayout));
    }

    @Test public void removingTheLastWidgetStopsTheServiceAndTheAlarm() {
        place();
        // DISABLED is what the system sends when the last widget goes; it is delivered straight to
        // onReceive.
        new WidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(WeatherClientService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test public void installingTheMainAppActivatesTheWidget() {
        place();
        host.settle();
        // With no main app installed, the error view is shown instead of weather.
        assertTrue(shown(R.id.loading_error));
        host.installMainApp(MainScreenTest.WEATHER);
        // Installing the main app is expected to leave a start of its activity in the queue.
        assertEquals(MainAppStandIn.PACKAGE,
                shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        host.settle();
        assertEquals("Lisbon", text(widget, R.id.city));
    }

    @Test public void periodicAlarmRequestsWeatherOnlyWhileEnabledAndOnline() throws Exception {
        // No widget is placed yet, so the receiver must start nothing.
        new PeriodicRefreshReceiver().onReceive(app, new Intent(PERIODIC));
        assertNull(nextService());
        place();
        while (nextService() != null) ;
        // Firing the alarm's PendingIntent starts a service with the PERIODIC action; the receiver
        // is then called directly to turn it into a REQUEST.
        alarms.getNextScheduledAlarm().operation.send();
        assertEquals(PERIODIC, nextService());
        new PeriodicRefreshReceiver().onReceive(app, new Intent(PERIODIC));
        assertEquals(REQUEST, nextService());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        new PeriodicRefreshReceiver().onReceive(app, new Intent(PERIODIC));
        assertNull(nextService());
    }

    @Test public void screenOnRefreshesAtMostOnceInTenMinutes() {
        host.installMainApp(MainScreenTest.WEATHER);
        place();
        host.settle();
        String[] expected = {REQUEST, null, REQUEST};
        for (String action : expected) {
            // Setting "screen_on" 600,000 ms (ten minutes) back allows a refresh. The null round
            // leaves the value just stored, so a second screen-on at once starts nothing.
            if (action != null) PrefsUtil.putLong(app, "screen_on", System.currentTimeMillis() - 600000);
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(action, nextService());
        }
    }
}
