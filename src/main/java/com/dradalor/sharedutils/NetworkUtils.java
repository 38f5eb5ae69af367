package com.dradalor.sharedutils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xbill.DNS.AAAARecord;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;

/**
 * This class contains utilities for network communication.
 */
public class NetworkUtils {

    private static final int DNS_PORT = 53;

    private static final int NTP_QUERY_TIMEOUT = 5000; // 5 seconds

    private NetworkUtils() {
    }

    /**
     * Static method to obtain NTP server time.
     *
     * @param inetAddress an {@code InetAddress} of the NTP server to query.
     * @return NTP time.
     * @throws Exception if Exception occurs wile performing NTP request.
     */
    public static Date getNTPTime(InetAddress inetAddress) throws Exception {
        final SntpClient sntpClient = new SntpClient();
        // Blocks the calling thread for up to NTP_QUERY_TIMEOUT milliseconds, so do not call this
        // on the UI thread.
        if (sntpClient.requestTime(inetAddress.getHostAddress(), NTP_QUERY_TIMEOUT)) {
            long now = sntpClient.getNtpTime();
            return new Date(now);
        } else {
            throw new Exception("Fetching NTP time with SNTP Client failed.");
        }
    }

    /**
     * Static method to return a list of addresses that matches the specified host name from given DNS server address.
     *
     * @param dnsServerAddr the address of the DNS Server to query for the host name.
     * @param host          the host name desired
     * @return the list of addresses matching the host name
     * @throws UnknownHostException if no IP address for the host could be found
     */
    public static List<InetAddress> getAllByName(InetAddress dnsServerAddr, String host) throws UnknownHostException {
        try {
            List<InetAddress> addresses = new ArrayList<>();
            Lookup lookup = new Lookup(host);
            // Remove DNSJava cache
            lookup.setCache(null);

            // The address given here is replaced on the next line; it is only needed to build the
            // resolver.
            SimpleResolver simpleResolver = new SimpleResolver("0"); //0.0.0.0
            // Queries go to the caller's server on the standard DNS port 53 rather than to the
            // system resolvers.
            simpleResolver.setAddress(new InetSocketAddress(dnsServerAddr, DNS_PORT));
            lookup.setResolver(simpleResolver);
            // Returns null when the lookup fails or finds no records, so that case is handled
            // apart from the empty list below.
            Record[] addressRecords = lookup.run();

            if (addressRecords == null) {
                throw new UnknownHostException("No addresses were found.");
            }

            // Other record types in the answer are skipped; IPv4 and IPv6 results are returned in
            // the same list.
            for (Record addressRecord : addressRecords) {
                if (addressRecord instanceof ARecord) {
                    ARecord arecord = (ARecord) addressRecord;
                    addresses.add(arecord.getAddress());
                } else if (addressRecord instanceof AAAARecord) {
                    AAAARecord aaaaRecord = (AAAARecord) addressRecord;
                    addresses.add(aaaaRecord.getAddress());
                }
            }

            if (addresses.isEmpty()) {
                throw new UnknownHostException("No addresses were found.");
            }

            return addresses;
        } catch (TextParseException | UnknownHostException e) {
            // A parse error in host and the not-found cases above all end up as this one generic
            // message.
            throw new UnknownHostException("An issue was encountered resolving the domain name.");
        }
    }
}
