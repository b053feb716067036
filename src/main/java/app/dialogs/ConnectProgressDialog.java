/*
 * Shows a small untitled dialog that tells the user the app is connecting to a Wi-Fi network. The
 * SSID is both the title and part of the message. The WifiDetails given to the constructor is the
 * only input, and it is read when the view is built, so it must be set before the dialog is shown.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.ralladex.speed.wifi.R;

import app.model.WifiDetails;

public class ConnectProgressDialog extends DialogFragment {

  /**
   * Read in onViewCreated for its ssid; if it is null, building the view throws.
   */
  public WifiDetails connectionInfo;

  public ConnectProgressDialog(WifiDetails connectionInfo) {
    this.connectionInfo = connectionInfo;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // STYLE_NO_TITLE removes the frame's own title bar, since the layout has its own title text
    // view.
    setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.connect_progress_layout, container, false);
  }

  /**
   * With ssid "Home", the message is the connecting_to string, a space, "Home", a space, then the
   * wait string.
   */
  @SuppressLint("SetTextI18n")
  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    ((AppCompatTextView) view.findViewById(R.id.title_text_view)).setText(connectionInfo.ssid);
    ((AppCompatTextView) view.findViewById(R.id.connection_message)).setText(
        getString(R.string.connecting_to) + " " + connectionInfo.ssid + " " + getString(R.string.wait)
    );
  }
}
