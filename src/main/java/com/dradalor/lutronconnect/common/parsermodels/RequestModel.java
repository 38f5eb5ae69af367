package com.dradalor.lutronconnect.common.parsermodels;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * <p>
 * Request model used for converting to JSON request for sending to bridge
 * </p>
 */
@JsonPropertyOrder({"CommuniqueType", "Header", "Body", "V"})
public class RequestModel {

    // Because of NON_NULL serialization, a null header is omitted from the JSON.
    @JsonProperty("Header")
    private RequestHeaderModel mHeader = null;

    // Always set to 1.0 in the constructor and has no setter, so every request sends V as 1.0.
    @JsonProperty("V")
    private float mBridgeVersion;

    // Left null, and so omitted, for requests without a body.
    @JsonProperty("Body")
    private ObjectNode mBody = null;

    public RequestModel() {
        super();
        // Runs in the constructor so every instance carries the version.
        setBridgeVersion();
    }

    /**
     * @return the header
     */
    public RequestHeaderModel getHeader() {
        return mHeader;
    }

    /**
     * @param header the header to set
     */
    public void setHeader(RequestHeaderModel header) {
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

    private void setBridgeVersion() {
        mBridgeVersion = 1.0F;
    }
}
