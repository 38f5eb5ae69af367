package com.dradalor.lutronconnect.listener;

import java.util.Map;

/**
 * This interface needs to be implemented by classes that need to listen to Zone's level updates.
 */
public interface ZoneLevelUpdateReceiver {
    /**
     * This method will be used for getting Dirty ZoneLevel updates, which is formed by joining Dirty Gradient value and DimmerTilt.
     *
     * @param zoneId                    associated with device.
     * @param level                     value to be update for the zone depending upon DimmerTilt.
     * @param dirtyDimmerTiltValue      value of DimmerTilt .
     * @param dirtyDimmerGradientValue  value of Dirty Gradient.
     * @param lowTrim                   low trim of Dirty Gradient value.
     * @param highTrim                  upper trim of Dirty Gradient value.
     * @param dirtyDimmerFadeTimeValue  for Dirty Gradient value.
     */
    void dirtyLevelUpdateReceived(Integer zoneId, int level, float dirtyDimmerTiltValue, String dirtyDimmerGradientValue,
                                  String lowTrim, String highTrim, String dirtyDimmerFadeTimeValue);

    /**
     * This method will be used for getting the venetian value for associated zone id.
     *
     * @param zoneId         associated with the blind(device).
     * @param tilt           associated with venetian integration.
     * @param lift           associated with venetian integration.
     * @param maxtilt        for venetian integration.
     * @param maxlift        for venetian integration.
     * @param groupint       associated with venetian
     * @param grouplen       associated with venetian group
     * @param grouptilt      associated with venetian group
     * @param grouplift      associated with venetian group
     */
    void dirtyVenetianUpdateReceived(Integer zoneId, int tilt, int lift,int maxtilt, int maxlift, String groupint,
                                     String grouplen, String grouptilt, String grouplift);

    /**
     * This method will be used for getting the Zone level updates.
     *
     * @param zoneLevelUpdates value of zone level updates received as <code>HashMap</code>
     */
    void levelUpdateReceived(Map<Integer, Float> zoneLevelUpdates);
}
