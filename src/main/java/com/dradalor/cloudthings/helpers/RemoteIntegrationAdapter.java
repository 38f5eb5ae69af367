/*
 * Presents one remote application record as an integration. Id, name, description, visibility,
 * revocability and device restriction are read from the wrapped record on each call. The type is
 * always REMOTE, the scope is fixed at construction, and pairing events are always empty. One
 * observer and a revoker can be attached later; the revoker is null until setRevoker is called.
 * Integrations order by name.
 */
package com.dradalor.cloudthings.helpers;

import com.dradalor.cloudthings.models.RemoteApplicationModel;
import com.dradalor.sharedutils.integrations.enums.IntegrationAccessScopeEnum;
import com.dradalor.sharedutils.integrations.enums.IntegrationTypeEnum;
import com.dradalor.sharedutils.integrations.interfaces.IIntegration;
import com.dradalor.sharedutils.integrations.interfaces.IIntegrationPairingEvent;
import com.dradalor.sharedutils.integrations.interfaces.IRevoker;

import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class RemoteIntegrationAdapter extends Observable implements IIntegration {

    private final RemoteApplicationModel mUnderlyingModel;
    private final IntegrationAccessScopeEnum mScope;
    /**
     * A single observer is held here, apart from the list inherited from Observable;
     * notifyObserver reaches only this one.
     */
    private Observer mObserver = null;
    private IRevoker mRevoker;

    public RemoteIntegrationAdapter(RemoteApplicationModel model, IntegrationAccessScopeEnum scope) {
        mUnderlyingModel = model;
        mScope = scope;
    }

    public void setRevoker(IRevoker revoker) {
        mRevoker = revoker;
    }

    @Override
    public String getID() {
        return mUnderlyingModel.getApplicationClientId();
    }

    @Override
    public String getName() {
        return mUnderlyingModel.getApplicationName();
    }

    @Override
    public String getDescription() {
        // Needs getI18N to return an object; its getter turns a missing description into an empty
        // string.
        return mUnderlyingModel.getI18N().getDescription();
    }

    @Override
    public boolean shouldBeShown() {
        return mUnderlyingModel.shouldShowIntegration();
    }

    @Override
    public boolean isRevocable() {
        return mUnderlyingModel.isRevocable();
    }

    @Override
    public IntegrationTypeEnum getType() {
        return IntegrationTypeEnum.REMOTE;
    }

    @Override
    public IntegrationAccessScopeEnum getAccessScope() {
        return mScope;
    }

    @Override
    public boolean isDeviceRestricted() {
        return mUnderlyingModel.isDeviceRestricted();
    }

    @Override
    public List<IIntegrationPairingEvent> getIntegrationPairingEvents() {
        return Collections.emptyList();
    }

    @Override
    public void setupObserver(Observer observer) {
        mObserver = observer;
    }

    @Override
    public void notifyObserver() {
        if (mObserver != null) {
            // Passes this adapter as the source with no argument, and does nothing if no observer
            // was set.
            mObserver.update(this, null);
        }
    }

    @Override
    public IRevoker getRevoker() {
        return mRevoker;
    }

    @Override
    public int compareTo(IIntegration iIntegration) {
        // Uses case-sensitive String order, so "Zeta" sorts before "alpha"; a null name on either
        // side throws NullPointerException.
        return getName().compareTo(iIntegration.getName());
    }
}
