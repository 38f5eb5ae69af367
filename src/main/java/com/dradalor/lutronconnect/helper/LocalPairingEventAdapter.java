/*
 * Adapts a LEAP pairing record to the integration pairing event interface by handing the device
 * UID and display name straight through and building a Date from the pairing's issued timestamp.
 */
package com.dradalor.lutronconnect.helper;

import com.dradalor.leaplib.leapmodel.LeapTimestampModel;
import com.dradalor.leaplib.leapmodel.pairing.LeapPairingModel;
import com.dradalor.sharedutils.integrations.interfaces.IIntegrationPairingEvent;

import java.util.Calendar;
import java.util.Date;

public class LocalPairingEventAdapter implements IIntegrationPairingEvent {

    private final LeapPairingModel mPairing;

    /**
     * Package-private, so only code in this package can wrap a pairing model; the model is held
     * and read on every call.
     */
    LocalPairingEventAdapter(LeapPairingModel p) {
        mPairing = p;
    }

    @Override
    public Date getDate() {
        // Starts from the current time in the default zone, so any timestamp field that is null
        // keeps today's value; seconds and milliseconds always come from now.
        Calendar cal = Calendar.getInstance();
        LeapTimestampModel time = mPairing.getIssued().getTimestamp();

        if(time.getYear() != null)
            cal.set(Calendar.YEAR, time.getYear());
        // The timestamp month is 1-based while Calendar.MONTH is 0-based, so a month of 3 (March)
        // is stored as 2.
        if (time.getMonth() != null)
            cal.set(Calendar.MONTH, (time.getMonth() - 1));
        if (time.getDay() != null)
            cal.set(Calendar.DAY_OF_MONTH, time.getDay());
        if (time.getHour() != null)
            cal.set(Calendar.HOUR_OF_DAY, time.getHour());
        if (time.getMinute() != null)
            cal.set(Calendar.MINUTE, time.getMinute());
        return cal.getTime();
    }

    @Override
    public String getDeviceUID() {
        return mPairing.getDeviceUID();
    }

    @Override
    public String getName() {
        return mPairing.getDisplayName();
    }
}
