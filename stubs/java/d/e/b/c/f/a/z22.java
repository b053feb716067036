// Stand-in for AdMob's mobile ads initializer: not the real SDK; nothing to start, it only
// reports that initialization is complete, posted to the main thread.
package d.e.b.c.f.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class z22 {
    private static final z22 INSTANCE = new z22();

    public static z22 zzpw() {
        return INSTANCE;
    }

    public void zza(Context context, String appId, OnInitializationCompleteListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> listener.onInitializationComplete(new InitializationStatus() {
                    }));
        }
    }
}
