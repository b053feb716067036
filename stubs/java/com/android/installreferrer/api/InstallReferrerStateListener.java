// Stand-in for the Play install referrer state listener: not the real library.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    /** 0 OK, 1 service unavailable, 2 feature not supported, 3 developer error. */
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
