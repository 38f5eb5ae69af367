package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapenum.LeapMessageBodyTypeEnum;

/**
 * Message header. A field left null still depends on Jackson's inclusion settings for whether it
 * appears in output.
 */
public class LeapHeaderModel
{
    @JsonProperty(value="MessageBodyType")
    private LeapMessageBodyTypeEnum mMessageBodyType;

    @JsonProperty(value="Url")
    private String mUrl;

    @JsonProperty(value="ETag")
    private String mETag;

    @JsonProperty(value="ClientTag")
    private String mClientTag;

    @JsonProperty(value="StatusCode")
    private String mStatusCode;

    /**
     * Boxed, and the constructor does not set it, so it starts as null.
     */
    @JsonProperty(value="MajorVersion")
    private Integer mMajorVersion;

    private boolean mOmitClientTag;

    public LeapHeaderModel()
    {
        this.mETag = null;
        this.mUrl = null;
        this.mStatusCode = null;
        this.mMessageBodyType = null;
        this.mClientTag = null;
        this.mOmitClientTag = false;
    }

    public String getETag()
    {
        return mETag;
    }

    public void setETag(String etag)
    {
        this.mETag = etag;
    }

    public String getUrl()
    {
        return mUrl;
    }

    public void setUrl(String url)
    {
        this.mUrl = url;
    }

    public void setStatusCode(final String statusCode)
    {
        this.mStatusCode = statusCode;
    }

    /**
     * Get mStatusCode member.
     * @return String
     */
    public String getStatusCode()
    {
        return this.mStatusCode;
    }

    /**
     * Set mMessageBodyType member.
     * @param messageBodyType is Leap response message type
     */
    public void setMessageBodyType(final LeapMessageBodyTypeEnum messageBodyType)
    {
        this.mMessageBodyType = messageBodyType;
    }

    /**
     * Get messageBody is set in LeapHeader
     * @return messageBody
     */
    public LeapMessageBodyTypeEnum getMessageBodyType()
    {
        return this.mMessageBodyType;
    }

    /**
     * Get clientTag, which is set in LeapHeader
     * @return clientTag, which is set in LeapHeader
     */
    public String getClientTag()
    {
        return this.mClientTag;
    }

    /**
     * Set clientTag is set in LeapHeader
     * @param clientTag is client Tag requested in Leap body
     */
    public void setClientTag(final String clientTag)
    {
        this.mClientTag = clientTag;
    }

    /**
     * Auto-unboxing throws NullPointerException if the major version was never set or was missing
     * from the message.
     */
    public int getMajorVersion()
    {
        return mMajorVersion;
    }

    public void setMajorVersion(final int number)
    {
        this.mMajorVersion=number;
    }

    public void setOmitClientTag(boolean b)
    {
        this.mOmitClientTag = b;
    }

    public boolean getOmitClientTag()
    {
        return mOmitClientTag;
    }
}
