/*
 * Presents a local organization's pairing records through the IIntegration interface. The
 * organization name serves as both id and name. The type is LOCAL, the scope SINGLE_HOME, and the
 * integration is always shown, revocable and device-restricted. Each call to
 * getIntegrationPairingEvents wraps every LeapPairingModel in a new LocalPairingEventAdapter.
 * Notification goes to the single observer set through setupObserver rather than through
 * Observable's own observer list.
 */
package com.dradalor.lutronconnect.helper;

import com.dradalor.leaplib.leapmodel.pairing.LeapPairingModel;
import com.dradalor.sharedutils.integrations.enums.IntegrationAccessScopeEnum;
import com.dradalor.sharedutils.integrations.enums.IntegrationTypeEnum;
import com.dradalor.sharedutils.integrations.interfaces.IIntegration;
import com.dradalor.sharedutils.integrations.interfaces.IIntegrationPairingEvent;
import com.dradalor.sharedutils.integrations.interfaces.IRevoker;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class LocalIntegrationAdapter extends Observable implements IIntegration {
    private final String mOrganizationName;
    private final List<LeapPairingModel> mUnderlyingModels;
    /**
     * Holds one observer; each setupObserver call replaces the previous one.
     */
    private Observer mObserver = null;
    private IRevoker mRevoker;

    /**
     * Creates a LocalIntegrationAdapter object.
     * @param organizationName Name of the organization
     * @param remoteApplicationModels List of remote application accounts
     */
    public LocalIntegrationAdapter(final String organizationName, final List<LeapPairingModel> remoteApplicationModels) {
        // The list reference is stored as given, so later changes to it show up in
        // getIntegrationPairingEvents.
        mUnderlyingModels = remoteApplicationModels;
        mOrganizationName = organizationName;
    }

    /**
     * Sets a revoker
     * @param revoker IRevoker
     */
    public void setRevoker(final IRevoker revoker) {
        mRevoker = revoker;
    }

    @Override
    public String getID() {
        return mOrganizationName;
    }

    @Override
    public String getName() {
        return mOrganizationName;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public IntegrationTypeEnum getType() {
        return IntegrationTypeEnum.LOCAL;
    }

    @Override
    public IntegrationAccessScopeEnum getAccessScope() {
        return IntegrationAccessScopeEnum.SINGLE_HOME;
    }

    @Override
    public boolean shouldBeShown() {
        return true;
    }

    @Override
    public List<IIntegrationPairingEvent> getIntegrationPairingEvents() {
        // A new list is built on each call, in the same order as the stored models.
        List<IIntegrationPairingEvent> list = new ArrayList<>();
        for (LeapPairingModel model : mUnderlyingModels) {
            list.add(new LocalPairingEventAdapter(model));
        }

        return list;
    }

    @Override
    public void setupObserver(final Observer observer) {
        mObserver = observer;
    }

    @Override
    public void notifyObserver() {
        if (mObserver != null) {
            // Calls update directly with this and a null argument; Observable's changed flag and
            // registered observers play no part.
            mObserver.update(this, null);
        }
    }

    @Override
    public IRevoker getRevoker() {
        // Null until setRevoker is called.
        return mRevoker;
    }

    @Override
    public boolean isRevocable() {
        return true;
    }

    @Override
    public int compareTo(IIntegration o) {
        // Orders by name with String.compareTo, which is case-sensitive, so "Zeta" sorts before
        // "alpha".
        return getName().compareTo(o.getName());
    }

    @Override
    public boolean isDeviceRestricted() {
        return true;
    }
}
