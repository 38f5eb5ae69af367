// A stand-in for the com.draradex location engine's JobStore (not in the tree): the Android sensor data
// service. Sensor 1 is the accelerometer, 2 the gyroscope and 3 the magnetometer; each feeds its
// SampleAverager with the raw events (timestamp in ns, three-axis values). Nothing is started for
// sensor 4, so stopping it has nothing to undo.
package com.draradex.locationengine.apklib.store;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.dataservice.SampleAverager;
import com.draradex.locationengine.dataservice.SensorDataService;

@SuppressWarnings("all")
public final class JobStore extends SensorDataService<EngineServices> {
  
  /** Feeds one sensor's events into its averager. */
  static final class Feed implements SensorEventListener {
    final SampleAverager sampler;
    
    Feed(final SampleAverager sampler) {
      this.sampler = sampler;
    }
    
    @Override
    public void onSensorChanged(final SensorEvent event) {
      sampler.addSample(event.timestamp, event.values);
    }
    
    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }
  }
  
  final Context context;
  final Feed[] feeds = new Feed[4];
  
  
  public JobStore(final Context context) {
    super();
    this.context = context;
  }
  
  
  SensorManager sensorManager() {
    return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
  }
  
  
  boolean has(final int type) {
    SensorManager manager = sensorManager();
    return manager != null && manager.getDefaultSensor(type) != null;
  }
  
  
  synchronized boolean start(final int index, final int type, final SampleAverager sampler) {
    stop(index);
    SensorManager manager = sensorManager();
    Sensor sensor = manager != null ? manager.getDefaultSensor(type) : null;
    if (sensor == null) {
      return false;
    }
    Feed feed = new Feed(sampler);
    if (!manager.registerListener(feed, sensor, SensorManager.SENSOR_DELAY_GAME)) {
      return false;
    }
    feeds[index] = feed;
    return true;
  }
  
  
  synchronized void stop(final int index) {
    Feed feed = feeds[index];
    SensorManager manager = sensorManager();
    if (feed != null && manager != null) {
      manager.unregisterListener(feed);
    }
    feeds[index] = null;
  }
  
  
  @Override
  public final boolean isSensor1Available() {
    return has(Sensor.TYPE_ACCELEROMETER);
  }
  
  
  @Override
  public final boolean isSensor2Available() {
    return has(Sensor.TYPE_GYROSCOPE);
  }
  
  
  @Override
  public final boolean isSensor3Available() {
    return has(Sensor.TYPE_MAGNETIC_FIELD);
  }
  
  
  @Override
  public final boolean startSensor1(final SampleAverager sampler) {
    return start(1, Sensor.TYPE_ACCELEROMETER, sampler);
  }
  
  
  @Override
  public final boolean startSensor2(final SampleAverager sampler) {
    return start(2, Sensor.TYPE_GYROSCOPE, sampler);
  }
  
  
  @Override
  public final boolean startSensor3(final SampleAverager sampler) {
    return start(3, Sensor.TYPE_MAGNETIC_FIELD, sampler);
  }
  
  
  @Override
  public final void stopSensor1() {
    stop(1);
  }
  
  
  @Override
  public final void stopSensor2() {
    stop(2);
  }
  
  
  @Override
  public final void stopSensor3() {
    stop(3);
  }
  
  
  @Override
  public final void stopSensor4() {
  }
  
  
  @Override
  public final void release() {
    stopSensor1();
    stopSensor2();
    stopSensor3();
  }
}
