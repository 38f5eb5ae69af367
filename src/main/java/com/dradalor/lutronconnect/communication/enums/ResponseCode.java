/*
 * Pairs HTTP-style status codes with display strings: getValue returns the number and getStatus
 * returns the text, and no method here maps a number back to a constant.
 */
package com.dradalor.lutronconnect.communication.enums;

public enum ResponseCode {
    Ok(200, "200 OK"),
    Created(201, "201 Created"),
    Accepted(202, "200 Accepted"),
    Processing(102, "102 Processing"),
    NoContent(204, "204 NoContent"),
    NotModified(304, "304 NotModified"),
    BadRequest(400, "400 BadRequest"),
    Unauthorized(401, "401 Unauthorized"),
    Forbidden(403, "403 Forbidden"),
    NotFound(404, "404 NotFound"),
    Conflict(409, "409 Conflict"),
    PreconditionFailed(412, "412 PreconditionFailed"),
    InternalServerError(500, "500 InternalServerError"),
    ServiceUnavailable(503, "503 ServiceUnavailable");

    /**
     * Numeric code as in HTTP; for example, NotFound holds 404.
     */
    private final int mResponseCode;
    private final String mStatus;

    ResponseCode(int responseCode, String status) {
        this.mResponseCode = responseCode;
        this.mStatus = status;
    }

    public int getValue() {
        return mResponseCode;
    }

    /**
     * Returns the stored text as given in the constant, not text built from the number.
     */
    public String getStatus() {
        return mStatus;
    }
}
