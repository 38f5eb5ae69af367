/*
 * Callback pair for a bridge IP lookup: one method receives the response model, the other receives
 * a ConnectivityErrorEnum describing the failure.
 */
package com.dradalor.lutronconnect.listener;

import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.model.BridgeIPResponseModel;

public interface IBridgeIPResponseReceiver {

    void onGetBridgeIPResponse(BridgeIPResponseModel bridgeIPResponseModel);

    void onBridgeIPException(ConnectivityErrorEnum connectivityError);
}
