/*
 * Runs the Who-is tab end to end under Robolectric: a discovery scan against the server started
 * before each test, the Known/Stranger badge and how it rewrites the stored scan, the device
 * details and block pages, and the scan history with its devices dialog. openWhoIs fakes the
 * connection state and opens the tab, and scan() presses start and polls until discovery settles.
 * row, text, shown and storedLists read back views, fragments and database rows, and
 * WhoIsRulesTest imports the same helpers. The activity controller sits in a static field so a
 * test can recreate the activity and check that dialogs come back.
 */
package app.devicescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralladex.speed.wifi.R;
import com.ralladex.speed.wifi.activities.MainActivity;
import com.ralladex.speed.wifi.database.AppDatabase;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;

import app.dialogs.DeviceBlockDialog;
import app.dialogs.DeviceDeleteDialog;
import app.dialogs.DeviceDetailsDialog;
import app.dialogs.DiscoveryHistoryDialog;
import app.dialogs.WhoIsDevicesDialog;
import app.model.DeviceInfo;
import app.model.DeviceTestModel;
import app.speedtest.database.DeviceTestDaoImpl;
import app.wifi.utils.WifiUtils;
import replacement.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class WhoIsTest {
    /**
     * Placeholder expected where a vendor or MAC lookup found nothing.
     */
    static final String NF = "Not found";
    /**
     * Controller from the latest openWhoIs; tests recreate through it to simulate a rotation.
     */
    static ActivityController<MainActivity> controller;

    /**
     * Started before every test and stopped once after the class.
     */
    @Before
    public void startServer() {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    @After
    public void closeDatabase() {
        WifiListTest.closeDatabase();
    }

    /** Launches MainActivity (Wi-Fi "HomeNet" connected, gateway 127.0.0.1) and opens the Who-is tab. */
    static WhoIsFragment openWhoIs(boolean wifi) {
        Context app = RuntimeEnvironment.getApplication();
        // Both first-run preferences are committed synchronously, so they are in place before the
        // activity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("privacyPolicyPref", "1").putString("ratePref", "1").commit();
        // Without Wi-Fi there is no active network at all; with it, a connected Wi-Fi network is
        // active.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(!wifi ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Only the connected case gets an SSID, a link speed of 72 and a DHCP gateway, the values
        // later checked on the details page and in the stored scan.
        if (wifi) {
            WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID("HomeNet");
            shadowOf(info).setLinkSpeed(72);
            shadowOf(wm).setConnectionInfo(info);
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.gateway = 0x0100007F;
            shadowOf(wm).setDhcpInfo(dhcp);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The idle runs the fragment transaction the tab selection starts, so the container holds
        // the fragment when it is read.
        activity.bottomTabLayout.getTabAt(2).select();
        idle();
        return (WhoIsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Runs every task queued on the main looper now, including posted fragment transactions and UI
     * updates sent from background work.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts a discovery and waits up to 20 seconds until it has stopped and listed at least four
     * devices, the three hosts and the router the discovery test expects. Each round sleeps so
     * discovery threads can work and idles so their posted results reach the list. On timeout it
     * returns anyway and the caller's assertions fail; the last idle flushes updates posted after
     * the loop condition was read.
     */
    WhoIsFragment scan() throws Exception {
        WhoIsFragment f = openWhoIs(true);
        f.rootView.findViewById(R.id.start_scan_btn).performClick();
        long deadline = System.currentTimeMillis() + 20000;
        while ((f.scanning || f.devices.size() < 4) && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(50);
        }
        idle();
        return f;
    }

    /**
     * A RecyclerView binds view holders only once it is laid out, so the list is measured and laid
     * out at 1080 by 4000 first; without that, findViewHolderForAdapterPosition returns null. A
     * position outside the laid-out area also gives null and so an exception on itemView.
     */
    static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Idles first so a dialog opened with show(), whose commit runs later, is already added. Scans
     * every fragment of the activity and keeps the last match. Returns null when none matches,
     * which WhoIsRulesTest uses to prove a dialog did not open.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(Fragment from, Class<T> type) {
        idle();
        T found = null;
        for (Fragment fragment : from.getActivity().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) found = (T) fragment;
        }
        return found;
    }

    /**
     * Returns the stored scans in id order, flattened to four strings per row: device list, SSID,
     * link speed and device counter. Entry 4*r+k is column k of row r, so for two rows [0] and [4]
     * are the device lists and [1] and [5] the SSIDs. An empty table gives an empty array, and
     * integer columns come back as text such as "72".
     */
    static String[] storedLists() {
        Cursor c = AppDatabase.instance.query("SELECT device_list, ssid, link_speed, device_counter FROM DeviceTestModel ORDER BY id", null);
        String[] out = new String[c.getCount() * 4];
        for (int i = 0; c.moveToNext(); i++) {
            for (int k = 0; k < 4; k++) out[i * 4 + k] = c.getString(k);
        }
        c.close();
        return out;
    }

    @Test
    public void discoveryListsDevicesWithVendorsAndStoresTheScan() throws Exception {
        WhoIsFragment f = scan();
        // A finished scan hides the start button and shows the history button.
        assertFalse(f.scanning);
        assertEquals(4, f.devices.size());
        assertEquals("4", text(f.rootView, R.id.devices_counter));
        assertEquals(View.GONE, f.rootView.findViewById(R.id.start_scan_btn).getVisibility());
        assertEquals(View.VISIBLE, f.rootView.findViewById(R.id.database_fab).getVisibility());
        assertEquals("Scan finished", ShadowToast.getTextOfLatestToast());
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            View v = row(f.who_is_recycler, i);
            labels.add(text(v, R.id.device_ip_text_view));
            // loopback hosts have no MAC, so the server answers "null" to the empty oui
            assertEquals(NF, text(v, R.id.device_company_name));
            assertEquals(NF, text(v, R.id.device_mac_text_view));
        }
        // Discovery order can vary, so the labels are sorted before comparing; Router sorts after
        // the IPs because they start with digits.
        labels.sort(null);
        assertEquals(Arrays.asList("127.0.0.2", "127.0.0.3", "127.0.0.4", "Router"), labels);
        // Exactly one scan row is stored, holding the device JSON, the SSID, the 72 link speed and
        // the count of 4.
        String[] stored = storedLists();
        assertEquals(4, stored.length);
        assertEquals(WifiUtils.getJsonStringFromList(f.devices), stored[0]);
        assertEquals(f.wifiInfo.getSSID(), stored[1]);
        assertEquals("72", stored[2]);
        assertEquals("4", stored[3]);
    }

    @Test
    public void badgeFlipsKnownAndRewritesTheStoredScan() throws Exception {
        WhoIsFragment f = scan();
        // Indexes of the router and of the last non-router device, in whatever order discovery
        // produced them.
        int router = -1, other = -1;
        for (int i = 0; i < 4; i++) {
            if (f.devices.get(i).isRouter) router = i; else other = i;
        }
        View v = row(f.who_is_recycler, other);
        assertEquals("Stranger", text(v, R.id.known_text));
        v.findViewById(R.id.btn_known).performClick();
        assertEquals("Known", text(row(f.who_is_recycler, other), R.id.known_text));
        String ip = f.devices.get(other).ip;
        String stored = storedLists()[0];
        // The pattern needs this device's IP and, later in the same JSON object (no closing brace
        // between them), device_is_known set to true, so the rewrite must have changed this
        // device's entry; the dots in the IP are escaped for the regex.
        assertTrue(stored, stored.matches(".*\\{[^}]*\"device_ip\":\"" + ip.replace(".", "\\.") + "\"[^}]*\"device_is_known\":\"true\".*"));

        // After a tap the router is known and a toast says it cannot be marked.
        row(f.who_is_recycler, router).findViewById(R.id.btn_known).performClick();
        assertTrue(f.devices.get(router).isKnown);
        assertEquals("The router cannot be marked as known or stranger.", ShadowToast.getTextOfLatestToast());

        // with every stored scan deleted there is no row to rewrite; the badge still flips
        AppDatabase.instance.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM DeviceTestModel");
        row(f.who_is_recycler, other).findViewById(R.id.btn_known).performClick();
        assertEquals("Stranger", text(row(f.who_is_recycler, other), R.id.known_text));
    }

    @Test
    public void deviceDetailsAndBlockPage() throws Exception {
        WhoIsFragment f = scan();
        DeviceInfo device = f.devices.get(0);
        row(f.who_is_recycler, 0).performClick();
        DeviceDetailsDialog details = shown(f, DeviceDetailsDialog.class);
        View d = details.getView();
        assertEquals(device.ip, text(d, R.id.device_ip_text_view));
        // Loopback hosts have no MAC or vendor, so both show the placeholder; the ping field shows
        // the device's own time string.
        assertEquals(NF, text(d, R.id.device_mac_text_view));
        assertEquals(NF, text(d, R.id.device_company_text_view));
        assertEquals(device.time, text(d, R.id.device_ping_text_view));
        assertEquals(f.wifiInfo.getSSID(), text(d, R.id.wifi_ssid_text_view));
        assertEquals("72", text(d, R.id.wifi_link_text_view));
        // Both ad views are hidden.
        assertEquals(View.GONE, d.findViewById(R.id.admob_native_ad).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.native_card_view).getVisibility());

        // The MAC is changed on the listed device after the details page opened, and the block
        // page opened next shows the new value.
        device.deviceMac = "58:CB:52:11:22:33";
        d.findViewById(R.id.btn_block).performClick();
        View b = shown(f, DeviceBlockDialog.class).getView();
        assertEquals("58:CB:52:11:22:33", text(b, R.id.mac_text_view));
        // The block page shows the DHCP gateway set in openWhoIs.
        assertEquals("127.0.0.1", text(b, R.id.gateway_ip));
        b.findViewById(R.id.copy_image).performClick();
        ClipboardManager clipboard = (ClipboardManager) f.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("58:CB:52:11:22:33", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("MAC address copied", ShadowToast.getTextOfLatestToast());
        // Tapping the gateway starts a view intent for its address over http.
        b.findViewById(R.id.gateway_ip).performClick();
        Intent intent = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1", intent.getDataString());

        // a rotation brings both pages back with their device
        MainActivity rotated = controller.recreate().get();
        idle();
        assertEquals(device.ip, text(WifiListTest.shown(rotated, DeviceDetailsDialog.class).getView(), R.id.device_ip_text_view));
        assertEquals("58:CB:52:11:22:33", text(WifiListTest.shown(rotated, DeviceBlockDialog.class).getView(), R.id.mac_text_view));
    }

    @Test
    public void historyListsOpensTogglesAndDeletesScans() {
        // No Wi-Fi is needed: the scans are inserted through the DAO, and only the history is
        // used.
        WhoIsFragment f = openWhoIs(false);
        DeviceTestDaoImpl dao = (DeviceTestDaoImpl) f.deviceModelDao;
        DeviceInfo phone = new DeviceInfo();
        phone.ip = "10.0.0.7";
        phone.deviceMac = "AC:F6:F7:01:02:03";
        phone.companyName = phone.deviceCompanyAddress = phone.country = phone.name = phone.time = "x";
        // Old is inserted before New, so Old is row 0 in storedLists, while the history shows New
        // first.
        for (String ssid : new String[]{"Old", "New"}) {
            DeviceTestModel scan = new DeviceTestModel();
            scan.ssid = ssid;
            scan.deviceCounter = 1;
            scan.deviceList = WifiUtils.getJsonStringFromList(Arrays.asList(phone));
            dao.insertionAdapter.insert(scan);
        }
        f.rootView.findViewById(R.id.database_fab).performClick();
        DiscoveryHistoryDialog history = shown(f, DiscoveryHistoryDialog.class);
        assertEquals("New", text(row(history.historyRecycler, 0), R.id.ssid_text_view));
        // The counter text comes from deviceCounter, set to 1 above.
        assertEquals("1 devices found", text(row(history.historyRecycler, 1), R.id.device_counter_text_view));

        // Row 1 is Old, the earlier scan.
        row(history.historyRecycler, 1).performClick();
        WhoIsDevicesDialog devices = shown(f, WhoIsDevicesDialog.class);
        View device = row(devices.devicesRecyclerView, 0);
        assertEquals("10.0.0.7", text(device, R.id.device_ip_text_view));
        device.findViewById(R.id.btn_known).performClick();
        // A toggle rewrites only the scan that was opened: Old's device list, at flattened index
        // 0, now marks the device known, while New's, at index 4, still has it false.
        assertTrue(storedLists()[0].contains("\"device_is_known\":\"true\""));
        assertTrue(storedLists()[4].contains("\"device_is_known\":\"false\""));
        devices.dismiss();

        // A long press toggles selection: row 0 becomes selected, and row 1 is selected and then
        // cleared again, so only New is deleted.
        row(history.historyRecycler, 0).performLongClick();
        assertEquals("1", history.toolbarTitle.getText().toString());
        row(history.historyRecycler, 1).performLongClick();
        assertEquals(View.VISIBLE, row(history.historyRecycler, 1).findViewById(R.id.selected_relative).getVisibility());
        row(history.historyRecycler, 1).performLongClick();
        assertEquals(View.GONE, row(history.historyRecycler, 1).findViewById(R.id.selected_relative).getVisibility());
        history.deleteButton.performClick();
        // Deleting New leaves one stored row, Old, and the dialog returns to its plain title with
        // the delete button hidden.
        shown(f, DeviceDeleteDialog.class).getView().findViewById(R.id.delete_btn).performClick();
        idle();
        assertEquals(4, storedLists().length);
        assertEquals("Old", storedLists()[1]);
        assertEquals(1, history.adapter.getItemCount());
        assertEquals("Discovery scans", history.toolbarTitle.getText().toString());
        assertEquals(View.GONE, history.deleteButton.getVisibility());

        // a rotation keeps the open scan's devices, and a toggle still rewrites that scan
        row(history.historyRecycler, 0).performClick();
        idle();
        MainActivity rotated = controller.recreate().get();
        idle();
        View restored = row(WifiListTest.shown(rotated, WhoIsDevicesDialog.class).devicesRecyclerView, 0);
        assertEquals("10.0.0.7", text(restored, R.id.device_ip_text_view));
        // Old's device was set known earlier, so this toggle stores false, which shows that the
        // restored dialog still writes to Old's row.
        restored.findViewById(R.id.btn_known).performClick();
        assertTrue(storedLists()[0].contains("\"device_is_known\":\"false\""));
    }
}
