/*
 * Binds scanned network devices to rows showing a label, MAC address, manufacturer, a
 * known/stranger badge and an icon picked from the manufacturer name. The optional deviceTestModel
 * gates every interaction: with it, a tap opens DeviceDetailsDialog and a badge tap flips the
 * device's known flag. Without it, both only show a toast. Each known-flag change calls
 * UpdateListener.onUpdate before the row is redrawn, so the owner can react to the edited list.
 * setDeviceModelArrayList swaps the whole list and redraws it.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralladex.speed.wifi.R;
import com.google.android.material.card.MaterialCardView;

import app.callback.UpdateListener;
import app.dialogs.DeviceDetailsDialog;
import app.model.DeviceInfo;
import app.model.DeviceTestModel;

import java.util.ArrayList;

/**
 * Shows scanned devices. Tapping a row opens details and tapping the badge toggles known/stranger,
 * both only when deviceTestModel is non-null.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<DeviceInfo> devices;
    public Activity activity;
    public UpdateListener updateListener;
    public FragmentManager fragmentManager;
    /**
     * The scan record passed to the details dialog. A null value disables the row and badge
     * actions.
     */
    public DeviceTestModel deviceTestModel;

    public DeviceListAdapter(ArrayList<DeviceInfo> devices, Activity activity, FragmentManager fragmentManager, UpdateListener updateListener, DeviceTestModel deviceTestModel) {
        this.devices = devices;
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.updateListener = updateListener;
        this.deviceTestModel = deviceTestModel;
    }

    @Override
    public int getItemCount() {
        return this.devices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
        final DeviceInfo deviceInfo = devices.get(position);
        // Label priority: the own phone first, then the router, otherwise the raw IP address.
        deviceViewHolder.ipText.setText(deviceInfo.isMyPhone ? activity.getString(R.string.my_phone) : deviceInfo.isRouter ?
                activity.getString(R.string.router) : deviceInfo.ip);
        deviceViewHolder.macText.setText(deviceInfo.deviceMac);
        deviceViewHolder.companyText.setText(deviceInfo.companyName);
        deviceViewHolder.knownText.setText(deviceInfo.isKnown ? activity.getString(R.string.known)
                : activity.getString(R.string.stranger));
        // Badge colour follows the flag: teal for known, red for stranger.
        deviceViewHolder.knownCard.setCardBackgroundColor(deviceInfo.isKnown ? activity.getResources().getColor(R.color.teal_400) : activity.getResources().getColor(R.color.red_400));
        // companyName must be non-null, because isEmpty is called on it directly. An empty name
        // skips the manufacturer match and goes straight to the router or phone icon.
        if (!deviceInfo.companyName.isEmpty()) {
            // The name is lower-cased and tested against a fixed list of substrings in order, and
            // the first match picks the icon. Two patterns end in a space, so they only match when
            // another word follows. Because the tests are plain substring checks, a short pattern
            // can match inside a longer, unrelated name.
            if (deviceInfo.companyName.toLowerCase().contains("samsung")) {
                deviceViewHolder.deviceIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_samsung));
            } else if (deviceInfo.companyName.toLowerCase().contains("oppo")) {
                deviceViewHolder.deviceIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_oppo_icon));
            } else if (deviceInfo.companyName.toLowerCase().contains("lg ")) {
                deviceViewHolder.deviceIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_lg_icon));
            } else if (deviceInfo.companyName.toLowerCase().contains("apple")) {
                deviceViewHolder.deviceIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_apple_icon));
            } else if (deviceInfo.companyName.toLowerCase().contains("htc")) {
                deviceViewHolder.deviceIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_htc_icon));
            } else if (deviceInfo.companyName.toLowerCase().contains("huawei")) {
                deviceViewHolder.deviceIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_huawei_icon));
            } else if (deviceInfo.companyName.toLowerCase().contains("one")) {
                deviceViewHolder.deviceIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_one_plus_icon));
            } else if (deviceInfo.companyName.toLowerCase().contains("hp ")) {
                deviceViewHolder.deviceIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_hp_icon));
            } else if (deviceInfo.companyName.toLowerCase().contains("motorola")) {
                deviceViewHolder.deviceIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_motorola_icon));
            } else if (deviceInfo.companyName.toLowerCase().contains("nokia")) {
                deviceViewHolder.deviceIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_nokia_icon));
            } else if (deviceInfo.companyName.toLowerCase().contains("google")) {
                deviceViewHolder.deviceIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_google_icon));
            } else if (deviceInfo.companyName.toLowerCase().contains("sony")) {
                deviceViewHolder.deviceIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_sony));
            } else {
                deviceViewHolder.deviceIcon.setImageDrawable(deviceInfo.isRouter ? activity.getResources().getDrawable(R.drawable.ic_action_router_icon) :
                        activity.getResources().getDrawable(R.drawable.ic_action_phone_icon));
            }
        } else {
            // Same router-or-phone fallback as the unmatched case.
            deviceViewHolder.deviceIcon.setImageDrawable(deviceInfo.isRouter ? activity.getResources().getDrawable(R.drawable.ic_action_router_icon) :
                    activity.getResources().getDrawable(R.drawable.ic_action_phone_icon));
        }

        // A null deviceTestModel turns the row tap into a toast instead of the details dialog.
        deviceViewHolder.itemView.setOnClickListener(view -> {
            if (deviceTestModel != null) {
                DeviceDetailsDialog deviceDetailsDialog = new DeviceDetailsDialog(deviceInfo, deviceTestModel);
                deviceDetailsDialog.show(fragmentManager, "");
            } else {
                Toast.makeText(activity, activity.getString(R.string.diabled_click_option), Toast.LENGTH_SHORT).show();
            }
        });

        // The badge toggle works only with a scan record and only for non-router devices. Router
        // rows show an explanatory toast instead.
        deviceViewHolder.knownCard.setOnClickListener(view -> {
            if (deviceTestModel != null) {
                if (!deviceInfo.isRouter) {
                    // The DeviceInfo is changed in place, so the owner's list sees the new flag
                    // when onUpdate runs.
                    deviceInfo.isKnown = !deviceInfo.isKnown;
                    updateListener.onUpdate();
                    // Redraws just this row to refresh the badge text and colour.
                    notifyItemRangeChanged(position, 1, null);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.router_device_info), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(activity, activity.getString(R.string.diabled_click_option), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        return new DeviceViewHolder(activity.getLayoutInflater().inflate(R.layout.single_item_who_is_layout, parent, false));
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView ipText, macText, companyText, knownText;
        public MaterialCardView knownCard;
        public ImageView deviceIcon;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceIcon = itemView.findViewById(R.id.device_icon);
            ipText = itemView.findViewById(R.id.device_ip_text_view);
            macText = itemView.findViewById(R.id.device_mac_text_view);
            companyText = itemView.findViewById(R.id.device_company_name);
            knownCard = itemView.findViewById(R.id.btn_known);
            knownText = itemView.findViewById(R.id.known_text);
        }
    }

    /**
     * Replaces the reference rather than copying it, then redraws all rows.
     */
    public void setDeviceModelArrayList(ArrayList<DeviceInfo> deviceModelArrayList) {
        this.devices = deviceModelArrayList; notifyDataSetChanged();
    }
}
