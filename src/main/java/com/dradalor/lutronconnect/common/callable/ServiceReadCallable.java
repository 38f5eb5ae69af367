/*
 * Fetches the LEAP service list through the shared communication manager. Timeout and response
 * exceptions pass straight through to the caller.
 */
package com.dradalor.lutronconnect.common.callable;

import com.dradalor.leaplib.leapmodel.LeapBaseServiceList;
import com.dradalor.lutronconnect.common.lhcexceptions.LEAPResponseException;
import com.dradalor.lutronconnect.common.lhcexceptions.LeapTimeOutException;
import com.dradalor.lutronconnect.manager.GeneralLEAPCommunicationManager;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;

public class ServiceReadCallable implements TimedCallable<LeapBaseServiceList> {

    /**
     * Takes no parameters; the request has no inputs.
     */
    @Override
    public void setParams(List objects) {
    }

    @Override
    public LeapBaseServiceList call() throws LeapTimeOutException, LEAPResponseException {
        return GeneralLEAPCommunicationManager.getInstance().fetchServices();
    }

    @Override
    public int getTimeout() {
        // 30000 ms, which is 30 seconds.
        return 30000;
    }

}
