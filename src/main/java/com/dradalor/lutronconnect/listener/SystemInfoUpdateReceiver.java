package com.dradalor.lutronconnect.listener;

import java.net.InetAddress;

/**
 * This interface needs to be implemented by classes that need to listen to System Information updates.
 */
public interface SystemInfoUpdateReceiver {
    /**
     * This method will called on receiving NetInfo command response.
     *
     * @param systemInfoResponse system info received.
     */
    void systemInfoUpdateReceived(SystemInfoResponse systemInfoResponse);

    /**
     * This class represents the IP Address information associated with the processor.
     * NetInfo command will be used for getting NetInfo response.
     */
    class SystemInfoResponse {

        /**
         * Fields are public and capitalised to match the NetInfo response keys; the addresses stay
         * null when the response did not include them.
         */
        public boolean DhcpEnabled;
        public boolean Error;
        public String GUID;
        public String MacAddress;
        public String Serial;
        public InetAddress DNS;
        public InetAddress AltDNS;
        public InetAddress Gateway;
        public InetAddress IpAddress;
    }
}
