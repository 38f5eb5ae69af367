package com.dradalor.networkclient.clients.requestparams;

/**
 * Holds the information that is used to make a request
 * e.g Input to be sent to requestedDevice and the timeout
 */
public class RequestParams {
    /**
     * Timeout in milliseconds, used when the caller never calls setTimeout.
     */
    private static final int DEFAULT_TIME_OUT = 5000;
    private int mTimeOut = DEFAULT_TIME_OUT;
    private String mMessage;

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(final String body) {
        this.mMessage = body;
    }
    public void setTimeout(final int timeoutInMillis) { mTimeOut = timeoutInMillis; }
    public int getTimeout() { return mTimeOut; }
}
