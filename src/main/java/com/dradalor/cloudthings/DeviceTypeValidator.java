/*
 * Each check compares a device type string exactly, case included, against one fixed name, so a
 * null or differently cased value yields false.
 */
package com.dradalor.cloudthings;

/**
 * Utility class to check the device type of a system.
 */
public class DeviceTypeValidator {

    /**
     * Calling equals on the literal keeps a null deviceType from throwing; it simply returns
     * false.
     */
    public static boolean isCasetaDevice(String deviceType) {
        return "Caseta".equals(deviceType);
    }

    public static boolean isRA2SelectDevice(String deviceType) {
        return "RA2Select".equals(deviceType);
    }

    public static boolean isConnectDevice(String deviceType) {
        return "Connect".equals(deviceType);
    }

    public static boolean isHomeWorksQsDevice(String deviceType) {
        return "HomeworksQS".equals(deviceType);
    }

    public static boolean isQuantumDevice(String deviceType) {
        return "Quantum".equals(deviceType);
    }

    /**
     * For example, "myRoom" returns true but "MyRoom" returns false.
     */
    public static boolean isMyRoomDevice(String deviceType) {
        return "myRoom".equals(deviceType);
    }
}
