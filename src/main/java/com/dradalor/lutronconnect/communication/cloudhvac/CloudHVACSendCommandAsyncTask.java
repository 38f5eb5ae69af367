/*
 * Sends one change from an HVACState to the thermostat service of a cloud HVAC on a background
 * thread. The update type given at construction picks which field is compared with the HVAC's
 * current state, and an unchanged value is not sent. Set points are the exception: a call is
 * always made. The service is looked up by the HVAC's cloud ID. When no service is found, or the
 * call throws IOException or NetThermostatException, the error is logged and the task ends with no
 * other effect.
 */
package com.dradalor.lutronconnect.communication.cloudhvac;

import android.os.AsyncTask;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.HVACHelper;
import com.dradalor.lutronconnect.common.NetThermostatHelper;
import com.dradalor.lutronconnect.communication.HVACState;
import com.dradalor.lutronconnect.model.CloudHVAC;
import com.dradalor.lutronconnect.model.HVAC;
import com.dradalor.thermostat.model.NetThermostatException;
import com.dradalor.thermostat.model.NetThermostatService;

import java.io.IOException;

/**
 * An asynchronous task to set cloud HVAC modes and set points.
 */
public class CloudHVACSendCommandAsyncTask extends AsyncTask<HVACState, Void, Void> {

    private static final String LOGGER_TAG = NetThermostatUpdateAdapter.class.getSimpleName();

    //The cloud HVAC.
    private CloudHVAC mCloudHVAC;

    //The update type.
    private ThermostatUpdateTypeEnum mUpdateType;

    public CloudHVACSendCommandAsyncTask(HVAC cloudHVAC, ThermostatUpdateTypeEnum updateType) {
        // The HVAC passed in must be a CloudHVAC; any other subtype fails this cast with a
        // ClassCastException.
        mCloudHVAC = (CloudHVAC) cloudHVAC;
        mUpdateType = updateType;
    }

    @Override
    protected Void doInBackground(HVACState... params) {
        String serialNum = mCloudHVAC.getCloudHVACID();
        // Only the first state is used, so the caller must pass at least one.
        HVACState hvacState = params[0];

        NetThermostatService thermostatService = NetThermostatHelper.getThermostatServiceForThermostat(serialNum);

        if (thermostatService == null) {
            AppLog.e(new Exception("Unable to find thermostat service for ID:" + serialNum + " Name:" + mCloudHVAC.getName()));
            return null;
        }

        try {
            switch (mUpdateType) {
                case SetPoint:
                    AppLog.d(LOGGER_TAG + " updating cloud HVAC " + mCloudHVAC.getName() + " heat setpoint: " + hvacState.getHeatSetPoint() +
                            " and cool setpoint: " + hvacState.getCoolSetPoint());
                    double currentCoolSetPoint = mCloudHVAC.getCurrentState().getCoolSetPoint();
                    double currentHeatSetPoint = mCloudHVAC.getCurrentState().getHeatSetPoint();
                    double newCoolSetPoint = hvacState.getCoolSetPoint();
                    double newHeatSetPoint = hvacState.getHeatSetPoint();

                    // For units value 2, both current and requested points go through the same
                    // conversion, so they are compared and sent on one scale.
                    if (mCloudHVAC.getTemperatureUnits() == 2) {
                        currentCoolSetPoint = HVACHelper.convertFromFToCIfNeeded(2, currentCoolSetPoint);
                        currentHeatSetPoint = HVACHelper.convertFromFToCIfNeeded(2, currentHeatSetPoint);
                        newCoolSetPoint = HVACHelper.convertFromFToCIfNeeded(2, newCoolSetPoint);
                        newHeatSetPoint = HVACHelper.convertFromFToCIfNeeded(2, newHeatSetPoint);
                    }

                    // Sends only the point that changed. Example: current heat 20 and cool 24,
                    // requested heat 21 and cool 24, so only updateHeatSetpoint(21) is called.
                    // When both points changed, or neither did, both are sent together.
                    if (Double.compare(newHeatSetPoint, currentHeatSetPoint) != 0 && Double.compare(newCoolSetPoint, currentCoolSetPoint) == 0) {
                        thermostatService.updateHeatSetpoint(serialNum, newHeatSetPoint);
                    } else if (Double.compare(newCoolSetPoint, currentCoolSetPoint) != 0 && Double.compare(newHeatSetPoint, currentHeatSetPoint) == 0) {
                        thermostatService.updateCoolSetpoint(serialNum, newCoolSetPoint);
                    } else {
                        thermostatService.updateHeatAndCoolSetpoint(serialNum, newHeatSetPoint, newCoolSetPoint);
                    }
                    break;

                case OpModeSet:
                    AppLog.d(LOGGER_TAG + " updating cloud HVAC " + mCloudHVAC.getName() + " operating mode to " + hvacState.getMode());
                    // Mode, away, fan and schedule updates are skipped when the requested value
                    // equals the current state.
                    if (hvacState.getMode() != mCloudHVAC.getCurrentState().getMode()) {
                        thermostatService.updateOperatingMode(serialNum, CloudHVAC.getOperatingMode(hvacState.getMode()));
                    }
                    break;

                case AwayModeSet:
                    AppLog.d(LOGGER_TAG + " updating cloud HVAC " + mCloudHVAC.getName() + " away mode to " + hvacState.getNestAwayMode());
                    if (hvacState.getNestAwayMode() != mCloudHVAC.getCurrentState().getNestAwayMode()) {
                        thermostatService.updateAwayMode(serialNum, CloudHVAC.getAwayMode(hvacState.getNestAwayMode()));
                    }
                    break;

                case FanModeSet:
                    AppLog.d(LOGGER_TAG + " updating cloud HVAC " + mCloudHVAC.getName() + " fan mode to " + hvacState.getFanMode());
                    if (hvacState.getFanMode() != mCloudHVAC.getCurrentState().getFanMode()) {
                        thermostatService.updateFanMode(serialNum, CloudHVAC.getFanMode(hvacState.getFanMode()));
                    }
                    break;

                case ScheduleSet:
                    AppLog.d(LOGGER_TAG + " updating cloud HVAC " + mCloudHVAC.getName() + " schedule status to " + hvacState.getScheduleMode());
                    if (hvacState.getScheduleMode() != mCloudHVAC.getCurrentState().getScheduleMode()) {
                        thermostatService.updateScheduleStatus(serialNum, CloudHVAC.getScheduleMode(hvacState.getScheduleMode()));
                    }
                    break;
            }
        } catch (IOException | NetThermostatException e) {
            AppLog.e(e);
        }

        return null;
    }

    /**
     * The thermostat update type enum.
     */
    public enum ThermostatUpdateTypeEnum {
        SetPoint,
        OpModeSet,
        FanModeSet,
        ScheduleSet,
        AwayModeSet
    }
}
