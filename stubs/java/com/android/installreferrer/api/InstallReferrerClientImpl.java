// Stand-in for the Play install referrer client: not the real library; it never reaches the
// store. MainActivity runs the setup itself; a service connection, should one ever be made,
// answers SERVICE_UNAVAILABLE, and no referrer is ever read.
package com.android.installreferrer.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class InstallReferrerClientImpl extends InstallReferrerClient {
    /** Connection state: 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int clientState;
    public Context applicationContext;
    public InstallReferrerServiceConnection serviceConnection;

    public InstallReferrerClientImpl(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public boolean isReady() {
        return clientState == 2 && serviceConnection != null;
    }

    @Override
    public ReferrerDetails getInstallReferrer() {
        if (!isReady()) {
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        }
        // No store to ask: an empty referrer.
        return new ReferrerDetails(new Bundle());
    }

    public class InstallReferrerServiceConnection implements ServiceConnection {
        private final InstallReferrerStateListener listener;

        public InstallReferrerServiceConnection(InstallReferrerStateListener listener, Object unused) {
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // No store stands behind any binder here: answer as an unavailable service.
            Log.w("InstallReferrerClient", "Stand-in: no install referrer store behind " + name);
            clientState = 0;
            listener.onInstallReferrerSetupFinished(1);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w("InstallReferrerClient", "Install Referrer service disconnected.");
            serviceConnection = null;
            clientState = 0;
            listener.onInstallReferrerServiceDisconnected();
        }
    }
}
