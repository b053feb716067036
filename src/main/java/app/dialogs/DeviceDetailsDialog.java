/*
 * Shows a full-screen page for one device found in a discovery scan, next to the Wi-Fi details of
 * that scan and a native ad. A button opens DeviceBlockDialog for the device. The device and scan
 * come from the two-argument constructor or, after recreation, from the saved instance state,
 * which onCreate restores before onViewCreated fills the text views. All views are looked up from
 * rootView, which onCreateView stores, so onCreateView must run first.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import ads.admob.NativeAdLoader;

import com.ralladex.speed.wifi.R;
import com.ralladex.speed.wifi.adMobNative.TemplateView;
import com.google.android.material.card.MaterialCardView;

import app.model.DeviceInfo;
import app.model.DeviceTestModel;
import app.wifi.utils.WifiUtils;

public class DeviceDetailsDialog extends DialogFragment {

  /**
   * Stored by onCreateView so that onViewCreated can find the child views.
   */
  public View rootView;
  public AppCompatTextView deviceIpText;
  public AppCompatTextView deviceMacText;
  public AppCompatTextView deviceCompanyText;
  public AppCompatTextView devicePingText;
  public AppCompatTextView deviceCountryText;
  public AppCompatTextView wifiSsidText;
  public AppCompatTextView wifiLinkText;
  public AppCompatTextView wifiIspText;

  public TemplateView adView;
  public MaterialCardView adCardView;
  public DeviceInfo deviceDetails;
  public DeviceTestModel deviceModel;

  /**
   * The fragment manager uses this empty constructor on recreation; onCreate then restores both
   * fields.
   */
  public DeviceDetailsDialog() {
  }

  public DeviceDetailsDialog(DeviceInfo deviceDetails, DeviceTestModel deviceModel) {
    this.deviceDetails = deviceDetails;
    this.deviceModel = deviceModel;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Dialog dialog = getDialog();
    assert dialog != null;
    // Applies the full-screen style's enter and exit animations to the dialog window.
    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    params.windowAnimations = R.style.FullScreenDialogStyle;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    // A dialog the system recreates gets its device and scan back from the saved state.
    if (savedInstanceState != null) {
      deviceDetails = (DeviceInfo) savedInstanceState.getSerializable("deviceDetails");
      deviceModel = (DeviceTestModel) savedInstanceState.getSerializable("deviceModel");
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // putSerializable takes Serializable values, so both model types are Serializable; onCreate
    // casts them back under the same keys.
    outState.putSerializable("deviceDetails", deviceDetails);
    outState.putSerializable("deviceModel", deviceModel);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.device_details_dialog_layout, container, false);
    return rootView;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    Toolbar toolbar = rootView.findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.ic_action_back_icon);
    toolbar.setTitle(deviceDetails.name);
    toolbar.setNavigationOnClickListener(v -> dismiss());

    deviceIpText = rootView.findViewById(R.id.device_ip_text_view);
    deviceMacText = rootView.findViewById(R.id.device_mac_text_view);
    deviceCompanyText = rootView.findViewById(R.id.device_company_text_view);
    devicePingText = rootView.findViewById(R.id.device_ping_text_view);
    deviceCountryText = rootView.findViewById(R.id.device_country_text_view);
    wifiSsidText = rootView.findViewById(R.id.wifi_ssid_text_view);
    wifiLinkText = rootView.findViewById(R.id.wifi_link_text_view);
    wifiIspText = rootView.findViewById(R.id.wifi_isp_text_view);

    adView = rootView.findViewById(R.id.admob_native_ad);
    adCardView = rootView.findViewById(R.id.native_card_view);
    // The ad is requested with the host activity, the template view and the card that wraps it.
    NativeAdLoader.loadAndShow(getActivity(), adView, adCardView);

    // Device fields come from the DeviceInfo, and network fields from the scan's DeviceTestModel;
    // the ping view shows the device's time field. A null in either object throws here.
    deviceIpText.setText(deviceDetails.ip);
    deviceMacText.setText(deviceDetails.deviceMac);
    deviceCompanyText.setText(deviceDetails.companyName);
    devicePingText.setText(deviceDetails.time);
    deviceCountryText.setText(deviceDetails.country);
    wifiSsidText.setText(deviceModel.ssid);
    wifiLinkText.setText(deviceModel.linkSpeed);
    wifiIspText.setText(deviceModel.isp);

    // Passes WifiUtils.lastHost as the gateway. Each click shows a new DeviceBlockDialog with an
    // empty tag.
    view.findViewById(R.id.btn_block).setOnClickListener(v ->
      new DeviceBlockDialog(deviceDetails, WifiUtils.lastHost).show(getFragmentManager(), "")
    );
  }

  /**
   * Empty override, so any activity result is ignored.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }
}
