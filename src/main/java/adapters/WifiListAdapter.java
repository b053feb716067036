/*
 * Binds scanned Wi-Fi networks to rows showing name, BSSID, a security or connected subtitle, a
 * lock-state icon and a signal icon on a coloured card. The signal icon and colour both come from
 * WifiUtils, based on the row's WifiDetails. Tapping a row opens PasswordDialog, which receives
 * the WifiManager, the current connection info, the row position, this adapter and the
 * MainActivity, so the dialog can work with both the list and the connection.
 */
package adapters;

import android.app.Activity;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralladex.speed.wifi.R;
import com.ralladex.speed.wifi.activities.MainActivity;
import com.google.android.material.card.MaterialCardView;

import app.dialogs.PasswordDialog;
import app.model.WifiDetails;
import app.wifi.utils.WifiUtils;

import java.util.ArrayList;

public class WifiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    public FragmentManager fragmentManager;
    public ArrayList<WifiDetails> wifiList;
    public WifiManager wifiManager;
    /**
     * Connection info fixed at construction and passed to each PasswordDialog. It is not refreshed
     * by this adapter.
     */
    public WifiInfo connectedInfo;
    public MainActivity mainActivity;

    public WifiListAdapter(Activity activity,
                           FragmentManager fragmentManager,
                           ArrayList<WifiDetails> wifiList,
                           WifiManager wifiManager,
                           WifiInfo connectedInfo,
                           MainActivity mainActivity) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.wifiList = wifiList;
        this.wifiManager = wifiManager;
        this.connectedInfo = connectedInfo;
        this.mainActivity = mainActivity;
    }

    @Override
    public int getItemCount() { return wifiList.size(); }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates WifiViewHolder.
        WifiViewHolder wifiViewHolder = (WifiViewHolder) holder;
        final WifiDetails wifiDetails = wifiList.get(position);
        // The subtitle reads "connected" for the current network. Otherwise the boolean preference
        // "myAppPref" (default false) chooses the security type over the capabilities string.
        wifiViewHolder.securityText.setText(wifiDetails.isWifiConnected ? activity.getString(R.string.connected) :
                (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("myAppPref", false)) ?
                        wifiDetails.security : wifiDetails.capabilities);
        // The BSSID is shown in the MAC text view.
        wifiViewHolder.macText.setText(wifiDetails.bssid);
        wifiViewHolder.ssidText.setText(wifiDetails.ssid);
        // A connected network always gets the connected icon, whatever its known or open flags.
        wifiViewHolder.securityImage.setImageDrawable(wifiDetails.isWifiConnected ? activity.getResources().getDrawable(R.drawable.ic_connected_icon) : (wifiDetails.isKnown ?
                activity.getResources().getDrawable(R.drawable.ic_unlocked_icon) : wifiDetails.isOpen ? activity.getResources().getDrawable(R.drawable.ic_unlocked_icon) :
                activity.getResources().getDrawable(R.drawable.ic_locked_icon)));
        // The icon and the card colour come from the same WifiDetails, so they stay in step.
        wifiViewHolder.signalImage.setImageDrawable(WifiUtils.getSignalImage(wifiDetails, activity));
        wifiViewHolder.signalCard.setCardBackgroundColor(WifiUtils.getSignalColor(wifiDetails, activity));
        wifiViewHolder.itemView.setOnClickListener(view -> {
            // The bound position and this adapter are handed over so the dialog can refer back to
            // this row.
            PasswordDialog passwordDialog = new PasswordDialog(wifiDetails, wifiManager, connectedInfo, position, this, mainActivity);
            passwordDialog.show(fragmentManager, "");
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WifiViewHolder(activity.getLayoutInflater().inflate(R.layout.single_wifi_item_layout, parent, false));
    }

    public class WifiViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView ssidText, macText, securityText;
        /**
         * The copy, share and like views are looked up here but are not bound in this adapter.
         */
        public AppCompatImageView securityImage, signalImage, copyImage, shareImage, likeImage;
        public MaterialCardView signalCard;

        public WifiViewHolder(@NonNull View itemView) {
            super(itemView);
            ssidText = itemView.findViewById(R.id.ssid_text_view);
            macText = itemView.findViewById(R.id.mac_text_view);
            securityText = itemView.findViewById(R.id.security_text_view);
            signalImage = itemView.findViewById(R.id.signal_image);
            copyImage = itemView.findViewById(R.id.copy_image);
            likeImage = itemView.findViewById(R.id.like_image);
            shareImage = itemView.findViewById(R.id.share_image);
            securityImage = itemView.findViewById(R.id.image_security_view);
            signalCard = itemView.findViewById(R.id.signal_image_card);
        }
    }
}
