package com.dradalor.leaplib.leapmodel;

/**
 * FailedTransfers block of a device status. The app only checks whether the block is present;
 * its contents are not read, and the parser skips keys that no field maps.
 */
public class LeapFailedTransfersModel
{
}
