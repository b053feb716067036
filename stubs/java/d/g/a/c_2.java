// Replacement for the network-tools library's ping settings (not served by any registry here); not that library.
package d.g.a;

/** Ping settings: host a, timeout c in ms per ping, count e. */
public class c_2 {
    public String a;
    public int c = 1000;
    public int e = 1;

    /** Told of each reply's round-trip time in ms, then once of the end. */
    public interface a {
        void onResult(double timeMs);

        void onFinished();
    }
}
