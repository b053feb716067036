// Stand-in for Play billing's ProxyBillingActivity: not the real library; nothing starts it,
// since the stand-in never hands out a buy intent.
package com.android.billingclient.api;

import android.app.Activity;

public class ProxyBillingActivity extends Activity {
}
