// A stand-in for the com.draradex location engine's SessionStore (not in the tree): the Android
// proximity data service. While started it reads the proximity sensor into value and tells the
// listeners of each change.
package com.draradex.locationengine.apklib.store;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.dataservice.ValueDataService;
import com.draradex.logging.ErrorLogger;

import java.util.Map;
import java.util.Queue;

@SuppressWarnings("all")
public final class SessionStore extends ValueDataService<EngineServices> {
  final Context context;
  final SensorEventListener sensorListener = new SensorEventListener() {
    @Override
    public void onSensorChanged(final SensorEvent event) {
      value = event.values[0];
      Queue<ValueChangeListener> queue = listeners;
      if (queue == null) {
        return;
      }
      synchronized (queue) {
        for (ValueChangeListener listener : queue) {
          try {
            listener.onValueChanged();
          } catch (Exception x) {
            ErrorLogger.logError("SessionStore", x);
          }
        }
      }
    }
    
    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }
  };
  
  
  public SessionStore(final Context context) {
    super();
    this.context = context;
  }
  
  
  @Override
  protected final void onStart(final Map<String, Object> args) {
    SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    Sensor sensor = manager != null ? manager.getDefaultSensor(Sensor.TYPE_PROXIMITY) : null;
    if (sensor != null) {
      manager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
  }
  
  
  @Override
  protected final void onStop(final Map<String, Object> args) {
    SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    if (manager != null) {
      manager.unregisterListener(sensorListener);
    }
  }
}
