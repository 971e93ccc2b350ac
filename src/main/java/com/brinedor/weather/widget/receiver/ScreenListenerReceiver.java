/*
 * On screen-on, triggers a weather refresh at most once per 10 minutes, using a wall-clock
 * timestamp stored in preferences under "screen_on". When a refresh is due and the main app is
 * installed, it reschedules the periodic refresh, which also fetches right away. When the main app
 * is missing, it broadcasts CLICK_REFRESH instead, so WidgetProvider shows its refresh spinner.
 * Screen-off is accepted but does nothing.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.AppStateUtil;
import com.brinedor.weather.widget.util.PrefsUtil;

public class ScreenListenerReceiver extends BroadcastReceiver {
    private static final String TAG = ScreenListenerReceiver.class.getSimpleName();

    /**
     * 10 * 60000 = 600,000 ms.
     */
    private static final long SCREEN_ON_INTERVAL_MS = 10L * PeriodicRefreshReceiver.MINUTE_MS;

    @Override public void onReceive(Context context, Intent intent){
        if (intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_ON:
                onScreenOn(context);
                break;
            case Intent.ACTION_SCREEN_OFF:
                break;
        }
    }

    private void onScreenOn(Context context) {
        // time interval
        long lastUpdateTimeMillis = PrefsUtil.getLong(context, "screen_on", 0L);
        long currentTimeMillis = System.currentTimeMillis();
        // The default of 0 makes the first screen-on always pass; if the last run was 1,000,000
        // and now is 1,500,000, the gap of 500,000 is under 600,000, so nothing happens. A clock
        // set backwards gives a negative gap and blocks refresh until the clock catches up.
        if (currentTimeMillis - lastUpdateTimeMillis >= SCREEN_ON_INTERVAL_MS) {
            // The timestamp is saved before any refresh work, so quick repeated screen-ons within
            // the window are skipped.
            PrefsUtil.putLong(context,"screen_on",currentTimeMillis);
            if(AppStateUtil.isMainAppInstalled(context)) {
                PeriodicRefreshReceiver.scheduleRefresh(context);
            }else{
                WidgetProvider.sendBroadcastAction(context,"com.brinedor.weather.widget.gras.CLICK_REFRESH");
            }
        }
    }
}
