/*
 * Declares three no-argument callbacks that an implementing screen must provide; none of them
 * return a value.
 */
package app.callback;

public interface MainScreenCallbacks {

    void canShowScanFragment();
    void buyInAppPurchase();
    void showRateDialog();
}
