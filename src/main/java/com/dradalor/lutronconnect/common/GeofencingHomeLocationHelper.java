/*
 * Holds a geofence radius in meters and converts it to and from a seek bar position. The position
 * is counted in 100-foot steps above 1000 feet, up to 90 steps at 10000 feet. It also derives a
 * map zoom level from the same radius.
 */
package com.dradalor.lutronconnect.common;

public class GeofencingHomeLocationHelper {

    private static final double DEFAULT_RADIUS = 304.8; // Meters (1000 feet)
    private double mRadius;

    private static final int MIN_RADIUS = 1000; // Feet
    private static final int MAX_RADIUS = 10000; // Feet
    private static final int RADIUS_STEP = 100;// Feet


    public GeofencingHomeLocationHelper() {
        mRadius = DEFAULT_RADIUS;
    }

    public GeofencingHomeLocationHelper(Double radius) {
        mRadius = radius == 0 ? DEFAULT_RADIUS : radius;
    }

    public void setRadius(Double radius) {
        mRadius = radius == 0 ? DEFAULT_RADIUS : radius;
    }

    public double getRadius() {
        return mRadius;
    }

    public int getSeekBarProgressFromRadius() {
        // Rounds the radius to whole feet first, then truncates: 304.8 m gives 1000 ft and
        // progress 0, and 320 m gives 1050 ft and still progress 0.
        return (int) ((feetFromMeters() - MIN_RADIUS) / RADIUS_STEP);
    }

    public void setRadiusFromSeekBarProgress(int radiusMultiplier) {
        int radiusInFeet = MIN_RADIUS + radiusMultiplier * RADIUS_STEP;
        // Progress 5 gives 1000 + 5 × 100 = 1500 ft, stored as 457.2 m.
        mRadius = metersFromFeet(radiusInFeet);
    }

    public double feetFromMeters() {
        return Math.round(mRadius / 0.3048);
    }

    public static int getMaxProgress() {
        return (MAX_RADIUS - MIN_RADIUS) / RADIUS_STEP;
    }

    public double getDefaultRadius() {
        return DEFAULT_RADIUS;
    }

    public double metersFromFeet(double feet) {
        return feet * 0.3048;
    }

    public float getMapZoomLevel() {
        // Zoom drops by one level each time the radius doubles: 500 m gives zoom 15, 1000 m gives
        // 14, and the 304.8 m default gives about 15.7.
        float k = (float) (15 - Math.log(mRadius / 500) / Math.log(2));
        return k;
    }
}
