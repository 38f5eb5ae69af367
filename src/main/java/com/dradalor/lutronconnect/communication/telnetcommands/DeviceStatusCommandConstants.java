/*
 * Builds status query strings and holds response field indexes and lookup enums for device status.
 * System queries take the form "?SYSTEM,22,<action id>" and single-device queries
 * "?DEVICE,<integration id>,0,22". Each enum keeps an id-to-constant map filled in its static
 * block. Its valueOf(int) overload looks up that map rather than a constant name.
 */
package com.dradalor.lutronconnect.communication.telnetcommands;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.DradalorSparseArray;
import com.dradalor.lutronconnect.R;

public class DeviceStatusCommandConstants {
    // Query
    public static final String DEVICE_STATUS_ACTION = "22";
    private static final String INDIVIDUAL_DEVICE_QUERY = "?DEVICE,%s,0,%s";
    private static final String WHOLE_SYSTEM_QUERY = "?SYSTEM,%s,%s";

    // Response
    public static final int INTEGRATION_ID = 1;
    /**
     * Index constants for status response fields; indexes 0, 2 and 3 have no constant here.
     */
    public static final int OBJECT_ID = 4;
    public static final int POWER_TYPE = 5;
    public static final int STATUS = 6;
    public static final int STATUS_TIME = 7;

    public static final int BATCH_DEVICE_STATUS_TERMINATOR = -1;

    /**
     * For example, ALL_BATTERY_DEVICES, with id 4, gives "?SYSTEM,22,4".
     */
    private static String buildSystemQuery(final DeviceStatusSystemActions parameter) {
        return String.format(WHOLE_SYSTEM_QUERY, DEVICE_STATUS_ACTION, Integer.toString(parameter.getValue()));
    }
     public static String getStatusForAllDevices() {
         return buildSystemQuery(DeviceStatusSystemActions.ALL);
     }

    public static String getStatusForAllGoodDevices() {
        return buildSystemQuery(DeviceStatusSystemActions.ALL_GOOD);
    }

    public static String getStatusForAllBadDevices() {
        return buildSystemQuery(DeviceStatusSystemActions.ALL_BAD);
    }

    public static String getStatusForAllBatteryDevices() {
        return buildSystemQuery(DeviceStatusSystemActions.ALL_BATTERY_DEVICES);
    }

    public static String getStatusForAllWiredDevices() {
        return buildSystemQuery(DeviceStatusSystemActions.ALL_EXTERNAL_POWERED_DEVICES);
    }

    public static String getDevicesWithLowBattery() {
        return buildSystemQuery(DeviceStatusSystemActions.LOW_BATTERY_STATUS);
    }

    public static String getNotActivatedDevices() {
        return buildSystemQuery(DeviceStatusSystemActions.NOT_ACTIVATED);
    }

    /**
     * For example, integration id 15 gives "?DEVICE,15,0,22"; the id is formatted as given, with
     * no check.
     */
    public static String getStatusForDevice(final int integrationID) {
        return String.format(INDIVIDUAL_DEVICE_QUERY, Integer.toString(integrationID), DEVICE_STATUS_ACTION);
    }

    /**
     * Ids 3 is skipped; each id is the number placed in a system query.
     */
    public enum DeviceStatusSystemActions {
        ALL(0),
        ALL_GOOD(1),
        ALL_BAD(2),
        ALL_BATTERY_DEVICES(4),
        ALL_EXTERNAL_POWERED_DEVICES(5),
        UNKNOWN(6),
        LOW_BATTERY_STATUS(7),
        NOT_ACTIVATED(8);

        private static final DradalorSparseArray<DeviceStatusSystemActions> map = new DradalorSparseArray<>();

        static {
            // Enum constants are created before static initializers run, and map is declared above
            // this block, so it exists when filled.
            for (DeviceStatusSystemActions action : DeviceStatusSystemActions.values()) {
                map.put(action.getValue(), action);
            }
        }

        private final int id;

        private DeviceStatusSystemActions(int id) {
            this.id = id;
        }

        /**
         * Overloads Enum.valueOf(String) by parameter type. Unmapped ids such as 3 get whatever
         * the map returns, with no fallback, unlike DeviceStatus.
         */
        public static DeviceStatusSystemActions valueOf(final int status) {
            return map.get(status);
        }

        public int getValue() {
            return id;
        }
    }

    /**
     * Each status carries a string resource, and only LOW and NOT_FOUND also carry an icon
     * resource.
     */
    public enum DeviceStatus {
        UNKNOWN(0, R.string.unknown),
        GOOD(1, R.string.good_device_status),
        LOW(2, R.string.low_battery_header, R.drawable.low_battery_header),
        NOT_FOUND(3, R.string.mia_battery_header, R.drawable.missing_device_header),
        UNACTIVATED(4, R.string.device_unactivated),
        UNTARGETED(-1, R.string.untargeted);

        private static final DradalorSparseArray<DeviceStatus> map = new DradalorSparseArray<>();

        static {
            for (DeviceStatus status : DeviceStatus.values()) {
                map.put(status.getValue(), status);
            }
        }

        private final int id;
        private final int mStringRes;
        private final int mIconRes;

        /**
         * Sets the icon to 0, so entries built with this form have no icon id.
         */
        DeviceStatus(final int id, final int stringRes) {
            this(id, stringRes, 0);
        }

        DeviceStatus(final int id, final int stringRes, final int iconRes) {
            this.id = id;
            mStringRes = stringRes;
            mIconRes = iconRes;
        }

        /**
         * Any id not in the map, such as 5, falls back to UNTARGETED, the same constant as id -1.
         */
        public static DeviceStatus valueOf(final int status) {

            DeviceStatus deviceStatus = map.get(status);
            if (deviceStatus == null) {
                deviceStatus = DeviceStatus.UNTARGETED;
            }
            return deviceStatus;
        }

        public int getValue() {
            return id;
        }

        @Override
        public String toString() {
            // Resolves the label through the application context on every call, so that context
            // must be available.
            return ConnectApplication.getContext().getString(mStringRes);
        }

        public int getIconId() {
            return mIconRes;
        }
    }

    public enum PowerTypeOfDevice {
        UNKNOWN(0),
        EXTERNALLY_POWERED(1),
        BATTERY_POWERED(2);

        private static final DradalorSparseArray<PowerTypeOfDevice> map = new DradalorSparseArray<>();

        static {
            for (PowerTypeOfDevice status : PowerTypeOfDevice.values()) {
                map.put(status.getValue(), status);
            }
        }

        private final int id;

        PowerTypeOfDevice(final int id) {
            this.id = id;
        }

        /**
         * Like DeviceStatusSystemActions, unmapped ids get whatever the map returns, with no
         * fallback.
         */
        public static PowerTypeOfDevice valueOf(final int status) {
            return map.get(status);
        }

        public int getValue() {
            return id;
        }
    }

}
