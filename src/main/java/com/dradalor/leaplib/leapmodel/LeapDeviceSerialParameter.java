/*
 * Carries one SerialNumber for a command, with only a setter; Jackson reads the annotated field
 * directly.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapDeviceSerialParameter
{
    @JsonProperty(value="SerialNumber")
    private Long serialNumber;

    public void setSerialNumber(Long serialNumber)
    {
        this.serialNumber = serialNumber;
    }
}
