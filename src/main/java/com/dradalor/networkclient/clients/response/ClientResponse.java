package com.dradalor.networkclient.clients.response;

/**
 * Response object holding the response of a request as a string.
 */
public class ClientResponse {

    /**
     * Stays null until setResponse is called.
     */
    private String mResponse;

    public String getResponse() {
        return mResponse;
    }

    public void setResponse(final String response) {
        mResponse = response;
    }


}
