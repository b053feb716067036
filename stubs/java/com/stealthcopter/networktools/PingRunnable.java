// Replacement for the network-tools library's pinger (not served by any registry here); not that library.
package com.stealthcopter.networktools;

import java.net.InetAddress;

/**
 * Pings config.address config.times times (InetAddress.isReachable: ICMP echo when privileged,
 * else a TCP probe of port 7) and reports each reply's time in ms, then the end. System property
 * networktools.pingHost, when set, replaces the host.
 */
public class PingRunnable implements Runnable {
    private final Ping config;
    private final Ping.PingListener listener;

    public PingRunnable(Ping config, Ping.PingListener listener) {
        this.config = config;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            InetAddress host = InetAddress.getByName(System.getProperty("networktools.pingHost", config.address));
            for (int n = 0; n < config.times; n++) {
                long start = System.nanoTime();
                if (host.isReachable(config.timeOutMillis)) {
                    listener.onResult((System.nanoTime() - start) / 1e6);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onFinished();
    }
}
