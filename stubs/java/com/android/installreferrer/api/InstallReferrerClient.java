// Stand-in for the Play install referrer client: not the real library; it never reaches the store.
package com.android.installreferrer.api;

import android.os.RemoteException;

public abstract class InstallReferrerClient {
    public abstract ReferrerDetails getInstallReferrer() throws RemoteException;
}
