package com.dradalor.lutronconnect.common.enums;

/**
 * The application mode currently in effect.
 */
public enum ApplicationModeEnum {
    /**
     * Active Demo mode.
     */
    DEMO,

    /**
     * Remote Connect mode with an account.
     */
    REMOTE_WITH_ACCOUNT,

    /**
     * Remote Connect mode with an access code.
     */
    REMOTE_WITH_CODE,

    /**
     * Guest Mode.
     */
    GUEST,

    /**
     * Unknown
     */
    NONE
};
