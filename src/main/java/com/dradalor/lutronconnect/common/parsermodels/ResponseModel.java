package com.dradalor.lutronconnect.common.parsermodels;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Response envelope; unknown properties are ignored by the shared mapper.
 */
public class ResponseModel {


    @JsonProperty("Header")
    private ResponseHeaderModel mHeader = null;

    /**
     * Kept as a tree so each caller can read its own body shape.
     */
    @JsonProperty("Body")
    private ObjectNode mBody = null;

    /**
     * Stays 0.0 when the response has no V property.
     */
    @JsonProperty("V")
    private float mVersion;

    /**
     * Needed by Jackson to create instances before filling fields.
     */
    public ResponseModel() {

    }

    /**
     * @return the header
     */
    public ResponseHeaderModel getHeader() {
        return mHeader;
    }

    /**
     * @param header the header to set
     */
    public void setHeader(ResponseHeaderModel header) {
        this.mHeader = header;
    }

    /**
     * @return the body
     */
    public ObjectNode getBody() {
        return mBody;
    }

    /**
     * @param body the body to set
     */
    public void setBody(ObjectNode body) {
        this.mBody = body;
    }



    /**
     * @return the version
     */
    public float getVersion() {
        return mVersion;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(float version) {
        this.mVersion = version;
    }
}
