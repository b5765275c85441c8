package com.qb.report.truetime;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URI;
import java.util.Date;

/**
 * Stand-in for the TrueTime NTP clock library (build().withNtpHost(host).initialize(), now()).
 * It asks the host once over SNTP (UDP port 123) and keeps the offset to the device clock. A failed
 * query is logged and leaves the clock unsynced, and now() then gives the epoch (time 0), which
 * the caller takes as "no network time". When the system property "backend.url" is set, the
 * query goes to that host instead of the one named.
 */
public class TrueTimeClock {

    private static final int NTP_PORT = 123;
    private static final int TIMEOUT_MS = 3000;
    /** Seconds from 1900-01-01 (NTP era) to 1970-01-01. */
    private static final long NTP_EPOCH_OFFSET = 2208988800L;

    private static volatile boolean synced;
    private static volatile long offsetMillis;

    private String ntpHost;

    public static TrueTimeClock build() {
        return new TrueTimeClock();
    }

    public TrueTimeClock withNtpHost(String host) {
        this.ntpHost = host;
        return this;
    }

    public void initialize() {
        try {
            offsetMillis = queryOffset(host());
            synced = true;
        } catch (IOException e) {
            System.err.println("TrueTimeClock: NTP query to " + host() + " failed: " + e);
        }
    }

    public static Date now() {
        return synced ? new Date(System.currentTimeMillis() + offsetMillis) : new Date(0);
    }

    private String host() {
        String backend = System.getProperty("backend.url");
        if (backend != null && !backend.isEmpty()) {
            return URI.create(backend).getHost();
        }
        return ntpHost;
    }

    private static long queryOffset(String host) throws IOException {
        byte[] buffer = new byte[48];
        buffer[0] = 0x1b; // version 3, client mode
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MS);
            InetAddress address = InetAddress.getByName(host);
            socket.connect(address, NTP_PORT);
            long sent = System.currentTimeMillis();
            writeTime(buffer, 40, sent);
            socket.send(new DatagramPacket(buffer, buffer.length));
            DatagramPacket reply = new DatagramPacket(new byte[48], 48);
            socket.receive(reply);
            long received = System.currentTimeMillis();
            byte[] data = reply.getData();
            long serverReceived = readTime(data, 32);
            long serverSent = readTime(data, 40);
            return ((serverReceived - sent) + (serverSent - received)) / 2;
        }
    }

    private static long readTime(byte[] data, int offset) {
        long seconds = 0;
        long fraction = 0;
        for (int i = 0; i < 4; i++) {
            seconds = (seconds << 8) | (data[offset + i] & 0xff);
            fraction = (fraction << 8) | (data[offset + 4 + i] & 0xff);
        }
        return (seconds - NTP_EPOCH_OFFSET) * 1000L + fraction * 1000L / 0x100000000L;
    }

    private static void writeTime(byte[] data, int offset, long millis) {
        long seconds = millis / 1000L + NTP_EPOCH_OFFSET;
        long fraction = (millis % 1000L) * 0x100000000L / 1000L;
        for (int i = 3; i >= 0; i--) {
            data[offset + i] = (byte) seconds;
            data[offset + 4 + i] = (byte) fraction;
            seconds >>= 8;
            fraction >>= 8;
        }
    }
}
