package com.dradalor.sharedutils;

/**
 * Logic class used for checking device class codes.
 */
public class DeviceClassValidator {
    /**
     * Device classes are matched by hex string prefix only; all checks return false on null.
     */
    private static final String SMART_BRIDGE_DEV_CLASS_PREFIX = "0804";
    private static final String SMART_BRIDGE_PRO_DEV_CLASS_PREFIX = "0805";
    private static final String NIGHTHAWK_BRIDGE_DEV_CLASS_PREFIX = "080E";
    private static final String SNAPAV_BRIDGE_DEV_CLASS_PREFIX = "080F";
    private static final String PHOENIX_QUANTUM_WIRELESS_BRIDGE_DEV_CLASS_PREFIX = "0812";
    private static final String PHOENIX_QUANTUM_WIRED_BRIDGE_DEV_CLASS_PREFIX = "0813";
    private static final String PHOENIX_HWQS_WIRELESS_BRIDGE_DEV_CLASS_PREFIX = "0810";
    private static final String PHOENIX_HWQS_WIRED_BRIDGE_DEV_CLASS_PREFIX = "0811";

    private static final String CONNECT_BRIDGE_DEV_CLASS_PREFIX = "0809";

    public static boolean isSupportedCasetaDevice(final String devClass) {
        // Includes pro and SNAPAV-prefixed classes as well as the base prefix.
        return (devClass != null && (devClass.startsWith(SMART_BRIDGE_DEV_CLASS_PREFIX)
                || isSupportedCasetaProDevice(devClass) || devClass.startsWith(SNAPAV_BRIDGE_DEV_CLASS_PREFIX)));
    }

    /**
     * Determines whether the device class given corresponds to a caseta pro bridge.
     *
     * @param devClass given device class.
     * @return true if it is a caseta pro bridge false otherwise.
     */
    public static boolean isSupportedCasetaProDevice(final String devClass) {
        return (devClass != null && devClass.startsWith(SMART_BRIDGE_PRO_DEV_CLASS_PREFIX));
    }

    /**
     * Determines whether the device class given corresponds to a RadioRA2/Select.
     *
     * @param devClass given device class.
     * @return true if it is a RadioRA2/Select, false otherwise.
     */
    public static boolean isSupportedRA2SelectDevice(final String devClass) {
        return (devClass != null && devClass.startsWith(NIGHTHAWK_BRIDGE_DEV_CLASS_PREFIX));
    }

    /**
     * Determines whether the given device class corresponds to a Phoenix device
     *
     * @param devClass given device class
     * @return true if it is a Phoenix device
     */
    public static boolean isSupportedPhoenixDevice(final String devClass) {
        return isSupportedHomeWorksDevice(devClass) || isSupportedQuantumDevice(devClass);
    }

    /**
     * Determines whether the given device class corresponds to a Phoenix Quantum device
     *
     * @param devClass given device class
     * @return true if it is a Phoenix Quantum device
     */
    public static boolean isSupportedQuantumDevice(final String devClass) {
        return (devClass != null && (devClass.startsWith(PHOENIX_QUANTUM_WIRELESS_BRIDGE_DEV_CLASS_PREFIX)
                || devClass.startsWith(PHOENIX_QUANTUM_WIRED_BRIDGE_DEV_CLASS_PREFIX)));
    }

    /**
     * Determines whether the given device class corresponds to a Phoenix HomeWorks device
     *
     * @param devClass given device class
     * @return true if it is a Phoenix HomeWorks device
     */
    public static boolean isSupportedHomeWorksDevice(final String devClass) {
        return (devClass != null && (devClass.startsWith(PHOENIX_HWQS_WIRELESS_BRIDGE_DEV_CLASS_PREFIX)
                || devClass.startsWith(PHOENIX_HWQS_WIRED_BRIDGE_DEV_CLASS_PREFIX)));
    }

    public static boolean isSupportedConnectDevice(final String devClass) {
        return (devClass != null && devClass.startsWith(CONNECT_BRIDGE_DEV_CLASS_PREFIX));
    }
}
