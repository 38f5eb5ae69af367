package com.dradalor.cloudthings;

/**
 * Thrown when a request to the cloud service could not be built, sent or read, or when the
 * service indicated that the request was bad.
 */
public class ProcessingException extends Exception {

    public ProcessingException(String strMessage) {
        super(strMessage);
    }

    /**
     * Use this form when a lower-level exception caused the failure, so it is kept as the cause.
     */
    public ProcessingException(String strMessage, Throwable cause) {
        super(strMessage, cause);
    }
}
