/*
 * Checks MainActivity under Robolectric: its window and layout, how its install state follows the
 * main app and its broadcasts, where its buttons lead, and what the forecast grid shows after a
 * fetch succeeds or fails. Each test opens a fresh activity. AndroidHost.settle runs pending
 * services and the main looper, so broadcasts and background fetches finish before the asserts.
 */
package com.brinedor.weather.widget;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinedor.temperature.weather.MainAppStandIn;
import com.brinedor.weather.WeatherManager;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.widget.activity.MainActivity;
import com.brinedor.weather.widget.activity.WidgetActivity;
import com.brinedor.weather.widget.host.AndroidHost;
import com.brinedor.weather.widget.views.WidgetAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Resolved against the working directory, so the tests must run from the project root.
     */
    static final File WEATHER = new File("stubs/example-weather.txt");

    /**
     * JUnit makes a new test object per test, so each test has its own host and its own service.
     */
    private final AndroidHost host = new AndroidHost();

    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test public void opensFullScreenWithThePictureInProportionAndATwoColumnGrid() {
        MainActivity activity = open();
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNull(activity.getActionBar());
        View picture = activity.findViewById(R.id.img_widget);
        assertTrue(picture.getWidth() > 0);
        // The picture keeps a 680:510 ratio using integer arithmetic: a width of 1080 gives 1080 *
        // 510 / 680 = 810.
        assertEquals(picture.getWidth() * 510 / 680, picture.getHeight());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test public void installStateFollowsTheMainAppAndItsBroadcasts() {
        MainActivity activity = open();
        // With no main app installed, the download text and button show and the success text is
        // hidden.
        assertTrue(shown(activity, R.id.tv_down) && shown(activity, R.id.bt));
        assertTrue(!shown(activity, R.id.tv_sucess));

        // Custom broadcasts the activity listens for; settle lets them reach it before the checks.
        activity.sendBroadcast(new Intent("com.brinedor.weather.widget.gras.INSTALLED_MAINAPP"));
        host.settle();
        assertTrue(shown(activity, R.id.tv_sucess));
        assertTrue(!shown(activity, R.id.tv_down) && !shown(activity, R.id.bt));
        assertEquals("The widget is activated: it shows the weather of the Weather app.",
                ((TextView) activity.findViewById(R.id.tv_sucess)).getText().toString());

        activity.sendBroadcast(new Intent("com.brinedor.weather.widget.gras.REMOVE_MAINAPP"));
        host.settle();
        assertTrue(shown(activity, R.id.bt) && !shown(activity, R.id.tv_sucess));

        MainAppStandIn.install(activity, WEATHER);
        // A fresh activity is opened after installing, to check the state it reads when it is
        // created.
        MainActivity installed = open();
        assertTrue(shown(installed, R.id.tv_sucess) && !shown(installed, R.id.bt));
    }

    @Test public void downloadButtonOpensTheStorePage() {
        MainActivity activity = open();
        activity.findViewById(R.id.bt).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The button's ACTION_VIEW intent must carry the same store address as WidgetTest.STORE.
        assertEquals(WidgetTest.STORE, intent.getDataString());
    }

    @Test public void addWidgetOpensWidgetActivityWithItsAnimation() {
        MainActivity activity = open();
        activity.findViewById(R.id.tv_add).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(WidgetActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        // The enter and exit animations are checked by resource id, as pending transitions on the
        // activity.
        assertEquals(R.anim.anim, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.hold, shadow.getPendingTransitionExitAnimationResourceId());
    }

    @Test public void gridShowsTheMainAppsDays() {
        // Installed before the activity opens, so the main app is present from the first request.
        MainAppStandIn.install(AndroidHost.app(), WEATHER);
        MainActivity activity = open();
        host.settle();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
        assertEquals(6, grid.getAdapter().getItemCount());
        // Checks the first day's text as WidgetAdapter formats it, maximum before minimum.
        assertEquals("23°/15°", ((TextView) grid.getChildAt(0).findViewById(R.id.item_temp))
                .getText().toString());
        // The cache is checked through WeatherManager to show that the whole answer was kept, not
        // only the days.
        assertEquals("Lisbon", WeatherManager.getInstance(activity).getCachedWeather()
                .getWeatherModel().getCity());
    }

    @Test public void failedFetchLeavesTheGridAndCacheAsTheyWere() {
        MainActivity activity = open();
        WidgetAdapter adapter = (WidgetAdapter) ((RecyclerView) activity
                .findViewById(R.id.recyclerview)).getAdapter();
        // One hand-made day (dt 0, 20° maximum, 10° minimum, icon id 2), which a failed fetch must
        // not replace.
        adapter.setListData(Collections.singletonList(
                new WeatherDailyModel.WeatherDailyInfo(0, 20, 10, 2)));
        // No main app is installed in this test, so the provider call cannot answer with weather.
        activity.loadWeather();
        host.settle();
        assertEquals(1, adapter.getItemCount());
        // Each test runs in a new Application, so WeatherManager.getInstance makes a fresh
        // manager, whose cache stays null when no fetch succeeds.
        assertNull(WeatherManager.getInstance(activity).getCachedWeather());
    }
}
