// A stand-in for the com.draradex location engine's ProviderStatus (not in the tree): a batch of
// accelerometer samples that SignificantMotionDataService fills (15 per batch) and then measures.
package com.draradex.locationengine.core.data;

@SuppressWarnings("all")
public final class ProviderStatus {
  public static final int CAPACITY = 15;
  
  public final SensorSample[] samples = new SensorSample[CAPACITY];
  public int count;
  
  
  /** Adds a sample; once the batch is full, further samples are dropped. */
  public final void add(final SensorSample sample) {
    if (count < samples.length) {
      samples[count++] = sample;
    }
  }
}
