/*
 * Offers ad removal through an in-app purchase, with a message that names the device when a name
 * is given. Buy hands off to MainScreenCallbacks.buyInAppPurchase and then closes; cancel only
 * closes.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.ralladex.speed.wifi.R;

import app.callback.MainScreenCallbacks;

public class RemoveAdsDialog extends androidx.fragment.app.DialogFragment {

  public String deviceName;
  public MainScreenCallbacks purchaseCallback;

  public RemoveAdsDialog(String deviceName, MainScreenCallbacks purchaseCallback) {
    this.deviceName = deviceName;
    this.purchaseCallback = purchaseCallback;
  }


  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 1 is the value of DialogFragment.STYLE_NO_TITLE, so the frame has no title bar.
    setStyle(1, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.block_ads_dialog_layout, container, false);
  }

  @SuppressLint("SetTextI18n")
  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    AppCompatTextView blockAdText = view.findViewById(R.id.block_ad_text_view);
    // With deviceName "Phone", the text is remove_ads_message_01, a space, "Phone", a space, then
    // remove_ads_message_02. An empty name uses remove_ads_summary instead, and a null name throws
    // here.
    String adMessage = !deviceName.isEmpty() ?
        getString(R.string.remove_ads_message_01) + " " + deviceName + " " + getString(R.string.remove_ads_message_02)
        : getString(R.string.remove_ads_summary);
    blockAdText.setText(adMessage);
    view.findViewById(R.id.btn_buy).setOnClickListener(v -> {
      // The purchase is started before dismiss, so the callback runs while the dialog is still
      // attached.
      purchaseCallback.buyInAppPurchase();
      dismiss();
    });
    view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
  }
}
