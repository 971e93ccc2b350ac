/*
 * Watches package-added and package-removed broadcasts and acts only for the main weather app's
 * package. When that package is added, it relays INSTALLED_MAINAPP, opens the main app in a new
 * task if it is found installed, and starts the periodic refresh. When it is removed, it relays
 * REMOVE_MAINAPP. Both relays go out through WidgetProvider.sendBroadcastAction, which reaches
 * WidgetProvider and MainActivity's runtime receiver.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.util.AppStateUtil;
import com.brinedor.weather.widget.util.Logger;

public class InstallationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The package name is the scheme-specific part of the data URI, so "package:foo" yields
        // "foo"; an intent without data is ignored.
        if (intent != null && intent.getData() != null) {
            String action = intent.getAction();
            String packageName = intent.getData().getSchemeSpecificPart();
            switch (action){
                //安装完主app的时候
                case Intent.ACTION_PACKAGE_ADDED:
                    if("com.brinedor.temperature.weather".equals(packageName)){
                        Logger.log("激活天气主app");
                        WidgetProvider.sendBroadcastAction(context,"com.brinedor.weather.widget.gras.INSTALLED_MAINAPP");
                        // The install state is checked again before launching the app or
                        // scheduling refresh.
                        if(AppStateUtil.isMainAppInstalled(context)){
                            PackageManager packageManager = context.getPackageManager();
                            try {
                                Intent itemIntent = packageManager
                                        .getLaunchIntentForPackage("com.brinedor.temperature.weather");
                                // A receiver has no activity task of its own, so NEW_TASK is
                                // needed for startActivity to launch from this context.
                                itemIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(itemIntent);
                            } catch (Exception e){
                            }
                            // Runs even when the launch fails, because the catch above ignores
                            // that failure; scheduleRefresh also requests weather right away.
                            PeriodicRefreshReceiver.scheduleRefresh(context);
                        }
                    }
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    if("com.brinedor.temperature.weather".equals(packageName)){
                        Logger.log("移除主天气app");
                        WidgetProvider.sendBroadcastAction(context,"com.brinedor.weather.widget.gras.REMOVE_MAINAPP");
                    }
                    break;
            }
        }
    }
}
