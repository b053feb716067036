// Stand-in for Play billing's BillingBroadcastManager: not the real library; no store
// broadcast is taken as a purchase.
package com.android.billingclient.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.util.BillingHelper;

public class BillingBroadcastManager {
    public Context a_4;
    public BillingBroadcastReceiver b;

    public BillingBroadcastManager(Context context, PurchasesUpdatedListener listener) {
        a_4 = context;
        b = new BillingBroadcastReceiver(listener);
    }

    public static class BillingBroadcastReceiver extends BroadcastReceiver {
        public PurchasesUpdatedListener a_4;
        /** Registered. */
        public boolean b;

        public BillingBroadcastReceiver(PurchasesUpdatedListener listener) {
            a_4 = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The stand-in has no store to confirm a purchase, so none is passed on.
            BillingHelper.logWarn("BillingBroadcastManager", "Stand-in: purchases update ignored, no store.");
        }
    }
}
