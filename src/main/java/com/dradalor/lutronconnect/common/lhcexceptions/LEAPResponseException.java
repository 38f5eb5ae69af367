/*
 * Checked exception that carries a LeapExceptionDetailModel; its message is taken from that model,
 * and callers can read the full detail back.
 */
package com.dradalor.lutronconnect.common.lhcexceptions;

import com.dradalor.lutronconnect.model.LeapExceptionDetailModel;

public class LEAPResponseException extends Exception {

    private final LeapExceptionDetailModel mLeapException;

    public LEAPResponseException(LeapExceptionDetailModel exception) {
        super(exception.getMessage());
        mLeapException = exception;
    }

    public LeapExceptionDetailModel getLeapExceptionDetail() {
        return mLeapException;
    }
}
