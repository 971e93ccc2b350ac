/*
 * Turns a Unix-seconds time into a short weekday name, multiplying by 1000 because Date takes
 * milliseconds.
 */
package com.brinedor.weather.widget.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * dt in Unix seconds to the short weekday name in the device's locale and time zone.
     */
    public static String formatWeekday(long dt) {
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date(dt * 1000));
    }
}
