/*
 * Returns the current time as an abbreviated date-and-time string, formatted through the
 * activity's application context.
 */
package org.calratia.utils;

import android.app.Activity;
import android.text.format.DateUtils;

public class TimeUtil {

    public static String now(Activity activity) {
        String time = DateUtils.formatDateTime(activity.getApplicationContext(), System
                .currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_ABBREV_ALL);
        return time;
    }
}
