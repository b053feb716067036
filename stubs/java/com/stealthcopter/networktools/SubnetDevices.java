// Replacement for the network-tools library's subnet discovery (not served by any registry here); not that library.
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.subnet.Device;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Probes a range of IPv4 addresses: the device's own /24 subnet, or, when system property
 * networktools.scanAddress is set, networktools.scanSize (default 1) addresses starting there.
 */
public class SubnetDevices {
    private static final int TIMEOUT_MS = 1000;
    private final int first;
    private final int count;

    private SubnetDevices(int first, int count) {
        this.first = first;
        this.count = count;
    }

    public static SubnetDevices fromLocalAddress() throws Exception {
        String start = System.getProperty("networktools.scanAddress");
        if (start != null) {
            return new SubnetDevices(toInt(InetAddress.getByName(start)), Integer.getInteger("networktools.scanSize", 1));
        }
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!ni.isUp() || ni.isLoopback()) {
                continue;
            }
            for (InterfaceAddress address : ni.getInterfaceAddresses()) {
                if (address.getAddress() instanceof Inet4Address) {
                    return new SubnetDevices((toInt(address.getAddress()) & 0xFFFFFF00) + 1, 254);
                }
            }
        }
        return new SubnetDevices(0, 0);
    }

    /** Reports each live address as found, in this thread, then all of them; blocks until done. */
    public void findDevices(OnSubnetDeviceFound listener) throws Exception {
        ArrayList<Device> found = new ArrayList<>();
        ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, Math.min(count, 32)));
        CompletionService<Device> probes = new ExecutorCompletionService<>(pool);
        for (int n = 0; n < count; n++) {
            InetAddress address = InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(first + n).array());
            probes.submit(() -> probe(address));
        }
        try {
            for (int n = 0; n < count; n++) {
                Device device = probes.take().get();
                if (device != null) {
                    found.add(device);
                    listener.onDeviceFound(device);
                }
            }
        } finally {
            pool.shutdownNow();
        }
        listener.onFinished(found);
    }

    private static Device probe(InetAddress address) {
        long start = System.nanoTime();
        try {
            if (!address.isReachable(TIMEOUT_MS)) {
                return null;
            }
        } catch (java.io.IOException e) {
            return null; // e.g. no route to the address
        }
        Device device = new Device();
        device.time = (System.nanoTime() - start) / 1e6f;
        device.ip = address.getHostAddress();
        device.hostname = address.getCanonicalHostName();
        device.mac = macOf(device.ip);
        return device;
    }

    /** The MAC the kernel's ARP table holds for ip, or null. */
    private static String macOf(String ip) {
        try (BufferedReader arp = new BufferedReader(new FileReader("/proc/net/arp"))) {
            for (String line; (line = arp.readLine()) != null; ) {
                String[] cols = line.trim().split("\\s+");
                if (cols.length >= 4 && cols[0].equals(ip) && !cols[3].equals("00:00:00:00:00:00")) {
                    return cols[3];
                }
            }
        } catch (Exception e) {
            // unreadable (e.g. not permitted on newer Android): MAC unknown
        }
        return null;
    }

    private static int toInt(InetAddress address) {
        return ByteBuffer.wrap(address.getAddress()).getInt();
    }

    public interface OnSubnetDeviceFound {
        void onDeviceFound(Device device);

        void onFinished(ArrayList<Device> devicesFound);
    }
}
