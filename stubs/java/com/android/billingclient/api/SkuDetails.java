// Stand-in for Play billing's SkuDetails: not the real library; the stand-in offers no SKU.
package com.android.billingclient.api;

import org.json.JSONObject;

public class SkuDetails {
    /** The SKU's JSON (productId, type, price ...). */
    public JSONObject b;
}
