/*
 * Robolectric tests of the Wi-Fi scan list. Each test sets shadow Wi-Fi state through the
 * WifiListTest helpers, launches MainActivity and delivers scans with scanDone. It then checks the
 * WifiDetails that ScanFragment built, its adapter and progress bar, or the PasswordDialog opened
 * from a row. The database is prepared and closed around each test, and ReplacementServer is
 * stopped once after the class.
 */
package app.devicescan;

import static app.devicescan.WifiListTest.idle;
import static app.devicescan.WifiListTest.result;
import static app.devicescan.WifiListTest.row;
import static app.devicescan.WifiListTest.scanDone;
import static app.devicescan.WifiListTest.scanResults;
import static app.devicescan.WifiListTest.shown;
import static app.devicescan.WifiListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;

import com.ralladex.speed.wifi.R;
import com.ralladex.speed.wifi.activities.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.dialogs.PasswordDialog;
import app.model.WifiDetails;
import app.wifi.utils.WifiUtils;
import replacement.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {

    @Before
    public void setUp() {
        WifiListTest.prepare();
    }

    @After
    public void tearDown() {
        WifiListTest.closeDatabase();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void levelChannelDistanceSecurityConnectedAndSaved() {
        WifiConfiguration saved = WifiListTest.save("Lab");
        // Connects to the BSSID of the first "Lab" row with link speed 144, so only index 6 counts
        // as connected, although index 7 has the same SSID.
        WifiListTest.connect("00:00:00:00:00:07", 9, 144);
        scanResults(result("a", "00:00:00:00:00:01", "[ESS]", -101, 2411),
                result("b", "00:00:00:00:00:02", "[WEP]", -100, 2412),
                result("c", "00:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -99, 2484),
                result("d", "00:00:00:00:00:04", "[WPA-PSK][WEP]", -56, 5169),
                result("e", "00:00:00:00:00:05", "[Wpa2-Psk]", -55, 5170),
                result("f", "00:00:00:00:00:06", "", -78, 5825),
                result("Lab", "00:00:00:00:00:07", "[WPA2-PSK]", -60, 2437),
                result("Lab", "00:00:00:00:00:08", "[WPA2-PSK]", -40, 5826));
        MainActivity activity = launch();
        scanDone();
        List<WifiDetails> list = scan(activity).scanResults;

        // Expected values are indexed in input order. Levels pin the edges: −56 gives 4 but −55
        // gives 5, and anything down to −101 stays 1.
        int[] levels = {1, 1, 1, 4, 5, 2, 4, 5};
        // The channels fit (f−2412)/5+1 inside 2412–2484 MHz and (f−5000)/5 inside 5170–5825 MHz,
        // with −1 outside. For example 2484 gives 72/5+1 = 15, and 2411, 5169 and 5826 give −1.
        String[] channels = {"-1", "1", "15", "-1", "34", "165", "6", "-1"};
        // Security text is matched without regard to case ("[Wpa2-Psk]" is WPA), WEP wins over WPA
        // in "[WPA-PSK][WEP]", and an empty or ESS-only string is OPEN.
        String[] security = {"OPEN", "WEP", "WPA", "WEP", "WPA", "OPEN", "WPA", "WPA"};
        for (int i = 0; i < levels.length; i++) {
            WifiDetails details = list.get(i);
            assertEquals("level " + i, levels[i], details.signalLevel);
            assertEquals("channel " + i, channels[i], details.channel);
            assertEquals("security " + i, security[i], details.security);
            assertEquals("open " + i, security[i].equals("OPEN"), details.isOpen);
            assertEquals("connected " + i, i == 6, details.isWifiConnected);
            assertEquals("speed " + i, i == 6 ? "144" : "0", details.linkSpeed);
            // Known is decided by SSID, so both "Lab" rows are known whichever BSSID is connected.
            assertEquals("saved " + i, details.ssid.equals("Lab"), details.isKnown);
        }
        // 9.79 and 0.41 equal 10^((27.55 − 20·log10 f + |level|)/20) for −60 dBm at 2437 MHz and
        // −40 dBm at 5826 MHz.
        assertEquals("9.79", list.get(6).distance);
        assertEquals("0.41", list.get(7).distance);
        assertEquals("2437", list.get(6).frequency);
        // The saved configuration is attached by SSID to the unconnected "Lab" row too, while the
        // open row "a" gets none.
        assertEquals(saved.networkId, list.get(7).wifiConfiguration.networkId);
        assertNull(list.get(0).wifiConfiguration);
    }

    @Test
    public void scanBroadcastsRefillWithoutDuplicatesAndCachedResultsAfterFourScans() {
        scanResults(result("a", "00:00:00:00:00:01", "[ESS]", -50, 2412), result("b", "00:00:00:00:00:02", "[ESS]", -50, 2412));
        MainActivity activity = launch();
        ScanFragment scan = scan(activity);
        // A bare scan broadcast, unlike scanDone, leaves the list empty and the linear progress
        // bar showing.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        assertEquals(0, scan.adapter.getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_linear).getVisibility());
        scanDone();
        // Two scanDone calls still give two rows, so a repeated scan does not add the same
        // networks twice.
        scanDone();
        assertEquals(2, scan.adapter.getItemCount());
        assertEquals(1, WifiUtils.counter);

        // With counter already at 4, a new launch fills the list from cached results at once: the
        // progress bar is gone and counter is not raised.
        WifiUtils.counter = 4;
        activity = launch();
        assertEquals(2, scan(activity).adapter.getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_linear).getVisibility());
        assertEquals(4, WifiUtils.counter);
    }

    @Test
    public void passwordLengthPerSecurityType() {
        scanResults(result("Guest", "00:00:00:00:00:01", "[WPA2-PSK]", -50, 2412));
        MainActivity activity = launch();
        scanDone();
        row(activity, 0).performClick();
        idle();
        PasswordDialog dialog = shown(activity, PasswordDialog.class);
        // Lengths for security types 0 to 6; the text view must always show the same string as
        // dialog.password.
        int[] lengths = {7, 11, 15, 19, 22, 24, 26};
        for (int i = 0; i < lengths.length; i++) {
            dialog.generateForSecurityType(i);
            assertEquals(lengths[i], text(dialog.getView(), R.id.password_text_view).length());
            assertEquals(dialog.password, text(dialog.getView(), R.id.password_text_view));
        }
        String last = dialog.password;
        dialog.generateForSecurityType(7);
        dialog.generateForSecurityType(-1);
        // assertSame proves that types 7 and −1, outside the range, leave the earlier password
        // object untouched rather than making a new one.
        assertSame(last, dialog.password);
    }

    @Test
    public void vendorNullAnswerLeavesLabels() throws Exception {
        // The network is saved and its scan result has an empty BSSID, so the vendor lookup is
        // asked about an empty value.
        WifiListTest.save("Hidden");
        scanResults(result("Hidden", "", "[WPA2-PSK]", -50, 2412));
        MainActivity activity = launch();
        scanDone();
        row(activity, 0).performClick();
        idle();
        View hidden = shown(activity, PasswordDialog.class).getView();
        // the server answers "null" to the empty oui; give the answer time to arrive
        for (int i = 0; i < 40; i++) {
            // Forty rounds of 50 ms give about two seconds of real time, and each idle runs any
            // response callback the lookup has posted.
            Thread.sleep(50);
            idle();
        }
        assertEquals("", text(hidden, R.id.maker_text_view));
        assertEquals("", text(hidden, R.id.made_in_text_view));
        // The known marker still shows, because it comes from the saved network and not from the
        // vendor answer.
        assertEquals(View.VISIBLE, hidden.findViewById(R.id.known_relative).getVisibility());
    }

    private static MainActivity launch() {
        // setup drives the activity through create, start and resume; idle then runs the work it
        // posted to the main looper.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static ScanFragment scan(MainActivity activity) {
        // ScanFragment is the fragment that MainActivity puts into fragment_container on launch.
        return (ScanFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
