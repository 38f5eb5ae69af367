package com.dradalor.lutronconnect.helper;

import android.content.Context;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.ProcessorSystem;

/**
 * Reads settings from the default processor system held by the SystemManager singleton. Each
 * method catches SystemNotLoadedException, logs it and returns a fallback, so callers get a value
 * even before a system has loaded.
 */
public class SystemHelper {

    private static final String LOGGER_TAG = SystemHelper.class.getSimpleName();

    private SystemHelper() {
    }

    /**
     * Falls back to the default_system_name string resource when no system is loaded.
     */
    public static String getCurrentSystemDisplayName(Context context) {
        String systemName;
        try {
            ProcessorSystem defaultSystem = SystemManager.getInstance().getDefaultSystem();
            systemName = defaultSystem.getDisplayName(context);
        } catch (SystemNotLoadedException e) {
            AppLog.e(LOGGER_TAG, "System not loaded", e);
            systemName = context.getString(R.string.default_system_name);
        }
        return systemName;
    }

    /**
     * Returns false when no system is loaded or the default system is null.
     */
    public static boolean sortAlphabetically() {
        ProcessorSystem defaultSystem;
        try {
            defaultSystem = SystemManager.getInstance().getDefaultSystem();
            if (defaultSystem != null) {
                return defaultSystem.isSortDevicesAlphabetically();
            }
        } catch (SystemNotLoadedException ee) {
            AppLog.e(ee);
        }
        return false;
    }

    @SuppressWarnings("all")
    public static boolean useEventsByTimeSortOrder() {
        try {
            ProcessorSystem defaultSystem = SystemManager.getInstance().getDefaultSystem();
            return defaultSystem.isSortEventsByTime();
        } catch (SystemNotLoadedException ee) {
            AppLog.e(ee);
        }
        return false;
    }


}
