/*
 * Robolectric tests of the speed tab and its history. The tests build MainActivity through an
 * ActivityController, select tab 1 for SpeedFragment and run real ping, download and upload tests
 * against ReplacementServer on a faked Wi-Fi connection. Saved SpeedModel rows are read back with
 * raw SQL. History tests insert rows straight through the DAO's insertion adapter and open
 * SpeedHistoryDialog from history_fab. Background work is waited for with await, which sleeps and
 * advances the main looper until a condition holds or time runs out.
 */
package app.devicescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.dialogs.DeleteTestDialog;
import app.dialogs.SpeedHistoryDialog;
import app.dialogs.SpeedResultDialog;
import app.model.SpeedModel;
import app.speedtest.database.SpeedModelDaoImpl;
import app.wifi.utils.WifiUtils;
import replacement.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Set by speedTab and replaced after controller.recreate, so find and shown always look in the
     * current activity.
     */
    private MainActivity activity;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        ReplacementServer.start();
        // Download responses carry their length; the retest in the first test turns this off.
        ReplacementServer.downloadLengthSent = true;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("privacyPolicyPref", "1").putString("ratePref", "1").apply();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Cleared so the first test can wait for a fresh IP lookup to fill it before starting.
        WifiUtils.ipInfo = null;
        connect();
    }

    private void connect() {
        // Fakes a Wi-Fi connection with SSID "Home", link speed 72 and no scan results, plus an
        // active connected network of TYPE_WIFI.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setLinkSpeed(72);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void closeDatabase() {
        WifiListTest.closeDatabase();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void speedTestPingsDownloadsUploadsStoresAndShowsResult() throws Exception {
        SpeedFragment speed = speedTab();
        await(() -> WifiUtils.ipInfo != null, 10);
        speed.testButton.performClick();
        idle();
        // While the test runs, its progress area shows and the history button is hidden; both swap
        // back once the result dialog appears.
        assertEquals(View.VISIBLE, find(R.id.test_relative).getVisibility());
        assertEquals(View.GONE, find(R.id.history_fab).getVisibility());
        await(() -> shown(SpeedResultDialog.class) != null, 60);

        // Ten pings give ten values, which the ping chart draws as one child view.
        assertEquals(10, speed.pingValues.size());
        assertEquals(1, speed.pingChart.getChildCount());
        assertTrue(speed.pingText.getText().toString().endsWith("ms"));
        assertTrue(speed.downloadChart.getChildCount() > 0);
        assertTrue(speed.uploadChart.getChildCount() > 0);
        assertTrue(Float.parseFloat(speed.downloadText.getText().toString()) > 0);
        assertTrue(Float.parseFloat(speed.rateText.getText().toString()) > 0);
        // The status label stays on the last phase, upload, and the button turns into the retest
        // label.
        assertEquals(app.getString(R.string.upload), speed.statusText.getText().toString());
        assertEquals(app.getString(R.string.restest), speed.testButton.getText().toString());
        assertEquals(View.GONE, find(R.id.test_relative).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.history_fab).getVisibility());

        // One saved row with ten columns gives a flat array of length 10, in the order of the
        // columns asked for.
        String[] row = rows("ping_time, download_speed, upload_speed, total_download_package, total_upload_package, connection_type, ssid_name, link_speed, external_ip, isp");
        assertEquals(10, row.length);
        assertEquals(speed.pingText.getText().toString(), row[0]);
        assertEquals(speed.downloadText.getText().toString(), row[1]);
        assertTrue(Float.parseFloat(row[2]) > 0);
        assertEquals(speed.uploadText.getText().toString(), row[2]);
        assertEquals(String.valueOf(ReplacementServer.DOWNLOAD_BYTES), row[3]);
        // The upload total is 3 × 1024 × 1024 = 3,145,728 bytes.
        assertEquals(String.valueOf(3 * 1024 * 1024), row[4]);
        // In this app's rows, connection type "0" is Wi-Fi and "1" is cellular, as the history
        // tests below also show.
        assertEquals("0", row[5]);
        assertEquals(speed.wifiInfo.getSSID(), row[6]);
        assertEquals("72", row[7]);
        assertEquals("127.0.0.1", row[8]);
        assertEquals("Loopback", row[9]);
        View result = shown(SpeedResultDialog.class).getView();
        // The dialog shows the stored strings: ping already ends in "ms", while the speeds get "
        // Mbps" added.
        assertEquals(row[0], text(result, R.id.ping_text_view));
        assertEquals(row[1] + " Mbps", text(result, R.id.download_text_view));
        assertEquals(row[2] + " Mbps", text(result, R.id.upload_text_view));

        ReplacementServer.downloadLengthSent = false;   // the retest's download comes without a length
        speed.testButton.performClick();
        await(() -> rows("id").length == 2, 60);
        // Still 10, not 20, so the ping list starts empty again on a retest.
        assertEquals(10, speed.pingValues.size());
        assertEquals(speed.uploadText.getText().toString(), rows("upload_speed")[1]);
        // Even with no length sent, the download total is still expected to equal DOWNLOAD_BYTES.
        assertEquals(String.valueOf(ReplacementServer.DOWNLOAD_BYTES), rows("total_download_package")[1]);

        // the screen is left while the upload finishes
        speed.testButton.performClick();
        // The third click starts another test; this waits until its upload task is running.
        await(() -> speed.uploadTest.getStatus() == AsyncTask.Status.RUNNING, 60);
        // get blocks until the upload's background work ends, but its completion is still posted
        // to the main looper, so the following idle delivers it to a fragment that is no longer
        // added.
        speed.uploadTest.get(30, TimeUnit.SECONDS);
        activity.getSupportFragmentManager().beginTransaction().remove(speed).commitNow();
        idle();
        assertFalse(speed.isAdded());
    }

    @Test
    public void noNetworkHidesTestAndServerDownShowsError() throws Exception {
        // No active network, so SpeedFragment shows its no-internet view and hides the speed view
        // and the history button.
        shadowOf(cm).setActiveNetworkInfo(null);
        speedTab();
        assertEquals(View.VISIBLE, find(R.id.linear_no_internet).getVisibility());
        assertEquals(View.GONE, find(R.id.linear_speed).getVisibility());
        assertEquals(View.GONE, find(R.id.history_fab).getVisibility());

        connect();
        ReplacementServer.stop();
        // Switching to tab 0 and back rebuilds the speed tab, which now sees the restored
        // connection.
        activity.bottomTabLayout.getTabAt(0).select();
        activity.bottomTabLayout.getTabAt(1).select();
        idle();
        assertEquals(View.VISIBLE, find(R.id.linear_speed).getVisibility());
        find(R.id.test_btn).performClick();
        // With the server stopped the test fails; the server_error toast is the signal, and no row
        // or result dialog may follow.
        await(() -> app.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()), 30);
        assertEquals(0, rows("id").length);
        assertNull(shown(SpeedResultDialog.class));
        assertEquals(View.VISIBLE, find(R.id.test_btn).getVisibility());
        // A failed test must restore the button and history button and hide the progress area.
        assertEquals(View.VISIBLE, find(R.id.history_fab).getVisibility());
        assertEquals(View.GONE, find(R.id.test_relative).getVisibility());
    }

    @Test
    public void resultShowsRatingsStabilityTotalsAndNetworkInfo() throws Exception {
        // Inserted first, this row gets id 1 and sits lower in the newest-first history; type "0"
        // makes it a Wi-Fi result.
        insert(model("0", "[{\"rate\":\"5.0\"},{\"rate\":\"5.2\"},{\"rate\":\"6.0\"},{\"rate\":\"9.0\"}]"));
        // The non-numeric rate "x" checks that a bad entry gives 0.00 % stability and still draws
        // the chart.
        insert(model("1", "[{\"rate\":\"4\"},{\"rate\":\"x\"},{\"rate\":\"4\"}]"));
        SpeedHistoryDialog history = history();
        row(history, 1).performClick();
        idle();
        View v = shown(SpeedResultDialog.class).getView();
        assertEquals("3.2ms", text(v, R.id.ping_text_view));
        assertEquals("5.5 Mbps", text(v, R.id.download_text_view));
        assertEquals("2.25 Mbps", text(v, R.id.upload_text_view));
        assertEquals("127.0.0.1", text(v, R.id.external_ip_text_view));
        assertEquals("127.0.0.2", text(v, R.id.local_ip_text_view));
        int[] ids = {R.id.rating_email, R.id.rating_browsing, R.id.rating_gaming, R.id.rating_streaming, R.id.rating_video_chat};
        int[] texts = {R.id.rating_email_text_view, R.id.rating_browsing_text_view, R.id.rating_gaming_text_view, R.id.rating_streaming_text_view, R.id.rating_video_chat_text_view};
        // Download 5.5 Mbps, upload 2.25 Mbps and ping 3.2 ms give these star counts; colours
        // follow the stars: 2 is red, 3 yellow and 4 light green.
        int[] stars = {3, 4, 2, 2, 2};
        int[] colours = {R.color.yellow_400, R.color.light_green_400, R.color.red_400, R.color.red_400, R.color.red_400};
        for (int i = 0; i < 5; i++) {
            RatingBar bar = v.findViewById(ids[i]);
            assertEquals(stars[i], (int) bar.getRating());
            assertEquals(stars[i] + "/5", text(v, texts[i]));
            // Layer 2 of a RatingBar's progress drawable is the filled progress layer, the one
            // tinted by rating.
            assertEquals(new PorterDuffColorFilter(app.getColor(colours[i]), PorterDuff.Mode.SRC_ATOP),
                    ((LayerDrawable) bar.getProgressDrawable()).getDrawable(2).getColorFilter());
        }
        assertEquals("50.00 %", text(v, R.id.stability_value_text_view));
        assertEquals("25.00 %", text(v, R.id.upload_stability_value_text_view));
        // 10,485,760 bytes is 10 × 1024 × 1024, shown as "10 MB"; 3,145,728 is "3 MB".
        assertEquals("10 MB", text(v, R.id.download_total_data_view));
        assertEquals("3 MB", text(v, R.id.upload_total_data_view));
        assertEquals(1, ((LinearLayout) v.findViewById(R.id.download_stability_chart)).getChildCount());
        assertEquals(1, ((LinearLayout) v.findViewById(R.id.upload_stability_chart)).getChildCount());
        assertEquals(app.getString(R.string.wifi_information), text(v, R.id.inormation_title_text_view));
        assertEquals("\"Home\"", text(v, R.id.ssid_text_view));
        assertEquals("Loopback", text(v, R.id.provider_text_view));
        assertEquals("72 Mbps", text(v, R.id.link_speed_text_view));
        shown(SpeedResultDialog.class).dismiss();
        idle();

        row(history, 0).performClick();
        idle();
        v = shown(SpeedResultDialog.class).getView();
        // Type "1" switches the card to cellular info and hides the SSID, ISP and link speed
        // cards.
        assertEquals(app.getString(R.string.cellular_info), text(v, R.id.inormation_title_text_view));
        assertEquals(View.GONE, v.findViewById(R.id.ssid_card_view).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.isp_card_view).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.link_speed_card_view).getVisibility());
        assertEquals("0.00 %", text(v, R.id.stability_value_text_view));
        assertEquals(1, ((LinearLayout) v.findViewById(R.id.download_stability_chart)).getChildCount());

        // a rotation keeps the result on screen
        activity = controller.recreate().get();
        // After recreate, the result dialog must come back with the same data.
        idle();
        v = shown(SpeedResultDialog.class).getView();
        assertEquals(app.getString(R.string.cellular_info), text(v, R.id.inormation_title_text_view));
        assertEquals("3.2ms", text(v, R.id.ping_text_view));
    }

    @Test
    public void historyListsNewestFirstOpensSelectsAndDeletes() throws Exception {
        insert(model("0", "[]"));
        SpeedModel newer = model("1", "[]");
        newer.downloadSpeed = "8";
        newer.pingTime = "9ms";
        insert(newer);
        SpeedHistoryDialog history = history();
        View hv = history.getView();
        // With rows present, the empty-history view is hidden.
        assertEquals(View.GONE, hv.findViewById(R.id.linear_no_test).getVisibility());
        // Rows come newest first, so position 0 is the second insert, with its own ping and
        // download.
        assertEquals("9ms", text(row(history, 0), R.id.ping_value_text_view));
        assertEquals("8", text(row(history, 0), R.id.download_value_text_view));
        assertEquals("3.2ms", text(row(history, 1), R.id.ping_value_text_view));
        // The long stored time text is shown in a shorter reformatted form.
        assertEquals("2025-03-03 4:05 PM", text(row(history, 1), R.id.date_time_text_view));
        // The icon follows connection type: "1" gets the mobile icon and "0" the Wi-Fi icon.
        assertEquals(R.drawable.ic_action_mobile_internet_icon, icon(row(history, 0)));
        assertEquals(R.drawable.ic_action_wifi_icon, icon(row(history, 1)));

        row(history, 0).performClick();
        idle();
        // Rows are numbered in insert order, so the newer row has id 2.
        assertEquals(2, shown(SpeedResultDialog.class).result.id);
        shown(SpeedResultDialog.class).dismiss();
        idle();

        // A long click starts selection mode: the row is marked, the toolbar title shows the count
        // and the delete button appears.
        row(history, 1).performLongClick();
        assertEquals(View.VISIBLE, row(history, 1).findViewById(R.id.selected_relative).getVisibility());
        assertEquals("1", text(hv, R.id.toolbar_title));
        assertEquals(View.VISIBLE, hv.findViewById(R.id.delete_btn).getVisibility());
        // In selection mode a plain click adds the row to the selection instead of opening it, so
        // the count becomes 2.
        row(history, 0).performClick();
        assertEquals("2", text(hv, R.id.toolbar_title));
        hv.findViewById(R.id.delete_btn).performClick();
        idle();
        View dv = shown(DeleteTestDialog.class).getView();
        // Two selected rows give the plural message.
        assertEquals(app.getString(R.string.multiple_delete_message), text(dv, R.id.delete_message));
        dv.findViewById(R.id.delete_btn).performClick();
        idle();
        assertEquals(0, rows("id").length);
        assertEquals(0, history.historyRecycler.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, hv.findViewById(R.id.linear_no_test).getVisibility());
        assertEquals(View.GONE, hv.findViewById(R.id.delete_btn).getVisibility());
        // Deleting every row empties the list, shows the empty view and ends selection mode.
        assertEquals(app.getString(R.string.speed_result), text(hv, R.id.toolbar_title));
    }

    @Test
    public void historySelectionEndsAtZeroCancelKeepsRowsBackClearsFirst() throws Exception {
        insert(model("0", "[]"));
        insert(model("1", "[]"));
        SpeedHistoryDialog history = history();
        View hv = history.getView();
        row(history, 0).performLongClick();
        // Clicking the only selected row again drops the count to 0, which ends selection mode
        // just as a delete would.
        row(history, 0).performClick();
        assertEquals(View.GONE, row(history, 0).findViewById(R.id.selected_relative).getVisibility());
        assertEquals(View.GONE, hv.findViewById(R.id.delete_btn).getVisibility());
        assertEquals(app.getString(R.string.speed_result), text(hv, R.id.toolbar_title));
        // Once selection mode has ended, a click opens the result again.
        row(history, 0).performClick();
        idle();
        assertEquals(2, shown(SpeedResultDialog.class).result.id);
        shown(SpeedResultDialog.class).dismiss();
        idle();

        row(history, 0).performLongClick();
        hv.findViewById(R.id.delete_btn).performClick();
        idle();
        View dv = shown(DeleteTestDialog.class).getView();
        // One selected row gives the singular message; cancelling must leave both rows in the
        // table and the list.
        assertEquals(app.getString(R.string.single_delete_message), text(dv, R.id.delete_message));
        dv.findViewById(R.id.cancel_btn).performClick();
        idle();
        assertEquals(2, rows("id").length);
        assertEquals(2, history.historyRecycler.getAdapter().getItemCount());

        // The first back press only clears the selection and keeps the dialog open; the second one
        // closes it.
        navigate(history);
        idle();
        assertTrue(history.isAdded());
        assertTrue(history.historyAdapter.selectedItems.isEmpty());
        assertEquals(View.GONE, row(history, 0).findViewById(R.id.selected_relative).getVisibility());
        navigate(history);
        idle();
        assertFalse(history.isAdded());
    }

    private SpeedFragment speedTab() {
        // setup runs the full lifecycle; tab 1 holds SpeedFragment, which the test takes from
        // fragment_container.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.bottomTabLayout.getTabAt(1).select();
        idle();
        return (SpeedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private SpeedHistoryDialog history() {
        speedTab();
        find(R.id.history_fab).performClick();
        idle();
        return shown(SpeedHistoryDialog.class);
    }

    /**
     * The type becomes the connection type and the rates the download list; every other field is
     * fixed so the expected texts, ratings and totals above can be worked out from them.
     */
    private static SpeedModel model(String type, String rates) {
        SpeedModel m = new SpeedModel();
        m.connectionType = type;
        m.ssidName = "\"Home\"";
        m.downloadSpeed = "5.5";
        m.uploadSpeed = "2.25";
        m.pingTime = "3.2ms";
        m.time = "Monday, March 3, 2025, 4:05 PM";
        m.localIp = "127.0.0.2";
        m.externalIp = "127.0.0.1";
        m.isp = "Loopback";
        m.linkSpeed = "72";
        m.downloadValuesList = rates;
        m.uploadValuesList = "[{\"rate\":\"2.0\"},{\"rate\":\"2.1\"},{\"rate\":\"3.0\"},{\"rate\":\"4.0\"}]";
        m.totalDownloadPackage = "10485760";
        m.totalUploadPackage = "3145728";
        return m;
    }

    private void insert(SpeedModel model) {
        ((SpeedModelDaoImpl) AppDatabase.getInstance(app).speedModelDao()).insertionAdapter.insert(model);
    }

    private String[] rows(String columns) {
        Cursor c = AppDatabase.getInstance(app).query("SELECT " + columns + " FROM SpeedModel ORDER BY id", null);
        // Rows are flattened row by row: value k of row i sits at i × columns + k, so two rows of
        // "id" give length 2.
        String[] out = new String[c.getCount() * c.getColumnCount()];
        for (int i = 0; c.moveToNext(); i++) {
            for (int k = 0; k < c.getColumnCount(); k++) out[i * c.getColumnCount() + k] = c.getString(k);
        }
        c.close();
        return out;
    }

    private View row(SpeedHistoryDialog history, int position) {
        RecyclerView list = history.historyRecycler;
        // Measuring and laying out the list at 480 × 2000 makes the RecyclerView bind view
        // holders, because findViewHolderForAdapterPosition finds only bound ones.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void navigate(SpeedHistoryDialog history) {
        for (int i = 0; i < history.toolbar.getChildCount(); i++) {
            // The toolbar's ImageButton child is its navigation button, so this presses back once.
            if (history.toolbar.getChildAt(i) instanceof ImageButton) history.toolbar.getChildAt(i).performClick();
        }
        idle();
    }

    private static int icon(View row) {
        // Gives the drawable resource the icon was built from, so the test can compare it with a
        // resource id.
        return shadowOf(((ImageView) row.findViewById(R.id.network_type_image_view)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the first fragment of that class in the activity, or null when none is added; the
     * tests use it to find dialogs.
     */
    private <T extends Fragment> T shown(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    private View find(int id) {
        return activity.findViewById(id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done, int seconds) throws InterruptedException {
        // Each round sleeps 50 ms of real time for worker threads and advances the looper clock by
        // 100 ms so delayed callbacks fire, until the condition holds or the seconds run out.
        for (long end = System.currentTimeMillis() + seconds * 1000L; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The final check turns a timeout into a test failure rather than a silent return.
        assertTrue(done.getAsBoolean());
    }
}
