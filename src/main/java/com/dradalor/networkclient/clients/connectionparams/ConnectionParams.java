/*
 * Holds the connection URL and a timeout in milliseconds.
 */
package com.dradalor.networkclient.clients.connectionparams;

public class ConnectionParams {

    /**
     * The timeout stays at 5000 ms until setTimeout is called; the URL stays null until setUrl.
     */
    private static final int DEFAULT_TIME_OUT = 5000;
    private String mUrl;
    private int mTimeOut = DEFAULT_TIME_OUT;

    public void setUrl(final String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setTimeout(final int timeoutInMillis) { mTimeOut = timeoutInMillis; }

    public int getTimeout() { return mTimeOut; }
}
