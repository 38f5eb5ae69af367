/*
 * Wraps a logging library's Logger in static calls. init builds a Logger that writes log files
 * named with the "LC" prefix, encrypts with the RSA public key read from assets, and reports its
 * own errors to crash reporting. Outside dev mode, each completed write is also left as a
 * crash-reporting breadcrumb. Every level method drops its message until the logger reports it is
 * initialized, so anything logged before init succeeds is lost.
 */
package com.dradalor.lutronconnect.common;

import android.content.Context;

import com.dradalor.crashreportinglib.CrashReportingManager;
import com.dradalor.logginglib.Logger;
import com.dradalor.logginglib.LoggerBuilder;
import com.dradalor.lutronconnect.ConnectApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class AppLog {
    private static final String LOG_FILE_PREFIX = "LC";
    private static final String TAG = AppLog.class.getSimpleName();
    public static final String FEEDBACK_TAG = "FeedbackDebug.";
    public static final String STATUS_DEBUG_TAG = "StatusDebug.";
    /**
     * Starts as the library's shared instance; init swaps in the built logger, and if init fails
     * the level methods keep checking this one.
     */
    private static Logger sLogger = Logger.getInstance();

    private AppLog() {
    }

    public static void init(Context context) {
        try {
            // If this asset can't be opened, the IOException skips the rest and sLogger keeps its
            // previous instance.
            InputStream rsaPublicKey = context.getAssets().open("rsapublic.pem");
            LoggerBuilder loggerBuilder = new LoggerBuilder(context);
            loggerBuilder.setMetaDataFileName("SecurityMetaData.json")
                    .setLogFilePrefix(LOG_FILE_PREFIX)
                    .setPublicKey(rsaPublicKey)
                    .setErrorReporter(CrashReportingManager::logHandledException);

            sLogger = loggerBuilder.build();
            sLogger.setOnLogWriteCompleteListener((logMessage) -> {
                // Breadcrumbs are skipped in dev mode and for null messages.
                if (logMessage != null && !ConnectApplication.isDevMode() ) {
                    // A 200-character message keeps only its first 139 characters as a breadcrumb.
                    if (logMessage.length() > 139) {
                        // truncate long messages before leaving them as a breadcrumb
                        logMessage = logMessage.substring(0, 139);
                    }
                    CrashReportingManager.leaveBreadcrumb(logMessage);
                }
            });
        } catch (IOException e) {
            // do nothing
        }

    }

    public static boolean isInitialized() {
        return sLogger.isInitialized();
    }

    public static void v(final String message) {
        v(TAG, message);
    }

    public static void v(final String tag, final String message) {
        v(tag, message, null);
    }

    /**
     * The three-argument overload of each level is the only one that calls sLogger; the shorter
     * overloads fill in TAG and a null Throwable and delegate to it.
     */
    public static void v(final String tag, final String message, Throwable t) {
        if (sLogger.isInitialized()) {
            sLogger.v(tag, message, t);
        }
    }

    public static void d(final String message) {
        // Every two-argument and one-argument d call prefixes "DEBUG:", so d("hi") logs "DEBUG:hi"
        // under TAG.
        d(TAG, getTextForLogMessageType(logMessageType.debug) + message, null);
    }

    public static void d(final String tag, final String message) {
        d(tag, getTextForLogMessageType(logMessageType.debug) + message, null);
    }

    public static void d(final String tag, final String message, Throwable t) {
        if (sLogger.isInitialized()) {
            sLogger.d(tag, message, t);
        }
    }

    public static void w(final String message) {
        w(TAG, message, null);
    }

    public static void w(final String tag, final String message) {
        w(tag, message, null);
    }

    public static void w(final String tag, final String message, Throwable t) {
        if (sLogger.isInitialized()) {
            sLogger.w(tag, message, t);
        }
    }

    public static void i(final String message) {
        i(TAG, message, null);
    }

    public static void i(final String tag, final String message) {
        i(tag, message, null);
    }

    public static void i(final String tag, final String message, Throwable t) {
        if (sLogger.isInitialized()) {
            sLogger.i(tag, message, t);
        }
    }

    public static void e(final String message) {
        e(TAG, message, null);
    }

    public static void e(final String tag, final String message) {
        e(tag, message, null);
    }

    public static void e(final String tag, String message, Throwable t) {
        if (sLogger.isInitialized()) {
            sLogger.e(tag, message, t);
        }
    }

    /**
     * Logs only the throwable, with a null message, under this class's tag.
     */
    public static void e(final Throwable t) {
        e(TAG, null, t);
    }

    /**
     * This goes through the two-argument d, which adds "DEBUG:" ahead of the type prefix, so a
     * sent message "ping" is logged as "DEBUG:TX:ping".
     */
    public static void d(final String tag, final logMessageType type, final String message) {
        d(tag, getTextForLogMessageType(type) + message);
    }

    public static void d(logMessageType type, final String message) {
        d(TAG, type, message);
    }

    private static String getTextForLogMessageType(logMessageType type) {
        // The map has an entry for every enum value, so a non-null type always yields a prefix.
        return sLogMessagePrefix.get(type);
    }

    public enum logMessageType {
        sent,
        received,
        debug,
    }

    /**
     * Filled by the static block below; it is read-only after that.
     */
    private static final Map<logMessageType, String> sLogMessagePrefix;

    static {
        Map<logMessageType, String> map = new HashMap<>();
        map.put(logMessageType.debug, "DEBUG:");
        map.put(logMessageType.received, "RX:");
        map.put(logMessageType.sent, "TX:");
        sLogMessagePrefix = Collections.unmodifiableMap(map);
    }
}
