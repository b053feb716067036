// Stand-in for Play billing's BillingClientImpl: not the real library; it never reaches the
// store. MainActivity runs the setup itself; a service connection, should one ever be made,
// answers BILLING_UNAVAILABLE. Nothing here offers a SKU or completes a purchase.
package com.android.billingclient.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;

import com.android.billingclient.util.BillingHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import d.a.a.a.l;

public class BillingClientImpl extends BillingClient {
    /** Connection state: 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int a_4;
    public String b = "stand-in";
    public BillingBroadcastManager d_4;
    public Context e;
    /** Child directed. */
    public int f;
    /** Under age of consent. */
    public int g;
    public BillingServiceConnection i;
    /** Subscriptions supported, subscription updates supported, extra buy params (v6), v9 API. */
    public boolean j, k_2, l_2, n;
    /** Pending purchases enabled. */
    public boolean p;
    public ResultReceiver r;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public BillingClientImpl(Context context, int childDirected, int underAgeOfConsent,
                             boolean enablePendingPurchases, PurchasesUpdatedListener listener) {
        e = context.getApplicationContext();
        f = childDirected;
        g = underAgeOfConsent;
        p = enablePendingPurchases;
        d_4 = new BillingBroadcastManager(e, listener);
    }

    public boolean isReady() {
        return a_4 == 2 && i != null;
    }

    /** Runs the call on a background thread (never reached: the stand-in is never ready). */
    public <T> Future<T> a(Callable<T> callable, long timeoutMs, Runnable onTimeout) {
        FutureTask<T> task = new FutureTask<>(callable);
        new Thread(task).start();
        return task;
    }

    /** Hands the result to the purchases-updated listener, on the main thread. */
    public void a(BillingResult billingResult) {
        handler.post(() -> d_4.b.a_4.onPurchasesUpdated(billingResult, null));
    }

    public class BillingServiceConnection implements ServiceConnection {
        private final BillingClientStateListener listener;

        public BillingServiceConnection(BillingClientStateListener listener, Object unused) {
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // No store stands behind any binder here: answer as an unavailable service.
            BillingHelper.logWarn("BillingClient", "Stand-in: no billing store behind " + name);
            a_4 = 0;
            listener.onBillingSetupFinished(l.b);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            BillingHelper.logWarn("BillingClient", "Billing service disconnected.");
            a_4 = 0;
            listener.onBillingServiceDisconnected();
        }
    }
}
