package app.devicescan;

import d.g.a.c_2;

/**
 * Holds the SpeedFragment it was constructed with and overrides nothing here.
 */
public class BillingCallbackAdapter implements c_2.a {

    public final SpeedFragment callback;

    public BillingCallbackAdapter(SpeedFragment callback) {
        this.callback = callback;
    }
}
