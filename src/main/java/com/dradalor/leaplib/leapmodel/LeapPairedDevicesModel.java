package com.dradalor.leaplib.leapmodel;

/**
 * PairedDevices block of a heard device. The app does not read its contents; the parser skips
 * keys that no field maps.
 */
public class LeapPairedDevicesModel
{
}
