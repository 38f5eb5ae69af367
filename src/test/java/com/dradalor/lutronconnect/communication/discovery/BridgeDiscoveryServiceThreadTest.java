/*
 * Runs a real discovery thread against bridges that a JmDNS instance advertises on loopback.
 * Loopback is also set as the shadowed Wi-Fi address, so the thread searches there. The listener
 * pushes each outcome into a blocking queue: a list of bridges, "caseta" or "failed". The tests
 * poll that queue with a timeout, so a run that never reports fails on a null result instead of
 * hanging.
 */
package com.dradalor.lutronconnect.communication.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dradalor.lutronconnect.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * The outcome rules of one discovery run, with the bridges advertised over mDNS on the loopback
 * interface (the phone's Wi-Fi address here): Connect bridges win over bridges of the other kind,
 * ignored bridges are left out, and a stopped discovery reports nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeDiscoveryServiceThreadTest {

    /**
     * Upper bound for waiting on a discovery outcome, or for a stopped thread to end.
     */
    private static final long WAIT_SECONDS = 30;

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Carries outcomes from the discovery thread, where the listener runs, to the test thread, in
     * arrival order.
     */
    private final LinkedBlockingQueue<Object> mOutcomes = new LinkedBlockingQueue<>();
    private JmDNS mAdvertiser;

    private final BridgeDiscoveryListener mListener = new BridgeDiscoveryListener() {
        @Override
        public void onDiscoveredBridges(List<BridgeDiscoveryData> discoveredBridges) {
            mOutcomes.add(discoveredBridges);
        }

        @Override
        public void onCasetaBridgeDiscovered() {
            mOutcomes.add("caseta");
        }

        @Override
        public void onFailed() {
            mOutcomes.add("failed");
        }
    };

    @Before
    public void setUp() throws Exception {
        final InetAddress loopback = InetAddress.getByName("127.0.0.1");
        final WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(loopback);
        shadowOf((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // Advertises on the same loopback address as the faked Wi-Fi, which is why the bridges are
        // found and reported at 127.0.0.1.
        mAdvertiser = JmDNS.create(loopback, "bridges");
    }

    @After
    public void tearDown() throws Exception {
        // Closing the advertiser here stops each test's services from carrying over into the next
        // test.
        mAdvertiser.close();
    }

    @Test
    public void connectBridgesWinOverOtherKindAndIgnoredOnesAreLeftOut() throws Exception {
        // Two bridges share one device class. The third uses the class that the next test shows
        // being reported as "caseta". The second bridge's MAC is on the ignore list.
        advertise("a0:b1:c2:d3:e4:f5", "08090101");
        advertise("0a:0b:0c:0d:0e:0f", "08090101");
        advertise("11:22:33:44:55:66", "08070101");

        // The ignore list gives the MAC in upper case with no separators, the same form
        // getMacAddress returns in the outcome.
        new BridgeDiscoveryServiceThread(mContext, mListener, Collections.singletonList("0A0B0C0D0E0F")).start();

        // Only the first outcome is read. A list holding just one bridge shows two things: the
        // ignored bridge was left out, and the other-kind bridge was dropped rather than reported
        // as "caseta".
        final Object outcome = mOutcomes.poll(WAIT_SECONDS, TimeUnit.SECONDS);
        @SuppressWarnings("unchecked")
        final List<BridgeDiscoveryData> bridges = (List<BridgeDiscoveryData>) outcome;
        assertEquals(1, bridges.size());
        assertEquals("A0B1C2D3E4F5", bridges.get(0).getMacAddress());
        // FW_STATUS "1" in the TXT record comes back as NoUpdate.
        assertEquals(FirmwareStatusEnum.NoUpdate, bridges.get(0).getFirmwareStatus());
        assertEquals("127.0.0.1", bridges.get(0).getIPAddress());
    }

    @Test
    public void onlyOtherKindOfBridgeIsReportedAsSuchAndStoppedRunReportsNothing() throws Exception {
        advertise("11:22:33:44:55:66", "08070101");

        new BridgeDiscoveryServiceThread(mContext, mListener, null).start();
        assertEquals("caseta", mOutcomes.poll(WAIT_SECONDS, TimeUnit.SECONDS));

        final BridgeDiscoveryServiceThread stopped = new BridgeDiscoveryServiceThread(mContext, mListener, null);
        stopped.start();
        // Stops the run right after starting it. The join then waits for the thread to end, so
        // anything it posted would already be queued when the untimed poll checks for nothing.
        stopped.stopDiscovery();
        stopped.join(TimeUnit.SECONDS.toMillis(WAIT_SECONDS));
        assertNull(mOutcomes.poll());
    }

    /**
     * Advertises one bridge under the app's service type. The service is named from the MAC
     * without colons and carries TXT keys for the MAC, device class, firmware status and code
     * version.
     */
    private void advertise(final String mac, final String deviceClass) throws Exception {
        final Map<String, String> txt = new HashMap<>();
        txt.put("MACADDR", mac);
        txt.put("DEVCLASS", deviceClass);
        txt.put("FW_STATUS", "1");
        txt.put("CODEVER", "08.25.17f000");
        mAdvertiser.registerService(ServiceInfo.create(mContext.getString(R.string.lcma_bonjour_service_type),
                "Bridge-" + mac.replace(":", ""), 22, 0, 0, txt));
    }
}
