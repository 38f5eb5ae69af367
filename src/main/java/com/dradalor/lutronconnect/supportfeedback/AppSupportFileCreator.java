package com.dradalor.lutronconnect.supportfeedback;

import android.content.Context;

import com.dradalor.lutronconnect.common.AppLog;

/**
 * Create and share a zip of support files from Mobile App Logs level only
 */
public class AppSupportFileCreator extends AbstractBaseSupportFileCreator {

    private static final String LOGGER_TAG = "AppSupportFileCreator";

    /**
     * Returns an instance of AppSupportFileCreator class.
     *
     * @param context
     */
    public AppSupportFileCreator(Context context) {
        super(context);
    }


    @Override
    protected void fetchAdditionalLogs() {
        // App-only support files never contact the bridge, so this step just logs and returns.
        AppLog.i(LOGGER_TAG, "Bridge Logs Not Requested");
    }

    @Override
    protected void tearDown() {

    }

    /**
     * Returns false because there is no bridge or processor request to stop.
     */
    @Override
    public boolean stopAdditionalLogsProcessIfApplicable() {
        /* There is no Processor or Bridge Log Process for App Level Log.
            So, no need to stop anything here. */
        return false;
    }


}
