package com.draradex.locationengine.dataservice;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.core.LifecycleComponent;
import com.draradex.locationengine.core.data.WifiScanResult;
import com.draradex.locationengine.util.CollectionUtil;
import com.draradex.logging.ErrorLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Provide Wifi scan data.
 *
 * @param <T> the type of engine services
 */
public abstract class WifiScanDataService<T extends EngineServices> extends LifecycleComponent {

    // scan listeners
    Queue<ScanListener> scanListeners = new ConcurrentLinkedQueue<>();

    /**
     * Scan listener.
     */
    public interface ScanListener {

        /**
         * Notifies with a list of {@link WifiScanResult} objects.
         *
         * @param results the scan results
         */
        void onScanResults(List<WifiScanResult> results);
    }

    /**
     * Removes a listener.
     *
     * @param listener Listener
     */
    public final void removeScanListener(ScanListener listener) {

        Queue<ScanListener> scanListeners = this.scanListeners;
        if (scanListeners == null) {
            return;
        }

        synchronized (scanListeners) {
            // Stop only when a listener was really removed and the queue is now empty.
            if (CollectionUtil.removeByIdentity(scanListeners, listener)) {
                // stop on last removal
                if (scanListeners.peek() == null) {
                    Map<String, Object> stopValues = new HashMap<>(1);
                    // This type string must match the one used on start; onStop ignores it, but
                    // other code may read it.
                    stopValues.put("type", "wifiScanDataWakeUp");
                    stop(stopValues);
                }
            }
        }
    }

    /**
     * For override by subclass.
     *
     * @param service T:The service
     */
    public void onData(T service) {
        // override
    }

    /**
     * Notify scan result.
     *
     * @param results Scan results
     */
    public final void notifyScanResults(List<WifiScanResult> results) {

        Queue<ScanListener> scanListeners = this.scanListeners;
        if (scanListeners == null) {
            return;
        }

        synchronized (scanListeners) {
            for (ScanListener listener : scanListeners) {
                try {
                    // Every listener gets the same list object, so a listener that changes it
                    // affects the rest.
                    listener.onScanResults(results);
                } catch (Exception e) {
                    // A failing listener is logged and skipped, so the rest still get results.
                    e.printStackTrace();
                    ErrorLogger.logError("WifiScanDataService", e);
                }
            }
        }
    }

    @Override
    protected final void onStart(Map<String, Object> startValues) {

        // check availability
        if (!isScanAvailable()) {
            return;
        }

        // start scan
        startScan();
    }

    @Override
    protected final void onRelease() {

        // clear references
        if (scanListeners != null) {
            // After release the queue is null and add, remove and notify all return at once.
            scanListeners.clear();
            scanListeners = null;
        }

        release();
    }

    /**
     * Adds a listener.
     *
     * @param listener Listener
     */
    public final void addScanListener(ScanListener listener) {

        Queue<ScanListener> scanListeners = this.scanListeners;
        if (scanListeners == null) {
            return;
        }

        synchronized (scanListeners) {
            // A duplicate listener is ignored, so the scan starts only once.
            if (CollectionUtil.addIfAbsent(scanListeners, listener)) {
                // start on first addition
                if (scanListeners.peek() == listener) {
                    Map<String, Object> startValues = new HashMap<>(1);
                    startValues.put("type", "wifiScanDataWakeUp");
                    start(startValues);
                }
            }
        }
    }

    @Override
    protected final void onStop(Map<String, Object> stopValues) {

        // stop scan
        stopScan();
    }

    /**
     * Gets availability.
     *
     * @return True when scan is available.
     */
    public abstract boolean isScanAvailable();

    /**
     * Perform operations before release.
     */
    public void release() {
        // override to do something
    }

    /**
     * Starts the scan.
     */
    public abstract void startScan();

    /**
     * Stops the scan.
     */
    public abstract void stopScan();
}
