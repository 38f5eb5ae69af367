package com.draradex.locationengine.dataservice;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.core.LifecycleComponent;
import com.draradex.locationengine.core.data.ProviderStatus;
import com.draradex.locationengine.core.data.SensorSample;
import com.draradex.locationengine.core.task.DelayedTaskScheduler;
import com.draradex.locationengine.util.CollectionUtil;
import com.draradex.locationengine.util.RangeUtil;
import com.draradex.logging.ErrorLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Provide significant motion data.
 *
 * @param <T> the type of engine services
 */
public abstract class SignificantMotionDataService<T extends EngineServices> extends LifecycleComponent {

    /**
     * Availability is -1 until first checked, then cached as 0 or 1.
     */
    int motionAvailable = -1;
    int wakeUpAvailable = -1;

    /**
     * timeoutTask, scheduler and wakeLock must be set before the first start; onStart does nothing
     * while any is null.
     */
    public Runnable timeoutTask;
    public DelayedTaskScheduler scheduler;
    public WakeLockDataService wakeLock;

    ProviderStatus motionData;

    MotionCallback motionCallback = new MotionCallback(this);

    Queue<MotionListener> motionListeners = new ConcurrentLinkedQueue<>();
    Queue<TimeoutListener> timeoutListeners = new ConcurrentLinkedQueue<>();

    public Queue<WakeUpListener> wakeUpListeners = new ConcurrentLinkedQueue<>();

    /**
     * Callback for motion notification.
     */
    static final class MotionCallback implements SampleAverager.SampleListener {

        /**
         * Set to null by onRelease so late samples are dropped.
         */
        SignificantMotionDataService service;

        MotionCallback(SignificantMotionDataService service) {
            this.service = service;
        }

        @Override
        public final void onSample(SensorSample sample) {

            SignificantMotionDataService hservice = service;
            if (hservice == null) {
                return;
            }

            ProviderStatus data = hservice.motionData;
            if (data == null) {
                // The batch is built lazily and set to null after each report, so every report
                // uses a fresh batch.
                data = hservice.motionData = new ProviderStatus();
            }

            // Batches hold 15 averaged samples, about one second at the 66 ms window.
            data.add(sample);

            // wait for 15 samples
            if (data.count != 15) {
                return;
            }

            // enough data
            double[] values = new double[data.count];
            double rangeX, rangeY, rangeZ;

            for (int i = 0; i < data.count; i++) {
                values[i] = data.samples[i].x;
            }
            rangeX = RangeUtil.range(values, data.count);

            for (int i = 0; i < data.count; i++) {
                values[i] = data.samples[i].y;
            }
            rangeY = RangeUtil.range(values, data.count);

            for (int i = 0; i < data.count; i++) {
                values[i] = data.samples[i].z;
            }
            rangeZ = RangeUtil.range(values, data.count);

            String range = "acceleration range is (" + rangeX + ", " + rangeY + ", " + rangeZ + ") m/s^2";

            // Motion counts as significant when any axis spread over the batch is above 0.7 m/s^2,
            // e.g. z from 9.5 to 10.3 gives 0.8.
            hservice.notifyMotion(data, rangeX > 0.7 || rangeY > 0.7 || rangeZ > 0.7);
            hservice.motionData = null;
        }
    }

    /**
     * Motion listener interface.
     */
    public interface MotionListener {

        /**
         * Notifies with acceleration data.
         *
         * @param data Acceleration data.
         * @param motion true when motion.
         */
        void onMotion(ProviderStatus data, boolean motion);
    }

    /**
     * Timeout listener interface.
     */
    public interface TimeoutListener {

        /**
         * Notifies of motion timeout.
         */
        void onTimeout();
    }

    /**
     * Wake up listener interface.
     */
    public interface WakeUpListener {

        /**
         * Notifies of motion wake up.
         */
        void onWakeUp();
    }

    /**
     * Removes a listener.
     *
     * @param listener Listener
     */
    public final void removeMotionListener(MotionListener listener) {

        Queue<MotionListener> motionListeners = this.motionListeners;
        if (motionListeners == null) {
            return;
        }

        synchronized (motionListeners) {
            // Stop only when a listener was really removed and the queue is now empty, so removing
            // an unknown listener never stops the sensor.
            if (CollectionUtil.removeByIdentity(motionListeners, listener)) {
                // stop on last removal
                if (motionListeners.peek() == null) {
                    Map<String, Object> stopValues = new HashMap<>(1);
                    stopValues.put("type", "significantMotion");
                    // stop runs while holding this queue's lock; onStop clears the same queue.
                    stop(stopValues);
                }
            }
        }
    }

    /**
     * Adds a listener.
     *
     * @param listener Listener
     */
    public final void addTimeoutListener(TimeoutListener listener) {

        Queue<TimeoutListener> timeoutListeners = this.timeoutListeners;
        if (timeoutListeners == null) {
            return;
        }

        synchronized (timeoutListeners) {
            // The same listener is added only once, and adding one never starts anything.
            CollectionUtil.addIfAbsent(timeoutListeners, listener);
        }
    }

    /**
     * Removes a listener.
     *
     * @param listener Listener
     */
    public final void removeWakeUpListener(WakeUpListener listener) {

        Queue<WakeUpListener> wakeUpListeners = this.wakeUpListeners;
        if (wakeUpListeners == null) {
            return;
        }

        synchronized (wakeUpListeners) {
            // The wake-up sensor is disabled only when the last wake-up listener goes.
            if (CollectionUtil.removeByIdentity(wakeUpListeners, listener)) {
                // stop on last removal
                if (wakeUpListeners.peek() == null) {
                    Map<String, Object> stopValues = new HashMap<>(1);
                    stopValues.put("type", "significantMotionWakeUp");
                    stop(stopValues);
                }
            }
        }
    }

    /**
     * True when the motion sensor is available.
     *
     * @return True when the motion sensor is available.
     */
    public abstract boolean isMotionSensorAvailable();

    /**
     * True when the wake up sensor is available.
     *
     * @return True when the wake up sensor is available.
     */
    public abstract boolean isWakeUpSensorAvailable();

    /**
     * Notify motion.
     *
     * @param motion    Motion data
     * @param isSig     True when significant motion is detected
     */
    public final void notifyMotion(ProviderStatus motion, boolean isSig) {

        DelayedTaskScheduler scheduler = this.scheduler;
        Queue<MotionListener> motionListeners = this.motionListeners;

        if (scheduler == null || motionListeners == null) {
            return;
        }

        // cancel pending tasks
        scheduler.cancelPending();

        synchronized (motionListeners) {
            for (MotionListener listener : motionListeners) {
                try {
                    // Each batch is reported with the motion flag whether it is true or false.
                    listener.onMotion(motion, isSig);
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.logError("SignificantMotionDataService", e);
                }
            }
        }
    }

    @Override
    protected final void onStart(Map<String, Object> startValues) {

        WakeLockDataService wakeLock = this.wakeLock;
        MotionCallback motionCallback = this.motionCallback;
        DelayedTaskScheduler scheduler = this.scheduler;
        Runnable timeoutTask = this.timeoutTask;

        // check refs
        if (wakeLock == null || motionCallback == null || scheduler == null || timeoutTask == null) {
            // With any of these unset, start does nothing: no wake lock and no timeout.
            return;
        }

        // get what to start
        String what = (String)startValues.get("type");

        // significant motion?
        if ("significantMotion".equals(what)) {

            // start the wake lock
            wakeLock.addWakeLock("SignificantMotionDataService");

            // start the motion sensor
            if (motionAvailable == -1) {
                motionAvailable = isMotionSensorAvailable() ? 1 : 0;
            }
            if (motionAvailable == 1) {

                // create averager
                SampleAverager motionAverager = new SampleAverager(motionCallback);

                // start
                if (startMotionSensor(motionAverager)) {
                    // drop old data
                    motionData = null;
                }
            }

            // schedule timeout task to run in 20s
            scheduler.start();
            scheduler.postDelayed(timeoutTask, 20L * 1000L);
        }

        // significant motion wake up?
        else if ("significantMotionWakeUp".equals(what)) {

            // wake up available?
            if (isWakeUpAvailable()) {

                // enable it
                enableWakeUp();
            }
        }
    }

    /**
     * Starts when the sensor is available.
     *
     * @return sensor successfully activated
     */
    public abstract boolean startMotionSensor(SampleAverager sampler);

    @Override
    protected final void onStop(Map<String, Object> stopValues) {

        DelayedTaskScheduler scheduler = this.scheduler;
        Queue<MotionListener> motionListeners = this.motionListeners;
        WakeLockDataService wakeLock = this.wakeLock;

        if (scheduler == null || motionListeners == null || wakeLock == null) {
            return;
        }

        // stop significant motion?
        String what = (String)stopValues.get("type");
        // The motion branch undoes what onStart took, in reverse: sensor, scheduler, listeners,
        // then the wake lock.
        if ("significantMotion".equals(what)) {

            // disable the motion sensor
            disableMotion();

            // stop the scheduler
            scheduler.stop();

            // clean up listeners
            motionListeners.clear();

            // stop the wake lock
            wakeLock.removeWakeLock("SignificantMotionDataService");
        }

        // stop significant motion wake up?
        if ("significantMotionWakeUp".equals(what)) {

            // disable the wake up sensor
            disableWakeUp();
        }
    }

    /**
     * Disables the motion sensor.
     */
    public abstract void disableMotion();

    /**
     * Disables the wake up sensor.
     */
    public abstract void disableWakeUp();

    /**
     * Enables the wake up sensor.
     */
    public abstract void enableWakeUp();

    /**
     * Gets availability state.
     *
     * @return Boolean
     */
    public final boolean isWakeUpAvailable() {
        // Checked once, then cached for all later calls.
        if (wakeUpAvailable == -1) {
            wakeUpAvailable = isWakeUpSensorAvailable() ? 1 : 0;
        }
        return wakeUpAvailable == 1;
    }

    /**
     * Called when released.
     */
    public void release() {
        // override to do something
    }

    @Override
    protected final void onRelease() {

        // clear references
        if (motionCallback != null) {
            motionCallback.service = null;
            motionCallback = null;
        }

        motionData = null;

        if (motionListeners != null) {
            motionListeners.clear();
            motionListeners = null;
        }

        if (timeoutListeners != null) {
            timeoutListeners.clear();
            timeoutListeners = null;
        }

        if (wakeUpListeners != null) {
            wakeUpListeners.clear();
            wakeUpListeners = null;
        }

        timeoutTask = null;

        if (scheduler != null) {
            // The scheduler is shut down, not only stopped, so it is not reused after release.
            scheduler.shutdown();
            scheduler = null;
        }

        wakeLock = null;

        release();
    }

    /**
     * Adds a listener.
     *
     * @param listener Listener
     */
    public final void addMotionListener(MotionListener listener) {

        Queue<MotionListener> motionListeners = this.motionListeners;
        if (motionListeners == null) {
            return;
        }

        synchronized (motionListeners) {
            // A listener already present is ignored, so a second add never restarts the sensor.
            if (CollectionUtil.addIfAbsent(motionListeners, listener)) {
                // start on first addition
                if (motionListeners.peek() == listener) {
                    Map<String, Object> startValues = new HashMap<>(1);
                    startValues.put("type", "significantMotion");
                    start(startValues);
                }
            }
        }
    }

    /**
     * Removes a listener.
     *
     * @param listener Listener
     */
    public final void removeTimeoutListener(TimeoutListener listener) {

        Queue<TimeoutListener> timeoutListeners = this.timeoutListeners;
        if (timeoutListeners == null) {
            return;
        }

        synchronized (timeoutListeners) {
            // The timeout listeners have no start or stop tied to them.
            CollectionUtil.removeByIdentity(timeoutListeners, listener);
        }
    }
}
