package com.dradalor.sharedutils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * Simple SNTP (RFC 4330) client: one request to a server, from which the current time is
 * worked out with the round trip taken into account.
 */
public class SntpClient {
    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_MODE_SERVER = 4;
    private static final int NTP_VERSION = 3;
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    // Seconds between 1900-01-01 (the NTP epoch) and 1970-01-01.
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    private long mNtpTime;

    /**
     * Queries the server; blocks for up to timeout milliseconds.
     *
     * @return true if a valid answer came and getNtpTime now holds the time
     */
    public boolean requestTime(String host, int timeout) {
        try (DatagramSocket socket = new DatagramSocket()) {
            // Bounds the wait in receive, so a lost reply ends in a timeout instead of blocking.
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);
            // The mode sits in the low three bits and the version in the next three: 3 | (3 << 3)
            // = 27. The leap indicator stays 0.
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

            // Times on this side are wall-clock based; the round trip is measured on the
            // monotonic clock so a clock change during the request does not skew it.
            long requestTime = System.currentTimeMillis();
            long requestTicks = System.nanoTime();
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            // Must be copied before receive, because the reply is read into the same buffer. The
            // reply's originate field is checked byte for byte against this copy.
            byte[] sentTransmitTime = Arrays.copyOfRange(buffer, TRANSMIT_TIME_OFFSET, NTP_PACKET_SIZE);
            socket.send(request);

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            // Example: a request at 1000 ms wall-clock time with 80 ms elapsed on nanoTime gives
            // responseTime 1080.
            long responseTime = requestTime + (System.nanoTime() - requestTicks) / 1_000_000L;

            // The mode is in the low three bits of the first byte, as in the request.
            int mode = buffer[0] & 0x7;
            int stratum = buffer[1] & 0xff;
            byte[] originateTime = Arrays.copyOfRange(buffer, ORIGINATE_TIME_OFFSET, RECEIVE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // The server must answer this request: server mode, a usable stratum, our own
            // transmit time echoed back and a transmit time set.
            if (mode != NTP_MODE_SERVER || stratum == 0 || stratum > 15
                    || !Arrays.equals(originateTime, sentTransmitTime) || transmitTime == 0) {
                return false;
            }

            // Clock offset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2
            long clockOffset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
            // Example: requestTime 1000, receiveTime 1540, transmitTime 1550 and responseTime 1100
            // give an offset of (540 + 450) / 2 = 495, so the time is 1595.
            mNtpTime = responseTime + clockOffset;
            return true;
        } catch (IOException e) {
            // An unknown host, a send failure or a receive timeout all end here. Like a rejected
            // reply, this leaves mNtpTime as it was.
            return false;
        }
    }

    /**
     * The time from the last successful requestTime, in milliseconds since the epoch.
     */
    public long getNtpTime() {
        // 0 until the first successful request.
        return mNtpTime;
    }

    /**
     * Unsigned big-endian read. The 0xffL masks stop bytes of 0x80 and above from sign-extending.
     */
    private static long read32(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16)
                | ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
    }

    /**
     * Reads an NTP timestamp (seconds since 1900 and a binary fraction) as milliseconds since
     * 1970.
     */
    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // An all-zero timestamp stays 0 instead of becoming a time in 1900, so requestTime can
        // reject a transmit time that was never set.
        if (seconds == 0 && fraction == 0) {
            return 0;
        }
        // The fraction is in units of 2^-32 s. For example, 0x80000000 gives 500 ms.
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) >>> 32);
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;
        // Big-endian. Only the low 32 bits of the seconds are written; the casts drop the rest.
        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) (seconds);
        // Example: 250 ms gives 250 * 2^32 / 1000 = 0x40000000. Shifting before dividing keeps the
        // precision, and milliseconds below 1000 keep this within a long.
        long fraction = (milliseconds << 32) / 1000L;
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);
        buffer[offset] = (byte) (fraction);
    }
}
