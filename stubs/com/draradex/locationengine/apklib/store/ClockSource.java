// A stand-in for the com.draradex location engine's ClockSource (not in the tree): the Android
// significant-motion data service. Motion is measured from the accelerometer through the given
// SampleAverager; the wake-up comes from the significant-motion trigger sensor and is passed to the
// wake-up listeners.
package com.draradex.locationengine.apklib.store;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.dataservice.SampleAverager;
import com.draradex.locationengine.dataservice.SignificantMotionDataService;
import com.draradex.logging.ErrorLogger;

import java.util.Queue;

@SuppressWarnings("all")
public final class ClockSource extends SignificantMotionDataService<EngineServices> {
  final Context context;
  SensorEventListener motionFeed;
  final TriggerEventListener wakeUpTrigger = new TriggerEventListener() {
    @Override
    public void onTrigger(final TriggerEvent event) {
      Queue<WakeUpListener> queue = wakeUpListeners;
      if (queue == null) {
        return;
      }
      synchronized (queue) {
        for (WakeUpListener listener : queue) {
          try {
            listener.onWakeUp();
          } catch (Exception x) {
            ErrorLogger.logError("ClockSource", x);
          }
        }
      }
    }
  };
  
  
  public ClockSource(final Context context) {
    super();
    this.context = context;
  }
  
  
  SensorManager sensorManager() {
    return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
  }
  
  
  @Override
  public final boolean isMotionSensorAvailable() {
    SensorManager manager = sensorManager();
    return manager != null && manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
  }
  
  
  @Override
  public final boolean isWakeUpSensorAvailable() {
    SensorManager manager = sensorManager();
    return manager != null && manager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION) != null;
  }
  
  
  @Override
  public final synchronized boolean startMotionSensor(final SampleAverager sampler) {
    disableMotion();
    SensorManager manager = sensorManager();
    Sensor sensor = manager != null ? manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
    if (sensor == null) {
      return false;
    }
    SensorEventListener feed = new SensorEventListener() {
      @Override
      public void onSensorChanged(final SensorEvent event) {
        sampler.addSample(event.timestamp, event.values);
      }
      
      @Override
      public void onAccuracyChanged(final Sensor s, final int accuracy) {
      }
    };
    if (!manager.registerListener(feed, sensor, SensorManager.SENSOR_DELAY_GAME)) {
      return false;
    }
    motionFeed = feed;
    return true;
  }
  
  
  @Override
  public final synchronized void disableMotion() {
    SensorManager manager = sensorManager();
    if (motionFeed != null && manager != null) {
      manager.unregisterListener(motionFeed);
    }
    motionFeed = null;
  }
  
  
  @Override
  public final void enableWakeUp() {
    SensorManager manager = sensorManager();
    Sensor sensor = manager != null ? manager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION) : null;
    if (sensor != null) {
      manager.requestTriggerSensor(wakeUpTrigger, sensor);
    }
  }
  
  
  @Override
  public final void disableWakeUp() {
    SensorManager manager = sensorManager();
    Sensor sensor = manager != null ? manager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION) : null;
    if (sensor != null) {
      manager.cancelTriggerSensor(wakeUpTrigger, sensor);
    }
  }
  
  
  @Override
  public final void release() {
    disableMotion();
    disableWakeUp();
  }
}
