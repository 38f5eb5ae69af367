/*
 * Pairs two MQTT parameter sets, one for the LIP link and one for the Leap link, set once in the
 * constructor with no setters. The constructor takes the LIP set first, the reverse of the field
 * order.
 */
package com.dradalor.lutronconnect.communication.model;

import com.dradalor.networkclient.clients.connectionparams.MQTTConnectionParams;

public class DualMQTTConnectionParams {
    private MQTTConnectionParams mLeapConnectionParams;
    private MQTTConnectionParams mLipConnectionParams;


    public DualMQTTConnectionParams(MQTTConnectionParams lipParams, MQTTConnectionParams leapParams)
    {
        mLipConnectionParams = lipParams;
        mLeapConnectionParams = leapParams;
    }


    public MQTTConnectionParams getLipConnectionParams() {
        return mLipConnectionParams;
    }

    public MQTTConnectionParams getLeapConnectionParams() {
        return mLeapConnectionParams;
    }
}
