// Stand-in for the Play install referrer details: not the real library.
package com.android.installreferrer.api;

import android.os.Bundle;

public class ReferrerDetails {
    public Bundle a;

    public ReferrerDetails(Bundle bundle) {
        a = bundle;
    }
}
