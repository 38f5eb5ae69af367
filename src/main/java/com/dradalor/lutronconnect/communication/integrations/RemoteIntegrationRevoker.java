/*
 * Revokes an integration through a remote call that asks the device login communicator to remove
 * it, using the access token held by SystemManager. The constructor reads the default system once.
 * revoke() builds a TaskComposer around one timed callable and runs it, and the outcome reaches
 * handleResult on the UI thread executor, which then reports to the caller's status listener. The
 * running task is kept in a field so that cancel() can stop it.
 */
package com.dradalor.lutronconnect.communication.integrations;

import com.dradalor.lutronconnect.cloud.DeviceLoginCommunicatorManager;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.sharedutils.integrations.interfaces.IIntegration;
import com.dradalor.sharedutils.integrations.interfaces.IRevocationStatusListener;
import com.dradalor.sharedutils.integrations.interfaces.IRevoker;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.taskframework.interfaces.OnCompleteListener;
import com.dradalor.taskframework.utils.TimedCallables;

import java.util.List;
import java.util.concurrent.Callable;

public class RemoteIntegrationRevoker implements IRevoker {

    private final IIntegration mIntegration;
    /**
     * Null when the default system was not loaded, and then revoke() fails immediately with an
     * IllegalStateException.
     */
    private ProcessorSystem mHome;
    /**
     * Null until the first revoke(), so an earlier cancel() does nothing, and each revoke()
     * replaces it.
     */
    private TaskComposer mRevokeTask = null;

    public RemoteIntegrationRevoker(IIntegration integration) {

        mIntegration = integration;

        try {
            mHome = SystemManager.getInstance().getDefaultSystem();
        } catch (SystemNotLoadedException e) {
            AppLog.e(e);
            mHome = null;
        }
    }

    @Override
    public synchronized void revoke(final IRevocationStatusListener statusListener) {
        if (mHome == null) {
            statusListener.onRevocationComplete(new IllegalStateException("No system available"));
        } else {
            // Stays null for integrations that are not device-restricted, and removeIntegration
            // then receives a null MAC address.
            String macAddressForDeviceRestricted = null;

            // device-restricted integrations are removed for this system's MAC address
            if (mIntegration.isDeviceRestricted()) {
                macAddressForDeviceRestricted = mHome.getMacAddress();
            }

            String accessToken = SystemManager.getInstance().getAccessToken();
            mRevokeTask = getRevokeTask(accessToken, mIntegration.getID(), macAddressForDeviceRestricted);
            // The completion callback runs on UI_THREAD_EXECUTOR, so the status listener is called
            // on that executor.
            mRevokeTask.execute(new OnCompleteListener() {
                @Override
                public void onComplete(List result, boolean allResultsAreExceptions) {
                    handleResult(result, allResultsAreExceptions, statusListener);
                }
            }, TaskComposer.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Builds the task without starting it, and the callable returns null because only its
     * exception or its absence matters.
     */
    public TaskComposer getRevokeTask(final String accessToken, final String deviceID, final String macAddress) {
        TaskComposer task =
                new TaskComposer(
                        TimedCallables.call(new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                DeviceLoginCommunicatorManager.getCommunicator().removeIntegration(accessToken, deviceID, macAddress);
                                return null;
                            }
                        }));

        return task;
    }

    /**
     * With a single callable, allResultsAreExceptions means the removal failed, and element 0 is
     * that exception, cast and passed on. Otherwise success is reported as null.
     */
    void handleResult(List result, boolean allResultsAreExceptions, IRevocationStatusListener statusListener) {
        if (allResultsAreExceptions) {
            statusListener.onRevocationComplete((Exception) result.get(0));
        } else {
            statusListener.onRevocationComplete(null);
        }
    }

    @Override
    public synchronized void cancel() {
        if (mRevokeTask != null) {
            mRevokeTask.cancel();
        }
    }
}
