/*
 * The Android system's part under Robolectric, which records started services and gives manifest
 * receivers no broadcast that carries a data scheme: it runs the started service with its intent,
 * stops it when asked, and hands the package broadcast to InstallationReceiver. Not app code.
 */
package com.brinedor.weather.widget.host;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.brinedor.temperature.weather.MainAppStandIn;
import com.brinedor.weather.widget.receiver.InstallationReceiver;
import com.brinedor.weather.widget.service.WeatherClientService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class AndroidHost {

    /**
     * Built on the first started service and kept until a stop, like the system's single running
     * instance.
     */
    private ServiceController<WeatherClientService> service;
    private int startId;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs the stand-in main app, fed from weatherFile, and sends the package broadcast. */
    public void installMainApp(File weatherFile) {
        // The data URI has the form package:<name>, the form the system uses for this broadcast.
        MainAppStandIn.install(app(), weatherFile);
        new InstallationReceiver().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.fromParts("package", MainAppStandIn.PACKAGE, null)));
    }

    /**
     * Runs started and stopped services and the main looper, giving the background fetches time
     * to answer, until about half a second of quiet.
     */
    public void settle() {
        ShadowApplication shadowApp = shadowOf(app());
        // quiet counts rounds with no started service, and handling one resets it. The loop
        // therefore ends after 25 idle rounds of 20 ms each, about 500 ms.
        for (int quiet = 0; quiet < 25; quiet++) {
            Intent intent;
            while ((intent = shadowApp.getNextStartedService()) != null) {
                if (service == null) {
                    service = Robolectric.buildService(WeatherClientService.class).create();
                }
                // startId grows with each start, as the system numbers them; flags are 0.
                service.withIntent(intent).startCommand(0, ++startId);
                quiet = 0;
            }
            // Only one stop is taken per round. Destroying drops the controller, so the next start
            // creates a fresh service.
            if (shadowApp.getNextStoppedService() != null && service != null) {
                service.destroy();
                service = null;
            }
            // idleFor advances the looper's clock and runs due tasks; the real sleep gives the io
            // thread time to finish a fetch.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops settling early.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
