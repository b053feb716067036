/*
 * Holds one process-wide integer counter in a static field, starting at zero.
 */
package app.speedtest.state;

public class SessionCounter {
    public static int count = 0;

}
