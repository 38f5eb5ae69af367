package com.dradalor.lutronconnect.voice.enums;

import android.content.Context;
import android.content.res.Resources;

import com.dradalor.lutronconnect.R;

/**
 * Each value maps to a string resource holding its user-facing message; several values may share
 * one resource.
 */
public enum AliasErrorEnum
{
    /**
     * No Error Found.
     */
    NONE(0),

    /**
     * Duplicate alias name error found.
     */
    DUPLICATE(R.string.voice_integration_error_duplicate_alias),

    /**
     * Restricted name keywords alias name error found.
     */
    RESTRICTED_KEYWORDS(R.string.voice_integration_error_restricted_keywords),

    /**
     * The alias name is an empty string.
     */
    EMPTY(R.string.voice_integration_error_valid_alias),

    /**
     * Special character set alias name error found.
     */
    SPECIAL_CHARACTERS(R.string.voice_integration_error_special_chars),

    /**
     * Common type of error
     */
    COMMON_ERROR(R.string.voice_integration_error_command_generic_error),

    /**
     * Max number of associations has been exceeded for Alexa/Google Home/Others
     */
    MAX_ASSOCIATION(R.string.voice_integration_error_max_association_error),

    /**
     * Alexa Service not supported by processor firmware error.
     */
    NO_ALEXA_SERVICE_FOUND(R.string.voice_integration_bridge_firmware_error),

    /**
     * Google Service not supported by processor firmware error.
     */
    NO_GOOGLE_HOME_SERVICE_FOUND(R.string.voice_integration_bridge_firmware_error),

    /**
     * Application not upgraded to latest version
     */
    APPLICATION_UPDATE_REQUIRED(R.string.voice_integration_update_application_text),

    /**
     * Services not found error
     */
    SERVICE_FAILURE(R.string.voice_integration_error_services_not_found_alert_message);

    /**
     * Instantiates a new alias error enum.
     *
     * @param errorId the error message string resource id
     */
    AliasErrorEnum(int errorId)
    {
        mErrorId = errorId;
    }

    /**
     * Gets the error message.
     *
     * @param context the context
     * @return the error message
     * @throws Resources.NotFoundException if the message resource does not exist
     */
    public String getMessage(final Context context) throws Resources.NotFoundException
    {
        // Throws Resources.NotFoundException when the id has no resource, which includes NONE.
        return context.getResources().getString(mErrorId);
    }

    /** The error message string resource id. */
    private final int mErrorId;
}
