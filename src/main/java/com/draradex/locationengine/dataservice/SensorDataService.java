/*
 * Provides the base for a component that starts up to three sensors, each feeding a fresh
 * SampleAverager whose averaged output goes to that sensor's SampleNotifier. start runs onStart,
 * which queries each sensor's availability once and caches it, then calls every DataListener. stop
 * runs onStop, which calls all four sensor stop methods, then empties the subscriber queue and
 * calls the listeners again. The notifiers walk the shared subscriber and pending-event queues,
 * each under that queue's own lock. onRelease cuts the notifiers' back-references and nulls the
 * queues, so later start, stop and notifier callbacks return without work, and it ends by calling
 * the overridable release hook.
 */
package com.draradex.locationengine.dataservice;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.core.LifecycleComponent;
import com.draradex.locationengine.core.data.SensorSample;
import com.draradex.logging.ErrorLogger;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Provide sensor data.
 *
 * @param <T> the type of engine services
 */
public abstract class SensorDataService<T extends EngineServices> extends LifecycleComponent {

    // state of sensors
    int sensor1State = -1;
    /**
     * Like sensor1State, -1 means availability has not been queried yet; onStart replaces it once
     * with 1 (available) or 0 and reuses it on later starts, so an unavailable sensor is never
     * queried again.
     */
    int sensor2State = -1;
    int sensor3State = -1;
    int sensor4State = -1;

    // notifiers for sample averaging
    SampleNotifier sensor1Notifier = new SampleNotifier(this, 1);
    /**
     * Each notifier keeps a back-reference to this service and a sensor id; onRelease clears that
     * reference, so a callback from an averager that is still running returns early.
     */
    SampleNotifier sensor2Notifier = new SampleNotifier(this, 2);
    SampleNotifier sensor3Notifier = new SampleNotifier(this, 3);

    // notifier for scheduled tasks
    FlushNotifier flushNotifier = new FlushNotifier(this);

    // pending events
    Queue<Object> pendingEvents = new ConcurrentLinkedQueue<>();

    // queued subscribers
    Queue<Subscriber2> subscribers = new ConcurrentLinkedQueue<>();

    // data listeners
    Queue<DataListener> listeners = new ConcurrentLinkedQueue<>();

    /**
     * Sensor data listener.
     */
    public interface DataListener {

        /**
         * Notifies of a start or a stop.
         */
        void onData();
    }

    /**
     * Subscriber to sensor samples.
     */
    public interface Subscriber2 {
    }

    /**
     * Callback for sample averaging.
     */
    static final class SampleNotifier implements SampleAverager.SampleListener {

        /**
         * Set to null by onRelease; onSample checks it before touching any queue.
         */
        SensorDataService service;
        int sensorId;

        SampleNotifier(SensorDataService service, int sensorId) {
            this.service = service;
            this.sensorId = sensorId;
        }

        @Override
        public final void onSample(SensorSample sample) {

            // The field is read once into a local so the null check and the later uses see the
            // same reference; the two queues are snapshotted the same way, and any null means the
            // service was released.
            SensorDataService hservice = service;

            Queue<Subscriber2> subscribers = hservice != null ? hservice.subscribers : null;
            Queue<Object> pendingEvents = hservice != null ? hservice.pendingEvents : null;

            if (hservice == null || subscribers == null || pendingEvents == null) {
                return;
            }

            // Locking the queue object serialises this walk with the flush notifier, which locks
            // the same queue; an exception for one subscriber is caught and logged, and the loop
            // continues with the next.
            synchronized (subscribers) {
                for (Subscriber2 subscriber : subscribers) {
                    try {
                        // build the broadcast message
                        String message = "broadcasting to " + subscriber.getClass().getName();

                    } catch (Exception e) {

                        e.printStackTrace();
                        ErrorLogger.logError("SensorDataService", e);
                    }
                }
            }

            // Pending events are walked after all subscribers, under their own queue's lock and
            // with the same per-item catch and log.
            synchronized (pendingEvents) {
                for (Object pendingEvent : pendingEvents) {
                    try {

                    } catch (Exception e) {

                        e.printStackTrace();
                        ErrorLogger.logError("SensorDataService", e);
                    }
                }
            }
        }
    }

    /**
     * Callback for scheduled tasks.
     */
    static final class FlushNotifier implements ScheduledTask.Notifier {

        SensorDataService service;
        int sensorId;

        /**
         * sensorId is fixed at 4 here, while the sample notifiers are given 1 to 3 by their
         * creator.
         */
        FlushNotifier(SensorDataService service) {
            this.service = service;
            this.sensorId = 4;
        }

        @Override
        public final void onNotify() {

            // Same guard and walk as SampleNotifier.onSample, entered through the
            // ScheduledTask.Notifier callback instead of an averaged sample.
            SensorDataService hservice = service;

            Queue<Subscriber2> subscribers = hservice != null ? hservice.subscribers : null;
            Queue<Object> pendingEvents = hservice != null ? hservice.pendingEvents : null;

            if (hservice == null || subscribers == null || pendingEvents == null) {
                return;
            }

            synchronized (subscribers) {
                for (Subscriber2 subscriber : subscribers) {
                    try {
                        // build the broadcast message
                        String message = "broadcasting to " + subscriber.getClass().getName();

                    } catch (Exception e) {

                        e.printStackTrace();
                        ErrorLogger.logError("SensorDataService", e);
                    }
                }
            }

            synchronized (pendingEvents) {
                for (Object pendingEvent : pendingEvents) {
                    try {

                    } catch (Exception e) {

                        e.printStackTrace();
                        ErrorLogger.logError("SensorDataService", e);
                    }
                }
            }
        }
    }

    /**
     * Queried by onStart only while the matching state field is -1, so each answer is cached after
     * the first start.
     */
    public abstract boolean isSensor1Available();

    public abstract boolean isSensor2Available();

    public abstract boolean isSensor3Available();

    /**
     * Called on release. For override by subclass.
     */
    public void release() {
        // override
    }

    /**
     * Starts the available sensors.
     *
     * @param startValues Start values
     */
    @Override
    protected final void onStart(Map<String, Object> startValues) {

        // After onRelease these fields are null, and onStart returns without touching any sensor.
        SampleNotifier sensor1Notifier = this.sensor1Notifier;
        SampleNotifier sensor2Notifier = this.sensor2Notifier;
        SampleNotifier sensor3Notifier = this.sensor3Notifier;
        FlushNotifier flushNotifier = this.flushNotifier;

        // check refs
        if (sensor1Notifier == null || sensor2Notifier == null || sensor3Notifier == null ||
                flushNotifier == null) {

            return;
        }

        // start sensor 1
        if (sensor1State == -1) {
            // Example: on the first start with sensor 1 available the state becomes 1 and the
            // sensor starts; a later start skips the query and starts it again.
            sensor1State = isSensor1Available() ? 1 : 0;
        }
        if (sensor1State == 1) {
            // A new averager per start means its first window ends 66 ms after this call and no
            // sums carry over from an earlier run.
            SampleAverager sampler = new SampleAverager(sensor1Notifier);
            startSensor1(sampler);
        }

        // start sensor 2
        if (sensor2State == -1) {
            sensor2State = isSensor2Available() ? 1 : 0;
        }
        if (sensor2State == 1) {
            SampleAverager sampler = new SampleAverager(sensor2Notifier);
            startSensor2(sampler);
        }

        // start sensor 3
        if (sensor3State == -1) {
            sensor3State = isSensor3Available() ? 1 : 0;
        }
        if (sensor3State == 1) {
            SampleAverager sampler = new SampleAverager(sensor3Notifier);
            startSensor3(sampler);
        }
    }

    /**
     * Receives the averager built for sensor 1, whose averages reach sensor1Notifier; onStart does
     * not look at the returned value.
     */
    public abstract boolean startSensor1(SampleAverager sampler);

    public abstract boolean startSensor2(SampleAverager sampler);

    public abstract boolean startSensor3(SampleAverager sampler);

    /**
     * Called by onStop together with the other three stop methods, in the order 1, 2, 3, 4.
     */
    public abstract void stopSensor4();

    public abstract void stopSensor3();

    public abstract void stopSensor1();

    public abstract void stopSensor2();


    /**
     * Starts with optional values.
     *
     * @param startValues Optional start values
     */
    @Override
    public final void start(Map<String, Object> startValues) {
        // After release the listener queue is null and start does nothing, not even onStart.
        Queue<DataListener> listeners = this.listeners;
        if (listeners != null) {
            // Sensors are started before any listener gets onData, so listeners are called with
            // the sensors already running.
            onStart(startValues);
            synchronized (listeners) {
                for (DataListener l : listeners) {
                    try {
                        l.onData();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorLogger.logError("SensorDataService", e);
                    }
                }
            }
        }
    }

    /**
     * Stops with optional values.
     *
     * @param stopValues Optional stop values
     */
    @Override
    public final void stop(Map<String, Object> stopValues) {

        // Both queues are needed; after release the method returns before onStop, so no sensor
        // stop method is called.
        Queue<Subscriber2> subscribers = this.subscribers;
        Queue<DataListener> listeners = this.listeners;

        if (subscribers == null || listeners == null) {
            return;
        }

        // stop
        onStop(stopValues);

        // clean up
        subscribers.clear();
        // Subscribers are dropped after the sensors stop and before listeners are told; listeners
        // get the same onData call as on start, so the call alone does not say which one happened.
        synchronized (listeners) {
            for (DataListener l : listeners) {
                try {
                    l.onData();
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.logError("SensorDataService", e);
                }
            }
        }
    }

    /**
     * Stops the sensors.
     *
     * @param stopValues Stop values
     */
    @Override
    protected final void onStop(Map<String, Object> stopValues) {

        // Stops run regardless of the cached state fields, so a stop method is called even for a
        // sensor that was unavailable or never started.
        stopSensor1();

        stopSensor2();

        stopSensor3();

        stopSensor4();
    }

    /**
     * Clearing each notifier's service before dropping the field makes any averager still holding
     * that notifier return early; the nulled queues turn later start, stop and notifier calls into
     * no-ops, and the subclass hook release runs last.
     */
    @Override
    protected final void onRelease() {

        // clear references
        if (sensor1Notifier != null) {
            sensor1Notifier.service = null;
            sensor1Notifier = null;
        }

        if (sensor2Notifier != null) {
            sensor2Notifier.service = null;
            sensor2Notifier = null;
        }

        if (sensor3Notifier != null) {
            sensor3Notifier.service = null;
            sensor3Notifier = null;
        }

        if (flushNotifier != null) {
            flushNotifier.service = null;
            flushNotifier = null;
        }

        if (pendingEvents != null) {
            pendingEvents.clear();
            pendingEvents = null;
        }

        if (subscribers != null) {
            subscribers.clear();
            subscribers = null;
        }

        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }

        release();
    }
}
