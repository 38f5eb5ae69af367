package com.dradalor.logginglib;

import android.util.Log;

/**
 * Static entry point to the shared Logger for the libraries: once the app has initialised the
 * Logger every line goes to its log files; before that, the line goes to the Android log instead,
 * since the Logger throws when it is used uninitialised.
 */
public final class LutLog {

    private LutLog() {
    }

    public static int v(final String tag, final String msg) {
        // A null throwable means no stack trace is logged.
        return v(tag, msg, null);
    }

    public static int v(final String tag, final String msg, Throwable tr) {
        // The check runs on every call. Lines logged before the app initialises the Logger go to
        // the Android log only and are missing from the log files.
        Logger logger = Logger.getInstance();
        if (logger.isInitialized()) {
            return logger.v(tag, msg, tr);
        }
        return Log.v(tag, msg, tr);
    }

    public static int d(final String tag, final String msg) {
        return d(tag, msg, null);
    }

    public static int d(final String tag, final String msg, Throwable tr) {
        Logger logger = Logger.getInstance();
        if (logger.isInitialized()) {
            return logger.d(tag, msg, tr);
        }
        return Log.d(tag, msg, tr);
    }

    public static int i(final String tag, final String msg) {
        return i(tag, msg, null);
    }

    public static int i(final String tag, final String msg, Throwable tr) {
        Logger logger = Logger.getInstance();
        if (logger.isInitialized()) {
            return logger.i(tag, msg, tr);
        }
        return Log.i(tag, msg, tr);
    }

    public static int e(final String tag, final String msg) {
        return e(tag, msg, null);
    }

    public static int e(final String tag, final String msg, Throwable tr) {
        Logger logger = Logger.getInstance();
        if (logger.isInitialized()) {
            return logger.e(tag, msg, tr);
        }
        return Log.e(tag, msg, tr);
    }
}
