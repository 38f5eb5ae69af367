/*
 * Declares the steps a setup state uses to check a bridge and apply a firmware workaround over a
 * non-blocking LEAP connection. FWTroubleshootApplyingNetworkSettings calls them in this order:
 * connect, ping, isWorkaroundRequired on the ping reply, fetch the Ethernet interface, back up its
 * IPv4 settings, then apply replacement settings.
 */
package com.dradalor.bridgesetup.interfaces;

import com.dradalor.bridgesetup.client.NonblockingClient;
import com.dradalor.leaplib.leapmodel.LeapIPv4PropertiesModel;
import com.dradalor.leaplib.leapmodel.LeapNetworkInterfaceModel;

public interface IFirmwareTroubleshooter {
    /**
     * Set before connecting, and only when pairing output already exists.
     */
    void setTrustProvider(ITrustProvider trustProvider);

    String pingServer(NonblockingClient lepSvrClient);

    boolean isWorkaroundRequired(String ipAddressAsString);

    boolean isNetworkInterferingWithWorkaround();

    NonblockingClient createNonBlockingLeapConnection(String ipAddress) throws Exception;

    LeapNetworkInterfaceModel fetchLEAPEthernetInterfaceModel(NonblockingClient client);

    boolean backupNetworkSettings(NonblockingClient client, LeapIPv4PropertiesModel leapIPv4PropertiesModel);

    boolean applyWorkaroundNetworkSettings(NonblockingClient client, String iface, LeapIPv4PropertiesModel leapIPv4PropertiesModel);

    boolean applyWorkaroundFakeTime(NonblockingClient client);
}
