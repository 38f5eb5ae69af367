/*
 * Timed task that fetches the bridge association info from the shared helper: a list of remote
 * credentials paired with an account-info enum value. It takes no parameters and reports a 5000
 * millisecond timeout.
 */
package com.dradalor.lutronconnect.communication.callable;

import androidx.core.util.Pair;

import com.dradalor.lutronconnect.common.persistence.model.RemoteCredentialModel;
import com.dradalor.lutronconnect.communication.helper.BridgeAssociationInfoHelper;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;

public class GetBridgeAccountInfoCallable implements TimedCallable<Pair<List<RemoteCredentialModel>, BridgeAssociationInfoHelper.AccountInfoEnum>>{

    @Override
    public Pair<List<RemoteCredentialModel>, BridgeAssociationInfoHelper.AccountInfoEnum> call() throws Exception {
        return BridgeAssociationInfoHelper.getInstance().getBridgeAssociationInfo();
    }

    @Override
    public int getTimeout() {
        return 5000;
    }

    @Override
    public void setParams(List params) {

    }
}
