package com.dradalor.lutronconnect.common.parsermodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * <p>
 * Header of the request model
 * </p>
 */
public class RequestHeaderModel {


    /**
     * Path the request is sent to, set from RequestResponseTags.
     */
    @JsonProperty("Url")
    private String mUrl = null;

    /**
     * Optional tag; creators set it only when a non-null value is given.
     */
    @JsonProperty("ClientTag")
    private String mClientTag = null;

    /**
     * A no-argument constructor is kept for Jackson and for the request creators.
     */
    public RequestHeaderModel() {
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
        mUrl = url;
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
        mClientTag = clientTag;
    }
}
