/*
 * Names LEAP status error kinds with fixed numeric codes, SEEDING as 1 and INVALID as 2, read
 * through getLeapErrorCodeNumber.
 */
package com.dradalor.lutronconnect.manager.status;

public enum LEAPStatusErrorCode {
    SEEDING(1),
    INVALID(2);

    private final int mLeapErrorCodeNumber;

    LEAPStatusErrorCode(int leapErrorCodeNumber) {
        this.mLeapErrorCodeNumber = leapErrorCodeNumber;
    }

    public int getLeapErrorCodeNumber() {
        return mLeapErrorCodeNumber;
    }
}
