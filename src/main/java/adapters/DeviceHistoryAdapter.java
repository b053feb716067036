/*
 * Shows saved device-scan results (network name, time and device count) in a list that also
 * supports multi-selection. Each DeviceTestModel carries a selected flag that drives the row's
 * highlight, and selectedDevices holds the same instances; the two must change together. A
 * non-empty selection puts the list in selection mode: taps toggle rows instead of opening the
 * detail dialog. After each toggle the ActionListener receives the new count as text, and it gets
 * onActionDestroyed once the selection empties or removeAllFromList resets it.
 */
package adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralladex.speed.wifi.R;
import com.google.android.material.card.MaterialCardView;

import app.callback.ActionListener;
import app.dialogs.WhoIsDevicesDialog;
import app.model.DeviceTestModel;

import java.util.ArrayList;

public class DeviceHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    public FragmentManager fragmentManager;
    public ArrayList<DeviceTestModel> devices;
    public ActionListener actionHandler;
    /**
     * Selected models, holding the same instances as devices. Its emptiness decides whether a tap
     * toggles a row or opens the dialog.
     */
    public ArrayList<DeviceTestModel> selectedDevices;

    public DeviceHistoryAdapter(Activity activity,
                                FragmentManager fragmentManager,
                                ArrayList<DeviceTestModel> devices,
                                ActionListener actionHandler) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.devices = devices;
        this.actionHandler = actionHandler;
        // Starts empty, so the list opens outside selection mode.
        selectedDevices = new ArrayList<>();
    }

    @Override
    public int getItemCount() { return devices.size(); }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DeviceTestModel deviceModel = devices.get(position);
        // The cast holds because onCreateViewHolder only ever creates DeviceHistoryViewHolder.
        DeviceHistoryViewHolder deviceHistoryViewHolder = (DeviceHistoryViewHolder) holder;
        // The count is joined with the localized label, e.g. deviceCounter 5 gives "5 " followed by
        // the devices_found text.
        deviceHistoryViewHolder.deviceCounterText.setText(deviceModel.deviceCounter + " " + this.activity.getString(R.string.devices_found));
        deviceHistoryViewHolder.ssidText.setText(deviceModel.ssid);
        // The card and the overlay layout both follow the model's flag, so redrawing a row is
        // enough to show or hide its highlight.
        deviceHistoryViewHolder.selectedCard.setVisibility(deviceModel.selected ? View.VISIBLE : View.GONE);
        deviceHistoryViewHolder.selectedLayout.setVisibility(deviceModel.selected ? View.VISIBLE : View.GONE);
        deviceHistoryViewHolder.timeText.setText(deviceModel.time);
        deviceHistoryViewHolder.itemView.setOnClickListener(view -> {
            // In selection mode a tap behaves like a long press. Otherwise it opens the who-is
            // dialog for this scan.
            if (!selectedDevices.isEmpty()) {
                // The flag is flipped before toggleSelection, which reads it to decide between add
                // and remove.
                deviceModel.selected = !deviceModel.selected;
                notifyItemRangeChanged(position, 1, null);
                toggleSelection(deviceModel);
                actionHandler.onActionSelected(String.valueOf(selectedDevices.size()));
                // Untoggling the last selected row leaves selection mode.
                if (selectedDevices.isEmpty())
                    actionHandler.onActionDestroyed();
            } else {
                WhoIsDevicesDialog whoIsDevicesDialog = new WhoIsDevicesDialog(deviceModel);
                whoIsDevicesDialog.show(fragmentManager, "");
            }
        });
        deviceHistoryViewHolder.itemView.setOnLongClickListener(view -> {
            // With nothing selected, the flag goes from false to true. For example, the list grows
            // to one entry and the listener receives "1", so no end-of-selection check is made in
            // this branch.
            if (selectedDevices.isEmpty()) {
                deviceModel.selected = !deviceModel.selected;
                notifyItemRangeChanged(position, 1, null);
                toggleSelection(deviceModel);
                actionHandler.onActionSelected(String.valueOf(selectedDevices.size()));
            } else {
                deviceModel.selected = !deviceModel.selected;
                notifyItemRangeChanged(position, 1, null);
                toggleSelection(deviceModel);
                actionHandler.onActionSelected(String.valueOf(selectedDevices.size()));
                if (selectedDevices.isEmpty())
                    actionHandler.onActionDestroyed();
            }
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceHistoryViewHolder(activity.getLayoutInflater()
                .inflate(R.layout.single_device_history_layout, parent, false));
    }

    // Adds or removes the model from the selection according to its selected flag.
    public final void toggleSelection(DeviceTestModel deviceTestModel) {
        // Expects the flag to be already flipped. Removing a model that is not in the list leaves
        // it unchanged.
        if (deviceTestModel.selected) {
            selectedDevices.add(deviceTestModel);
        } else {
            selectedDevices.remove(deviceTestModel);
        }
    }

    public class DeviceHistoryViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView ssidText, timeText, deviceCounterText;
        public MaterialCardView selectedCard;
        public RelativeLayout selectedLayout;

        public DeviceHistoryViewHolder(View itemView) {
            super(itemView);
            ssidText = itemView.findViewById(R.id.ssid_text_view);
            deviceCounterText = itemView.findViewById(R.id.device_counter_text_view);
            timeText = itemView.findViewById(R.id.time_text_view);
            selectedCard = itemView.findViewById(R.id.selected_card);
            selectedLayout = itemView.findViewById(R.id.selected_relative);
        }
    }

    /**
     * Leaves selection mode. It clears every flag, empties the selection, redraws all rows and
     * tells the listener the action has ended.
     */
    public void removeAllFromList() {
        for (DeviceTestModel deviceTestModel : devices) {
            deviceTestModel.selected = false;
        }
        selectedDevices.clear();
        // A full refresh is needed because any number of rows may lose their highlight.
        notifyDataSetChanged();
        actionHandler.onActionDestroyed();
    }
}
