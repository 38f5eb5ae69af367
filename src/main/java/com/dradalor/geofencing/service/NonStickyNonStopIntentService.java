package com.dradalor.geofencing.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

/**
 * Like an IntentService, hands each start intent, one at a time, to {@link #onHandleIntent(Intent)}
 * on a worker thread, but:
 * <ul>
 * <li>non-sticky: onStartCommand returns START_NOT_STICKY, so a killed service is not restarted
 * for lack of pending intents;</li>
 * <li>non-stop: it does not stop itself once the queue is empty, because subclasses keep working
 * after onHandleIntent returns (timers, bound services); they call stopSelf() when done.</li>
 * </ul>
 */
public abstract class NonStickyNonStopIntentService extends Service {

    private final String mName;
    private HandlerThread mWorkerThread;
    private Handler mWorkerHandler;

    /**
     * @param name names the worker thread, for debugging
     */
    public NonStickyNonStopIntentService(String name) {
        super();
        mName = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One looper thread takes the intents one at a time, in the order they were sent.
        mWorkerThread = new HandlerThread("IntentService[" + mName + "]");
        mWorkerThread.start();
        mWorkerHandler = new WorkerHandler(mWorkerThread.getLooper());
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        Message msg = mWorkerHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mWorkerHandler.sendMessage(msg);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper drops the messages still queued, so started intents not yet handled
        // are never passed to onHandleIntent.
        mWorkerThread.quit();
        super.onDestroy();
    }

    /**
     * Not a bound service.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the worker thread, one intent at a time, in the order they were started.
     *
     * @param intent the intent passed to startService; may be null
     */
    protected abstract void onHandleIntent(@Nullable Intent intent);

    private final class WorkerHandler extends Handler {
        WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The service does not stop itself here, and a null intent is passed on as it is.
            onHandleIntent((Intent) msg.obj);
        }
    }
}
