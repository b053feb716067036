/*
 * Lists all saved discovery scans in a full-screen dialog and lets the user select and delete
 * them. onViewCreated reads every DeviceTestModel row through a Room cursor, newest id first. It
 * hands the list to a DeviceHistoryAdapter, which reports selection changes back through the two
 * ActionListener methods. While scans are selected, the toolbar shows the selection title and a
 * delete button that opens DeviceDeleteDialog. Back and the navigation icon first clear a
 * selection and dismiss only when nothing is selected.
 */
package app.dialogs;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.ralladex.speed.wifi.R;
import com.ralladex.speed.wifi.database.AppDatabase;

import adapters.DeviceHistoryAdapter;
import app.callback.ActionListener;
import app.model.DeviceTestModel;
import app.speedtest.database.DeviceModelDao;
import app.speedtest.database.DeviceTestDaoImpl;

import java.util.ArrayList;

public class DiscoveryHistoryDialog extends DialogFragment implements ActionListener {

  public View rootView;
  public Toolbar toolbar;
  public RecyclerView historyRecycler;
  public AppCompatImageView deleteButton;
  public LinearLayoutManager layoutManager;
  public DeviceHistoryAdapter adapter;
  public DeviceModelDao deviceModelDao;
  public AppCompatTextView toolbarTitle;
  public ArrayList<DeviceTestModel> historyList;

  /**
   * Runs when selection mode ends, including after DeviceDeleteDialog deletes rows. It restores
   * the plain title and hides delete. It also rechecks the empty notice, because a deletion may
   * have emptied the list.
   */
  @Override
  public void onActionDestroyed() {
    toolbarTitle.setText(getString(R.string.discovery_scans));
    deleteButton.setVisibility(View.GONE);
    rootView.findViewById(R.id.no_scan_linear).setVisibility(
        adapter.devices.isEmpty() ? View.VISIBLE : View.GONE);
  }

  /**
   * Shows the title the adapter gives for the current selection and reveals the delete button.
   */
  @Override
  public void onActionSelected(String title) {
    toolbarTitle.setText(title);
    deleteButton.setVisibility(View.VISIBLE);
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    try {
      Dialog dialog = getDialog();
      assert dialog != null;
      WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
      params.windowAnimations = R.style.FullScreenDialogStyle;
    } catch (Exception e) { e.printStackTrace(); }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
  }

  /**
   * A custom Dialog lets the back key clear the selection instead of closing. It reads adapter,
   * which onViewCreated sets.
   */
  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    //noinspection ConstantConditions
    return new Dialog(getActivity(), getTheme()) {
      @Override
      public void onBackPressed() {
        if (!adapter.selectedDevices.isEmpty()) adapter.removeAllFromList();
        else {
          // dismiss() removes the fragment from its manager before the plain back handling closes
          // the window.
          dismiss();
          super.onBackPressed();
        }
      }
    };
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.discovery_history_dialog, container, false);
    return rootView;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    toolbar = view.findViewById(R.id.toolbar);
    historyRecycler = view.findViewById(R.id.discovery_history_recycler);
    layoutManager = new LinearLayoutManager(getContext());
    toolbarTitle = view.findViewById(R.id.toolbar_title);
    deleteButton = view.findViewById(R.id.delete_btn);

    historyRecycler.setLayoutManager(layoutManager);
    toolbar.setNavigationIcon(R.drawable.ic_action_back_icon);
    // Mirrors the back key: a non-empty selection is cleared, otherwise the dialog closes.
    toolbar.setNavigationOnClickListener(v -> {
      if (!adapter.selectedDevices.isEmpty()) adapter.removeAllFromList();
      else dismiss();
    });

    deviceModelDao = AppDatabase.getInstance(getContext()).deviceModelDao();
    DeviceTestDaoImpl daoImpl = (DeviceTestDaoImpl) deviceModelDao;
    // Load all saved scans, newest first
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM DeviceTestModel ORDER BY id DESC", 0);
    daoImpl.database.assertNotSuspendingTransaction();
    // false means the cursor is used as is, without copying, and null means no cancellation
    // signal.
    Cursor cursor = DBUtil.query(daoImpl.database, query, false, null);
    ArrayList<DeviceTestModel> list;
    try {
      // getColumnIndexOrThrow throws at once if the table lacks any of these columns, before any
      // row is read.
      int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
      int deviceListIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device_list");
      int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
      int deviceCounterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device_counter");
      int ssidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ssid");
      int linkSpeedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "link_speed");
      int ispIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isp");
      int isSelectedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isSelected");
      list = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        DeviceTestModel model = new DeviceTestModel();
        model.id = cursor.getInt(idIndex);
        model.deviceList = cursor.getString(deviceListIndex);
        model.time = cursor.getString(timeIndex);
        model.deviceCounter = cursor.getInt(deviceCounterIndex);
        model.ssid = cursor.getString(ssidIndex);
        model.linkSpeed = cursor.getString(linkSpeedIndex);
        model.isp = cursor.getString(ispIndex);
        // The flag is stored as an integer; any non-zero value reads as selected.
        model.selected = cursor.getInt(isSelectedIndex) != 0;
        list.add(model);
      }
    } finally {
      cursor.close();
      query.release();
    }
    historyList = list;
    // Passing this as the listener is what makes the adapter call onActionSelected and
    // onActionDestroyed here.
    adapter = new DeviceHistoryAdapter(getActivity(), getActivity().getSupportFragmentManager(), historyList, this);
    historyRecycler.setAdapter(adapter);

    // Delete starts hidden until onActionSelected reveals it.
    deleteButton.setVisibility(View.GONE);
    deleteButton.setOnClickListener(v ->
        new DeviceDeleteDialog(adapter).show(getFragmentManager(), ""));
    view.findViewById(R.id.no_scan_linear).setVisibility(
        adapter.devices.isEmpty() ? View.VISIBLE : View.GONE);
  }
}
