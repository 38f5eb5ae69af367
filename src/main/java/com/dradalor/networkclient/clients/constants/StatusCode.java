/*
 * Pairs each numeric response code with a display label.
 */
package com.dradalor.networkclient.clients.constants;

public enum StatusCode{
    Processing(102, "102 Processing"),
    Ok(200, "200 OK"),
    Created(201, "201 Created"),
    Accepted(202, "202 Accepted"),
    NoContent(204, "204 NoContent"),
    /**
     * This and NoContent both carry 204 and differ only in the label's spacing, so getValue alone
     * does not tell them apart.
     */
    No_Content(204, "204 No Content"),
    NotModified(304, "304 NotModified"),
    BadRequest(400, "400 BadRequest"),
    Unauthorized(401, "401 Unauthorized"),
    Forbidden(403, "403 Forbidden"),
    NotFound(404, "404 NotFound"),
    Conflict(409, "409 Conflict"),
    PreconditionFailed(412, "412 PreconditionFailed"),
    InternalServerError(500, "500 InternalServerError"),
    ServiceUnavailable(503, "503 ServiceUnavailable");

    final int mResponseCode;
    final String mStatus;

    /**
     * The second argument is the label text returned by getStatus, not a number; for example Ok
     * stores 200 and "200 OK".
     */
    StatusCode(int responseCode, String statusCode) {
        mResponseCode = responseCode;
        mStatus = statusCode;
    }

    public int getValue() {
        return mResponseCode;
    }
    public String getStatus() {
        return mStatus;
    }
}
