/*
 * Picks the support file creator for the requested log option, and uses procLogSupported to choose
 * between two creators for the bridge-only case.
 */
package com.dradalor.lutronconnect.supportfeedback;

import android.content.Context;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.supportfeedback.enums.SupportLogsOptionEnum;

public class SupportFileCreatorFactory {

    private static final String LOGGER_TAG = "FeedbackDebug." + SupportFileCreatorFactory.class.getSimpleName();

    private SupportFileCreatorFactory() {}

    public static AbstractBaseSupportFileCreator getSupportFileCreator(final Context context, final SupportLogsOptionEnum supportLogType,
                                                                       ProcessorSystem system, boolean procLogSupported) {
        AbstractBaseSupportFileCreator supportFileCreator;
        // A null option throws NullPointerException at this switch.
        switch (supportLogType) {
            case APP:
                supportFileCreator = new AppSupportFileCreator(context);
                break;

            case APP_BRIDGE:
                // The processor-capable creator is still used for bridge-only logs, with processor
                // logs switched off, so it can resend without a stale token.
                if(procLogSupported) {
                    supportFileCreator = new AppBridgeAndProcSupportFileCreator(context, false, system);
                } else {
                    supportFileCreator = new AppAndBridgeSupportFileCreator(context);
                }
                break;

            case APP_BRIDGE_PROCESSOR:
                // procLogSupported is not checked here; processor logs are always requested.
                supportFileCreator = new AppBridgeAndProcSupportFileCreator(context, true, system);
                break;

            // Unknown options are logged and fall back to app-only logs.
            default:
                AppLog.e(LOGGER_TAG, "Not Supported logs option=" + supportLogType.name());
                supportFileCreator = new AppSupportFileCreator(context);
        }
        return supportFileCreator;
    }
  
}
