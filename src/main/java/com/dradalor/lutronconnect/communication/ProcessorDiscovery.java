package com.dradalor.lutronconnect.communication;

import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.model.ProcessorDiscoveryData;
import com.dradalor.lutronconnect.model.ProcessorDiscoveryDataList;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

/**
 * Class responsible for discovering processors
 * 
 */
public class ProcessorDiscovery {
	private static final String TAG = ProcessorDiscovery.class.getSimpleName();
	private static final String DRADALOR_MULTICAST_HELLO_COMMAND = "<DRADALOR=1>";
	private static final String DRADALOR_MULTICAST_HELLO_RESPONSE = "<DRADALOR=2>";
	/**
	 * Interval in ms between resends of the hello request, and the step by which getProcs counts
	 * time against its timeout.
	 */
	private static final int POLL_DELAY = 1000;
	private static final int DRADALOR_MULTICAST_PORT = 2647;
	private static final String DRADALOR_MULTICAST_GROUP_ADDRESS = "224.0.37.42";
	private static final String DRADALOR_SERVICE_TYPE = "_dradalor._tcp.local.";

	// Discovery response delimiters
	private static final String END_TOKEN = ">";
	/**
	 * Each field in a response is "<TAG=value>". The leading "<" keeps tags apart, so "<DNSADDR="
	 * never matches inside "<ALTDNSADDR=...>".
	 */
	private static final String MACADDR = "<MACADDR=";
	private static final String COMM_MODE = "<COMM MODE=";
	private static final String PRODFAM = "<PRODFAM=";
	private static final String PRODTYPE = "<PRODTYPE=";
	private static final String DEVTYPE = "<DEVTYPE=";
	private static final String TELPORT = "<TELPORT=";
	private static final String FTPPORT = "<FTPPORT=";
	private static final String PROJECT_NAME = "<PROJECT NAME=";
	private static final String CODEVER = "<CODEVER=";
	private static final String GUID = "<GUID=";
	private static final String SERIAL = "<SERNUM=";
	private static final String DEVADDR = "<DEVADDR=";
	private static final String IPADDR = "<IPADDR=";
	private static final String SUBNETMK = "<SUBNETMK=";
	private static final String GATEADDR = "<GATEADDR=";
	private static final String DNSADDR = "<DNSADDR=";
	private static final String ALTDNSADDR = "<ALTDNSADDR=";

	/**
	 * Kept across getProcs calls and reused when no IPv4 address produces a new instance; finishUp
	 * closes it.
	 */
	private JmDNS mJmdns = null;

	/**
	 * Collects every datagram received on the group socket into one string, so packet boundaries
	 * are lost and parseDiscoveryResponse splits records on the response marker alone. The
	 * caller's own multicast requests may be received here too and end up in that string.
	 */
	static class DiscoveryReceiveThread extends Thread {
		private final MulticastSocket mSocket;
		private final InetAddress mGroup;
		private String mDiscoveryResponse = "";

		public DiscoveryReceiveThread(MulticastSocket socket, InetAddress group) {
			mSocket = socket;
			mGroup = group;
		}

		@Override
		public void run() {
			// Constants
			final int BUFFER_LENGTH = 4096;
			byte[] receiveBuffer = new byte[BUFFER_LENGTH];
			DatagramPacket recvPacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
			String procDiscoverRecString;
			try {
				while (true) {
					// The loop only ends when receive throws an IOException,
					// e.g. once the socket has been closed after a scan
					mSocket.receive(recvPacket);
					// Only the received bytes are decoded, with the platform default charset. A
					// datagram longer than 4096 bytes is cut at the buffer size.
					procDiscoverRecString = new String(recvPacket.getData(), 0, recvPacket.getLength());

					AppLog.d(TAG + " procDiscoverRecString=" + procDiscoverRecString);
					// just accumulate each time we get a packet
					mDiscoveryResponse += procDiscoverRecString;
					// A fresh packet lets the next receive use the whole buffer instead of the
					// previous datagram's length. The buffer can be reused because its text was
					// already copied into a String.
					recvPacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
				}
			} catch (IOException ioe) {
				AppLog.e(TAG, "Error Occurred: Unable to receivePacket", ioe);
			}
		}

		/** Terminate the receive thread */
		public void closeSocketandCleanup() {
			// Terminate the receive thread by closing its socket and leaving the
			// group
			try {
				AppLog.d("ProcDisc", "closeSocketandCleanup start");
				// If leaveGroup throws, close is skipped here; the finally block in getProcs still
				// closes the socket.
				mSocket.leaveGroup(mGroup);
				mSocket.close();
				AppLog.d("ProcDisc", "closeSocketandCleanup done");
			} catch (IOException e) {
				AppLog.e(TAG, "Error Occurred: Unable to leaveGroup - closeSocketandCleanup", e);
			}
		}

		/** Return the accumulated response */
		public String getDiscoveryResponse() {
			return mDiscoveryResponse;
		}
	}

	private WifiManager mWifiManager = null;

	/**
	 * Set by each getProcs call and read by parseDiscoveryResponse.
	 */
	private boolean mGetAllProcs = false;

	/**
	 * Constructor
	 * 
	 * @param wifi
	 */
	public ProcessorDiscovery(WifiManager wifi) {
		// With a null WifiManager the field stays null, so getProcs needs a non-null one.
		if (wifi != null) {
			mWifiManager = wifi;
		}
	}

	/**
	 * @param timeout
	 *            time to wait before timing out
	 * @return List<ProcessorDiscoveryData> object to be filled with Processor
	 *         objects
	 */
	public ProcessorDiscoveryDataList getProcs(int timeout) {
		return getProcs(timeout, false);
	}

	/**
	 * @param timeout
	 *            time to wait before timing out
	 * @param getAllProcs
	 *            whether to get all or just the main proc in a group
	 * @return List<ProcessorDiscoveryData> object to be filled with Processor
	 *         objects, or null if discovery failed
	 */
	public ProcessorDiscoveryDataList getProcs(int timeout, Boolean getAllProcs) {

		// Unboxed here, so getAllProcs must not be null.
		mGetAllProcs = getAllProcs;

		MulticastSocket mcSocket = null;
		WifiManager.MulticastLock mcLock = null;
		try {

			// Obtain the MulticastLock to allow Multicast
			mcLock = mWifiManager.createMulticastLock("com.dradalor.lutronconnect.mylock");
			// Android may filter inbound multicast on Wi-Fi unless a multicast lock is held, so
			// responses could otherwise never arrive.
			mcLock.acquire();
			AppLog.d("ProcDisc", "got mc lock");

			// Init the Multicast socket
			mcSocket = new MulticastSocket(DRADALOR_MULTICAST_PORT);
			InetAddress group = InetAddress.getByName(DRADALOR_MULTICAST_GROUP_ADDRESS);
			AppLog.d("ProcDisc", "got group");
			// Restrict the discovery response to a single interface
			NetworkInterface netInter = NetworkInterface.getByInetAddress(InetAddress.getByName(Formatter
					.formatIpAddress(mWifiManager.getConnectionInfo().getIpAddress())));
			InetSocketAddress socketA = new InetSocketAddress(DRADALOR_MULTICAST_GROUP_ADDRESS, DRADALOR_MULTICAST_PORT);
			// joinGroup requires a NetworkInterface instead of interface.
			mcSocket.joinGroup(socketA, netInter);
			AppLog.d("ProcDisc", "joined group");

			ProcessorDiscoveryDataList pList = new ProcessorDiscoveryDataList();

			// Build the discovery request
			DatagramPacket sendPacket = new DatagramPacket(DRADALOR_MULTICAST_HELLO_COMMAND.getBytes(),
					DRADALOR_MULTICAST_HELLO_COMMAND.getBytes().length, group, DRADALOR_MULTICAST_PORT);
			// Initialize and Start recvThread thread
			DiscoveryReceiveThread recvThread = new DiscoveryReceiveThread(mcSocket, group);
			// Started before the first send so that replies to the first request are not missed.
			recvThread.start();

			// Polling routine
			int elapsedTime = 0;

			// Create JmDNS on the first non-loopback IPv4 address, falling back
			// to the default address
			try {
				AppLog.d("ProcDisc", "Jmdns getting address");
				Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
				NetworkInterface networkInterface;
				while (networkInterfaces.hasMoreElements()) {
					networkInterface = networkInterfaces.nextElement();
					Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
					InetAddress inetAddress;
					while (inetAddresses.hasMoreElements()) {
						inetAddress = inetAddresses.nextElement();
						if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
							AppLog.d("ProcDisc", "Jmdns got ipv4 address");
							mJmdns = JmDNS.create(inetAddress, "lutronapp");
							AppLog.d("ProcDisc", "Jmdns created");
							break;
						}
					}
				}
			} catch (SocketException e) {
				AppLog.e(TAG, "Error Occurred: Unable to getNetworkInterfaces - getProcs", e);
			}
			if (mJmdns == null) {
				AppLog.d("ProcDisc", "Jmdns getting address 2");
				mJmdns = JmDNS.create();
				AppLog.d("ProcDisc", "Jmdns created");
			}

			// serviceAdded only asks JmDNS to resolve the service, with a 1 ms timeout.
			mJmdns.addServiceListener(DRADALOR_SERVICE_TYPE, new ServiceListener() {

				public void serviceAdded(ServiceEvent event) {
					mJmdns.requestServiceInfo(event.getType(), event.getName(), 1);
				}

				public void serviceRemoved(ServiceEvent event) {
				}

				public void serviceResolved(ServiceEvent event) {
				}
			});
			AppLog.d("ProcDisc", "Jmdns added ServiceListener");
			// Resend the request until the timeout elapses or sending fails
			while (true) {
				// Send the Discovery Request
				try {
					mcSocket.send(sendPacket);
					AppLog.d(TAG + " Multicast sent sendPacket=" + sendPacket.toString());
				} catch (IOException e) {
					AppLog.e(TAG, "Error Occurred: Unable to sendPacket - getProcs", e);
					// A send failure ends polling early, and whatever was received so far is still
					// parsed.
					break;
				}

				try {
					Thread.sleep(POLL_DELAY);
				} catch (InterruptedException e) {
					AppLog.e(TAG, "getProcs POLL DELAY is interrupted", e);
					// Restore the interrupted status
					Thread.currentThread().interrupt();
				}
				elapsedTime += POLL_DELAY;

				// Strictly greater, so the request goes out once per second until the timeout is
				// exceeded. A timeout of 3000 gives 4 sends and about 4 s; any timeout below 1000
				// gives one send and about 1 s.
				if (elapsedTime > timeout) {
					AppLog.d("ProcDisc", "peacing out after " + elapsedTime);
					break;
				}
			}
			// Close the receive thread
			recvThread.closeSocketandCleanup();
			// Release the MulticastLock
			mcLock.release();
			// Parse the Proccessor Discovery Response
			pList.addAll(parseDiscoveryResponse(recvThread.getDiscoveryResponse()));

			return pList;
		} catch (IOException ioe) {
			// Discovery failed
			return null;
		} finally {
			// Also closes the socket on the failure paths where closeSocketandCleanup never ran.
			if (mcSocket != null) {
				mcSocket.close();
			}
		}

	}

	/**
	 * Clean up jmdns setup
	 */
	public void finishUp() {
		// Close the instance of jmdns
		try {
			if (mJmdns != null) {
				mJmdns.close();
			}
		} catch (IOException e) {
			AppLog.e(TAG, "Error Occurred: Unable to close jmdns object - finishUp", e);
		}
	}

	/**
	 * Parses the raw discovery response to extract record fields into
	 * ProcessorDiscoveryData objects.
	 * 
	 * @param discoveryresponse
	 *            accumulated discovery response
	 * @return ProcessorDiscoveryDataList object to be filled with Processor
	 *         objects
	 */
	private ProcessorDiscoveryDataList parseDiscoveryResponse(String discoveryresponse) {

		ProcessorDiscoveryDataList procList = new ProcessorDiscoveryDataList();
		Map<String, ProcessorDiscoveryData> procMap = new HashMap<String, ProcessorDiscoveryData>();

		// Parse the Processor Discovery Response
		int curPtr = discoveryresponse.indexOf(DRADALOR_MULTICAST_HELLO_RESPONSE, 0);
		if (curPtr != -1) {
			// Split the Discovery Response
			String[] discoveryResponse = discoveryresponse.split(DRADALOR_MULTICAST_HELLO_RESPONSE);

			for (int i = 1; i < discoveryResponse.length; i++) {
				ProcessorDiscoveryData procData = new ProcessorDiscoveryData();

				// Set the mac address
				if (discoveryResponse[i].contains(MACADDR)) {
					curPtr = discoveryResponse[i].indexOf(MACADDR);
					int start = curPtr + MACADDR.length();
					// Only the first occurrence of each tag in a record is used. A tag with no ">"
					// after it makes substring throw StringIndexOutOfBoundsException.
					int end = discoveryResponse[i].indexOf(END_TOKEN, start);
					procData.setMacAddress(discoveryResponse[i].substring(start, end));
				} else {
					procData.setMacAddress("");
				}

				// Set the product family
				if (discoveryResponse[i].contains(PRODFAM)) {
					curPtr = discoveryResponse[i].indexOf(PRODFAM);
					int start = curPtr + PRODFAM.length();
					int end = discoveryResponse[i].indexOf(END_TOKEN, start);
					procData.setProductFamily(discoveryResponse[i].substring(start, end));
				} else {
					procData.setProductFamily("");
				}

				// Set the product type
				if (discoveryResponse[i].contains(PRODTYPE)) {
					curPtr = discoveryResponse[i].indexOf(PRODTYPE);
					int start = curPtr + PRODTYPE.length();
					int end = discoveryResponse[i].indexOf(END_TOKEN, start);
					procData.setProductType(discoveryResponse[i].substring(start, end));
				} else {
					procData.setProductType("");
				}

				// Set the device type
				if (discoveryResponse[i].contains(DEVTYPE)) {
					curPtr = discoveryResponse[i].indexOf(DEVTYPE);
					int start = curPtr + DEVTYPE.length();
					int end = discoveryResponse[i].indexOf(END_TOKEN, start);
					// Parsed as hex, e.g. "1A" becomes 26. A non-hex value throws
					// NumberFormatException, which nothing here catches.
					procData.setDeviceType(Integer.parseInt(discoveryResponse[i].substring(start, end), 16));
				} else {
					procData.setDeviceType(0x00);
				}

				// Set the IP address
				if (discoveryResponse[i].contains(IPADDR)) {
					curPtr = discoveryResponse[i].indexOf(IPADDR);
					int start = curPtr + IPADDR.length();
					int end = discoveryResponse[i].indexOf(END_TOKEN, start);

					procData.setIpAddress(discoveryResponse[i].substring(start, end));
				} else {
					procData.setIpAddress("");
				}

				// Set the telnet port
				if (discoveryResponse[i].contains(TELPORT)) {
					curPtr = discoveryResponse[i].indexOf(TELPORT);
					int start = curPtr + TELPORT.length();
					int end = discoveryResponse[i].indexOf(END_TOKEN, start);
					procData.setTelnetPort(Integer.parseInt(discoveryResponse[i].substring(start, end), 16));
				} else {
					procData.setTelnetPort(0);
				}

				// Set the ftp port
				if (discoveryResponse[i].contains(FTPPORT)) {
					curPtr = discoveryResponse[i].indexOf(FTPPORT);
					int start = curPtr + FTPPORT.length();
					int end = discoveryResponse[i].indexOf(END_TOKEN, start);
					procData.setFtpPort(Integer.parseInt(discoveryResponse[i].substring(start, end), 16));
				} else {
					procData.setFtpPort(0);
				}

				// Set the code version
				if (discoveryResponse[i].contains(CODEVER)) {
					curPtr = discoveryResponse[i].indexOf(CODEVER);
					int start = curPtr + CODEVER.length();
					int end = discoveryResponse[i].indexOf(END_TOKEN, start);
					procData.setCodeVersion(discoveryResponse[i].substring(start, end));
				} else {
					procData.setCodeVersion("");
				}

				// Set the processor project
				if (discoveryResponse[i].contains(PROJECT_NAME)) {
					curPtr = discoveryResponse[i].indexOf(PROJECT_NAME);
					int start = curPtr + PROJECT_NAME.length();
					int end = discoveryResponse[i].indexOf(END_TOKEN, start);

					procData.setName(discoveryResponse[i].substring(start, end));
				} else {
					procData.setName("");
				}

				// Set the processor GUID
				if (discoveryResponse[i].contains(GUID)) {
					curPtr = discoveryResponse[i].indexOf(GUID);
					int start = curPtr + GUID.length();
					// Uppercasing lets GUIDs from different responses match in procMap regardless
					// of case.
					int end = discoveryResponse[i].indexOf(END_TOKEN, start);
					// Always store the GUID as uppercase
					procData.setGuid(discoveryResponse[i].substring(start, end)
							.toUpperCase(Locale.ENGLISH));

				} else {
					procData.setGuid("");
				}

				// Set the processor serial number
				if (discoveryResponse[i].contains(SERIAL)) {
					curPtr = discoveryResponse[i].indexOf(SERIAL);
					int start = curPtr + SERIAL.length();
					int end = discoveryResponse[i].indexOf(END_TOKEN, start);
					procData.setSerialNumber(discoveryResponse[i].substring(start, end));
				} else {
					procData.setSerialNumber("");
				}

				// Set the communication mode
				if (discoveryResponse[i].contains(COMM_MODE)) {
					curPtr = discoveryResponse[i].indexOf(COMM_MODE);
					int start = curPtr + COMM_MODE.length();
					int end = discoveryResponse[i].indexOf(END_TOKEN, start);
					try {
						// Unlike the other hex fields, a missing or non-hex comm mode does not
						// throw. The record keeps whatever comm mode ProcessorDiscoveryData starts
						// with.
						int commMode = Integer.parseInt(discoveryResponse[i].substring(start, end), 16);
						procData.setCommMode(commMode);
					} catch (NumberFormatException e) {
					}
				}

				// Set the processor device address
				if (discoveryResponse[i].contains(DEVADDR)) {
					curPtr = discoveryResponse[i].indexOf(DEVADDR);
					int start = curPtr + DEVADDR.length();
					int end = discoveryResponse[i].indexOf(END_TOKEN, start);
					procData.setDeviceAddress(Integer.parseInt(discoveryResponse[i].substring(start, end), 16));
				} else {
					procData.setDeviceAddress(0);
				}

				// Only Gulliver and RadioRA2 processors are kept. Processors sharing a GUID
				// are reduced to the one with the lowest device address, unless all
				// processors are requested
				if (procData.getProductFamily().equalsIgnoreCase("Gulliver") || procData.getProductFamily().equalsIgnoreCase("RadioRA2")) {
					// Records without a GUID skip deduplication, so a processor that answers
					// several resends without a GUID is added once per answer.
					if (procData.getGuid() == null || procData.getGuid().equals("")) {
						procList.add(procData);
					} else if (!procMap.containsKey(procData.getGuid())
							|| (procMap.containsKey(procData.getGuid()) &&  procMap.get(procData.getGuid()).getDeviceAddress() > procData.getDeviceAddress())) {
						// The kept entry depends on arrival order. For one GUID with device
						// addresses 2 then 1, address 1 replaces 2, and 2 is dropped even when all
						// processors are requested.
						procMap.put(procData.getGuid(), procData);
					} else if (mGetAllProcs && procMap.containsKey(procData.getGuid()) &&  !procMap.get(procData.getGuid()).getSerialNumber().equals(procData.getSerialNumber())) {
						procList.add(procData);
					}

				}

				// Set the subnet mask
				if (discoveryResponse[i].contains(SUBNETMK)) {
					curPtr = discoveryResponse[i].indexOf(SUBNETMK);
					int start = curPtr + SUBNETMK.length();
					int end = discoveryResponse[i].indexOf(END_TOKEN, start);

					procData.setSubnetMask(discoveryResponse[i].substring(start, end));
				} else {
					procData.setSubnetMask("");
				}

				// Set the gateway address
				if (discoveryResponse[i].contains(GATEADDR)) {
					curPtr = discoveryResponse[i].indexOf(GATEADDR);
					int start = curPtr + GATEADDR.length();
					int end = discoveryResponse[i].indexOf(END_TOKEN, start);

					procData.setGatewayAddress(discoveryResponse[i].substring(start, end));
				} else {
					procData.setGatewayAddress("");
				}

				// Set the DNS address
				if (discoveryResponse[i].contains(DNSADDR)) {
					curPtr = discoveryResponse[i].indexOf(DNSADDR);
					int start = curPtr + DNSADDR.length();
					int end = discoveryResponse[i].indexOf(END_TOKEN, start);

					procData.setDNSAddress(discoveryResponse[i].substring(start, end));
				} else {
					procData.setDNSAddress("");
				}

				// Set the alternate DNS address
				if (discoveryResponse[i].contains(ALTDNSADDR)) {
					curPtr = discoveryResponse[i].indexOf(ALTDNSADDR);
					int start = curPtr + ALTDNSADDR.length();
					int end = discoveryResponse[i].indexOf(END_TOKEN, start);

					procData.setAltDNSAddress(discoveryResponse[i].substring(start, end));
				} else {
					procData.setAltDNSAddress("");
				}
			}
		}
		// Deduplicated GUID entries go after the others, in HashMap order, which is unspecified.
		procList.addAll(procMap.values());
		return procList;
	}
}
