package app.ui.ads;

import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.ralladex.speed.wifi.activities.MainActivity;

/* Facebook banner listener of MainActivity: when no banner comes, its empty container is hidden. */
public final class FacebookAdListener implements AdListener {

    public final MainActivity activity;

    public FacebookAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.w("FacebookAdListener", "Banner failed: " + adError.getErrorCode() + " " + adError.getErrorMessage());
        activity.bannerContainer.setVisibility(View.GONE);
    }
}
