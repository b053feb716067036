/*
 * Hides a native ad's template and its surrounding card when the ad fails to load, so the failed
 * ad takes no space on screen.
 */
package ads;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.ralladex.speed.wifi.adMobNative.TemplateView;
import com.google.android.material.card.MaterialCardView;

public final class AdFailureListener extends AdListener {

    public final TemplateView templateView;
    public final MaterialCardView cardView;

    public AdFailureListener(TemplateView templateView,
                             MaterialCardView cardView) {
        this.templateView = templateView;
        this.cardView = cardView;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        templateView.setVisibility(View.GONE);
        cardView.setVisibility(View.GONE);
    }
}
