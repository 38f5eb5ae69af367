package com.dradalor.lutronconnect.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * Reads settings whose API changed between Android versions.
 */
public final class CompatUtils {

    private CompatUtils() {
        //prevent instantiation
    }

    /**
     * @return the user's first locale in the context's configuration.
     */
    public static Locale getLocale(final Context context) {
        return getLocale(context.getResources().getConfiguration());
    }

    /**
     * @return the first locale of the configuration; before Android N the single locale it held.
     */
    @SuppressWarnings("deprecation")
    public static Locale getLocale(final Configuration configuration) {
        // getLocales() exists from API 24 (N); index 0 is the user's first preferred locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        // Before N the configuration held one deprecated locale field.
        return configuration.locale;
    }
}
