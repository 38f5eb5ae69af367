/*
 * Bridges thermostat service callbacks into the app. Every data-change callback finds the matching
 * CloudHVAC by thermostat UID, copies its runtime properties and posts THERMOSTAT_DATA_REFRESHED
 * on EventBus. Errors are matched by message text to post rate-limit or lock notifications.
 * Connection failures and sign-in results also become EventBus posts. A sign-in success
 * additionally records a normal status, stores the access token and refreshes the cloud thermostat
 * data. The stored context is passed to every CloudHVACUser persistence call.
 */
package com.dradalor.lutronconnect.communication.cloudhvac;

import android.content.Context;

import com.dradalor.crashreportinglib.CrashReportingManager;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.NetThermostatHelper;
import com.dradalor.lutronconnect.common.ThermostatUINotificationEnum;
import com.dradalor.lutronconnect.model.CloudHVAC;
import com.dradalor.lutronconnect.model.CloudHVACUser;
import com.dradalor.thermostat.NetThermostatAuthorizationListener;
import com.dradalor.thermostat.NetThermostatUpdateListener;
import com.dradalor.thermostat.model.NetThermostat;
import com.dradalor.thermostat.model.NetThermostatException;
import com.dradalor.thermostat.model.NetThermostatService;
import com.dradalor.thermostat.nest.model.AccessToken;

import org.greenrobot.eventbus.EventBus;

/**
 * The net thermostat update adapter.
 */
public class NetThermostatUpdateAdapter implements NetThermostatUpdateListener, NetThermostatAuthorizationListener {

    private static final String LOGGER_TAG = "NetThermostatUpdateAdapter";

    /**
     * Case-sensitive substrings that onError looks for in the built error message.
     */
    private static final String NEST_DATA_RATE_LIMIT_ERROR_TEXT = "Too many requests";
    private static final String NEST_DATA_RATE_BLOCKED_TEXT = "blocked";
    private static final String NEST_TSTAT_LOCKED_ERROR_TEXT = "lock temperature";

    // Application context.
    private final Context mContext;

    /**
     * Instantiates a new Net thermostat update adapter.
     *
     * @param context the context
     */
    public NetThermostatUpdateAdapter(Context context) {
        mContext = context;
    }

    /**
     * Refresh the cloud HVAC from thermostat service.
     *
     * @param nestThermostat the NetThermostat.
     */
    private void processNetThermostatUpdate(NetThermostat nestThermostat) {
        //Get the local object
        CloudHVAC cloudHVAC = CloudHVAC.getCloudHVACByID(nestThermostat.getUid());
        // A UID with no local CloudHVAC is ignored, and no refresh event is posted.
        if (cloudHVAC != null) {
            cloudHVAC.syncNetThermostatRuntimePropsToCloudHVAC(nestThermostat);

            //Post the event to EventBus
            EventBus.getDefault().post(ThermostatUINotificationEnum.THERMOSTAT_DATA_REFRESHED);
        }
    }

    // NetThermostatUpdateListener implementation
    @Override
    public void onThermostatDataChanged(NetThermostat nestThermostat) {
        processNetThermostatUpdate(nestThermostat);

    }

    @Override
    public void onTemperatureChanged(NetThermostat nestThermostat) {
        processNetThermostatUpdate(nestThermostat);
    }

    @Override
    public void onSetpointChanged(NetThermostat nestThermostat) {
        processNetThermostatUpdate(nestThermostat);
    }

    @Override
    public void onScheduleStatusChanged(NetThermostat thermostat) {
        processNetThermostatUpdate(thermostat);
    }

    @Override
    public void onOperatingModeChanged(NetThermostat nestThermostat) {
        processNetThermostatUpdate(nestThermostat);

    }

    @Override
    public void onFanModeChanged(NetThermostat nestThermostat) {
        processNetThermostatUpdate(nestThermostat);

    }

    @Override
    public void onAwayModeChanged(NetThermostat nestThermostat) {
        processNetThermostatUpdate(nestThermostat);

    }

    @Override
    public void onError(NetThermostat nestThermostat, NetThermostatException error) {
        // Builds the message text used for matching. Example: "Too many requests" on thermostat
        // "abc" named "Den" gives "Too many requests on thermostat ID abc (Den)", which posts the
        // rate-limit event.
        String errorMessage = "";
        if (error != null) {
            errorMessage = error.getMessage();
        }
        if (nestThermostat != null) {
            errorMessage = errorMessage + " on thermostat ID " + nestThermostat.getUid() + " (" + nestThermostat.getName() + ")";
        }

        AppLog.e(new Exception(errorMessage));

        // Rate-limit text is checked first, so a message matching both kinds posts only the
        // rate-limit event.
        if (errorMessage.contains(NEST_DATA_RATE_LIMIT_ERROR_TEXT) || errorMessage.contains(NEST_DATA_RATE_BLOCKED_TEXT)) {
            EventBus.getDefault().post(ThermostatUINotificationEnum.THERMOSTAT_DATA_RATE_LIMIT_ERROR);
        } else if (errorMessage.contains(NEST_TSTAT_LOCKED_ERROR_TEXT)) {
            EventBus.getDefault().post(ThermostatUINotificationEnum.THERMOSTAT_LOCKED_LIMIT_ERROR);
        }
        // The exception is reported whether or not its text matched a notification.
        CrashReportingManager.logHandledException(error);
    }

    @Override
    public void onConnectionFailure(NetThermostatService thermostatService) {
        EventBus.getDefault().post(ThermostatUINotificationEnum.THERMOSTAT_SERVER_CONNECTION_ERROR);
    }

    @Override
    synchronized public void onThermostatDataRefreshed(NetThermostatService thermostatService, Exception exception) {
        CloudHVACUser.syncThermostatsToProject(mContext, thermostatService, exception);
    }

    @Override
    public void onAuthenticationSuccess(NetThermostatService thermostatService) {
        AppLog.d(LOGGER_TAG + " Authentication success for thermostat service " + thermostatService.getServiceType().name());
        CloudHVACUser.getInstance().setThermostatErrorStatusForService(mContext, thermostatService.getServiceType().name(),
                CloudHVACUser.ThermostatErrorStatusEnum.NORMAL);
        // A sticky post, so screens that subscribe later still receive the signed-in state.
        EventBus.getDefault().postSticky(ThermostatUINotificationEnum.THERMOSTAT_SIGNED_IN);

        //Save the token
        AccessToken accessToken = thermostatService.getAccessToken();
        // The token is saved only when the service supplies one.
        if (accessToken != null) {
            CloudHVACUser.getInstance().saveThermostatCredentialsForService(mContext, thermostatService.getServiceType().name(), accessToken.getToken());
        }
        // Read the account's thermostats, so they reach the project and the screens
        NetThermostatHelper.refreshCloudThermostatData(mContext);
    }

    @Override
    public void onAuthenticationFailure(NetThermostatService thermostatService, Exception exception) {
        // Defaults to SERVER_TIMEOUT when the exception is null or of another type; only a
        // NetThermostatException maps to INVALID_LOGIN.
        CloudHVACUser.ThermostatErrorStatusEnum errorStatus = CloudHVACUser.ThermostatErrorStatusEnum.SERVER_TIMEOUT;
        if (exception != null) {
            if (exception instanceof NetThermostatException) {
                errorStatus = CloudHVACUser.ThermostatErrorStatusEnum.INVALID_LOGIN;
            }
            AppLog.d(LOGGER_TAG + " Authentication failure in thermostat service " + thermostatService.getServiceType().name()
                            + " : " + exception.getMessage());
        }
        CloudHVACUser.getInstance().setThermostatErrorStatusForService(mContext, thermostatService.getServiceType().name(), errorStatus);
        // Unlike the success post, the error post is not sticky, so only current subscribers see
        // it.
        EventBus.getDefault().post(ThermostatUINotificationEnum.THERMOSTAT_SIGN_IN_ERROR);
    }
}
