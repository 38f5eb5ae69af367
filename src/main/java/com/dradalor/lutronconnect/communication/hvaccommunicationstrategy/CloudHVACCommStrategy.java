/*
 * Serves HVAC commands for cloud thermostats. Each read path triggers a cloud data refresh through
 * NetThermostatHelper. Each write path, apart from setpoints, builds a fresh HVACState holding
 * only the changed field and hands it to CloudHVACSendCommandAsyncTask with the matching update
 * type. Eco mode has no cloud path and is only logged as an error.
 */
package com.dradalor.lutronconnect.communication.hvaccommunicationstrategy;

import android.content.Context;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.HVACHelper;
import com.dradalor.lutronconnect.common.NetThermostatHelper;
import com.dradalor.lutronconnect.communication.HVACState;
import com.dradalor.lutronconnect.communication.cloudhvac.CloudHVACSendCommandAsyncTask;
import com.dradalor.lutronconnect.model.HVAC;

public class CloudHVACCommStrategy implements HVACCommunicationStrategy {
    @Override
    public void queryEverything(final Context context, final HVAC hvac) {
        // Only the context is passed on; the hvac argument plays no part in the refresh.
        NetThermostatHelper.refreshCloudThermostatData(context);
    }

    @Override
    public void revertToLastSetpoint(final Context context, final HVAC hvac) {
        // Reverting sends no command; it reuses the same refresh as queryEverything.
        NetThermostatHelper.refreshCloudThermostatData(context);
    }

    @Override
    public void sendEcoUpdate(final HVAC hvac, final boolean isOn) {
        AppLog.e(new Exception("Eco mode is not supported for cloud thermostats"));
    }

    @Override
    public void sendSetPointUpdate(final HVAC hvac, final HVACState newState) {
        // The caller's whole state is sent as is, unlike the other setters, which build a new
        // state.
        new CloudHVACSendCommandAsyncTask(hvac, CloudHVACSendCommandAsyncTask.ThermostatUpdateTypeEnum.SetPoint).execute(newState);
    }

    @Override
    public void sendOperatingMode(final HVAC hvac, final HVACHelper.HvacOperatingMode operatingMode) {
        final HVACState state = new HVACState();
        // Only the mode is set on this fresh state; the update type passed alongside tells the
        // task which kind of update it is.
        state.setMode(operatingMode);
        new CloudHVACSendCommandAsyncTask(hvac, CloudHVACSendCommandAsyncTask.ThermostatUpdateTypeEnum.OpModeSet).execute(state);
    }

    @Override
    public void sendFanMode(final HVAC hvac, final HVACHelper.FanMode fanMode) {
        final HVACState state = new HVACState();
        state.setFanMode(fanMode);
        new CloudHVACSendCommandAsyncTask(hvac, CloudHVACSendCommandAsyncTask.ThermostatUpdateTypeEnum.FanModeSet).execute(state);
    }

    @Override
    public void sendScheduleStatusUpdate(HVAC hvac, boolean isOn) {
        final HVACState state = new HVACState();
        // 1 = schedule on, 2 = schedule off
        final int scheduleMode = isOn ? 1 : 2;
        state.setScheduleMode(scheduleMode);
        new CloudHVACSendCommandAsyncTask(hvac, CloudHVACSendCommandAsyncTask.ThermostatUpdateTypeEnum.ScheduleSet).execute(state);
    }

    @Override
    public void sendNestAwayModeUpdate(final HVAC hvac, final HVACHelper.NestAwayMode mode) {
        final HVACState state = new HVACState();
        // Same pattern as the other setters: one field set, with AwayModeSet as the update type.
        state.setNestAwayMode(mode);
        new CloudHVACSendCommandAsyncTask(hvac, CloudHVACSendCommandAsyncTask.ThermostatUpdateTypeEnum.AwayModeSet).execute(state);
    }

    @Override
    public void queryTemperatureAndMode(final Context context, final HVAC hvac) {
        // Delegates to the full refresh; no narrower cloud query is used.
        queryEverything(context, hvac);
    }
}
