/*
 * The start: `mvn test -Dtest=Start [-Dweather.file=FILE]`. With Robolectric as the Android
 * host it installs the stand-in main app fed from FILE (none without it), launches MainActivity,
 * places one widget, lets the widget's own code ask for the weather, and prints what the main
 * screen and the widget show.
 */
package com.brinedor.weather.widget.host;

import android.appwidget.AppWidgetManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.activity.MainActivity;
import com.brinedor.weather.widget.receiver.WidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test public void start() {
        AndroidHost host = new AndroidHost();
        // Defaults to empty, which skips installing, so the widget runs with no main app present.
        String weatherFile = System.getProperty("weather.file", "");
        if (!weatherFile.isEmpty()) {
            host.installMainApp(new File(weatherFile));
        }
        // setup drives the activity through create, start, resume and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Places one WidgetProvider widget with the weather_widget layout; its returned id is used
        // later to read the widget's views.
        int widgetId = shadowOf(AppWidgetManager.getInstance(AndroidHost.app()))
                .createWidget(WidgetProvider.class, R.layout.weather_widget);
        // Lets the services the widget started run, and the background fetch answer, before
        // anything is printed.
        host.settle();
        StringBuilder out = new StringBuilder("\n== Main screen ==\n");
        describe(activity.getWindow().getDecorView(), out);
        out.append("== Widget ==\n");
        // Describes the views the widget holds after settling.
        describe(shadowOf(AppWidgetManager.getInstance(AndroidHost.app())).getViewFor(widgetId), out);
        System.out.println(out);
    }

    /** One line for each shown text and picture, named by its view id. */
    static void describe(View view, StringBuilder out) {
        // Both GONE and INVISIBLE views are skipped, along with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Ids of 0 or less, including NO_ID, give an empty name.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // Only non-empty text is printed; an empty TextView, not being a ViewGroup, adds nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(name).append(": ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            ImageView image = (ImageView) view;
            out.append(name).append(": picture ");
            // Only bitmap pictures get a description from Robolectric's bitmap shadow; other
            // drawables print just the name.
            if (image.getDrawable() instanceof BitmapDrawable) {
                out.append(shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getDescription());
            }
            out.append('\n');
        } else if (view instanceof ViewGroup) {
            // Children are visited in order, depth first, so the printed lines follow the layout's
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
