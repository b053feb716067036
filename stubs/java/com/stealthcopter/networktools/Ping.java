// Replacement for the network-tools library's ping settings (not served by any registry here); not that library.
package com.stealthcopter.networktools;

/** Ping settings: the host, the timeout in ms per ping and the number of pings. */
public class Ping {
    public String address;
    public int timeOutMillis = 1000;
    public int times = 1;

    /** Told of each reply's round-trip time in ms, then once of the end. */
    public interface PingListener {
        void onResult(double timeMs);

        void onFinished();
    }
}
