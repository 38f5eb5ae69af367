/*
 * Fetches the systems tied to an access token from the cloud behind a modal loading dialog,
 * rebuilds SystemManager's system list from them, and reports the outcome to a HomeListReceiver on
 * the UI thread. The background step replaces local user data only when the cloud returns a
 * non-empty list, adds each "Connect" device except the one the user just deleted, and returns
 * whatever SystemManager then holds. onPostExecute routes that list by its size to one receiver
 * callback, but only while the Activity is still alive.
 */
package com.dradalor.lutronconnect.common.asynctask;

import android.app.Activity;

import com.dradalor.cloudthings.models.DeviceMetadataModel;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.DeviceLoginCommunicatorManager;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.listener.HomeListReceiver;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.sharedutils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * An asynchronous task to get full list of home for a User
 * from cloud
 */
public class GetHomeListAsyncTask extends AbstractAsyncWithProgressDialog<Void, Void, List<ProcessorSystem>>
{

    private static final String LOGGER_TAG = "GetHomeListAsyncTask";
    /**
     * Kept apart from the base class's Context reference so onPostExecute can check whether the
     * Activity is finishing.
     */
    private final WeakReference<Activity> mActivityRef;
    private final String mAccessToken;
    private final HomeListReceiver mHomeListReceiver;

    public GetHomeListAsyncTask(final Activity activity, final String accessToken, final HomeListReceiver receiver) {
        super(activity, R.string.loading);
        mActivityRef = new WeakReference<Activity>(activity);
        mAccessToken = accessToken;
        mHomeListReceiver = receiver;
    }

    @Override
    protected List<ProcessorSystem> background(Void... params) throws Exception {
        List<DeviceMetadataModel> deviceMetadataModelList = DeviceLoginCommunicatorManager.getCommunicator().getAssociatedSystems(mAccessToken);

        // A null or empty cloud response leaves stored systems untouched, so the returned list is
        // whatever was saved before.
        if(!CommonUtils.isNullOrEmpty(deviceMetadataModelList))
        {
            SystemManager.getInstance().clearUserData();

            ProcessorSystem recentlyDeletedSystem = SystemManager.getInstance().getRecentlyDeletedSystem();
            boolean containsRecentlyDeletedSystem = false;

            for (DeviceMetadataModel deviceMetadataModel : deviceMetadataModelList) {
                if("Connect".equals(deviceMetadataModel.getDeviceType())) {
                    if (recentlyDeletedSystem != null &&
                            deviceMetadataModel.getMacAddress().equals(recentlyDeletedSystem.getMacAddress())) {
                        containsRecentlyDeletedSystem = true;
                    } else {
                        // The Activity may already be collected, in which case null is passed as
                        // the context.
                        SystemManager.getInstance().addOrUpdateSystem(mActivityRef.get(), null, deviceMetadataModel.getMacAddress(), null, false, deviceMetadataModel.getFriendlyName());
                    }
                } else {
                    AppLog.i(LOGGER_TAG, "System type is different - " + deviceMetadataModel.getDeviceType());
                }
            }

            if(recentlyDeletedSystem != null && !containsRecentlyDeletedSystem) {
                // Tracking stops only once the cloud no longer lists the system; until then it remains
                // excluded on every refresh.
                SystemManager.getInstance().stopTrackingRecentlyDeletedSystem();
            }
        }

        // If getAssociatedSystems or any step above throws, the base class returns null instead,
        // which onPostExecute reports as a fetch error.
        return SystemManager.getInstance().getSystems();
    }

    @Override
    protected void onPostExecute(List<ProcessorSystem> processorSystems) {
        super.onPostExecute(processorSystems);
        Activity activity = mActivityRef.get();
        // When the receiver is null or the Activity is gone or finishing, no callback fires,
        // though the super call has already dismissed the dialog.
        if(mHomeListReceiver != null && activity != null && !activity.isFinishing()) {
            if(processorSystems == null) {
                mHomeListReceiver.onHomeListFetchingError();
            } else {
                // For example, two systems fall to default and go to onMultiHomeReceived; exactly
                // one goes to onSingleHomeReceived.
                switch (processorSystems.size()) {
                    case 0:
                        // System list received is empty
                        mHomeListReceiver.onNoHomeReceived();
                        break;
                    case 1:
                        // Only one System in list received
                        // continue with the current system flow
                        ProcessorSystem system = processorSystems.get(0);
                        mHomeListReceiver.onSingleHomeReceived(system);
                        break;
                    default:
                        // Multiple systems received
                        // Lets the user to select from the systems
                        mHomeListReceiver.onMultiHomeReceived(processorSystems);
                }
            }
        }
    }

}
