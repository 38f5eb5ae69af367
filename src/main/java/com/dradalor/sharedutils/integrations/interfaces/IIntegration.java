/*
 * Describes an integration: identity and display text, LOCAL or REMOTE type, access scope,
 * visibility and device-restriction flags, and its pairing history. A revocable integration hands
 * out an IRevoker. Integrations are comparable to each other.
 */
package com.dradalor.sharedutils.integrations.interfaces;

import com.dradalor.sharedutils.integrations.enums.IntegrationAccessScopeEnum;
import com.dradalor.sharedutils.integrations.enums.IntegrationTypeEnum;

import java.util.List;
import java.util.Observer;

public interface IIntegration extends Comparable<IIntegration> {

    String getID();

    String getName();

    String getDescription();

    IntegrationTypeEnum getType();

    boolean isDeviceRestricted();

    boolean shouldBeShown();

    boolean isRevocable();

    IRevoker getRevoker();

    List<IIntegrationPairingEvent> getIntegrationPairingEvents();

    IntegrationAccessScopeEnum getAccessScope();
    
    void notifyObserver();
    
    /**
     * Takes java.util.Observer, not this library's generic Observer interface.
     */
    void setupObserver(Observer observer);
}
