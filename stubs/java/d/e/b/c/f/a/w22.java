// Stand-in for AdMob's interstitial internals: not the real SDK; no ad ever loads, so e stays null.
package d.e.b.c.f.a;

import android.os.RemoteException;

public class w22 {
    /** The loaded ad, if any. */
    public a e;

    public interface a {
        boolean isReady() throws RemoteException;
    }
}
