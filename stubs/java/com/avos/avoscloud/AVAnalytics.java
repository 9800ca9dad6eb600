// Stand-in for the cloud backend SDK: an in-process store (see README).
package com.avos.avoscloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Page analytics kept in memory: when each page started, and how many visits ended. */
public class AVAnalytics {

    private static boolean crashReport;
    private static final Map<String, Long> started = new HashMap<>();
    private static final Map<String, Integer> visits = new HashMap<>();

    public static void enableCrashReport(Context context, boolean enabled) {
        crashReport = enabled;
    }

    public static void onFragmentStart(String page) {
        started.put(page, System.currentTimeMillis());
    }

    public static void onFragmentEnd(String page) {
        if (started.remove(page) != null) {
            visits.merge(page, 1, Integer::sum);
        }
    }
}
