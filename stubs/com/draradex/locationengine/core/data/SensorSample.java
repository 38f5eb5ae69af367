// A stand-in for the com.draradex location engine's SensorSample (not in the tree): one averaged
// three-axis accelerometer sample, as SampleAverager builds it.
package com.draradex.locationengine.core.data;

@SuppressWarnings("all")
public final class SensorSample {
  public final long time;
  public final double x;
  public final double y;
  public final double z;
  
  
  public SensorSample(final long time, final double x, final double y, final double z) {
    super();
    this.time = time;
    this.x = x;
    this.y = y;
    this.z = z;
  }
}
