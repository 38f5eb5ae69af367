package com.dradalor.leaplib.leapmodel;

/**
 * Parameters block of a RetransferConfiguration command. No command the app sends fills it, so it
 * stays null and is left out of the serialized command.
 */
public class LeapRetransferConfigurationParameter
{
}
