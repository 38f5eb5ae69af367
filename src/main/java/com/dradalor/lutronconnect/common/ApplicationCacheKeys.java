package com.dradalor.lutronconnect.common;

/**
 * Keys for the in-memory cache and the shared-preferences file; renaming a preference key orphans
 * stored values.
 */
public interface ApplicationCacheKeys {
    String ACCESS_TOKEN = "access_token";
    String CLOUD_INTEGRATIONS = "cloud_integrations";
    String BRIDGE_UPDATE_REQUIRED = "bridge_update_required";

    String TIME_FIRST_CONNECTED_TO_ANY_SYSTEM = "time_first_connected_to_any_system";
    String TIP_RECEIVED_PREFIX = "tip_received_by_user_count_";
    String TIP_SHOW_COUNT_PREFIX = "tip_show_count_";

    /**
     * Shared preferences flag set once the user has seen the nest warning on the home screen.
     */
    String SHARED_PREF_USER_CLICKED_ON_NEST_WARNING = "user_clicked_on_nest_warning";
}
