/*
 * Gives the Android main-thread scheduler through one static call, for moving RxJava work back to
 * the UI.
 */
package com.brinedor.weather.com.brinedor.rxkit;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

public class RxSchedulers {

    /** Runs on Android's main looper. */
    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }
}
