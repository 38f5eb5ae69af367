/*
 * Holds string constants for request header URLs and JSON keys; the private constructor prevents
 * instances.
 */
package com.dradalor.lutronconnect.common.parserrequestcreator;

public class RequestResponseTags {

    public static final String HEADER = "Header";
    public static final String URL_LOGIN = "/login";
    public static final String URL = "Url";
    public static final String MESSAGE = "Message";
    public static final String TAG_XML = "ProjectXML";
    public static final String SUPPORT_FILE_URL = "/supportFile";
    public static final String IP_ADDRESS = "/ipAddress";


    /**
     * The integration URL is the root path, unlike the other URL constants.
     */
    public static final String URL_INTEGRATION = "/";
    public static final String URL_PROJECT_XML = "/projectXML";

    private RequestResponseTags() {

    }
}
