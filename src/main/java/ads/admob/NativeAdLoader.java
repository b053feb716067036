package ads.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.card.MaterialCardView;
import com.ralladex.speed.wifi.adMobNative.TemplateView;

import ads.AdFailureListener;

/**
 * Asks for a native ad for the template in its card; when none comes, AdFailureListener hides both.
 */
public final class NativeAdLoader {

    private NativeAdLoader() {
    }

    public static void loadAndShow(Activity activity, TemplateView templateView, MaterialCardView cardView) {
        AdLoader adLoader = new AdLoader.Builder(activity, "YOUR_ADMOB_NATIVE_AD_UNIT_ID")
                .withAdListener(new AdFailureListener(templateView, cardView))
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
