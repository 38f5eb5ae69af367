/*
 * Shared machinery that connects API requests to the locally bound LocationEngineService. The
 * constructor starts the service in the foreground and binds to it. Until
 * InternalServiceConnection delivers the service, submit queues requests in mHolders, skipping one
 * whose type and client match a request already queued, and setLocationEngineService replays them
 * in order when binding completes. Once the service is bound, submit dispatches straight to the
 * subclass's invoke. A shutdown request unbinds, stops the service, clears the references and
 * marks the instance destroyed, after which submit throws.
 */
package com.draradex.android.sdk.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.draradex.android.sdk.DraradexSdkRuntimeException;
import com.draradex.android.sdk.auth.AuthSettings;
import com.draradex.android.sdk.auth.Authenticator;
import com.draradex.locationengine.apklib.LocationEngineService;
import com.draradex.locationengine.apklib.ServiceBinder;
import com.draradex.locationengine.apklib.model.Client;
import com.draradex.locationengine.apklib.model.Status;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class DraradexLocationProviderApiSupport {
    /**
     * Kept apart from the subclass's request types; dispatch handles it itself and never passes it
     * to invoke.
     */
    static final int API_TYPE_SHUTDOWN_LOCATION_ENGINE_SERVICE = 2147483646;
    static final String TAG = DraradexLocationProviderApiSupport.class.getName();
    /**
     * Application context; null after shutdown, which the subclass uses to turn its methods into
     * no-ops.
     */
    Context mContext;
    LocationEngineService mLocationEngineService;
    InternalServiceConnection mServiceConnection;
    /**
     * Requests waiting for the service; guarded by its own monitor in submit,
     * setLocationEngineService and shutdown, and null after shutdown.
     */
    Queue<InternalHolder> mHolders = new ConcurrentLinkedQueue<InternalHolder>();

    /**
     * 0 while usable, 1 after shutdown; read by submit and by
     * DraradexLocationProviderApi.getInstance.
     */
    final AtomicInteger mDestroyed = new AtomicInteger(0);

    ConnectivityManager mConnectivityManager;

    Authenticator mAppAuthenticator;

    boolean mInternetPermission;

    /**
     * Keeps the application context to avoid holding an Activity. Starts the service in the
     * foreground and binds to it; failures are rethrown as DraradexSdkRuntimeException.
     */
    DraradexLocationProviderApiSupport(Context context, Authenticator authenticator, AuthSettings authSettings) {
        try {
            mContext = context.getApplicationContext();

            mAppAuthenticator = authenticator;
            mInternetPermission = mContext.checkCallingOrSelfPermission("android.permission.INTERNET") == PackageManager.PERMISSION_GRANTED;
            mConnectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            Intent intent = new Intent(mContext, LocationEngineService.class);

            ContextCompat.startForegroundService(mContext, intent);
            bind();
        } catch(Exception exception) {
            DraradexSdkRuntimeException.throwDraradexSdkRuntimeException(exception);
        }
    }

    /**
     * Returns true exactly when both the connectivity manager and the authenticator are non-null,
     * which holds from construction until shutdown clears them.
     */
    final boolean authenticate() {
        boolean success = false;

        ConnectivityManager connectivityManager = mConnectivityManager;
        Authenticator authenticator = mAppAuthenticator;

        if((connectivityManager != null) && (authenticator != null)) {
            if(mInternetPermission) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                // the connection state is read but does not affect the result
                if(networkInfo != null) {
                    networkInfo.isConnectedOrConnecting();
                }
            }

            success = true;
        }

        return success;
    }

    /**
     * Skips binding once the service is held; the same connection object is reused so that
     * shutdown can unbind it.
     */
    final void bind() {
        if((mContext != null) && (mLocationEngineService == null)) {
            if(mServiceConnection == null) {
                mServiceConnection = new InternalServiceConnection(this);
            }

            mContext.bindService(new Intent(mContext, LocationEngineService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    final void dispatch(LocationEngineService locationEngineService, Client client, int type) {
        if(type == API_TYPE_SHUTDOWN_LOCATION_ENGINE_SERVICE) {
            shutdownLocationEngineService(locationEngineService);
            return;
        }

        Status status = invoke(locationEngineService, client, type);
        // A null status counts as code 0; only HTTP 500 throws, carrying the service's message,
        // and other codes return normally.
        int code = (status != null) ? status.code : 0;

        if(code == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            throw new DraradexSdkRuntimeException(code, status.message);
        }
    }

    abstract Status invoke(LocationEngineService locationEngineService, Client client, int type);

    protected void onDestroy() {}

    /**
     * Replays queued requests in order on connect, removing each before it dispatches, so a
     * throwing request neither stays queued nor blocks the rest; the first failure is rethrown
     * once the service is stored. A null service, as on disconnect, just clears the reference
     * and leaves the queue intact.
     */
    final synchronized void setLocationEngineService(LocationEngineService locationEngineService) {
        // The service is stored inside the holders lock and only after the drain. A concurrent
        // submit rechecks the field under the same lock, so it either queues before the drain or
        // dispatches after it, and queued requests therefore run before new ones.
        Queue<InternalHolder> holders = mHolders;

        if(holders != null) {
            try {
                Exception failure = null;

                synchronized(holders) {
                    if(locationEngineService != null) {
                        for(Iterator<InternalHolder> iterator = holders.iterator(); iterator.hasNext(); ) {
                            InternalHolder holder = iterator.next();
                            iterator.remove();

                            try {
                                // For example, a queue of add, failing add, remove runs all three,
                                // and the failing add's exception is thrown after the service is
                                // stored.
                                dispatch(locationEngineService, holder.client, holder.apiType);
                            } catch(Exception exception) {
                                if(failure == null) {
                                    failure = exception;
                                }
                            }
                        }
                    }

                    mLocationEngineService = locationEngineService;
                }

                if(failure != null) {
                    throw failure;
                }
            } catch(Exception exception) {
                // Wraps anything that is not already a DraradexSdkRuntimeException with code 500;
                // the exception propagates out to onServiceConnected.
                DraradexSdkRuntimeException.throwDraradexSdkRuntimeException(exception);
            }
        }
    }

    /**
     * Requires both the context and the connection; a second call finds them null and does
     * nothing.
     */
    final void shutdownLocationEngineService(LocationEngineService locationEngineService) {
        Context context = mContext;
        InternalServiceConnection serviceConnection = mServiceConnection;

        if((context != null) && (serviceConnection != null)) {
            context.unbindService(serviceConnection);
            locationEngineService.shutdown();

            mContext = null;
            mAppAuthenticator = null;
            mConnectivityManager = null;
            // Detaching the connection makes any later connect or disconnect callback for it
            // ignore this instance.
            serviceConnection.mApi = null;
            mServiceConnection = null;
            mLocationEngineService = null;

            Queue<InternalHolder> holders = mHolders;

            if(holders != null) {
                synchronized(holders) {
                    for(Iterator<InternalHolder> iterator = holders.iterator(); iterator.hasNext(); ) {
                        InternalHolder holder = iterator.next();
                        // Queued requests are discarded without being run.
                        holder.client = null;
                        iterator.remove();
                    }
                }

                mHolders = null;
            }

            // The flag is set last, so getInstance only builds a replacement after cleanup and the
            // subclass hook have finished.
            onDestroy();
            mDestroyed.set(1);
        }
    }

    final void submit(int type, boolean driven) {
        submit(null, type, driven);
    }

    final void submit(Client client, int type, boolean driven) {
        // Checked first, so requests after shutdown fail with code 500.
        if(mDestroyed.get() == 1) {
            throw new DraradexSdkRuntimeException(500, "instance destroyed");
        }

        Queue<InternalHolder> holders = mHolders;

        if(holders != null) {
            try {
                // A driven request that fails authenticate is dropped with no error; requests with
                // driven false skip the check.
                if(!driven || authenticate()) {
                    LocationEngineService locationEngineService = mLocationEngineService;

                    if(locationEngineService != null) {
                        dispatch(locationEngineService, client, type);
                    } else {
                        // Double-checked under the holders lock: the service may have been stored
                        // while this thread waited, and dispatching here keeps order with the
                        // replay in setLocationEngineService.
                        synchronized(holders) {
                            locationEngineService = mLocationEngineService;

                            if(locationEngineService != null) {
                                dispatch(locationEngineService, client, type);
                                return;
                            }

                            for(Iterator<InternalHolder> iterator = holders.iterator(); iterator.hasNext(); ) {
                                InternalHolder holder = iterator.next();

                                // an equal request is already queued
                                if((type == holder.apiType) && ((client == null) || client.equals(holder.client))) {
                                    return;
                                }
                            }

                            holders.add(new InternalHolder(client, type));
                        }

                        // Binding after each queued request re-establishes a dropped connection on
                        // the next call, since bind acts whenever no service is held.
                        bind();
                    }
                }
            } catch(Exception exception) {
                DraradexSdkRuntimeException.throwDraradexSdkRuntimeException(exception);
            }
        }
    }

    /**
     * One queued request: its client, which is null for a shutdown, and its type.
     */
    static class InternalHolder {

        Client client;

        int apiType;

        InternalHolder(Client client, int apiType) {
            this.client = client;
            this.apiType = apiType;
        }
    }

    /**
     * Forwards binding events to the owning API object through mApi, which shutdown sets to null.
     */
    static class InternalServiceConnection implements ServiceConnection {

        DraradexLocationProviderApiSupport mApi;

        InternalServiceConnection(DraradexLocationProviderApiSupport api) {
            mApi = api;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DraradexLocationProviderApiSupport api = mApi;

            // A second connect while a service is already held is ignored, so the queue is
            // replayed only once per binding.
            if((api != null) && (api.mLocationEngineService == null)) {
                // Only a binder from the same process exposes the service object; any other binder
                // throws with code 500.
                if(!(service instanceof ServiceBinder)) {
                    throw new DraradexSdkRuntimeException(500, "Cannot bind to remote process");
                }

                LocationEngineService locationEngineService = ((ServiceBinder)service).service;

                api.setLocationEngineService(locationEngineService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DraradexLocationProviderApiSupport api = mApi;

            if(api != null) {
                api.setLocationEngineService(null);
            }
        }
    }
}
