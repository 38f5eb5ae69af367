/*
 * Logs the user out on a worker thread behind a modal loading dialog, tearing down state in a
 * fixed order: cookies, alerts and the Telnet session, then the default system's geofence and
 * remote-assistance XML file, then stored user data, thermostat logins, the access token, project,
 * session and scheduled jobs. Back on the UI thread the listener is told and the database is
 * closed. An exception in any step skips the remaining background steps; the base class records it
 * and onPostExecute still runs.
 */
package com.dradalor.lutronconnect.common.asynctask;

import android.content.Context;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.utils.FileUtils;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.helper.JobSchedulingHelper;
import com.dradalor.lutronconnect.listener.UserLogoutListener;
import com.dradalor.lutronconnect.manager.AlertsManager;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SessionManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.CloudHVACUser;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.thermostat.NetThermostatManager;
import com.dradalor.thermostat.model.NetThermostatService;

import java.io.File;

import org.greenrobot.greendao.DaoException;

/**
 * Asynchronous logout action for a user.
 */
public class UserLogoutAsyncTask extends AbstractAsyncWithProgressDialog<Void, Void, Void>
{

    private static final String LOGGER_TAG = "UserLogoutAsyncTask";
    private final UserLogoutListener mUserLogoutListener;

    public UserLogoutAsyncTask(final Context context, final UserLogoutListener listener)
    {
        super(context, R.string.loading);
        mUserLogoutListener = listener;
    }

    @Override
    protected Void background(Void... voids) throws Exception
    {
        GeneralHelper.clearCookies(ConnectApplication.getContext());
        AlertsManager.getInstance().reset();
        // The logout command is sent before the socket is closed so it can still go over the open
        // connection.
        TelnetManager.getInstance().sendLogoutCommand();
        TelnetManager.getInstance().disconnectFromSocket();

        // Both default-system lookups sit inside this try, so SystemNotLoadedException skips only
        // the geofence and file cleanup while logout carries on.
        try {
            GeneralHelper.removeGeofenceIfRequired(ConnectApplication.getContext(),
                    SystemManager.getInstance().getDefaultSystem());

            String remoteAssistanceXmlFileName = SystemManager.getInstance().getDefaultSystem().getFileName();

            // The XML file is deleted only in remote assistance mode with a non-empty file name; a
            // failed delete is logged, not thrown.
            if (ApplicationModeHelper.isRemoteAssistanceMode() && CommonUtils.isNotNullOrEmpty(remoteAssistanceXmlFileName)) {
                File fileToDelete = FileUtils.getFilePathOnLocalPhoneDirectory(ConnectApplication.getContext(), remoteAssistanceXmlFileName);
                AppLog.d(LOGGER_TAG, "Going to attempt to delete " + fileToDelete.getCanonicalPath());

                if (!fileToDelete.delete()) {
                    AppLog.e(LOGGER_TAG, "Failed to delete XML for remote assistance session. " + fileToDelete.getCanonicalPath());
                }
            }
        } catch (SystemNotLoadedException exception) {
            // No system loaded, so there is nothing to clean up for it.
        }

        SystemManager.getInstance().clearUserData();

        for (NetThermostatService thermostatService : NetThermostatManager.getInstance().getServices()) {
            // Null entries and services that are not logged in are skipped; each service logged
            // out here also has its saved credentials overwritten with null.
            if (thermostatService != null && thermostatService.isLoggedIn()) {
                thermostatService.logout();
                CloudHVACUser.getInstance().saveThermostatCredentialsForService(ConnectApplication.getContext(), thermostatService.getServiceType().name(), null);
            }
        }

        SystemManager.getInstance().storeAccessToken(null);
        ProjectManager.getInstance().resetProject();
        SessionManager.getInstance().pop();

        JobSchedulingHelper.cancelAll(ConnectApplication.getContext());

        return null;
    }

    @Override
    protected void onPostExecute(Void unusued)
    {
        super.onPostExecute(unusued);
        if(mUserLogoutListener != null)
        {
            mUserLogoutListener.onUserLogout();
        }
        
        try
        {

            // The database closes only after the listener returns, so the listener still runs with
            // it open; a DaoException on close is logged and swallowed.
            ProjectDaoHelper.getInstance().closeDbFromApp();
        }
        catch (DaoException e)
        {
            AppLog.e(e);
        }
    }
}
