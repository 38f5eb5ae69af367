/*
 * Thermostat model that adds the auto-changeover status and whether AUTO is a native device mode,
 * and uses both to split the mode shown to users from the mode sent to the device.
 */
package com.dradalor.thermostat.model;

import com.dradalor.thermostat.model.NetThermostat.HvacOperatingMode;

class HoneywellLyricThermostat extends HoneywellThermostat {
    /**
     * Starts NotApplicable through the constructor; the service sets Enabled or Disabled when the
     * payload carries the changeover flag.
     */
    private HoneywellAutoChangeOverStatus mAutoChangeOverStatus;
    /**
     * Stays true until the service sees a changeover flag without AUTO among the allowed modes.
     */
    private boolean mHasNativeAutoModeSupport = true;

    HoneywellLyricThermostat(String inUid, String inLabel) {
        super(inUid, inLabel);
        setAutoChangeOverStatus(HoneywellAutoChangeOverStatus.NotApplicable);
    }

    HoneywellAutoChangeOverStatus getAutoChangeOverStatus() {
        return mAutoChangeOverStatus;
    }

    void setAutoChangeOverStatus(HoneywellAutoChangeOverStatus inAutoChangeOverStatus) {
        mAutoChangeOverStatus = inAutoChangeOverStatus;
    }

    @Override
    public NetThermostat.HvacOperatingMode getCurrentOperatingMode() {
        // Users see AUTO whenever changeover is on, even while the device itself holds HEAT or
        // COOL; getRealOperatingMode supplies the mode that is sent.
        if (getAutoChangeOverStatus() == HoneywellAutoChangeOverStatus.Enabled) {
            return HvacOperatingMode.AUTO;
        } else {
            return super.getCurrentOperatingMode();
        }
    }

    /**
     * @return Returns AUTO only when auto changeover is enabled and auto mode is natively supported,
     * otherwise the underlying operating mode
     */
    HvacOperatingMode getRealOperatingMode() {
        if (getAutoChangeOverStatus() == HoneywellAutoChangeOverStatus.Enabled && getHasNativeAutoModeSupport()) {
            return NetThermostat.HvacOperatingMode.AUTO;
        } else {
            return super.getCurrentOperatingMode();
        }
    }

    boolean getHasNativeAutoModeSupport() {
        return mHasNativeAutoModeSupport;
    }

    void setHasNativeAutoModeSupport(boolean inHasNativeAutoModeSupport) {
        mHasNativeAutoModeSupport = inHasNativeAutoModeSupport;
    }
}
