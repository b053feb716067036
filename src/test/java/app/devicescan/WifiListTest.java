/*
 * Tests the Wi-Fi scan tab and the network details page under Robolectric: how each scan result is
 * drawn, what happens with Wi-Fi or location off, the password generator and copy, the vendor and
 * external IP lookups, and connecting with success or timeout. Each test fakes the platform
 * through Robolectric shadows. scanResults and save set what WifiManager reports, connect fakes a
 * joined network, launch builds MainActivity, and scanDone sends the broadcast the tab waits for.
 * closeDatabase and the static shown and row are also used by the Who-is tests.
 */
package app.devicescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;

import app.dialogs.ConnectProgressDialog;
import app.dialogs.PasswordDialog;
import app.wifi.utils.WifiUtils;
import replacement.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class WifiListTest {

    /**
     * Fixtures of the current test's application, read once per test instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = wifi();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Set by launch; find, list, row and shown read the activity it holds.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        prepare();
    }

    /** First-run dialogs done, location permission granted, no scans counted yet, server up. */
    static void prepare() {
        ReplacementServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // apply is enough here because SharedPreferences updates its in-memory values at once,
        // before the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("privacyPolicyPref", "1").putString("ratePref", "1").apply();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Static WifiUtils state is reset so each test starts without a counted scan or fetched IP
        // info; networkDetailsGenerateCopyVendorAndConnect waits for ipInfo to be set again.
        WifiUtils.counter = 0;
        WifiUtils.ipInfo = null;
    }

    @After
    public void tearDown() {
        closeDatabase();
    }

    /** MyApplication opens one database per process; a new test has a new application. */
    static void closeDatabase() {
        // The null check makes this a no-op when no test opened the database; clearing the field
        // lets the next application open its own.
        if (AppDatabase.instance != null) {
            AppDatabase.instance.close();
            AppDatabase.instance = null;
        }
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void scanTabListsEachNetwork() {
        prefs.edit().putBoolean("myAppPref", true).apply();
        save("Office");
        // The connection uses Home's BSSID, so Home is the connected row.
        connect("aa:aa:aa:aa:aa:01", 7, 65);
        // Levels -50, -70, -90 and -60 give the full, medium, low and good signal icons, with
        // green, brown, red and green cards.
        scanResults(result("Home", "aa:aa:aa:aa:aa:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
                result("Office", "aa:aa:aa:aa:aa:02", "[WEP][ESS]", -70, 2412),
                result("Cafe", "aa:aa:aa:aa:aa:03", "[ESS]", -90, 5180),
                result("Flat", "aa:aa:aa:aa:aa:04", "[WPA-PSK-TKIP][ESS]", -60, 5825));
        launch();
        // The progress view stays up until the results broadcast arrives.
        assertEquals(View.VISIBLE, find(R.id.progress_linear).getVisibility());
        scanDone();

        assertEquals(4, list().getAdapter().getItemCount());
        assertEquals(View.GONE, find(R.id.progress_linear).getVisibility());
        // Home matches the connected BSSID and shows Connected; the saved Office and the open Cafe
        // show the unlocked icon, and the unsaved WPA network Flat shows the locked one.
        assertRow(0, "Home", "Connected", R.drawable.ic_connected_icon, R.drawable.ic_action_full_wifi_signal, R.color.light_green_400);
        assertRow(1, "Office", "WEP", R.drawable.ic_unlocked_icon, R.drawable.ic_action_medium_wifi_signal, R.color.light_brown_400);
        assertRow(2, "Cafe", "OPEN", R.drawable.ic_unlocked_icon, R.drawable.ic_action_low_wifi_signal, R.color.red_400);
        assertRow(3, "Flat", "WPA", R.drawable.ic_locked_icon, R.drawable.ic_action_good_wifi_signal, R.color.light_green_400);
        assertEquals("aa:aa:aa:aa:aa:04", text(row(3), R.id.mac_text_view));
    }

    @Test
    public void wifiOffFollowsEnableWifiOnEnterAndRefresh() {
        // With enableWifiOnEnter set to 0, the tab leaves Wi-Fi off and shows the no-Wi-Fi panel.
        wifi.setWifiEnabled(false);
        prefs.edit().putString("enableWifiOnEnter", "0").apply();
        launch();
        assertEquals(View.VISIBLE, find(R.id.linear_no_wifi).getVisibility());
        assertEquals(View.GONE, find(R.id.linear_refresh).getVisibility());
        assertFalse(wifi.isWifiEnabled());

        // With 1, a fresh launch turns Wi-Fi on itself and shows the refresh panel.
        prefs.edit().putString("enableWifiOnEnter", "1").apply();
        scanResults(result("Home", "aa:aa:aa:aa:aa:01", "[WPA2-PSK][ESS]", -50, 2437));
        launch();
        assertEquals(View.VISIBLE, find(R.id.linear_refresh).getVisibility());
        assertTrue(wifi.isWifiEnabled());
        save("Home");
        wifi.setWifiEnabled(false);   // still turning on when Refresh is pressed
        find(R.id.refresh_btn).performClick();
        // Wi-Fi comes on only after the tap, and the broadcast then fills the list and hides the
        // refresh button.
        wifi.setWifiEnabled(true);
        scanDone();
        assertEquals(View.GONE, find(R.id.refresh_btn).getVisibility());
        // Here the security text is the raw capabilities string, and the saved Home shows the
        // unlocked icon.
        assertRow(0, "Home", "[WPA2-PSK][ESS]", R.drawable.ic_unlocked_icon, R.drawable.ic_action_full_wifi_signal, R.color.light_green_400);
    }

    @Test
    public void locationOffAsksForGpsThenScansOnReturn() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is turned off.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        scanResults(result("Home", "aa:aa:aa:aa:aa:01", "[WPA2-PSK][ESS]", -50, 2437));
        launch();
        assertEquals(View.VISIBLE, find(R.id.gps_linear).getVisibility());
        assertEquals(View.GONE, list().getVisibility());
        // The tab also opens an alert with the GPS message; its positive button starts the
        // location settings screen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.gps_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Pausing and resuming acts as the return from settings; with GPS now on, the broadcast
        // fills the list and the GPS panel hides.
        controller.pause().resume();
        scanDone();
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(View.GONE, find(R.id.gps_linear).getVisibility());
        assertEquals("Home", text(row(0), R.id.ssid_text_view));
    }

    @Test
    public void networkDetailsGenerateCopyVendorAndConnect() throws Exception {
        WifiConfiguration office = save("Office");
        scanResults(result("Guest", "aa:aa:aa:aa:aa:01", "[WPA2-PSK][ESS]", -60, 2437),
                result("Office", "60:8b:0e:12:34:56", "[WPA2-PSK][ESS]", -70, 2412));
        launch();
        scanDone();
        // Waits until WifiUtils holds the external IP info, which the connected panel shows at the
        // end.
        await(() -> WifiUtils.ipInfo != null);

        row(0).performClick();
        idle();
        PasswordDialog guest = shown(PasswordDialog.class);
        View view = guest.getView();
        // 2437 MHz is 2.4 GHz channel 6, and 9.79 m is the distance shown for a level of -60 at
        // that frequency.
        assertEquals("CH 6", text(view, R.id.channel_text_view));
        assertEquals("2437 MHz", text(view, R.id.frequency_text_view));
        assertEquals("9.79 m", text(view, R.id.distance_text_view));
        // Guest is not saved, so the not-connected panel is shown, and the default generated
        // password has 7 characters.
        assertEquals(View.VISIBLE, view.findViewById(R.id.not_connected_relative).getVisibility());
        assertEquals(7, text(view, R.id.password_text_view).length());
        // Picks the WPA 540bit entry by its label; choosing it switches the generated password to
        // 26 characters.
        guest.spinner.expand();
        ListView items = guest.spinner.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if ("WPA 540bit".equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
            }
        }
        String password = text(view, R.id.password_text_view);
        assertEquals(26, password.length());
        // Generate keeps the length and gives a new value.
        view.findViewById(R.id.btn_generate).performClick();
        assertEquals(26, text(view, R.id.password_text_view).length());
        assertFalse(password.equals(text(view, R.id.password_text_view)));
        // The copy button puts the shown password on the clipboard and also opens the system Wi-Fi
        // settings.
        view.findViewById(R.id.copy_fab).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text(view, R.id.password_text_view), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        guest.dismiss();
        idle();

        // Row 1 is the saved Office network, so the known panel is shown.
        row(1).performClick();
        idle();
        PasswordDialog known = shown(PasswordDialog.class);
        View details = known.getView();
        assertEquals(View.VISIBLE, details.findViewById(R.id.known_relative).getVisibility());
        // The maker text fills in only after a vendor lookup, so the test polls for it.
        await(() -> text(details, R.id.maker_text_view).length() > 0);
        assertEquals("Apple, Inc.", text(details, R.id.maker_text_view));
        assertEquals("United States", text(details, R.id.made_in_text_view));

        // Connect shows a progress dialog naming Office and enables the saved network by the id
        // save() recorded.
        details.findViewById(R.id.btn_connect).performClick();
        idle();
        ConnectProgressDialog progress = shown(ConnectProgressDialog.class);
        assertTrue(text(progress.getView(), R.id.connection_message).contains("Office"));
        assertEquals(office.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        // Faking the join and then moving the main looper's clock on by 1.1 s lets delayed
        // connection checks run; the progress dialog closes, and the page shows the connected
        // panel with the address and ISP from the external IP info.
        connect("60:8b:0e:12:34:56", office.networkId, 72);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        idle();
        assertFalse(progress.isAdded());
        assertTrue(known.network.isWifiConnected);
        assertEquals(View.VISIBLE, details.findViewById(R.id.connected_relative).getVisibility());
        assertEquals("127.0.0.1", text(details, R.id.external_ip_text_view));
        assertEquals("Loopback", text(details, R.id.isp_text_view));
        // The Office row in the list turns to Connected as well.
        assertEquals("Connected", text(row(1), R.id.security_text_view));
    }

    @Test
    public void connectThatNeverJoinsTimesOut() {
        save("Office");
        scanResults(result("Office", "aa:aa:aa:aa:aa:02", "[WPA2-PSK][ESS]", -70, 2412));
        launch();
        scanDone();
        row(0).performClick();
        idle();
        PasswordDialog known = shown(PasswordDialog.class);
        known.getView().findViewById(R.id.btn_connect).performClick();
        idle();
        ConnectProgressDialog progress = shown(ConnectProgressDialog.class);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(off);   // the join fails (Robolectric's reconnect always joins)
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, off);
        // At 10 s the progress dialog is still up, and by 12 s it is gone with the authentication
        // error, so the timeout falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(progress.isAdded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(progress.isAdded());
        assertEquals(app.getString(R.string.authentication_error), ShadowToast.getTextOfLatestToast());
        // The network is still marked as not connected.
        assertFalse(known.network.isWifiConnected);

        // joined in the system's Wi-Fi settings instead: the return marks the row connected
        known.getView().findViewById(R.id.forget_btn).performClick();
        // The connection now carries Office's BSSID; after the resume, both the page and the row
        // report it connected.
        connect("aa:aa:aa:aa:aa:02", 0, 72);
        controller.pause().resume();
        idle();
        assertTrue(known.network.isWifiConnected);
        assertEquals("Connected", text(row(0), R.id.security_text_view));
    }

    /**
     * Builds a scan result from SSID, BSSID, capabilities string, level in dBm and frequency in
     * MHz.
     */
    static ScanResult result(String ssid, String bssid, String capabilities, int level, int frequency) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = frequency;
        return result;
    }

    /**
     * Returns the current application's WifiManager, so static helpers and the field initializer
     * reach the same shadowed manager.
     */
    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Replaces the scan results the shadow WifiManager reports; scanDone then tells the tab to
     * read them.
     */
    static void scanResults(ScanResult... results) {
        shadowOf(wifi()).setScanResults(Arrays.asList(results));
    }

    /**
     * Saves a network with its SSID in double quotes, the form WifiConfiguration uses for a text
     * SSID, and keeps the id addNetwork returns so a test can match it against the network that
     * connect enables.
     */
    static WifiConfiguration save(String ssid) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = "\"" + ssid + "\"";
        configuration.networkId = wifi().addNetwork(configuration);
        return configuration;
    }

    /**
     * Fakes a joined Wi-Fi network: the connection info gets the BSSID, network id and link speed,
     * and both the active network and the Wi-Fi type network are set to connected, so either query
     * sees the join.
     */
    static void connect(String bssid, int networkId, int linkSpeed) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setLinkSpeed(linkSpeed);
        shadowOf(wifi()).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(connected);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
    }

    /**
     * setup() takes the activity through create, start and resume; the idle then runs the tasks
     * those steps posted.
     */
    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    /** What the system sends when a scan has new results (Robolectric's own broadcast lacks the extra). */
    static void scanDone() {
        // The extra is set to true, so the broadcast reports fresh results.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls a condition for up to 10 seconds, sleeping so background work can run and idling so
     * results it posts to the main looper are handled; the final assertion fails the test if the
     * condition never held.
     */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Looks a view up in the activity from the latest launch.
     */
    private View find(int id) {
        return controller.get().findViewById(id);
    }

    private RecyclerView list() {
        return (RecyclerView) find(R.id.scan_recycler);
    }

    private View row(int position) {
        return row(controller.get(), position);
    }

    /**
     * Lays the list out at 480 by 2000 first, since view holders exist only after layout; a row
     * outside that area gives null and so an exception on itemView.
     */
    static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.scan_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private <T extends Fragment> T shown(Class<T> type) {
        return shown(controller.get(), type);
    }

    /**
     * Returns the first fragment of the given type, or fails with an AssertionError naming the
     * type; unlike WhoIsTest.shown it does not idle first and never returns null.
     */
    static <T extends Fragment> T shown(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Checks one row: the SSID and security text, the lock and signal drawables by the resource
     * each was created from, and the signal card colour as the default colour of its background
     * colour list.
     */
    private void assertRow(int position, String ssid, String security, int lock, int signal, int colour) {
        View row = row(position);
        assertEquals(ssid, text(row, R.id.ssid_text_view));
        assertEquals(security, text(row, R.id.security_text_view));
        assertEquals(lock, shadowOf(((ImageView) row.findViewById(R.id.image_security_view)).getDrawable()).getCreatedFromResId());
        assertEquals(signal, shadowOf(((ImageView) row.findViewById(R.id.signal_image)).getDrawable()).getCreatedFromResId());
        assertEquals(app.getColor(colour), ((MaterialCardView) row.findViewById(R.id.signal_image_card)).getCardBackgroundColor().getDefaultColor());
    }
}
