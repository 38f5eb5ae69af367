/*
 * Stands in for the Android half of the Firebase 1.x client (firebase-client-android, which no
 * served package has; the registry serves only the JVM client, firebase-client-jvm): the platform
 * the client picks on Android. It logs through android.util.Log, delivers the client's callbacks
 * on the main thread, as on a device, and runs its background work on its own threads. Signed-in
 * sessions are not kept across starts (the app keeps its tokens itself).
 */
package com.firebase.client.android;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.firebase.client.CredentialStore;
import com.firebase.client.EventTarget;
import com.firebase.client.Logger;
import com.firebase.client.authentication.NoopCredentialStore;
import com.firebase.client.core.Context;
import com.firebase.client.core.Platform;
import com.firebase.client.utilities.AndroidLogger;

import java.util.List;

/**
 * Made by the client (by name, with the context given to Firebase.setAndroidContext).
 */
public class AndroidPlatform implements Platform {

    public AndroidPlatform(android.content.Context context) {
    }

    @Override
    public Logger newLogger(Context context, Logger.Level level, List<String> components) {
        try {
            return new AndroidLogger(level, components);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public EventTarget newEventTarget(Context context) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        return new EventTarget() {
            @Override
            public void postEvent(Runnable event) {
                mainThread.post(event);
            }

            @Override
            public void shutdown() {
            }

            @Override
            public void restart() {
            }
        };
    }

    @Override
    public CredentialStore newCredentialStore(Context context) {
        return new NoopCredentialStore(context);
    }

    @Override
    public String getUserAgent(Context context) {
        return Build.VERSION.SDK_INT + "/Android";
    }

    @Override
    public String getPlatformVersion() {
        return "android-" + Build.VERSION.RELEASE;
    }

    @Override
    public void runBackgroundTask(Context context, Runnable task) {
        new Thread(task, "FirebaseBackground").start();
    }
}
