/*
 * Asks the user to confirm deleting the scans selected in a DeviceHistoryAdapter, then removes
 * them from the database and from the adapter's list. It works directly on the adapter's state. It
 * reads selectedDevices to choose the wording and deletes rows by each model's selected flag.
 * After deleting, it clears the selection, refreshes the list and tells the adapter's action
 * handler that selection mode has ended.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.ralladex.speed.wifi.R;
import com.ralladex.speed.wifi.database.AppDatabase;

import adapters.DeviceHistoryAdapter;
import app.model.DeviceTestModel;
import app.speedtest.database.DeviceModelDao;
import app.speedtest.database.DeviceTestDaoImpl;

public class DeviceDeleteDialog extends DialogFragment {

  public AppCompatTextView deleteMessageText;
  public DeviceHistoryAdapter deviceAdapter;

  public DeviceDeleteDialog(DeviceHistoryAdapter adapter) {
    deviceAdapter = adapter;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.device_test_delete_layout, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    deleteMessageText = view.findViewById(R.id.delete_message);
    // More than one selected scan picks the plural message; one or zero picks the singular.
    deleteMessageText.setText(deviceAdapter.selectedDevices.size() > 1 ?
        getString(R.string.devices_delete_message) : getString(R.string.device_delete_message));
    view.findViewById(R.id.delete_btn).setOnClickListener(v -> {
      // Deletion runs on the click thread, straight against the Room database. The cast below
      // needs the DAO to be a DeviceTestDaoImpl, or it throws ClassCastException.
      DeviceModelDao dao = AppDatabase.getInstance(deviceAdapter.activity).deviceModelDao();
      // Delete every selected scan inside its own transaction
      for (DeviceTestModel device : deviceAdapter.devices) {
        if (device.selected) {
          DeviceTestDaoImpl daoImpl = (DeviceTestDaoImpl) dao;
          // Each row is deleted in its own transaction. If one row fails, only that row rolls
          // back, and rows deleted earlier in the loop stay deleted.
          daoImpl.database.assertNotSuspendingTransaction();
          daoImpl.database.beginTransaction();
          try {
            daoImpl.deletionAdapter.handle(device);
            daoImpl.database.setTransactionSuccessful();
          } finally {
            daoImpl.database.endTransaction();
          }
        }
      }
      // Database rows are chosen by selected, but list entries are chosen by selectedDevices.
      // The two must agree, or the list and the database diverge.
      deviceAdapter.devices.removeAll(deviceAdapter.selectedDevices);
      // After the selection is cleared, onActionDestroyed lets the host, such as
      // DiscoveryHistoryDialog, restore its title, hide its delete button and show the empty
      // notice if no scans remain.
      deviceAdapter.selectedDevices.clear();
      deviceAdapter.notifyDataSetChanged();
      deviceAdapter.actionHandler.onActionDestroyed();
      dismiss();
    });
    view.findViewById(R.id.cancel_btn).setOnClickListener(v -> dismiss());
  }
}
