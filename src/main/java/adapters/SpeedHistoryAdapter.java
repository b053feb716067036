/*
 * Lists past speed-test results with download, upload, ping, a network-type icon and a reformatted
 * timestamp, and supports multi-selection. The selected flag on each SpeedModel drives the
 * highlight, and selectedItems mirrors the flagged models. A tap opens SpeedResultDialog unless
 * something is already selected, in which case it toggles the row. A long press always toggles.
 * Every toggle reports the new count as text to the ActionListener and calls onActionDestroyed
 * when the count reaches zero. removeAllFromList resets all of this at once.
 */
package adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralladex.speed.wifi.R;
import com.google.android.material.card.MaterialCardView;

import app.callback.ActionListener;
import app.dialogs.SpeedResultDialog;
import app.model.SpeedModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SpeedHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<SpeedModel> items;
    public Activity activity;
    public FragmentManager fragmentManager;
    /**
     * Holds the same instances as items. Being non-empty is what puts taps into toggle mode.
     */
    public ArrayList<SpeedModel> selectedItems;
    public ActionListener actionHandler;

    public SpeedHistoryAdapter(Activity activity, ArrayList<SpeedModel> items, FragmentManager fragmentManager, ActionListener actionHandler) {
        this.activity = activity;
        this.items = items;
        this.fragmentManager = fragmentManager;
        this.selectedItems = new ArrayList<>();
        this.actionHandler = actionHandler;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SpeedModel speedModel = items.get(position);
        SpeedHistoryViewHolder speedHistoryViewHolder = (SpeedHistoryViewHolder) holder;
        Calendar cal = Calendar.getInstance();
        // Remains empty if parsing fails, so an unreadable timestamp shows a blank date instead of
        // stopping the bind.
        String getDateText = "";
        // speedModel.time must match this long pattern (full weekday and month names, 12-hour
        // clock). Both formatters use the default locale, so the names must be in the device
        // language.
        SimpleDateFormat formatterOriginal = new SimpleDateFormat("EEEE, MMMM d, yyyy, h:mm a");
        // The output keeps the 12-hour clock and AM/PM marker but replaces the weekday and month
        // names with numeric year-month-day.
        SimpleDateFormat formatterNeed = new SimpleDateFormat("yyyy-MM-dd h:mm a");
        try {
            // Parsing goes through a Calendar and then back to a Date, so the value is reformatted
            // unchanged.
            cal.setTime(formatterOriginal.parse(speedModel.time));
            getDateText = formatterNeed.format(cal.getTime());
            Log.e("Date time: ", getDateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A connectionType of "0" gets the wifi icon; any other value gets the mobile icon.
        speedHistoryViewHolder.networkTypeImage.setImageDrawable(speedModel.connectionType.equals("0") ?
                activity.getResources().getDrawable(R.drawable.ic_action_wifi_icon) :
                activity.getResources().getDrawable(R.drawable.ic_action_mobile_internet_icon));

        speedHistoryViewHolder.dateTimeText.setText(getDateText);
        // The speed and ping values are shown as the stored strings, with no formatting.
        speedHistoryViewHolder.downloadValue.setText(speedModel.downloadSpeed);
        speedHistoryViewHolder.uploadValue.setText(speedModel.uploadSpeed);
        speedHistoryViewHolder.pingValue.setText(speedModel.pingTime);
        // The overlay and the card both follow the flag, so a row redraw updates the highlight.
        speedHistoryViewHolder.selectedLayout.setVisibility(speedModel.selected ? View.VISIBLE : View.GONE);
        speedHistoryViewHolder.selectedCard.setVisibility(speedModel.selected ? View.VISIBLE : View.GONE);
        speedHistoryViewHolder.itemView.setOnClickListener(view -> {
            // The selection list, not the row's own flag, decides whether a tap toggles or opens
            // the result dialog.
            if (!selectedItems.isEmpty()) {
                speedModel.selected = !speedModel.selected;
                notifyItemRangeChanged(position, 1, null);
                // The flag has just been flipped, so true means this tap added the row.
                if (speedModel.selected) {
                    selectedItems.add(speedModel);
                } else {
                    selectedItems.remove(speedModel);
                }
                actionHandler.onActionSelected(String.valueOf(selectedItems.size()));
                if (selectedItems.isEmpty())
                    actionHandler.onActionDestroyed();
            } else {
                SpeedResultDialog speedResultDialog = new SpeedResultDialog(speedModel);
                speedResultDialog.show(fragmentManager, "");
            }
        });
        // A long press toggles in both modes. For example, long-pressing the only selected row
        // clears its flag, empties the list, sends "0", and then ends the action.
        speedHistoryViewHolder.itemView.setOnLongClickListener(view -> {
            speedModel.selected = !speedModel.selected;
            notifyItemRangeChanged(position, 1, null);
            if (speedModel.selected) {
                selectedItems.add(speedModel);
            } else {
                selectedItems.remove(speedModel);
            }
            actionHandler.onActionSelected(String.valueOf(selectedItems.size()));
            if (selectedItems.isEmpty())
                actionHandler.onActionDestroyed();
            // Consuming the long press stops the click listener from also firing.
            return true;
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SpeedHistoryViewHolder(activity.getLayoutInflater().inflate(R.layout.single_speed_list_item, parent, false));
    }

    public class SpeedHistoryViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView downloadValue, uploadValue, pingValue, dateTimeText;
        public ImageView networkTypeImage;
        public RelativeLayout selectedLayout;
        public MaterialCardView selectedCard;

        public SpeedHistoryViewHolder(View itemView) {
            super(itemView);
            downloadValue = itemView.findViewById(R.id.download_value_text_view);
            uploadValue = itemView.findViewById(R.id.upload_value_text_view);
            pingValue = itemView.findViewById(R.id.ping_value_text_view);
            dateTimeText = itemView.findViewById(R.id.date_time_text_view);
            networkTypeImage = itemView.findViewById(R.id.network_type_image_view);
            selectedLayout = itemView.findViewById(R.id.selected_relative);
            selectedCard = itemView.findViewById(R.id.selected_card);
        }
    }

    /**
     * Clears the selection first, then every flag, redraws all rows and ends the action, so the
     * list returns to tap-to-open mode.
     */
    public void removeAllFromList() {
        selectedItems.clear();
        for (SpeedModel speedModel : items) {
            speedModel.selected = false;
        }
        notifyDataSetChanged();
        actionHandler.onActionDestroyed();
    }
}
