package com.dradalor.lutronconnect.common;

import com.dradalor.lutronconnect.common.enums.ApplicationModeEnum;
import com.dradalor.lutronconnect.manager.SystemManager;

/**
 * Read-only checks of the current mode held by SystemManager.
 */
public class ApplicationModeHelper {

    private static final String TAG = ApplicationModeHelper.class.getSimpleName();

    private ApplicationModeHelper() {
    }

    /**
     * Helper fcn to check application mode
     *
     * @param applicationModeEnum application mode to compare
     * @return true if modes match
     */
    private static boolean isApplicationModeOfType(ApplicationModeEnum applicationModeEnum) {
        // Reference equality, which is valid for enum constants.
        return SystemManager.getInstance().getCurrentMode() == applicationModeEnum;
    }

    /**
     * Helper fcn to check if in demo mode.
     *
     * @return true if demo mode.
     */
    public static boolean isDemoMode() {
        return isApplicationModeOfType(ApplicationModeEnum.DEMO);
    }

    /**
     * Helper fcn to check if in remote account login mode. This is for normal external remote login
     * mode.
     *
     * @return true if remote account mode.
     */
    public static boolean isRemoteAccountMode() {
        return isApplicationModeOfType(ApplicationModeEnum.REMOTE_WITH_ACCOUNT);
    }

    /**
     * Helper fcn to check if in remote assistance mode. This is for remote login with a code
     * instead of an account.
     *
     * @return true if remote assistance mode.
     */
    public static boolean isRemoteAssistanceMode() {
        return isApplicationModeOfType(ApplicationModeEnum.REMOTE_WITH_CODE);
    }

    /**
     * Helper fcn to check if in guest mode
     *
     * @return true if guest mode.
     */
    public static boolean isGuestMode() {
        return isApplicationModeOfType(ApplicationModeEnum.GUEST);
    }
}
