/*
 * Describes one device's status report: integration id (the only final field), unique id, power
 * type, status and timestamp. The string-array constructor picks fields by position and turns the
 * numeric codes into the constants' enums. It then chains to the string-timestamp constructor,
 * which parses the text with DATE_TIME_FORMATTER. The DateTime constructor stores the values.
 * Setters can later replace every field except the id, and the timestamp setter reparses its text
 * through the same formatter.
 */
package com.dradalor.lutronconnect.communication.events.batterystatus;

import com.dradalor.lutronconnect.communication.telnetcommands.DeviceStatusCommandConstants;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Holds a bridge's individual device and its associated information regarding power and timestamp/status.
 */
public class DeviceStatusUpdateEvent {

    /**
     * Parses incoming timestamps as two-digit month/day, four-digit year and 24-hour time with
     * seconds. No zone is set, so text is read in the formatter's default zone.
     */
    public static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");
    /**
     * Display pattern with the full month name; it is not used by toString or parsing in this
     * class.
     */
    public static final DateTimeFormatter DISPLAYED_DATE_TIME_FORMATTER = DateTimeFormat.forPattern("MMMM dd, YYYY");
    private final int mIntegrationId;
    private String mDeviceUniqueId;
    private DeviceStatusCommandConstants.DeviceStatus mStatus;
    private DateTime mStatusTimeStamp;
    private DeviceStatusCommandConstants.PowerTypeOfDevice mPowerType;

    // params: [1] integration id, [4] unique id, [5] power type, [6] device status, [7] time stamp
    public DeviceStatusUpdateEvent(String[] params) {
        // The array needs at least eight entries, or indexing throws
        // ArrayIndexOutOfBoundsException. Entries 0, 2 and 3 are never read. Non-numeric text in
        // entries 1, 5 or 6 makes Integer.valueOf throw NumberFormatException before any field is
        // set.
        this(Integer.valueOf(params[1]), params[4],
                DeviceStatusCommandConstants.PowerTypeOfDevice.valueOf(Integer.valueOf(params[5])),
                DeviceStatusCommandConstants.DeviceStatus.valueOf(Integer.valueOf(params[6])),
                params[7]);
    }

    public DeviceStatusUpdateEvent(int integrationId, String deviceUniqueId,
                                   DeviceStatusCommandConstants.PowerTypeOfDevice powerType,
                                   DeviceStatusCommandConstants.DeviceStatus status, String statusTimeStamp) {
        // Parses the string before delegating, so a malformed or null timestamp fails construction
        // instead of leaving a half-built event.
        this(integrationId, deviceUniqueId, powerType, status, parseTimeStamp(statusTimeStamp));
    }

    public DeviceStatusUpdateEvent(int integrationId, String deviceUniqueId,
                                   DeviceStatusCommandConstants.PowerTypeOfDevice powerType,
                                   DeviceStatusCommandConstants.DeviceStatus status, DateTime statusTimeStamp) {
        this.mIntegrationId = integrationId;
        this.mDeviceUniqueId = deviceUniqueId;
        this.mStatus = status;
        this.mStatusTimeStamp = statusTimeStamp;
        this.mPowerType = powerType;
    }

    private static DateTime parseTimeStamp(String dateTimeString) {
        // Trimming allows leading or trailing whitespace only. Joda's parseDateTime throws
        // IllegalArgumentException when the text does not match the pattern, and a null argument
        // fails at trim.
        return DATE_TIME_FORMATTER.parseDateTime(dateTimeString.trim());
    }

    public int getIntegrationId() {
        return mIntegrationId;
    }

    public String getDeviceUniqueId() {
        return mDeviceUniqueId;
    }

    public void setDeviceUniqueId(String deviceUnique) {
        this.mDeviceUniqueId = deviceUnique;
    }

    public DeviceStatusCommandConstants.DeviceStatus getStatus() {
        return mStatus;
    }

    public void setStatus(DeviceStatusCommandConstants.DeviceStatus status) {
        this.mStatus = status;
    }

    public DateTime getStatusTimeStamp() {
        return mStatusTimeStamp;
    }

    public void setStatusTimeStamp(String statusTimeStamp) {
        // Parses before assigning, so a bad string throws and leaves the previous timestamp in
        // place.
        this.mStatusTimeStamp = parseTimeStamp(statusTimeStamp);
    }

    public DeviceStatusCommandConstants.PowerTypeOfDevice getPowerType() {
        return mPowerType;
    }

    public void setPowerType(DeviceStatusCommandConstants.PowerTypeOfDevice powerType) {
        this.mPowerType = powerType;
    }

    @Override
    public String toString() {
        // Null fields print as "null". The timestamp is printed with DateTime's default ISO form,
        // not with either formatter above.
        return "Integration ID: " + this.getIntegrationId() +
                " Unique Id: " + this.getDeviceUniqueId() +
                " Status: " + this.getStatus() +
                " TimeStamp: " + this.getStatusTimeStamp() +
                " PowerType: " + this.getPowerType();
    }
}
