// Replacement for the network-tools library's pinger (not served by any registry here); not that library.
package d.g.a;

import java.net.InetAddress;

/**
 * Pings config.a config.e times (InetAddress.isReachable: ICMP echo when privileged, else a TCP
 * probe of port 7) and reports each reply's time in ms, then the end. System property
 * networktools.pingHost, when set, replaces the host.
 */
public class b_2 implements Runnable {
    private final c_2 config;
    private final c_2.a listener;

    public b_2(c_2 config, c_2.a listener) {
        this.config = config;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            InetAddress host = InetAddress.getByName(System.getProperty("networktools.pingHost", config.a));
            for (int n = 0; n < config.e; n++) {
                long start = System.nanoTime();
                if (host.isReachable(config.c)) {
                    listener.onResult((System.nanoTime() - start) / 1e6);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onFinished();
    }
}
