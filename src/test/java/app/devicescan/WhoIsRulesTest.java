/*
 * Checks the Who-is tab's edge rules: how a device list survives a JSON round trip, how vendor
 * lookup answers fill each device, how selection and deletion work in the scan history, what
 * happens when the stored table lacks a column, and that a start without Wi-Fi does nothing. Each
 * test opens the tab through WhoIsTest.openWhoIs and reads views with its shared helpers. Stored
 * scans are checked through WhoIsTest.storedLists, which flattens four columns per scan. The
 * database is closed after every test so the next application opens a new one.
 */
package app.devicescan;

import static app.devicescan.WhoIsTest.idle;
import static app.devicescan.WhoIsTest.openWhoIs;
import static app.devicescan.WhoIsTest.row;
import static app.devicescan.WhoIsTest.shown;
import static app.devicescan.WhoIsTest.storedLists;
import static app.devicescan.WhoIsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.volley.VolleyError;
import com.ralladex.speed.wifi.R;
import com.ralladex.speed.wifi.database.AppDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.dialogs.DeviceDeleteDialog;
import app.dialogs.DiscoveryHistoryDialog;
import app.dialogs.WhoIsDevicesDialog;
import app.model.DeviceInfo;
import app.model.DeviceTestModel;
import app.speedtest.database.DeviceTestDaoImpl;
import app.wifi.utils.WifiUtils;

@RunWith(RobolectricTestRunner.class)
public class WhoIsRulesTest {
    /**
     * Placeholder expected in any vendor field that was never filled.
     */
    static final String NF = "Not found";

    /**
     * Runs after each test; closing and clearing the shared database instance lets the next test's
     * application open its own.
     */
    @After
    public void closeDatabase() {
        WifiListTest.closeDatabase();
    }

    /**
     * Builds a device with every text field filled with fixed values, so a round trip can compare
     * each one; the flags stay as a new DeviceInfo has them, and callers set the ones they need.
     */
    static DeviceInfo device(String ip, String name) {
        DeviceInfo d = new DeviceInfo();
        d.ip = ip;
        d.name = name;
        d.companyName = "Google, Inc.";
        d.deviceCompanyAddress = "1600 Amphitheatre Parkway";
        d.country = "United States";
        d.deviceMac = "58:CB:52:00:00:01";
        d.time = "3.5";
        return d;
    }

    /**
     * Inserts one scan per SSID straight through the DAO's insertion adapter, each with an empty
     * JSON device list, so history tests start from known rows without running a discovery. Rows
     * go in in argument order, which is the order storedLists returns them, while the history list
     * shows the last one first.
     */
    static void store(WhoIsFragment f, String... ssids) {
        for (String ssid : ssids) {
            DeviceTestModel scan = new DeviceTestModel();
            scan.ssid = ssid;
            scan.deviceList = "[]";
            ((DeviceTestDaoImpl) f.deviceModelDao).insertionAdapter.insert(scan);
        }
    }

    /**
     * The third device has a null name, and the reader stops at it: the dialog keeps the two
     * devices before it and also drops the fourth, although that one is complete.
     */
    @Test
    public void deviceJsonRoundTripsEveryFieldAndStopsAtAnEntryWithAMissingKey() {
        WhoIsFragment f = openWhoIs(false);
        DeviceInfo first = device("10.0.0.2", "phone");
        first.isKnown = true;
        first.isMyPhone = true;
        DeviceInfo router = device("10.0.0.1", "gw");
        router.isRouter = true;
        String json = WifiUtils.getJsonStringFromList(Arrays.asList(first, router, device("10.0.0.3", null), device("10.0.0.4", "tv")));
        // Flags are written as the strings "true" and "false", and a device entry carries no SSID
        // key.
        assertFalse(json.contains("device_ssid"));
        assertTrue(json.contains("\"device_is_router\":\"true\""));

        DeviceTestModel scan = new DeviceTestModel();
        scan.deviceList = json;
        new WhoIsDevicesDialog(scan).show(f.getFragmentManager(), "");
        WhoIsDevicesDialog dialog = shown(f, WhoIsDevicesDialog.class);
        // Two of four: phone and gw are read, the nameless device ends the read, and tv after it
        // is never reached.
        assertEquals(2, dialog.devices.size());
        DeviceInfo read = dialog.devices.get(0);
        assertEquals(Arrays.asList("10.0.0.2", "phone", "Google, Inc.", "1600 Amphitheatre Parkway", "United States", "58:CB:52:00:00:01", "3.5"),
                Arrays.asList(read.ip, read.name, read.companyName, read.deviceCompanyAddress, read.country, read.deviceMac, read.time));
        assertTrue(read.isKnown && read.isMyPhone && !read.isRouter);
        read = dialog.devices.get(1);
        assertTrue(read.isRouter && !read.isKnown && !read.isMyPhone);
        // A router row shows the label Router in place of its IP address.
        assertEquals("Router", text(row(dialog.devicesRecyclerView, 1), R.id.device_ip_text_view));
        dialog.dismiss();

        // Text that is not JSON yields an empty list rather than an error.
        scan.deviceList = "not json";
        new WhoIsDevicesDialog(scan).show(f.getFragmentManager(), "");
        assertEquals(0, shown(f, WhoIsDevicesDialog.class).devices.size());
    }

    @Test
    public void vendorAnswersListEveryDeviceAndRowsWaitForTheScanToFinish() {
        WhoIsFragment f = openWhoIs(true);
        String[] answers = {"{\"companyName\":\"LG Electronics\",\"companyAddress\":\"Seoul\",\"countryCode\":\"KR\"}", "{}", "", "null", "<html>"};
        // Five answers and one failed request give six devices. Only the first answer carries all
        // three keys, and its country code is turned into the country's name; the other four leave
        // the placeholders.
        for (String answer : answers) {
            f.parseDeviceInfo(device("10.0.0.9", "x"), answer);
        }
        // A failed request still adds the device, with the same placeholders as an empty or
        // unreadable answer.
        f.onInfoError(device("10.0.0.9", "x"), new VolleyError("timeout"));
        // Idling lets the list and counter updates posted by these calls reach the views.
        idle();
        assertEquals(6, f.devices.size());
        assertEquals("6", text(f.rootView, R.id.devices_counter));
        DeviceInfo lg = f.devices.get(0);
        assertEquals(Arrays.asList("LG Electronics", "Seoul", "South Korea"), Arrays.asList(lg.companyName, lg.deviceCompanyAddress, lg.country));
        for (DeviceInfo d : f.devices.subList(1, 6)) {
            assertEquals(Arrays.asList(NF, NF, NF), Arrays.asList(d.companyName, d.deviceCompanyAddress, d.country));
        }

        // Before a scan has finished, a tap on a row only shows a toast and opens no details page.
        View v = row(f.who_is_recycler, 1);
        v.performClick();
        assertEquals("Available when the scan has finished", ShadowToast.getTextOfLatestToast());
        // The toast count is read first, so the next checks prove the badge tap raised a new toast
        // instead of finding the earlier one still latest.
        int toasts = ShadowToast.shownToastCount();
        v.findViewById(R.id.btn_known).performClick();
        assertFalse(f.devices.get(1).isKnown);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Available when the scan has finished", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Three stored scans; the history shows the newest first, so rows 0, 1 and 2 are C, B and A.
     */
    @Test
    public void historySelectionAndDeleteRules() {
        WhoIsFragment f = openWhoIs(false);
        store(f, "A", "B", "C");
        f.rootView.findViewById(R.id.database_fab).performClick();
        DiscoveryHistoryDialog history = shown(f, DiscoveryHistoryDialog.class);
        // A long press starts selection mode and marks that row.
        row(history.historyRecycler, 0).performLongClick();
        assertEquals(View.VISIBLE, row(history.historyRecycler, 0).findViewById(R.id.selected_card).getVisibility());
        // In selection mode a plain tap selects the row instead of opening its devices, and the
        // title shows how many rows are selected.
        row(history.historyRecycler, 1).performClick();
        assertNull(shown(f, WhoIsDevicesDialog.class));
        assertEquals("2", history.toolbarTitle.getText().toString());

        history.deleteButton.performClick();
        DeviceDeleteDialog confirm = shown(f, DeviceDeleteDialog.class);
        // Two selected rows give the plural question; cancelling keeps both rows.
        assertEquals("Delete the selected scans?", text(confirm.getView(), R.id.delete_message));
        confirm.getView().findViewById(R.id.cancel_btn).performClick();
        // A long press on a selected row clears it again, leaving one, and the question turns
        // singular.
        row(history.historyRecycler, 1).performLongClick();
        assertEquals("1", history.toolbarTitle.getText().toString());
        history.deleteButton.performClick();
        assertEquals("Delete this scan?", text(shown(f, DeviceDeleteDialog.class).getView(), R.id.delete_message));
        shown(f, DeviceDeleteDialog.class).dismiss();
        // Dismissing the question deletes nothing: three scans of four columns each are still
        // stored.
        assertEquals(12, storedLists().length);

        // Back while rows are selected leaves selection mode without closing the dialog, clears
        // every mark and restores the plain title.
        history.getDialog().onBackPressed();
        idle();
        assertTrue(history.getDialog().isShowing());
        assertTrue(history.adapter.selectedDevices.isEmpty());
        assertFalse(history.adapter.devices.get(0).selected);
        assertEquals("Discovery scans", history.toolbarTitle.getText().toString());
        assertEquals(View.GONE, history.deleteButton.getVisibility());

        // Row 2 is the oldest scan, A; after the delete, B and C remain, their SSIDs at flattened
        // positions 1 and 5.
        row(history.historyRecycler, 2).performLongClick();
        history.deleteButton.performClick();
        shown(f, DeviceDeleteDialog.class).getView().findViewById(R.id.delete_btn).performClick();
        assertEquals(Arrays.asList("B", "C"), Arrays.asList(storedLists()[1], storedLists()[5]));
        // With scans left, the empty-history view stays hidden.
        assertEquals(View.GONE, history.rootView.findViewById(R.id.no_scan_linear).getVisibility());
        // Deleting both remaining rows empties the table and shows the empty-history view.
        row(history.historyRecycler, 0).performLongClick();
        row(history.historyRecycler, 1).performClick();
        history.deleteButton.performClick();
        shown(f, DeviceDeleteDialog.class).getView().findViewById(R.id.delete_btn).performClick();
        assertEquals(0, storedLists().length);
        assertEquals(View.VISIBLE, history.rootView.findViewById(R.id.no_scan_linear).getVisibility());
    }

    @Test
    public void aMissingColumnStopsTheRewrite() {
        WhoIsFragment f = openWhoIs(false);
        store(f, "A");
        // A fresh record becomes the scan to rewrite, and the isp column is renamed, so onUpdate
        // cannot find a column it needs.
        f.scanRecord = new DeviceTestModel();
        AppDatabase.instance.getOpenHelper().getWritableDatabase().execSQL("ALTER TABLE DeviceTestModel RENAME COLUMN isp TO isp_old");
        // The failure is an IllegalArgumentException naming the column, and the stored device list
        // is still the empty array it was inserted with.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, f::onUpdate);
        assertTrue(e.getMessage(), e.getMessage().contains("isp"));
        assertEquals("[]", storedLists()[0]);
    }

    @Test
    public void startWithoutWifiDoesNothing() throws Exception {
        WhoIsFragment f = openWhoIs(false);
        assertEquals(View.VISIBLE, f.rootView.findViewById(R.id.no_wifi_connection).getVisibility());
        assertEquals(View.GONE, f.rootView.findViewById(R.id.start_scan_btn).getVisibility());
        // performClick fires even on a gone view, so the checks below cover a tap that reaches the
        // click handler.
        f.rootView.findViewById(R.id.start_scan_btn).performClick();
        // The pause and the idle give any work a click hands to another thread time to post back
        // before the checks.
        Thread.sleep(200);
        idle();
        assertFalse(f.scanning);
        assertEquals(View.GONE, f.who_is_recycler.getVisibility());
        assertEquals(View.GONE, f.rootView.findViewById(R.id.progress_linear).getVisibility());
        assertEquals(0, storedLists().length);
    }
}
