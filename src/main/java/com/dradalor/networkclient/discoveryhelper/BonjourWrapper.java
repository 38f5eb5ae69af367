/*
 * Runs Bonjour/mDNS discovery of one service type with JmDNS bound to the phone's Wi-Fi address,
 * and passes each resolved service to a listener. startBonjour and stopBonjour each do their work
 * on a new thread. That work and the JmDNS callbacks all synchronize on this object, and a
 * generation counter lets a later start or stop cancel an earlier start that has not yet run. From
 * a start until the next stop, a Wi-Fi multicast lock is held so the device keeps receiving
 * multicast packets. Events flow from serviceAdded, to a resolve request, to serviceResolved, and
 * on to the listener.
 */
package com.dradalor.networkclient.discoveryhelper;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.dradalor.logginglib.LutLog;
import com.dradalor.sharedutils.CommonUtils;

import java.io.IOException;
import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class BonjourWrapper implements ServiceListener {
    private static final String LOGGER_TAG = BonjourWrapper.class.getSimpleName();

    private JmDNS mJmdns = null;
    /**
     * Incremented by every start and stop; a start thread goes ahead only if no other start or
     * stop has happened since it was launched.
     */
    private int mGeneration = 0;
    private WifiManager.MulticastLock mLock = null;
    private final String mServiceType;
    private final Context mContext;

    private DiscoveryStatusListener mDiscoveryStatusListener = null;

    private static final String TAG_MULTICAST_LOCK = "MulticastLock ";

    /**
     * Null-guarded forwarder, so JmDNS callbacks that fire before a listener is set, or after it
     * is set to null, are dropped instead of failing.
     */
    private DiscoveryStatusListener mSafeDiscoveryListener = new DiscoveryStatusListener() {
        @Override
        public void onServiceFound(final ServiceInfo serviceInfo) {
            if (mDiscoveryStatusListener != null) {
                mDiscoveryStatusListener.onServiceFound(serviceInfo);
            }
        }
    };

    public BonjourWrapper(final Context context, final String serviceType) {
        mServiceType = serviceType;
        mContext = context;
    }

    public interface DiscoveryStatusListener {

        void onServiceFound(final ServiceInfo serviceInfo);
    }

    public synchronized void setOnDiscoveryStatusListener(final DiscoveryStatusListener statusListener) {
        mDiscoveryStatusListener = statusListener;
    }

    public synchronized void startBonjour() {
        // Example: a start followed at once by a stop moves the counter from 0 to 1 to 2, so the
        // start thread sees 1 != 2 and returns without creating JmDNS.
        final int generation = ++mGeneration;
        new Thread(() -> {
            // The Wi-Fi lookup runs before the lock is taken; the int IP is turned into bytes to
            // choose the address JmDNS binds to.
            WifiManager wifiService = (WifiManager) mContext.getApplicationContext().
                    getSystemService(Context.WIFI_SERVICE);
            LutLog.i(LOGGER_TAG, "got wifi service");

            int ipAddr = wifiService.getConnectionInfo().getIpAddress();
            LutLog.i(LOGGER_TAG, "got ip addr: " + ipAddr);

            synchronized (BonjourWrapper.this) {
                if (generation != mGeneration) {
                    return;
                }
                try {
                    InetAddress bindingAddress = InetAddress.getByAddress(CommonUtils.intAddrToByteAddr(ipAddr));
                    LutLog.i(LOGGER_TAG, "bindingAddress: " + bindingAddress.toString());
                    // The multicast lock object is created once and reused across restarts.
                    if (mLock == null) {
                        mLock = wifiService.createMulticastLock(TAG_MULTICAST_LOCK);
                        LutLog.i(LOGGER_TAG, "lock created");
                    }
                    // With reference counting off, repeated starts hold the lock once, and the
                    // single release in stopBonjour frees it.
                    mLock.setReferenceCounted(false);
                    mLock.acquire();
                    LutLog.i(LOGGER_TAG, "lock acquired");

                    // An instance left from an earlier start is detached and closed, so only one
                    // JmDNS instance listens at a time; close failures are ignored.
                    if (mJmdns != null) {
                        mJmdns.removeServiceListener(mServiceType, BonjourWrapper.this);
                        try {
                            mJmdns.close();
                        } catch (IOException e) {
                            //do nothing
                        }
                        mJmdns = null;
                    }
                    mJmdns = JmDNS.create(bindingAddress);

                    LutLog.i(LOGGER_TAG, "mJmdns init complete");
                    mJmdns.addServiceListener(mServiceType, BonjourWrapper.this);
                    LutLog.i(LOGGER_TAG, "service listener added: " + mServiceType);
                } catch (IOException e) {
                    LutLog.e(LOGGER_TAG, e.getMessage(), e);
                }
            }
        }).start();
    }

    @Override
    public synchronized void serviceResolved(final ServiceEvent service) {
        LutLog.i(LOGGER_TAG, "Service resolved");
        mSafeDiscoveryListener.onServiceFound(service.getInfo());
    }

    @Override
    public synchronized void serviceRemoved(final ServiceEvent service) {
        LutLog.i(LOGGER_TAG, "Service removed.");
    }

    @Override
    public synchronized void serviceAdded(final ServiceEvent service) {
        LutLog.i(LOGGER_TAG, "Service added");
        // An added event is not yet resolved, so a resolve request is sent; the resolved info then
        // arrives through serviceResolved.
        mJmdns.requestServiceInfo(service.getType(), service.getName(), 1);
    }

    public void stopBonjour() {
        synchronized (this) {
            // Incremented on the caller's thread, so any start thread still waiting for the lock
            // gives up.
            mGeneration++;
        }
        new Thread(() -> {
            synchronized (BonjourWrapper.this) {
                if (mJmdns != null) {
                    LutLog.i(LOGGER_TAG, "removing service listener");
                    mJmdns.removeServiceListener(mServiceType, BonjourWrapper.this);
                    LutLog.i(LOGGER_TAG, "service listener removed");
                    try {
                        mJmdns.close();
                        LutLog.i(LOGGER_TAG, "mJmdns closed");
                    } catch (IOException e) {
                        //do nothing
                    }
                    mJmdns = null;
                }

                // One release is enough because reference counting was turned off before the
                // acquire.
                if (mLock != null)
                    mLock.release();
            }
        }).start();
    }
}
