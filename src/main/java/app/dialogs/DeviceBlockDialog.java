/*
 * Shows a full-screen page for one network device with its MAC address. A copy button puts the MAC
 * on the clipboard, and the gateway address opens in a browser. The device and gateway come from
 * the two-argument constructor. They survive recreation through the saved instance state, which
 * onCreate reads back before onViewCreated uses deviceInfo.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.ralladex.speed.wifi.R;

import app.model.DeviceInfo;
import app.wifi.utils.WifiUtils;

public class DeviceBlockDialog extends DialogFragment {

  public DeviceInfo deviceInfo;
  public String gatewayIp;

  /**
   * The fragment manager rebuilds the dialog through this empty constructor; the fields are then
   * filled from the saved state in onCreate.
   */
  public DeviceBlockDialog() {
  }

  public DeviceBlockDialog(DeviceInfo deviceInfo, String gatewayIp) {
    this.deviceInfo = deviceInfo;
    this.gatewayIp = gatewayIp;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    try {
      Dialog dialog = getDialog();
      assert dialog != null;
      // Sets the full-screen style's animations on the live window attributes. Any failure, such
      // as a missing dialog or window, is only printed, so the dialog still opens.
      WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
      params.windowAnimations = R.style.FullScreenDialogStyle;
    } catch (Exception e) { e.printStackTrace(); }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    // A dialog the system recreates gets its device and gateway back from the saved state.
    if (savedInstanceState != null) {
      deviceInfo = (DeviceInfo) savedInstanceState.getSerializable("deviceInfo");
      gatewayIp = savedInstanceState.getString("gatewayIp");
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("deviceInfo", deviceInfo);
    outState.putString("gatewayIp", gatewayIp);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.device_block_dialog_layout, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    Toolbar toolbar = view.findViewById(R.id.toolbar);
    AppCompatTextView macText = view.findViewById(R.id.mac_text_view);
    AppCompatTextView gatewayIpText = view.findViewById(R.id.gateway_ip);
    toolbar.setNavigationIcon(R.drawable.ic_action_back_icon);
    toolbar.setNavigationOnClickListener(v -> dismiss());
    // The label shows WifiUtils.lastHost while the click below opens gatewayIp.
    // DeviceDetailsDialog passes lastHost as gatewayIp, so for that caller the two are the same
    // host.
    gatewayIpText.setText(WifiUtils.lastHost);
    macText.setText(deviceInfo.deviceMac);
    // Copies the MAC as plain text, using the message string as the clip label, then confirms with
    // a short toast. Any exception, such as a detached activity, goes to WifiUtils.showError
    // instead of crashing the click.
    view.findViewById(R.id.copy_image).setOnClickListener(v -> {
      String mac = deviceInfo.deviceMac;
      try {
        ClipboardManager clipboard = (ClipboardManager) getActivity().
            getSystemService(Activity.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(
            DeviceBlockDialog.this.getResources().getString(R.string.message), mac);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getContext(), getString(R.string.mac_copied), Toast.LENGTH_SHORT).show();
      } catch (Exception e) {
        WifiUtils.showError("DeviceBlockDialog.java", e, "Error in coping password");
      }
    });

    view.findViewById(R.id.gateway_ip).setOnClickListener(v -> startActivity(
        new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + gatewayIp))));
  }
}
