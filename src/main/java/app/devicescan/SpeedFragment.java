/*
 * Drives a network speed test screen. When the view is created it finds its views, checks location
 * permission and GPS, and shows either the test panel or a no-internet panel depending on the
 * active network. A click on the test button resets the readouts and three line charts, starts a
 * background ping series, and builds download and upload tasks that receive the charts, lists and
 * text views they fill. Results come back through the public callback methods here, which update
 * text and charts; startUploadTest runs the upload task, and onUploadResult or either error method
 * brings the buttons back. The permission result and onResume both lead back to checkConnection,
 * which refreshes the Wi-Fi state.
 */
package app.devicescan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import app.wifi.utils.WifiUtils;

import com.ralladex.speed.wifi.R;
import com.ralladex.speed.wifi.activities.MainActivity;
import com.ralladex.speed.wifi.database.AppDatabase;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.material.button.MaterialButton;
import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.PingRunnable;

import app.dialogs.SpeedHistoryDialog;
import app.callback.ResultListener;
import app.callback.SpeedTestCallback;
import app.model.SpeedResult;
import app.speedtest.DownloadTestTask;
import app.speedtest.UploadTestTask;
import app.speedtest.database.SpeedModelDao;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passed as this to the ping result listener and to both test tasks, so the public methods below
 * are the points where results and status changes arrive.
 */
public class SpeedFragment extends Fragment implements SpeedTestCallback, ResultListener {
    public AppCompatTextView pingText;
    public AppCompatTextView downloadText;
    public AppCompatTextView uploadText;
    public AppCompatTextView statusText;
    public AppCompatTextView rateText;
    public AppCompatTextView unitText;

    public boolean testRunning = false;
    /**
     * Set when the GPS dialog sends the user to location settings; onResume clears it and rechecks
     * the connection once the user returns.
     */
    public boolean awaitingGpsSettings;
    public XYMultipleSeriesRenderer pingChartRenderer;
    public XYMultipleSeriesRenderer downloadRenderer;
    public XYMultipleSeriesRenderer uploadRenderer;
    /**
     * Created in onViewCreated with pattern "#.##", so ping values show at most two decimals and
     * no trailing zeros, e.g. 15.0 prints as "15".
     */
    public DecimalFormat decimalFormat;

    public DonutProgress progress;

    /**
     * Samples of the current run, created once in onViewCreated; the same list objects are handed
     * to the tasks and cleared here at the start of each new run.
     */
    public List<Double> pingValues;
    public List<Double> downloadRates;
    public List<Double> uploadRates;

    public LinearLayout pingChart;
    public LinearLayout downloadChart;
    public LinearLayout uploadChart;

    public MaterialButton testButton;

    /**
     * Null until the first test click; each click replaces both with new task objects.
     */
    public DownloadTestTask downloadTest;
    public UploadTestTask uploadTest;

    public SpeedModelDao dao;
    public WifiInfo wifiInfo;

    /**
     * Updated in onViewCreated and in checkConnection.
     */
    public boolean wifiConnected = false;
    public WifiManager wifiManager;
    public MainActivity mainActivity;
    public LinearLayout noInternetLayout;

    public View rootView;

    public SpeedResult downloadResults;
    public SpeedResult uploadResults;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public SpeedFragment() {
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_speed, container, false);
        return rootView;
    }


    /**
     * Stops any tasks a click has created so they do not keep running after the host is gone; both
     * are null if no test was ever started.
     */
    public void onDetach() {
        super.onDetach();
        if (downloadTest != null) {
            downloadTest.cancel(true);
        }
        if (uploadTest != null) {
            uploadTest.cancel(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Code 1 matches both requestPermissions calls in this class; results for other codes are
        // ignored.
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                if (permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // Throws NullPointerException if the fragment is no longer attached, before
                    // checkGps gets the activity.
                    Objects.requireNonNull(getActivity());
                    // With location granted, either refresh the Wi-Fi state now or first ask the
                    // user to turn GPS on.
                    if (WifiUtils.checkGps(getActivity())) {
                        checkConnection();
                    } else {
                        showGpsDialog();
                    }
                }
                // This toast follows any grant of the first requested permission, whatever it was.
                Toast.makeText(getActivity(), getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.permission_no_granted), Toast.LENGTH_SHORT).show();
                // permission denied, ask again unless the user chose not to be asked again
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared first, so the check runs only on the first resume after
        // showGpsDialog opened the settings screen.
        if (awaitingGpsSettings) {
            awaitingGpsSettings = false;
            checkConnection();
        }
    }
    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // mainActivity stays null when no activity is attached; the cast throws ClassCastException
        // if the host is another activity type.
        if (getActivity() != null) {
            mainActivity = (MainActivity) getActivity();
        }
        pingText = view.findViewById(R.id.ping_text_view);
        downloadText = view.findViewById(R.id.download_text_view);
        uploadText = view.findViewById(R.id.upload_text_view);
        statusText = view.findViewById(R.id.speed_test_status_test);
        rateText = view.findViewById(R.id.speed_test_rate);
        unitText = view.findViewById(R.id.speed_test_unit);
        testButton = view.findViewById(R.id.test_btn);
        progress = view.findViewById(R.id.speed_progress);
        noInternetLayout = view.findViewById(R.id.linear_no_internet);

        AppDatabase appDatabase = AppDatabase.getInstance(getContext());
        dao = appDatabase.speedModelDao();
        Activity act = getActivity();
        Objects.requireNonNull(act);
        // Taken from the application context, as Android expects for the Wi-Fi service, so it does
        // not hold on to the activity.
        wifiManager = (WifiManager) act.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // wifiInfo is filled only when Wi-Fi is on and is the connected network; otherwise it
        // stays null until checkConnection sets it.
        if (wifiManager.isWifiEnabled() && WifiUtils.isConnectedWifi(getContext())) {
            wifiInfo = wifiManager.getConnectionInfo();
        }
        // With the permission already held, only GPS is checked here; without it, the request with
        // code 1 leads to onRequestPermissionsResult, which does the GPS check once the user
        // answers.
        if (WifiUtils.hasPermissions(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Objects.requireNonNull(getActivity());
            if (!WifiUtils.checkGps(getActivity())) {
                showGpsDialog();
            }
        } else {
            // request permission
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    1);
        }
        // Start with an empty progress ring and empty sample lists.
        progress.setProgress(0.0f);
        decimalFormat = new DecimalFormat("#.##");
        pingValues = new ArrayList<>();
        downloadRates = new ArrayList<>();
        uploadRates = new ArrayList<>();
        // Any exception here is only printed, and the button listeners below are attached only if
        // the code before them completes.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A missing active network, or one that is not connected, counts as offline: the test
            // panel and history button are hidden and the no-internet panel shown. This is checked
            // only once per view creation.
            boolean isConnected = networkInfo != null && networkInfo.isConnected();
            if (isConnected) {
                wifiConnected = WifiUtils.isConnectedWifi(getContext());
                noInternetLayout.setVisibility(LinearLayout.GONE);
                view.findViewById(R.id.history_fab).setVisibility(View.VISIBLE);
                view.findViewById(R.id.linear_speed).setVisibility(View.VISIBLE);
            } else {
                noInternetLayout.setVisibility(LinearLayout.VISIBLE);
                view.findViewById(R.id.history_fab).setVisibility(View.GONE);
                view.findViewById(R.id.linear_speed).setVisibility(View.GONE);
            }

            // Each click starts a fresh run: it hides the test and history buttons, rebuilds the
            // three chart renderers, resets texts, lists and charts, starts the ping thread and
            // creates new download and upload tasks.
            testButton.setOnClickListener(v -> {
                view.findViewById(R.id.test_relative).setVisibility(View.VISIBLE);
                testButton.setVisibility(View.GONE);
                view.findViewById(R.id.history_fab).setVisibility(View.GONE);
                testRunning = false;

                pingChart = rootView.findViewById(R.id.chat_ping);
                // The ping line is drawn in teal_600 with width 5, and the area it bounds is
                // filled in teal_200.
                XYSeriesRenderer pingSeriesRenderer = new XYSeriesRenderer();
                XYSeriesRenderer.FillOutsideLine fillOutsideLine = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
                fillOutsideLine.color = this.getResources().getColor(R.color.teal_200);
                pingSeriesRenderer.fillOutsideLines.add(fillOutsideLine);
                pingSeriesRenderer.j = false;
                pingSeriesRenderer.c = false;
                pingSeriesRenderer.color = this.getResources().getColor(R.color.teal_600);
                pingSeriesRenderer.lineWidth = 5;

                // The chart renderer wraps that series renderer; its margin colour has alpha 0, so
                // the margins are transparent.
                pingChartRenderer = new XYMultipleSeriesRenderer();
                pingChartRenderer.O = 0;
                pingChartRenderer.P = 0;
                pingChartRenderer.h = getResources().getColor(R.color.teal_600);
                pingChartRenderer.g_4 = getResources().getColor(R.color.teal_600);
                pingChartRenderer.T = true;
                pingChartRenderer.U = true;
                pingChartRenderer.A = false;
                pingChartRenderer.marginsColor = Color.argb(0, 255, 0, 0);
                pingChartRenderer.seriesRenderers.add(pingSeriesRenderer);

                // The download and upload charts repeat the ping chart's styling, each with its
                // own renderer objects so later label clearing affects only that chart.
                downloadChart = rootView.findViewById(R.id.chart_download);
                XYSeriesRenderer downloadSeriesRenderer = new XYSeriesRenderer();
                XYSeriesRenderer.FillOutsideLine downloadFillOutsideLine = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
                downloadFillOutsideLine.color = this.getResources().getColor(R.color.teal_200);
                downloadSeriesRenderer.fillOutsideLines.add(downloadFillOutsideLine);
                downloadSeriesRenderer.j = false;
                downloadSeriesRenderer.color = this.getResources().getColor(R.color.teal_600);
                downloadSeriesRenderer.c = false;
                downloadSeriesRenderer.lineWidth = 5;

                downloadRenderer = new XYMultipleSeriesRenderer();
                downloadRenderer.O = 0;
                downloadRenderer.P = 0;
                downloadRenderer.h = getResources().getColor(R.color.teal_600);
                downloadRenderer.g_4 = getResources().getColor(R.color.teal_600);
                downloadRenderer.T = true;
                downloadRenderer.U = true;
                downloadRenderer.A = false;
                downloadRenderer.marginsColor = Color.argb(0, 255, 0, 0);
                downloadRenderer.seriesRenderers.add(downloadSeriesRenderer);

                uploadChart = rootView.findViewById(R.id.chat_upload);
                XYSeriesRenderer uploadSeriesRenderer = new XYSeriesRenderer();
                XYSeriesRenderer.FillOutsideLine uploadFillOutsideLine = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
                uploadFillOutsideLine.color = this.getResources().getColor(R.color.teal_200);
                uploadSeriesRenderer.fillOutsideLines.add(uploadFillOutsideLine);
                uploadSeriesRenderer.j = false;
                uploadSeriesRenderer.color = this.getResources().getColor(R.color.teal_600);
                uploadSeriesRenderer.c = false;
                uploadSeriesRenderer.lineWidth = 5;

                uploadRenderer = new XYMultipleSeriesRenderer();
                uploadRenderer.O = 0;
                uploadRenderer.P = 0;
                uploadRenderer.h = getResources().getColor(R.color.teal_600);
                uploadRenderer.g_4 = getResources().getColor(R.color.teal_600);
                uploadRenderer.T = true;
                uploadRenderer.U = true;
                uploadRenderer.A = false;
                uploadRenderer.marginsColor = Color.argb(0, 255, 0, 0);
                uploadRenderer.seriesRenderers.add(uploadSeriesRenderer);

                // initialize UI data
                pingText.setText("0 ms");
                // Lists and chart views are cleared before the new run so old samples do not mix
                // with new ones; rateText switches to the ping label and the unit and status lines
                // stay hidden until showDownloadStatus.
                pingChart.removeAllViews();
                pingValues.clear();
                downloadText.setText("0 Mbps");
                uploadText.setText("0 Mbps");
                progress.setProgress(0.0f);
                rateText.setText(getString(R.string.ping));
                unitText.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                downloadRates.clear();
                downloadRenderer.clearXTextLabels();
                downloadRenderer.clearYTextLabels(0);
                downloadChart.removeAllViews();
                uploadRates.clear();
                uploadRenderer.clearXTextLabels();
                uploadRenderer.clearYTextLabels(0);
                uploadChart.removeAllViews();


                try
                {
                    // Ten pings to a fixed address, each with a 1000 ms timeout, run on a separate
                    // thread so the click handler returns at once; PingResultListener is given
                    // this fragment for the results.
                    Ping config = new Ping();
                    config.address = "8.8.8.8";
                    config.timeOutMillis = 1000;
                    config.times = 10;
                    PingRunnable ping = new PingRunnable(config, new PingResultListener(this));
                    Thread thread = new Thread(ping);
                    thread.start();
                }
                catch (Exception ex)
                {
                    // A failure to start pinging is only printed, and the download and upload
                    // tasks below are still created.
                    ex.printStackTrace();
                }
                // The download task gets this fragment plus the download chart, renderer, list and
                // text views it updates; the upload task gets the matching upload references and
                // the current time in milliseconds as a string. startUploadTest later executes the
                // upload task, so it must exist by then.
                downloadTest = new DownloadTestTask(this,"ftp://speedtest.tele2.net/10MB.zip",getActivity(),downloadChart,downloadRenderer,rateText,progress,downloadRates,downloadText);
                uploadTest = new UploadTestTask("http://ipv4.ikoula.testdebit.info/", this, uploadChart, uploadRenderer, getActivity(), uploadRates, uploadText, rateText, progress, String.valueOf(System.currentTimeMillis()));
            });
            // Opens SpeedHistoryDialog with an empty tag; the button is hidden while a run is in
            // progress.
            view.findViewById(R.id.history_fab).setOnClickListener(v -> {
                SpeedHistoryDialog dialog=new SpeedHistoryDialog();
                dialog.show(getFragmentManager(),"");

            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Switches the centre readout from ping to download: the value resets to "0", and the status
     * and unit lines appear with the download label and speed unit.
     */
    public void showDownloadStatus() {
        rateText.setText("0");
        statusText.setVisibility(View.VISIBLE);
        unitText.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.download));
        unitText.setText(getString(R.string.speed_unit));
    }

    public void showServerError() {
        Toast.makeText(getContext(), getString(R.string.server_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Assumes a test was started, since downloadTest is null until the first click. Like the end
     * of a run, it brings back the test and history buttons and hides the progress area.
     */
    public void onDownloadError() {
        progress.setProgress(0.0f);
        downloadTest.cancel(true);
        Toast.makeText(getContext(), getString(R.string.server_error), Toast.LENGTH_LONG).show();
        testButton.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.test_relative).setVisibility(View.GONE);
        rootView.findViewById(R.id.history_fab).setVisibility(View.VISIBLE);
    }

    /**
     * Needs a prior click to have created uploadTest; before that this throws
     * NullPointerException.
     */
    public void startUploadTest() {
        uploadTest.execute();
    }

    public void showUploadStatus() {
        statusText.setText(getString(R.string.upload));
    }

    /**
     * Same recovery as onDownloadError, applied to the upload task: progress cleared, task
     * cancelled, error toast shown, test and history buttons restored and progress area hidden.
     */
    public void onUploadError() {
        progress.setProgress(0.0f);
        uploadTest.cancel(true);
        Toast.makeText(getContext(), getString(R.string.server_error), Toast.LENGTH_LONG).show();
        testButton.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.test_relative).setVisibility(View.GONE);
        rootView.findViewById(R.id.history_fab).setVisibility(View.VISIBLE);
    }

    /**
     * Three outcomes: with GPS off it only shows a toast and leaves the Wi-Fi state unchanged; on
     * a connected Wi-Fi it refreshes wifiInfo and sets wifiConnected; otherwise wifiConnected
     * becomes false.
     */
    public final void checkConnection() {
        // Throws NullPointerException if the fragment has no context.
        if (!WifiUtils.checkGps(Objects.requireNonNull(getContext()))) {
            WifiUtils.showToastMessage(getContext(), getString(R.string.gps_message));
        } else if (WifiUtils.isConnectedWifi(getContext())) {
            wifiInfo = wifiManager.getConnectionInfo();
            wifiManager.getDhcpInfo();
            wifiConnected = true;
        } else {
            wifiConnected = false;
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            if (isConnected) {
                activeNetwork.getType();
            }
        }
    }

    /**
     * Shows a dialog asking the user to turn on location; only the positive choice leads to a
     * later recheck.
     */
    public final void showGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        builder.setTitle(getString(R.string.gps_title));
        builder.setMessage(getString(R.string.gps_message));
        builder.setPositiveButton(getResources().getText(R.string.enable),
                (dialogInterface, i) -> {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    // Set after the settings screen is launched so that onResume calls
                    // checkConnection when the user comes back.
                    awaitingGpsSettings = true;
                });
        builder.setNegativeButton(getString(R.string.later),
                (dialog, which) -> {
                    WifiUtils.showToastMessage(getContext(), getString(R.string.gps_message));
                    dialog.dismiss();
                });
        // The dialog cannot be dismissed by back or outside touch, so the user has to pick one of
        // the two buttons.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Each result redraws the whole ping series from every value so far, using x positions 0, 1, 2
     * and so on, in place of the previous chart. For example, values 12.3 and 15.0 become points
     * (0, 12.3) and (1, 15.0).
     */
    public void onPingResult(Double result) {

        // For example, 12.3 is shown as "12.3ms", with no space, unlike the "0 ms" written at
        // reset.
        String value = decimalFormat.format(result);
        pingText.setText(value+"ms");
        pingValues.add(result);
        XYSeries seriesSet = new XYSeries("");
        seriesSet.title = "";

        // The loop walks a copy of pingValues instead of the list itself; the cast relies on
        // pingValues being the ArrayList created in onViewCreated.
        @SuppressWarnings("unchecked") ArrayList<Double> valueSet = (ArrayList<Double>) ((ArrayList<Double>) pingValues).clone();
        int i = 0;
        for (Double j : valueSet) {
            seriesSet.add(i, j);
            i += 1;
        }
        XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
        mDataset.addSeries(seriesSet);
        // A new chart view is built with the renderer from the latest click and replaces whatever
        // view pingChart held before.
        GraphicalView lineView = ChartFactory.getLineChartView(getContext(), mDataset, pingChartRenderer);
        pingChart.removeAllViews();
        pingChart.addView(lineView, 0);
    }

    /**
     * Shows the raw float with no unit, replacing "0 Mbps"; for example 12.5f appears as "12.5".
     */
    public void onDownloadResult(float inboundSpeed) {
        downloadText.setText(String.valueOf(inboundSpeed));
    }

    /**
     * Ends a run: shows the upload value, brings back the test button with the retest label, hides
     * the progress area and shows the history button again.
     */
    public void onUploadResult(float outbound) {
        uploadText.setText(String.valueOf(outbound));
        testButton.setVisibility(View.VISIBLE);
        testButton.setText(getString(R.string.restest));
        rootView.findViewById(R.id.test_relative).setVisibility(View.GONE);
        rootView.findViewById(R.id.history_fab).setVisibility(View.VISIBLE);

    }

    /**
     * Turns each rate into an object with a string "rate" field, e.g. [12.3456] gives
     * [{"rate":"12.3456"}]; an empty list gives "[]".
     */
    public final String ratesToJson(List<Double> rates) {
        JSONArray ratesArray = new JSONArray();
        for (Double rate : rates) {
            try {
                // Going through a string narrows the Double to float; a null element becomes
                // "null", fails to parse and is caught, and values beyond float range turn into
                // "Infinity".
                float value = Float.valueOf(String.valueOf(rate));
                JSONObject rateArray = new JSONObject();
                rateArray.put("rate", String.valueOf(value));
                ratesArray.put(rateArray);
            } catch (Exception ex) {
                // Only the failing element is left out, reported through WifiUtils.showError, and
                // the loop goes on with the rest.
                WifiUtils.showError("SpeedFragment", ex, "Error in adding array to json object");
            }
        }
        return ratesArray.toString();
    }


}
