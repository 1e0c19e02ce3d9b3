package com.chartbeat.androidsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the Chartbeat tracker, which reports to Chartbeat's servers: each ping and each
 * state change is one log line under the tag "ChartbeatTracker".
 */
public final class Tracker {

    public static boolean DEBUG_MODE;
    private static String authors, sections, userType;

    /**
     * Only checks the account id; domain and context are ignored and nothing starts, whereas
     * Chartbeat's real setupTracker begins tracking for that account and domain.
     */
    public static void setupTracker(String accountId, String domain, Context context) {
        if (TextUtils.isEmpty(accountId)) {
            throw new IllegalArgumentException("Chartbeat account id is empty");
        }
    }

    public static void trackView(Context context, String viewId, String title) {
        log("trackView %s title=%s authors=%s sections=%s user=%s", viewId, title, authors, sections, userType);
    }

    public static void userLeftView(String viewId) { log("userLeftView %s", viewId); }
    public static void userInteracted() { log("userInteracted"); }
    public static void setAuthors(String value) { log("setAuthors %s", authors = value); }
    public static void setSections(String value) { log("setSections %s", sections = value); }
    public static void setUserPaid() { log("setUserType %s", userType = "paid"); }
    public static void setUserLoggedIn() { log("setUserType %s", userType = "loggedIn"); }
    public static void setUserAnonymous() { log("setUserType %s", userType = "anonymous"); }

    private static void log(String format, Object... args) {
        Log.i("ChartbeatTracker", String.format(format, args));
    }
}
