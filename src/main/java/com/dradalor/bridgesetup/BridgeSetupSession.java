package com.dradalor.bridgesetup;

import android.content.Context;

import com.dradalor.bridgesetup.enums.PairingRoleEnum;
import com.dradalor.bridgesetup.helper.BridgePairer;
import com.dradalor.bridgesetup.interfaces.IBackupCache;
import com.dradalor.bridgesetup.interfaces.IFirmwareTroubleshooter;
import com.dradalor.bridgesetup.setupstates.IBridgeSetupState;
import com.dradalor.bridgesetup.setupstates.Idle;
import com.dradalor.cloudthings.DeviceLoginCommunicator;
import com.dradalor.networkclient.discoveryhelper.bridgefinder.DeviceFinderTypeEnum;
import com.dradalor.sharedutils.CommonUtils;

import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * One run of bridge setup. The states in setupstates run one after another on a thread of the
 * session; the methods here queue operations for them, and the SetupStateUpdate events the states
 * post on that thread are passed on to the BridgeSetupListener.
 * Made by BridgeSetupManager.newSession.
 */
public class BridgeSetupSession {

    private static final String TAG = BridgeSetupSession.class.getSimpleName();

    public enum Error {
        NoWifiConnected,
        NetworkInterferingWithWorkaround,
        OtherError
    }

    private final Context mContext;
    /**
     * Unbounded, so offer() never blocks or fails; operations queued before the state machine
     * starts are cleared by startStateMachine().
     */
    private final LinkedBlockingQueue<SetupOperationBundle> mOperations = new LinkedBlockingQueue<>();
    /**
     * Null turns backups off: saveBackup() and the run's cleanup then skip the cache.
     */
    private final IBackupCache mBackupCache;
    private final DeviceFinderTypeEnum[] mBridgeFinderTypes;
    /**
     * Volatile: replaced by callers through updateListener() and read on the state machine thread
     * in deliver().
     */
    private volatile BridgeSetupListener mListener;
    /**
     * The value object the running states hold; Failed hands Idle a cleared copy, and
     * SessionValueObject keeps this pointing at that copy.
     */
    private volatile SetupStateValueObject mSVO;
    /**
     * Read only when a run starts; the end of every run replaces it with an Idle state.
     */
    private IBridgeSetupState mFirstState;
    private volatile IBridgeSetupState mCurrentState;
    /**
     * Null whenever no run is active; set in startStateMachine() and cleared at the end of the
     * run, both under this object's lock.
     */
    private volatile Thread mStateMachineThread;
    /**
     * Never cleared, so a cancelled session cannot be started again.
     */
    private volatile boolean mCancelled;

    BridgeSetupSession(Context context, BridgeSetupListener listener, PairingRoleEnum role,
                       DeviceFinderTypeEnum[] bridgeFinderTypes, String ipAddress, String macAddress,
                       String deviceClass, BridgePairer bridgePairer, DeviceLoginCommunicator communicator,
                       IFirmwareTroubleshooter firmwareTroubleshooter, IBackupCache backupCache) {
        // The application context, so a session that outlives a screen holds no activity.
        mContext = context.getApplicationContext();
        mListener = listener;
        mBackupCache = backupCache;
        // Must be assigned before mSVO is made: the SessionValueObject constructor reads it.
        mBridgeFinderTypes = bridgeFinderTypes;
        // A SessionValueObject, so every cleared copy becomes mSVO.
        mSVO = new SessionValueObject(bridgePairer, communicator, firmwareTroubleshooter, role,
                ipAddress, macAddress, deviceClass);
    }

    Context getContext() {
        return mContext;
    }

    SetupStateValueObject getValueObject() {
        return mSVO;
    }

    /**
     * The state the state machine starts in; Idle unless a backup is being resumed.
     */
    void setFirstState(IBridgeSetupState firstState) {
        mFirstState = firstState;
    }

    /**
     * Replaces the listener; null stops all callbacks.
     */
    public void updateListener(BridgeSetupListener listener) {
        mListener = listener;
    }

    /**
     * Starts the state machine if it is not running and connects to the bridge. Without Wi-Fi
     * nothing is started and the listener gets NoWifiConnected.
     */
    public synchronized void connect() {
        if (mCancelled) {
            return;
        }
        // Checked on every call, before any thread is started.
        if (!CommonUtils.isWiFiAvailable(mContext)) {
            BridgeSetupListener listener = mListener;
            if (listener != null) {
                listener.onError(Error.NoWifiConnected);
            }
            return;
        }
        // A connect() while a run is active only queues another Connect.
        if (mStateMachineThread == null) {
            startStateMachine();
        }
        // Queued after startStateMachine(), whose clear() would otherwise drop it.
        queue(BridgeSetupOperation.Connect, null);
    }

    /**
     * Waits for the button on the bridge to be pressed.
     */
    public void elevate() {
        queue(BridgeSetupOperation.Elevate, null);
    }

    public void pair() {
        queue(BridgeSetupOperation.Pair, null);
    }

    /**
     * Wipes the pairings on the bridge.
     */
    public void wipe() {
        queue(BridgeSetupOperation.WipeAccount, null);
    }

    /**
     * Wipes the pairings of one organization on the bridge.
     */
    public void wipeOrganization(String organizationName) {
        queue(BridgeSetupOperation.WipeOrganization, organizationName);
    }

    /**
     * Associates the paired bridge with the account whose token was given to setToken.
     */
    public void associateAccount() {
        queue(BridgeSetupOperation.AssociateAccount, null);
    }

    public void skipAssociateAccount() {
        queue(BridgeSetupOperation.SkipAssociateAccount, null);
    }

    public void doneShowingIntegrationNotification() {
        queue(BridgeSetupOperation.DoneShowingIntegrationNotification, null);
    }

    /**
     * The user has started the power cycle asked for by powerCycleRequired.
     */
    public void waitForPowercycle() {
        queue(BridgeSetupOperation.WaitingForPowercycle, null);
    }

    /**
     * Waits for the bridge to finish the update announced by waitForUpdateRequired.
     */
    public void waitForUpdate() {
        queue(BridgeSetupOperation.WaitingForUpdate, null);
    }

    /**
     * The account token used for the association.
     */
    public void setToken(String token) {
        // A run that ended or a Failed retry leaves a copy without the token, so set it again
        // before associating.
        mSVO.setToken(token);
    }

    /**
     * Ends the session: the state machine is interrupted and moves to End, and no callback is
     * made after this call.
     */
    public synchronized void cancel() {
        // Set first so that queue() and deliver() drop everything from here on, even while the
        // thread is still winding down.
        mCancelled = true;
        // Taken under the lock that connect() and the end of the run also hold, so this is the
        // running thread or null.
        Thread stateMachineThread = mStateMachineThread;
        // Before any run there is nothing to stop; mCancelled alone keeps connect() from starting
        // one.
        if (stateMachineThread == null) {
            return;
        }
        // Blocking waits on the queue and on futures end with the thread interrupt; a read on a
        // socket ends when the state's interrupt() disconnects it.
        mOperations.offer(new SetupOperationBundle(BridgeSetupOperation.CancelSetup));
        stateMachineThread.interrupt();
        // Read once, since the state machine thread can replace or clear it at any moment.
        IBridgeSetupState currentState = mCurrentState;
        if (currentState != null) {
            currentState.interrupt();
        }
    }

    private void queue(BridgeSetupOperation operation, Object payload) {
        // Dropped once cancelled, so a late call reaches no state.
        if (!mCancelled) {
            mOperations.offer(new SetupOperationBundle(operation, payload));
        }
    }

    private void startStateMachine() {
        // Captured before the thread starts; the end of the run replaces mFirstState.
        final IBridgeSetupState firstState = mFirstState;
        // Operations sent while no state machine ran are stale.
        mOperations.clear();
        mStateMachineThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runStateMachine(firstState);
            }
        }, TAG);
        // Registered before start() so no update posted by the first state is missed; the check
        // keeps a restart from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mStateMachineThread.start();
    }

    private void runStateMachine(IBridgeSetupState firstState) {
        IBridgeSetupState state = firstState;
        try {
            while (true) {
                // Published before next() so that cancel() can interrupt the state that is
                // blocking.
                mCurrentState = state;
                IBridgeSetupState nextState = state.next(mOperations);
                // End's next() has released its clients, so the run is over.
                if (state.isEnd()) {
                    break;
                }
                // Saved after every move except into End, so a restarted process can resume from
                // the last values.
                saveBackup(nextState);
                state = nextState;
            }
        } finally {
            // Under the session lock so connect() and cancel() see either the running thread or a
            // fully reset session.
            synchronized (this) {
                EventBus.getDefault().unregister(this);
                mStateMachineThread = null;
                mCurrentState = null;
                // A later connect() starts over from Idle.
                mFirstState = new Idle(mContext, mSVO.copyAndClearTransientData());
            }
            // Every run that ends deletes the backup, so one remains only when the process stopped
            // before this point.
            if (mBackupCache != null) {
                mBackupCache.deleteBackup();
            }
        }
    }

    private void saveBackup(IBridgeSetupState nextState) {
        // A move into End is not saved, since the end of the run deletes the backup anyway.
        if (mBackupCache == null || nextState.isEnd()) {
            return;
        }
        SetupStateValueObject svo = mSVO;
        // Records only whether a pairer existed; resumeSession() takes the caller's pairer. The
        // backup holds the token and the pairing output with its private key.
        mBackupCache.saveBackup(new SetupSessionBackup(svo.getBridgePairer() != null,
                svo.isFirmwareUpdateWorkaroundRequired(), svo.getExpectNetworkToInterfere(),
                svo.isFirmwareUpdateWorkaroundApplied(), svo.getToken(), svo.getUserRole(),
                svo.getMacAddress(), svo.getDeviceClass(), svo.getIpAddress(), svo.getPairingOutput(),
                svo.getWaitForNoUpdateStartTime()));
    }

    /**
     * Takes the updates the states post on this session's thread; updates from other sessions are
     * left alone.
     */
    @Subscribe
    public void onSetupStateUpdate(SetupStateUpdate update) {
        // EventBus is process-wide, so every registered session receives every update; with the
        // default thread mode this runs on the posting thread, and the check keeps only this
        // session's own.
        if (Thread.currentThread() == mStateMachineThread) {
            deliver(update);
        }
    }

    private void deliver(SetupStateUpdate update) {
        BridgeSetupListener listener = mListener;
        // Updates already posted are dropped as soon as cancel() sets the flag.
        if (listener == null || mCancelled) {
            return;
        }
        switch (update.getStatus()) {
            case LAPConnectionEstablished:
                listener.LAPConnectionEstablished();
                break;
            case LAPElevatedPermissionsGranted:
                listener.elevatedPermissionsGranted();
                break;
            case Paired:
                listener.paired();
                break;
            case ShowIntegrationNotification:
                // Read at delivery time, so these are the values of the current value object.
                listener.showIntegrationNotification(mSVO.getMacAddress(), mSVO.getToken());
                break;
            case WipedAccount:
                listener.accountWiped();
                break;
            case WipedOrganization:
                listener.organizationWiped();
                break;
            case BridgeAlreadyAssociated:
                listener.bridgeAlreadyAssociated();
                break;
            case OtherAssociationIssue:
                listener.otherAssociationIssue();
                break;
            case UnknownManufacturing:
                listener.unknownManufacturingBridgeFound();
                break;
            case SetupComplete:
                // The casts rely on each status being posted with the payload type its callback
                // takes; a mismatch throws ClassCastException on the state machine thread.
                listener.setupComplete((BridgeSetupOutput) update.getPayload());
                break;
            case PowerCycleRequired:
                listener.powerCycleRequired();
                break;
            case WaitForUpdateRequired:
                // Unboxed here; a null payload throws NullPointerException.
                listener.waitForUpdateRequired((Long) update.getPayload());
                break;
            case UpdateTroubleshootingComplete:
                listener.updateTroubleshootingComplete();
                break;
            case Error:
                listener.onError((Error) update.getPayload());
                break;
            default:
                break;
        }
    }

    /**
     * A value object that, when Failed clears it for a retry, makes its copy the session's current
     * one, so setToken and the callbacks reach the object the states use.
     */
    private class SessionValueObject extends SetupStateValueObject {
        SessionValueObject(BridgePairer bridgePairer, DeviceLoginCommunicator communicator,
                           IFirmwareTroubleshooter firmwareTroubleshooter, PairingRoleEnum role,
                           String ipAddress, String macAddress, String deviceClass) {
            super(bridgePairer, communicator, firmwareTroubleshooter, role, ipAddress, macAddress, deviceClass);
            // The finder types belong to the session, so every copy keeps them.
            setBridgeFinderTypes(mBridgeFinderTypes);
        }

        @Override
        public SetupStateValueObject copyAndClearTransientData() {
            // The copy holds only the constructor values and the finder types; token, pairing
            // output and the rest of the data are left out.
            SessionValueObject copy = new SessionValueObject(getBridgePairer(), getCommunicator(),
                    getFirmwareTroubleshooter(), getUserRole(), getIpAddress(), getMacAddress(), getDeviceClass());
            // Also done for the copy made at the end of a run, so setToken() after a run reaches
            // the object the next run uses.
            mSVO = copy;
            return copy;
        }
    }
}
