package com.dradalor.bridgesetup;

/**
 * An operation for the setup state machine with an optional payload, for example the organization
 * name that goes with WipeOrganization.
 */
public class SetupOperationBundle {
    /**
     * Both fields are final; a bundle does not change after it is queued for the state machine
     * thread.
     */
    private final BridgeSetupOperation mBridgeSetupOperation;
    private final Object mOperationPayload;

    /**
     * Used for CancelSetup and other operations that carry no payload.
     */
    public SetupOperationBundle(BridgeSetupOperation operation) {
        this(operation, null);
    }

    public SetupOperationBundle(BridgeSetupOperation operation, Object payload) {
        mBridgeSetupOperation = operation;
        mOperationPayload = payload;
    }

    public BridgeSetupOperation getBridgeSetupOperation() {
        return mBridgeSetupOperation;
    }

    /**
     * Null for operations that carry no payload.
     */
    public Object getOperationPayload() {
        return mOperationPayload;
    }
}
