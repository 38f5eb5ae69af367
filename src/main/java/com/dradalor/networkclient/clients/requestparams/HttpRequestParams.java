package com.dradalor.networkclient.clients.requestparams;

import android.net.Uri;

import com.dradalor.networkclient.clients.constants.HttpMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension of the {@link RequestParams} for HTTP Request
 */
public class HttpRequestParams extends RequestParams {
    /**
     * All the Key,value pairs that are sent to the device.
     */
    private final StringBuilder mQueryBuilder = new StringBuilder();

    /**
     * All the Key,value pairs that are sent as url parameters.
     */
    private final StringBuilder mUrlQueryBuilder = new StringBuilder();

    /**
     * Holds the header parameters  Eg Accept-ContentType="application File"
     */
    private final Map<String, String> mHeader = new HashMap<>();

    private static final String QUERY_DELIMITER = "?";
    private static final String IS_EQUAL = "=";
    private static final String AMPERSAND = "&";
    /**
     * Passed to Uri.encode as its allowed-characters argument, so these characters stay unencoded
     * in values.
     */
    private static final String CHARSET_TYPE = "UTF-8";

    /**
     * The HttpMethod used for the request
     */
    private HttpMethod mHttpMethod;
    private MultiPartMessage mMultiPartMessage;

    public HttpRequestParams() {
    }

    /**
     * Adds a query parameter to the list of queryInputs.
     *
     * @param key   the name of the parameter.
     * @param value the value of the parameter.
     */
    public void addQueryInputs(final String key, final String value) {
        // The separator is decided from the builder length, so the first pair gets no "&" and each
        // later one is prefixed with it; no "?" is added here, unlike the URL query.
        mQueryBuilder.append(getQueryPart(key, value, mQueryBuilder.length() == 0));
    }

    /**
     * Adds a query parameter to the list of queryInputs in UrlEncoded Format
     * The query parameter begins with "?" and is separated by "&" like "/somepath?key1=value1&key2=value2".
     *
     * @param key   the name of the parameter.
     * @param value the value of the parameter.
     */
    public void addUrlQueryInputs(final String key, final String value) {
        // Only the first pair gets the leading "?". For example, adding a=1 and then b=x y gives
        // "?a=1&b=x%20y".
        if (mUrlQueryBuilder.length() == 0) {
            mUrlQueryBuilder.append(QUERY_DELIMITER).append(getQueryPart(key, value, true));
        } else {
            mUrlQueryBuilder.append(getQueryPart(key, value, false));
        }
    }

    /**
     * Converts the query param to a String
     *
     * @param key    the name of the parameter.
     * @param value  the value of the parameter.
     * @param isFirstQueryPart returns whether its the first query part of the url.
     * @return the string that has appropriately formatted query string.
     */
    private String getQueryPart(final String key, final String value, final Boolean isFirstQueryPart) {
        // Keys are appended as given and only the value is percent encoded, so a key with reserved
        // characters such as "&" or "=" would break the string.
        final StringBuilder queryPart = new StringBuilder();
        if (!isFirstQueryPart) {
            queryPart.append(AMPERSAND);
        }
        return queryPart.append(key)
                .append(IS_EQUAL)
                .append(Uri.encode(value, CHARSET_TYPE))
                .toString();
    }

    /**
     * Retruns the urlEncoded query string. Values are percent encoded with {@link Uri#encode(String, String)}.
     *
     * @return the urlEncoded query string.
     */
    public String getUrlQuery() {
        return mUrlQueryBuilder.toString();
    }

    /**
     * @return query string that holds the raw key Value pairs.
     */
    public String getQuery() {
        return mQueryBuilder.toString();
    }

    /**
     * sets the body for the request.
     *
     * @param body the body as the key Value pair. Throws an exception if a Multipart message is already set.
     */
    @Override
    public void setMessage(final String body) {
        // A request carries either a plain body or a multipart message, never both, so each setter
        // refuses once the other is set.
        if (getMultiPartMessage() != null) {
            throw new UnsupportedOperationException("setBody is not allowed if it is Multipart");
        }
        super.setMessage(body);
    }

    /**
     * Adds a header key and value.
     *
     * @param key   the name of the header element.
     * @param value the value of the header.
     */
    public void addHeader(final String key, final String value) {
        mHeader.put(key, value);
    }

    /**
     * Removes an element from the header.
     *
     * @param key the name of the header element.
     */
    public void removeHeader(final String key) {
        mHeader.remove(key);
    }

    /**
     * Returns the header element.
     *
     * @return a map of string, string that resemble a key, value pair in the header.
     */
    public Map<String, String> getHeader() {
        // This returns the live map, so changes made by callers show up in this request's headers.
        return mHeader;
    }

    /**
     * @return the used HttpMethod {@link HttpMethod}
     */
    public HttpMethod getHttpMethod() {
        return mHttpMethod;
    }

    /**
     * Sets the {@link HttpMethod} that will be used for the request.
     *
     * @param httpMetod the possible http methods as an enumeration.
     */
    public void setHttpMethod(final HttpMethod httpMetod) {
        mHttpMethod = httpMetod;
    }

    /**
     * @return a Multipart message.
     */
    public MultiPartMessage getMultiPartMessage() {
        return mMultiPartMessage;
    }

    /**
     * Sets a Multipart message for the http Request.
     *
     * @param multiPartMessage a <code>MultiPartMessage</code> that represents a Multipart package such as
     *                         multipart/form-data in the HTTP Request.
     */
    public void setMultiPartMessage(final MultiPartMessage multiPartMessage) {
        // An empty string body counts as unset, so a multipart message can still be attached after
        // setMessage("").
        if (getMessage() != null && !getMessage().isEmpty()) {
            throw new UnsupportedOperationException(" Setting MultiPartMessage not allowed if Body is already set");
        }
        mMultiPartMessage = multiPartMessage;
    }
}
