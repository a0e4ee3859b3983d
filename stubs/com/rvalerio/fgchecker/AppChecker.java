/*
 * Stand-in for the fgchecker library (no registry serves it): tells which package is in the
 * foreground from the UsageStatsManager events of the last minute. Needs usage access.
 */
package com.rvalerio.fgchecker;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

public class AppChecker {

    private static final long WINDOW_MILLIS = 60 * 1000;

    /** The package last moved to the foreground, or "" when none was seen. */
    public String getForegroundApp(Context context) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = usageStatsManager.queryEvents(now - WINDOW_MILLIS, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String foregroundApp = "";
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                foregroundApp = event.getPackageName();
            }
        }
        return foregroundApp;
    }
}
