/*
 * Maps a device group to a drawable for the first keypad it contains. The keypad's device family
 * picks the icon, and Pico controls are told apart further by button layout through PicoHelper.
 */
package com.dradalor.lutronconnect.common.adapter.viewmodel;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.PicoHelper;
import com.dradalor.lutronconnect.common.utils.DeviceUtils;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.DeviceGroup;

/**
 * Helper for getting a domain object's view model properties
 */
class DeviceViewModelHelper {

    private DeviceViewModelHelper() {
        // Static class
    }

    /**
     * Returns 0 when the group has no keypad device, so callers must handle a missing icon.
     */
    static int getIconRes(DeviceGroup domainObject) {
        final DeviceGroup deviceGroup = domainObject;
        int deviceIconId = 0;

        // Only the first keypad in the group's device order decides the icon; later keypads are
        // ignored.
        Device test = null;
        for (Device d : deviceGroup.getDevices()) {
            if (DeviceUtils.isKeypad(d)) {
                test = d;
                break;
            }
        }

        if (test != null && DeviceUtils.isKeypad(test)) {
            switch (test.getDeviceFamily()) {
                case TABLETOPSEETOUCH:
                    deviceIconId = R.drawable.device_icon_tabletop;
                    break;
                case QSG:
                    deviceIconId = R.drawable.device_icon_grafikeye;
                    break;
                case PICOCONTROL:
                    // The Pico types listed here get their own icons; any other Pico type falls to
                    // the default case below.
                    switch (PicoHelper.getPicoType(test)) {
                        case PICO_2B:
                            deviceIconId = R.drawable.device_icon_2bpico;
                            break;
                        case PICO_3B:
                            deviceIconId = R.drawable.device_icon_3bpico;
                            break;
                        case PICO_4B:
                            deviceIconId = R.drawable.device_icon_4b_scene_pico;
                            break;
                        case PICO_2BRL:
                            deviceIconId = R.drawable.device_icon_2brlpico;
                            break;
                        default:
                            deviceIconId = R.drawable.device_icon_3brlpico;
                            break;
                    }
                    break;
                case PALLADIOM:
                    deviceIconId = R.drawable.device_icon_palladiom;
                    break;
                case GRAFIK_T:
                    deviceIconId = R.drawable.device_icon_grafikt;
                    break;
                // A keypad family not listed here gets the seeTouch icon rather than none.
                default:
                    deviceIconId = R.drawable.device_icon_seetouch;
            }
        }

        return deviceIconId;
    }
}
