/*
 * Part of the bridge stand-in (a stand-in for the home-lighting bridge device, which cannot be had
 * in a build or test): the status the device keeps of each of its project's devices (and outputs,
 * which are dimmers). Battery-powered devices start good; the stand-in's caller sets a status as
 * a battery runs low. ?SYSTEM,22,0 reports every device between a header and a terminator,
 * ?DEVICE,<id>,0,22 one.
 */
package com.dradalor.standin.bridge;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** Per device: its power (battery or wired) and its status, with the time it was reported. */
public final class StandInDeviceStatus {

    /** Device status numbers. */
    public static final int GOOD = 1;
    public static final int LOW_BATTERY = 2;
    /** Power types. */
    private static final int WIRED = 1;
    private static final int BATTERY = 2;
    private static final String STATUS_ACTION = "22";
    private static final int ALL_DEVICES = 0;

    private final BridgeStandIn mBridge;
    private final Map<Integer, Integer> mStatus = new HashMap<>();
    private final Map<Integer, Date> mTimes = new HashMap<>();
    private final Date mStarted = new Date();

    StandInDeviceStatus(BridgeStandIn bridge) {
        mBridge = bridge;
    }

    /** Sets the status of a battery-powered device of the project. */
    public synchronized void setStatus(int deviceId, int status) {
        StandInProject.Device device = mBridge.getProject().getDevices().get(deviceId);
        if (device == null || !device.isBatteryPowered()) {
            throw new IllegalArgumentException("no battery-powered device " + deviceId);
        }
        mStatus.put(deviceId, status);
        mTimes.put(deviceId, new Date());
    }

    /** Answers ?SYSTEM,22,0 and ?DEVICE,id,0,22 (false for any other command). */
    synchronized boolean handle(char operation, String object, String[] fields, List<String> replies) {
        boolean system = "SYSTEM".equals(object);
        if (operation != '?' || !system && !"DEVICE".equals(object)
                || fields.length < (system ? 3 : 4) || !STATUS_ACTION.equals(fields[system ? 1 : 3].trim())) {
            return false;
        }
        if (system) {
            if (!String.valueOf(ALL_DEVICES).equals(fields[2].trim())) {
                replies.add("~ERROR,6\r\n");
                return true;
            }
            Set<Integer> ids = new TreeSet<>(mBridge.getProject().getDevices().keySet());
            ids.addAll(mBridge.getProject().getOutputs().keySet());
            replies.add("~SYSTEM,22,0," + ids.size() + "\r\n");
            for (Integer id : ids) {
                replies.add(report(id));
            }
            replies.add("~SYSTEM,22,0,-1\r\n");
            return true;
        }
        String report;
        try {
            report = report(Integer.parseInt(fields[1].trim()));
        } catch (NumberFormatException e) {
            report = null;
        }
        replies.add(report == null ? "~ERROR,2\r\n" : report);
        return true;
    }

    /**
     * ~DEVICE,id,0,22,serial,power,status,MM/dd/yyyy HH:mm:ss of a device or an output (a dimmer,
     * wired); null for an id the project does not have.
     */
    private String report(int id) {
        StandInProject.Device device = mBridge.getProject().getDevices().get(id);
        if (device == null && !mBridge.getProject().getOutputs().containsKey(id)) {
            return null;
        }
        Integer status = mStatus.get(id);
        Date time = mTimes.get(id);
        return "~DEVICE," + id + ",0,22,"
                + (device != null && device.serialNumber != null ? device.serialNumber : String.format(Locale.US, "0x%08X", id))
                + "," + (device != null && device.isBatteryPowered() ? BATTERY : WIRED) + "," + (status == null ? GOOD : status) + ","
                + new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(time == null ? mStarted : time) + "\r\n";
    }
}
