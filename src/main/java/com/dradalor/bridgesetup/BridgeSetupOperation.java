package com.dradalor.bridgesetup;

/**
 * Operations the UI sends to the setup state machine. Each state acts on the ones it knows and
 * drops the rest.
 */
public enum BridgeSetupOperation {
    Connect,
    Elevate,
    Pair,
    WipeAccount,
    WipeOrganization,
    AssociateAccount,
    SkipAssociateAccount,
    DoneShowingIntegrationNotification,
    WaitingForPowercycle,
    WaitingForUpdate,
    /**
     * Offered by cancel() straight to the queue, because queue() drops everything once cancelled.
     */
    CancelSetup
}
