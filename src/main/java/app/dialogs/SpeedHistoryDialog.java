/*
 * Shows saved speed test results in a full-screen dialog and runs a selection mode for deleting
 * them. When the view is created, it reads every row of the SpeedModel table, highest id first,
 * through the Room DAO's database into SpeedModel objects and hands them to SpeedHistoryAdapter.
 * The adapter reports selection changes back through ActionListener. onActionSelected shows the
 * count and the delete button, and onActionDestroyed restores the title and hides the button. Back
 * press and toolbar navigation follow the same rule: clear a non-empty selection first, otherwise
 * close. historyAdapter is assigned only in onViewCreated, so both back paths depend on the view
 * having been created.
 */
package app.dialogs;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.SpeedHistoryAdapter;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import app.callback.ActionListener;
import app.model.SpeedModel;
import app.speedtest.database.SpeedModelDao;
import app.speedtest.database.SpeedModelDaoImpl;

import com.ralladex.speed.wifi.R;
import com.ralladex.speed.wifi.database.AppDatabase;

import java.util.ArrayList;

public class SpeedHistoryDialog extends DialogFragment implements ActionListener {
    public Toolbar toolbar;
    public View rootView;
    public RecyclerView historyRecycler;
    public LinearLayoutManager layoutManager;
    public SpeedHistoryAdapter historyAdapter;
    /**
     * Obtained from AppDatabase and then cast to SpeedModelDaoImpl in onViewCreated so its
     * database field can be queried directly.
     */
    public SpeedModelDao speedModelDao;
    /**
     * This is the list object passed to the adapter, so the fragment and adapter work on the same
     * records.
     */
    public ArrayList<SpeedModel> speedRecords;
    public AppCompatTextView toolbarTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so that getTheme() in onCreateDialog already returns
        // FullScreenDialogStyle.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() or getWindow() can return null here. The catch only prints the exception, so
        // the dialog still shows, just without the window animation.
        try {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.FullScreenDialogStyle;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Anonymous Dialog subclass so that hardware back can be intercepted before the dialog
        // closes.
        return new Dialog(requireActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // With items selected, back only clears the selection and keeps the dialog open. A
                // second back press then closes it.
                if(!historyAdapter.selectedItems.isEmpty()){
                    historyAdapter.removeAllFromList();
                } else {
                    dismiss();
                    super.onBackPressed();
                }
            }
        };
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.speed_history_dialog_layout, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbarTitle = view.findViewById(R.id.toolbar_title);

        toolbar.setTitle(getString(R.string.test_list));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_action_back_icon);
        // Same rule as hardware back: clear a non-empty selection, otherwise dismiss.
        toolbar.setNavigationOnClickListener(v -> {
            if(!historyAdapter.selectedItems.isEmpty()){
                historyAdapter.removeAllFromList();
            } else {
                dismiss();
            }
        });

        speedModelDao = AppDatabase.getInstance(getContext()).speedModelDao();
        // The cast succeeds only if AppDatabase returns exactly this implementation; any other DAO
        // type throws ClassCastException when the dialog opens.
        SpeedModelDaoImpl speedModelDaoImpl = (SpeedModelDaoImpl) speedModelDao;

        // Load all saved test results, newest first
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM SpeedModel ORDER BY id DESC", 0);
        // The query below runs synchronously on the calling thread, which here is the fragment's
        // view setup.
        speedModelDaoImpl.database.assertNotSuspendingTransaction();
        // false skips copying the cursor and null means no cancellation signal, so the loop reads
        // the live cursor.
        Cursor cursor = DBUtil.query(speedModelDaoImpl.database, query, false, null);
        ArrayList<SpeedModel> list;
        try {
            // Each lookup throws IllegalArgumentException if the column is absent. Renaming a
            // column without updating these strings makes the dialog fail when it opens.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int ssidNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ssid_name");
            int connectionTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "connection_type");
            int downloadSpeedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_speed");
            int uploadSpeedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upload_speed");
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int localIpIndex = CursorUtil.getColumnIndexOrThrow(cursor, "local_ip");
            int externalIpIndex = CursorUtil.getColumnIndexOrThrow(cursor, "external_ip");
            int ispIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isp");
            int deviceNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device_name");
            int downloadValuesListIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_values_list");
            int uploadValuesListIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upload_values_list");
            int totalDownloadPackageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_download_package");
            int totalUploadPackageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_upload_package");
            int downloadStartTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_start_time");
            int uploadTestStartTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upload_test_start_time");
            int downloadTestTotalTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_test_total_time");
            int uploadTestTotalTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upload_test_total_time");
            int pingTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ping_time");
            int linkSpeedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "link_speed");
            int isSelectedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isSelected");
            // Capacity is presized to the row count. With zero rows the list is empty and the loop
            // body never runs.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                SpeedModel speedModel = new SpeedModel();
                speedModel.id = cursor.getInt(idIndex);
                speedModel.ssidName = cursor.getString(ssidNameIndex);
                speedModel.connectionType = cursor.getString(connectionTypeIndex);
                speedModel.downloadSpeed = cursor.getString(downloadSpeedIndex);
                speedModel.uploadSpeed = cursor.getString(uploadSpeedIndex);
                speedModel.time = cursor.getString(timeIndex);
                speedModel.localIp = cursor.getString(localIpIndex);
                speedModel.externalIp = cursor.getString(externalIpIndex);
                speedModel.isp = cursor.getString(ispIndex);
                speedModel.deviceName = cursor.getString(deviceNameIndex);
                speedModel.downloadValuesList = cursor.getString(downloadValuesListIndex);
                speedModel.uploadValuesList = cursor.getString(uploadValuesListIndex);
                speedModel.totalDownloadPackage = cursor.getString(totalDownloadPackageIndex);
                speedModel.totalUploadPackage = cursor.getString(totalUploadPackageIndex);
                speedModel.downloadStartTime = cursor.getString(downloadStartTimeIndex);
                speedModel.uploadTestStartTime = cursor.getString(uploadTestStartTimeIndex);
                speedModel.downloadTestTotalTime = cursor.getString(downloadTestTotalTimeIndex);
                speedModel.uploadTestTotalTime = cursor.getString(uploadTestTotalTimeIndex);
                speedModel.pingTime = cursor.getString(pingTimeIndex);
                speedModel.linkSpeed = cursor.getString(linkSpeedIndex);
                // The flag is stored as an integer. Any non-zero value, such as 1, maps to true
                // and 0 maps to false.
                speedModel.selected = cursor.getInt(isSelectedIndex) != 0;
                list.add(speedModel);
            }
        } finally {
            // The finally block closes the cursor and returns the query to Room's pool even when a
            // column lookup throws. In that case list is never assigned and the exception
            // propagates.
            cursor.close();
            query.release();
        }
        speedRecords = list;

        historyRecycler = view.findViewById(R.id.speed_history_recycler);
        layoutManager = new LinearLayoutManager(getContext());
        historyRecycler.setLayoutManager(layoutManager);
        // Passing this as the listener is what routes selection changes to onActionSelected and
        // onActionDestroyed.
        historyAdapter = new SpeedHistoryAdapter(getActivity(), speedRecords, requireActivity().getSupportFragmentManager(), this);
        historyRecycler.setAdapter(historyAdapter);

        // The delete button stays hidden until onActionSelected makes it visible.
        view.findViewById(R.id.delete_btn).setVisibility(View.GONE);
        view.findViewById(R.id.delete_btn).setOnClickListener(v -> {
            // The confirmation dialog receives the adapter, so any deletion it performs goes
            // through the adapter's items and selection.
            DeleteTestDialog deleteTestDialog = new DeleteTestDialog(historyAdapter);
            deleteTestDialog.show(getFragmentManager(), "");
        });

        // With zero stored tests, items is empty and the no-test placeholder becomes VISIBLE; with
        // one or more tests it is GONE.
        view.findViewById(R.id.linear_no_test).setVisibility(historyAdapter.items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActionSelected(String selectedCount) {
        // The count arrives already formatted as a String and replaces the title text directly.
        // The toolbar's own title, set earlier, is left unchanged.
        toolbarTitle.setText(selectedCount);
        rootView.findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
    }

    @Override
    public void onActionDestroyed() {
        // Restores the separate title TextView to the result heading rather than the list title
        // given to the toolbar in onViewCreated.
        toolbarTitle.setText(getString(R.string.speed_result));
        rootView.findViewById(R.id.delete_btn).setVisibility(View.GONE);

        // Rechecked when selection ends because the adapter's items may have changed. For example,
        // if every record was removed, items is empty and the placeholder reappears.
        rootView.findViewById(R.id.linear_no_test).setVisibility(historyAdapter.items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
