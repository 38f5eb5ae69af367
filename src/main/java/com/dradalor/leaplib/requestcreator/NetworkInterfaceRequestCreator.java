/*
 * Builds a single update request for a network interface. The target URL comes from the caller,
 * not from the model, and the model is nested under "NetworkInterface".
 */
package com.dradalor.leaplib.requestcreator;

import com.dradalor.leaplib.leapmodel.LeapNetworkInterfaceModel;
import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;

import java.io.IOException;

public class NetworkInterfaceRequestCreator extends BaseRequestCreator {

    public static LeapRequestResponseModel getUpdateRequest(String networkInterfaceHref,
                                                            LeapNetworkInterfaceModel networkInterfaceModel)
            throws IOException {

        return getBaseUpdateRequest(networkInterfaceHref, "NetworkInterface",
                networkInterfaceModel);
    }

}
