/*
 * Runs one mDNS discovery pass on a background thread. run() takes a Wi-Fi multicast lock, starts
 * JmDNS on the device's Wi-Fi address, and listens for the configured service type until a timeout
 * expires or stopDiscovery() wakes it. The JmDNS callbacks fill a MAC-keyed map with resolved
 * services that have the bridge device-class prefix and a MAC not in the ignore list, and they
 * flag any other resolved device. After waking, run() tears down JmDNS and the lock. Unless
 * discovery was stopped, it then reports one of three outcomes to the listener: the parsed bridge
 * list, the other-bridge callback, or failure.
 */
package com.dradalor.lutronconnect.communication.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class BridgeDiscoveryServiceThread extends Thread implements ServiceListener {

    private static final String LOGGER_TAG = BridgeDiscoveryServiceThread.class.getSimpleName();

    /**
     * TXT record keys read from each resolved service's properties; the MAC value is also the key
     * of the result map.
     */
    private static final String MAC_ADDR = "MACADDR";
    private static final String FIRMWARE_STATUS = "FW_STATUS";
    private static final String NETWORK_STATUS = "NW_STATUS";
    private static final String DEVICE_CLASS = "DEVCLASS";
    private static final String CODE_REV = "CODEVER";

    /**
     * A resolved service whose device class starts with this prefix counts as a target bridge; any
     * other or missing device class sets the other-bridge flag.
     */
    private static final String DEVICE_CLASS_CONNECT_BDG_PREFIX = "0809"; //Dradalor Connect bridge device class

    private static final String TAG_MULTICAST_LOCK = "MulticastLock ";
    /**
     * Set only by stopDiscovery(); once true, run() still cleans up but calls no listener method.
     */
    private boolean mDiscoveryStopped = false;
    private JmDNS mJmdns = null;
    private WifiManager.MulticastLock mLock = null;
    /**
     * Starts with zero permits, so run() blocks in tryAcquire until stopDiscovery() releases one
     * or the timeout expires; a call made before run() leaves a permit, and the wait returns at
     * once.
     */
    private final Semaphore mSemaphore = new Semaphore(0);
    private Context mContext;
    private final String sServiceType;
    /**
     * Keyed by the raw MAC property, so a bridge resolved twice keeps only its latest event; it is
     * created on the first resolve and stays null if nothing resolves.
     */
    private Map<String, ServiceEvent> mServiceEventList = null;
    private BridgeDiscoveryListener mBridgeDiscoveryListener = null;
    /**
     * Compared against normalized MACs, so entries must already be in GeneralHelper.normalizeMac
     * form; a null or empty list ignores nothing.
     */
    private List<String> mIgnoredBridgeMacList;
    private boolean mCasetaBridgeDiscovered = false;

    public BridgeDiscoveryServiceThread(Context context, BridgeDiscoveryListener bridgeDiscoveryListener, List<String> ignoredBridgeList) {
        this.mContext = context;
        sServiceType = context.getString(R.string.lcma_bonjour_service_type);
        setup(bridgeDiscoveryListener, ignoredBridgeList);
    }

    private void setup(BridgeDiscoveryListener bridgeDiscoveryListener, List<String> ignoredBridgeMacList) {
        mBridgeDiscoveryListener = bridgeDiscoveryListener;
        mIgnoredBridgeMacList = ignoredBridgeMacList;
    }

    @Override
    public void run() {
        // Reset at the start of each run so the flag reflects only this pass.
        mCasetaBridgeDiscovered = false;
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        AppLog.i(LOGGER_TAG, "got wifi service");
        // getIpAddress packs the IPv4 address into an int; GeneralHelper.intAddrToByteAddr
        // converts it to the byte form that InetAddress needs, so JmDNS binds to the Wi-Fi
        // interface.
        int myip = wifiManager.getConnectionInfo().getIpAddress();
        AppLog.i(LOGGER_TAG, "got ip addr: " + myip);
        try {
            InetAddress bindingAddress = InetAddress.getByAddress(GeneralHelper.intAddrToByteAddr(myip));
            AppLog.i(LOGGER_TAG, "bindingAddress: " + bindingAddress.toString());
            // A lock left from an earlier run is reused; it is reference counted, so each acquire
            // needs a matching release.
            if (mLock == null) {
                mLock = wifiManager.createMulticastLock(TAG_MULTICAST_LOCK);
                AppLog.i(LOGGER_TAG, "lock created");
            }
            mLock.setReferenceCounted(true);
            // Android drops incoming multicast packets unless a MulticastLock is held, so the lock
            // must be acquired before JmDNS starts listening.
            mLock.acquire();
            AppLog.i(LOGGER_TAG, "lock acquired");
            mJmdns = JmDNS.create(bindingAddress);
            AppLog.i(LOGGER_TAG, "mJmdns init complete");
            mJmdns.addServiceListener(sServiceType, this);
            AppLog.i(LOGGER_TAG, "service listener added: " + sServiceType);
            AppLog.i(LOGGER_TAG, "going to sleep at " + System.currentTimeMillis());
            // Waits up to discovery_timeout milliseconds. The return value is ignored, so a
            // timeout and stopDiscovery() both fall through to the same teardown and differ only
            // in mDiscoveryStopped.
            mSemaphore.tryAcquire(mContext.getResources().getInteger(R.integer.discovery_timeout), TimeUnit.MILLISECONDS);
            AppLog.i(LOGGER_TAG, "woke up at " + System.currentTimeMillis());
            AppLog.i(LOGGER_TAG, "mDiscoveryStopped " + mDiscoveryStopped);

            // The listener is removed before closing so that no further callbacks change the
            // result map while it is read below.
            if (mJmdns != null) {
                AppLog.i(LOGGER_TAG, "removing service listener");
                mJmdns.removeServiceListener(sServiceType, this);
                AppLog.i(LOGGER_TAG, "service listener removed");
                closeJmdns();
            }
            if (mLock != null && mLock.isHeld()) {
                mLock.release();
                AppLog.i(LOGGER_TAG, "lock released");
                mLock = null;
            }
            // Any kept bridge wins over the other-bridge flag, which wins over plain failure; for
            // example, one matching bridge plus one other device still yields onDiscoveredBridges.
            if (!mDiscoveryStopped) {
                if (!(mServiceEventList == null) && !GeneralHelper.isCollectionNullOrEmpty(mServiceEventList.values())) {
                    AppLog.i(LOGGER_TAG, "got something, calling its success callback");
                    if (mBridgeDiscoveryListener != null)
                        mBridgeDiscoveryListener.onDiscoveredBridges(parseDiscoveryResponse(mServiceEventList.values()));
                } else if (mCasetaBridgeDiscovered) {
                    AppLog.i(LOGGER_TAG, "didn't get any Connect bridge but Caseta bridge, calling its fail callback");
                    if (mBridgeDiscoveryListener != null)
                        mBridgeDiscoveryListener.onCasetaBridgeDiscovered();
                } else {
                    AppLog.i(LOGGER_TAG, "didn't get anything, calling its fail callback");
                    if (mBridgeDiscoveryListener != null)
                        mBridgeDiscoveryListener.onFailed();
                }
            }
        } catch (InterruptedException | IOException e) {
            AppLog.e(LOGGER_TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Clears mJmdns even when close throws, so the field is never left pointing at a closed
     * instance.
     */
    private void closeJmdns() {
        try {
            mJmdns.close();
            AppLog.i(LOGGER_TAG, "mJmdns closed");
        } catch (IOException e) {
            AppLog.e(LOGGER_TAG, null, e);
        }
        mJmdns = null;
    }

    @Override
    public void serviceResolved(ServiceEvent event) {
        AppLog.i(LOGGER_TAG, "Service resolved");

        if (mServiceEventList == null) {
            mServiceEventList = new HashMap<>();
        }
        ServiceInfo info = event.getInfo();
        if (info != null && info.getPropertyString(MAC_ADDR) != null) {
            AppLog.i(LOGGER_TAG, "Resolved MAC: " + info.getPropertyString(MAC_ADDR));

            String deviceClass = info.getPropertyString(DEVICE_CLASS);
            if (deviceClass != null && deviceClass.startsWith(DEVICE_CLASS_CONNECT_BDG_PREFIX)) {
                String macAddress = info.getPropertyString(MAC_ADDR);
                if (!shouldIgnoreBridge(mIgnoredBridgeMacList, macAddress)) {
                    AppLog.i(LOGGER_TAG, " Bridge added to discovery result");
                    mServiceEventList.put(macAddress, event);
                } else {
                    AppLog.i(LOGGER_TAG, " Bridge should be ignored");
                }
            } else {
                mCasetaBridgeDiscovered = true;
                AppLog.i(LOGGER_TAG, "Service resolved but other bridge (Caseta) discovered");
                DradalorAnalytics.tagEvent("Other Bridge Discovered");
            }

        } else {
            AppLog.i(LOGGER_TAG, "Service resolved but no info");
        }
    }

    @Override
    public void serviceRemoved(ServiceEvent event) {
        AppLog.i(LOGGER_TAG, "Service removed");

        // remove this service from list
        ServiceInfo info = event.getInfo();
        if (info == null || mServiceEventList == null) {
            return;
        }
        String strMAC = info.getPropertyString(MAC_ADDR);
        mServiceEventList.remove(strMAC);
    }

    @Override
    public void serviceAdded(ServiceEvent event) {
        AppLog.i(LOGGER_TAG, "Service added");

        mJmdns.requestServiceInfo(event.getType(), event.getName(), 1L);
    }

    /**
     * Meant to be called from another thread to end the wait early. The guard makes repeated calls
     * release at most one permit, and once the flag is set, run() makes no listener callback.
     */
    public void stopDiscovery() {
        if (!mDiscoveryStopped) {
            AppLog.i(LOGGER_TAG, "stopDiscovery called");
            mDiscoveryStopped = true;
            mSemaphore.release();
        }
    }

    /**
     * Turns each kept event into a BridgeDiscoveryData, normalizing the MAC and taking the first
     * resolved address as the IP; the other fields are copied from TXT properties as they are and
     * are null when a key is absent.
     */
    private List<BridgeDiscoveryData> parseDiscoveryResponse(Collection<ServiceEvent> resultLists) {
        List<BridgeDiscoveryData> mBridgeDiscoveryDataList = new ArrayList<>(resultLists.size());
        for (ServiceEvent resultList : resultLists) {
            BridgeDiscoveryData bridgeDiscoveryData = new BridgeDiscoveryData();

            ServiceInfo info = resultList.getInfo();
            String strMAC = info.getPropertyString(MAC_ADDR);
            strMAC = GeneralHelper.normalizeMac(strMAC);

            bridgeDiscoveryData.setMacAddress(strMAC);
            bridgeDiscoveryData.setFirmwareStatus(info.getPropertyString(FIRMWARE_STATUS));
            bridgeDiscoveryData.setInternetAvailability(info.getPropertyString(NETWORK_STATUS));
            bridgeDiscoveryData.setIPAddress(info.getInetAddresses()[0].getHostAddress());
            bridgeDiscoveryData.setFirmwareVersion(info.getPropertyString(CODE_REV));
            bridgeDiscoveryData.setDeviceClass(info.getPropertyString(DEVICE_CLASS));

            mBridgeDiscoveryDataList.add(bridgeDiscoveryData);
            AppLog.i(LOGGER_TAG, bridgeDiscoveryData.toString());
        }

        return mBridgeDiscoveryDataList;
    }

    /**
     * Returns false for a null or empty list without touching the MAC; otherwise it matches the
     * normalized discovered MAC against the entries by equals, so the entries must be stored
     * already normalized.
     */
    public boolean shouldIgnoreBridge(List<String> ignoredBridgesMacList, String discoveredBridgeMac) {
        return !GeneralHelper.isCollectionNullOrEmpty(ignoredBridgesMacList)
                && ignoredBridgesMacList.contains(GeneralHelper.normalizeMac(discoveredBridgeMac));
    }
}
