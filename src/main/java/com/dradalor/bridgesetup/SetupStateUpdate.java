/*
 * Carries one setup status, optionally with a payload of any type, as an immutable pair; readers
 * must cast the payload themselves based on the status.
 */
package com.dradalor.bridgesetup;

public class SetupStateUpdate {
    /**
     * A status together with an optional payload, passed from the setup controller to the views.
     */

    private final StatusEnum mStatus;
    private final Object mPayload;

    public SetupStateUpdate(final StatusEnum status) {
        // Status-only updates store a null payload, so getPayload returns null for them.
        this(status, null);
    }

    public SetupStateUpdate(final StatusEnum state, Object payload) {
        mStatus = state;
        mPayload = payload;
    }

    public StatusEnum getStatus() {
        return mStatus;
    }

    public Object getPayload() {
        return mPayload;
    }

    /**
     * Fixed set of statuses an update can report.
     */
    public enum StatusEnum {
        PowerCycleRequired,
        WaitForUpdateRequired,
        UpdateTroubleshootingComplete,
        LAPConnectionEstablished,
        LAPElevatedPermissionsGranted,
        Paired,
        ShowIntegrationNotification,
        WipedAccount,
        WipedOrganization,
        BridgeAlreadyAssociated,
        OtherAssociationIssue,
        UnknownManufacturing,
        Error,
        SetupComplete;
    }
}
