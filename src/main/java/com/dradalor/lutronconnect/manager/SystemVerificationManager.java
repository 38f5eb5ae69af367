package com.dradalor.lutronconnect.manager;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.HVACHelper;
import com.dradalor.lutronconnect.common.TimeclockHelper;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;
import com.dradalor.lutronconnect.model.HVAC;
import com.dradalor.lutronconnect.model.TimeClock;
import com.dradalor.lutronconnect.model.TimeClockEvent;

/**
 * <h1>SystemVerificationManager</h1> This class verifies any known compatibility issues and sends
 * appropriate telnet queries. For example, it verifies and remove the availability of
 * "Emergency Mode" for some of the HVACs, sends telnet commands to gather the enable
 * status of all the timeclock events.
 */
public class SystemVerificationManager {

    private static final String LOGGER_TAG =
            SystemVerificationManager.class.getSimpleName();

    private SystemVerificationManager() {
    }

	/* verifies if Emergency Mode is applicable, removes from list if not applicable */
    private static void verifyHVACEmergencyModeAvailability() {
        try {
            if (CompatibilityManager.isEmergencyHeatQuerySupported(SystemManager.getInstance().getDefaultSystem())) {
                for(HVAC hvac : ProjectManager.getInstance().getDefaultProject().getHvacs()) {
                    if (hvac.getAvailableOperatingModes().contains(HVACHelper.HvacOperatingMode.EM_HEAT)
                            && !TelnetManager.getInstance().sendHVACEmergencyModeAvailabilityQueryCommand(hvac.getIntegrationId())) {
                        hvac.getAvailableOperatingModes().remove(HVACHelper.HvacOperatingMode.EM_HEAT);
                    }
                }
            }
        }
        catch (SystemNotLoadedException e) {
            AppLog.e(LOGGER_TAG, "not able to verify HVAC Emergency Mode Availability : System not loaded", e);
        }
    }

	/* registers each timeclock for updates and queries the enabled status of each of its events */
    private static void initializeTimeclockEventMonitoring() {
        for(TimeClock timeClock : ProjectManager.getInstance().getDefaultProject().getTimeClocks()) {
            TelnetManager.getInstance().addTimeClockUpdateReceiver(timeClock);
            for(TimeClockEvent timeClockEvent : timeClock.getAllTimeClockEvents()) {
                TimeclockHelper.sendCommandToQueryEventEnabled(timeClockEvent);
            }
        }
    }

    /**
     * HVAC checks run before timeclock monitoring; an unloaded system skips only the HVAC part.
     */
    public static void verifySystem() {
        verifyHVACEmergencyModeAvailability();
        initializeTimeclockEventMonitoring();
    }
}
