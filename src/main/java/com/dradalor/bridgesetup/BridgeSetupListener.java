package com.dradalor.bridgesetup;

/**
 * Callbacks of a BridgeSetupSession. They are called on the session's state machine thread;
 * BridgeSetupUiListener moves them to the UI thread.
 */
public interface BridgeSetupListener {
    /**
     * The LAP connection is open; the next step is BridgeSetupSession.elevate().
     */
    void LAPConnectionEstablished();

    /**
     * The button on the bridge was pressed; the session can now pair or wipe.
     */
    void elevatedPermissionsGranted();

    /**
     * Followed by a wipe, an association or skipAssociateAccount(), as the UI chooses.
     */
    void paired();

    /**
     * The session waits for doneShowingIntegrationNotification() after this.
     */
    void showIntegrationNotification(String macAddress, String token);

    void accountWiped();

    void organizationWiped();

    void bridgeAlreadyAssociated();

    void otherAssociationIssue();

    void unknownManufacturingBridgeFound();

    void setupComplete(BridgeSetupOutput bridgeSetupOutput);

    /**
     * Answered with BridgeSetupSession.waitForPowercycle() once the user has started the power
     * cycle.
     */
    void powerCycleRequired();

    /**
     * Answered with BridgeSetupSession.waitForUpdate().
     */
    void waitForUpdateRequired(long timeToWaitMillis);

    void updateTroubleshootingComplete();

    /**
     * No callback is made once the session is cancelled or the listener is null.
     */
    void onError(BridgeSetupSession.Error error);
}
