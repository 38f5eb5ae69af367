package com.dradalor.cloudthings;

import android.net.Uri;

/**
 * Builds the addresses of the cloud service's web pages.
 */
public class UriCreator {

    /**
     * Only static builders; never instantiated.
     */
    private UriCreator() {
    }

    /**
     * @param cloudServiceURL The host of the cloud service, without scheme.
     * @return the address of the page where the user edits the account, https://host/users/edit
     */
    public static Uri createEditAccountUri(final String cloudServiceURL) {
        // encodedAuthority takes the host as given, port included, without escaping it.
        return new Uri.Builder()
                .scheme(CloudConstants.SCHEME_NAME)
                .encodedAuthority(cloudServiceURL)
                .appendPath(CloudConstants.PATH_SEGMENT_USERS)
                .appendPath(CloudConstants.PATH_SEGMENT_EDIT)
                .build();
    }
}
