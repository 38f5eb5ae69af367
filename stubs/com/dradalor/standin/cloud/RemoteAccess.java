/*
 * Part of the account service stand-in (a stand-in for the vendor's account cloud, which cannot be
 * had in a build or test): how a home of the account is reached from outside its network, through
 * the MQTT broker stand-in. The account stand-in's provisioning hands the app what this describes.
 */
package com.dradalor.standin.cloud;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * A home's remote access, tied to the home with the account stand-in's setRemoteAccess.
 */
public interface RemoteAccess {

    /**
     * One broker entry of a provisioning reply (the JSON the app reads as BrokerModel) for the
     * app client that asks.
     */
    ObjectNode brokerFor(String clientIdentifier);
}
