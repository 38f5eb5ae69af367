package com.dradalor.networkclient.clients.response;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Response of a HTTPS request: the body (as a string, see {@link ClientResponse}), the status code
 * and the header fields.
 */
public class HttpResponse extends ClientResponse {

    /** Stays 0 until setResponseCode is called. */
    private int mResponseCode;

    /**
     * Empty rather than null until setHeaderFields is called. The default map is immutable, and a
     * map that is set is stored as given, not copied.
     */
    private Map<String, List<String>> mHeaderFields = Collections.emptyMap();

    public int getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(final int responseCode) {
        mResponseCode = responseCode;
    }

    public Map<String, List<String>> getHeaderFields() {
        return mHeaderFields;
    }

    public void setHeaderFields(final Map<String, List<String>> headerFields) {
        mHeaderFields = headerFields;
    }
}
