// A stand-in for the maker's crash-reporting library, whose service cannot be had here. It keeps
// the library's contract (breadcrumbs collected, handled exceptions reported with the breadcrumbs
// that led to them, opt-out honoured) and writes the reports to the Android log instead of
// sending them. It must not log through LutLog: the app turns each LutLog line into a breadcrumb.
package com.dradalor.crashreportinglib;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Static facade over the crash-report service; callers may use it from any thread.
 */
public final class CrashReportingManager {

    private static final String TAG = "CrashReportingManager";
    /**
     * Only the latest breadcrumbs go with a report.
     */
    private static final int MAX_BREADCRUMBS = 100;

    private static final Deque<String> sBreadcrumbs = new ArrayDeque<>();
    private static boolean sOptedOut = false;

    private CrashReportingManager() {
    }

    /**
     * Opting out also drops the breadcrumbs collected so far.
     */
    public static synchronized void setOptOut(boolean optOut) {
        sOptedOut = optOut;
        if (optOut) {
            sBreadcrumbs.clear();
        }
    }

    public static synchronized void leaveBreadcrumb(String breadcrumb) {
        if (sOptedOut) {
            return;
        }
        if (sBreadcrumbs.size() == MAX_BREADCRUMBS) {
            sBreadcrumbs.removeFirst();
        }
        sBreadcrumbs.addLast(breadcrumb);
    }

    public static synchronized void logHandledException(Exception exception) {
        if (sOptedOut) {
            return;
        }
        StringBuilder report = new StringBuilder("handled exception; breadcrumbs:");
        for (String breadcrumb : sBreadcrumbs) {
            report.append('\n').append(breadcrumb);
        }
        Log.w(TAG, report.toString(), exception);
    }
}
