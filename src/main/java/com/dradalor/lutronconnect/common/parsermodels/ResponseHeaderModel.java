package com.dradalor.lutronconnect.common.parsermodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Header read back from a bridge response; only the annotated fields are mapped.
 */
public class ResponseHeaderModel {


    @JsonProperty("Url")
    private String mUrl = null;


    /**
     * Status is kept as the raw string, since the response header is mapped to a String field.
     */
    @JsonProperty("Status")
    private String mStatusCode = null;

    /**
     * Matches the tag sent in the request, so responses can be paired with requests.
     */
    @JsonProperty("ClientTag")
    private String mClientTag = null;

    public ResponseHeaderModel() {
        super();
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.mUrl = url;
    }

    /**
     * @param statusCode the statusCode to set
     */
    public void setStatusCode(String statusCode) {
        this.mStatusCode = statusCode;
    }

    public String getStatusCode() {
        return mStatusCode;
    }

    /**
     * @return the clientTag
     */
    public String getClientTag() {
        return mClientTag;
    }

    /**
     * @param clientTag the clientTag to set
     */
    public void setClientTag(String clientTag) {
        this.mClientTag = clientTag;
    }


}
