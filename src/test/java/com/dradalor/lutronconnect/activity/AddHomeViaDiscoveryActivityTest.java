/*
 * Builds the discovery-result screen from three bridges passed in its intent, then checks the
 * count header, that rows follow the list's order, and that tapping each row starts the screen
 * picked by that bridge's firmware status and version, carrying the same bridge.
 */
package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.communication.discovery.BridgeDiscoveryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * Several bridges found: the user picks one by its MAC address; an up-to-date bridge goes on to
 * pairing, one whose firmware update failed to the firmware screen, and one with an invalid
 * firmware URL by its version alone.
 */
@RunWith(RobolectricTestRunner.class)
public class AddHomeViaDiscoveryActivityTest {

    @Test
    public void chosenBridgeGoesToPairingOrFirmwareScreenByItsFirmware() {
        final ArrayList<BridgeDiscoveryData> bridges = new ArrayList<>();
        // Status "1" with the current version should lead to pairing; status "3", and status "9"
        // with an older version, should both lead to the firmware screen.
        bridges.add(bridge("A0B1C2D3E4F5", "1", "08.25.17f000"));
        bridges.add(bridge("0A0B0C0D0E0F", "3", "08.25.17f000"));
        bridges.add(bridge("112233445566", "9", "01.00.00f000"));
        final Intent intent = new Intent().putParcelableArrayListExtra("bridge_list", bridges);
        final AddHomeViaDiscoveryActivity activity = Robolectric.buildActivity(AddHomeViaDiscoveryActivity.class, intent).setup().get();

        // The expected text comes from the same plural resource with quantity 3, so the check
        // holds in any locale.
        assertEquals(activity.getResources().getQuantityString(R.plurals.add_home_via_discovery_homes_discovered, 3, 3),
                ((TextView) activity.findViewById(R.id.tv_homes_discovered)).getText().toString());
        final ListView list = activity.findViewById(R.id.lv_add_home_discovery);
        // populateItems lays the adapter's rows out as children so getChildAt can reach them;
        // child 1 is the second bridge.
        shadowOf(list).populateItems();
        assertEquals("0A0B0C0D0E0F", ((TextView) list.getChildAt(1).findViewById(R.id.tv_system_name)).getText().toString());

        final Class<?>[] next = {ConnectBridgeActivity.class, FirmwareUpgradeActivity.class, FirmwareUpgradeActivity.class};
        for (int i = 0; i < bridges.size(); i++) {
            shadowOf(list).performItemClick(i);
            ShadowLooper.idleMainLooper();
            final Intent started = shadowOf(activity).getNextStartedActivity();
            // The MAC address is the failure message, naming the bridge that went to the wrong
            // screen.
            assertEquals(bridges.get(i).getMacAddress(), next[i].getName(), started.getComponent().getClassName());
            assertEquals(bridges.get(i).getMacAddress(),
                    ((BridgeDiscoveryData) started.getParcelableExtra("selected_bridge")).getMacAddress());
        }
    }

    private static BridgeDiscoveryData bridge(final String mac, final String firmwareStatus, final String version) {
        final BridgeDiscoveryData bridge = new BridgeDiscoveryData();
        bridge.setMacAddress(mac);
        bridge.setFirmwareStatus(firmwareStatus);
        bridge.setFirmwareVersion(version);
        bridge.setIPAddress("127.0.0.1");
        return bridge;
    }
}
