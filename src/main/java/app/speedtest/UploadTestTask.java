/*
 * Runs an upload speed test on a background thread: it creates a 3 MiB scratch file, streams it as
 * a fixed-length POST body in chunks, and after each chunk posts the average rate so far to the UI
 * thread. Those posts drive the donut, the labels, the shared speeds list and a line chart rebuilt
 * once per whole percent. When progress hits 100, the UI-thread code records the upload timing on
 * the listener, which must be a SpeedFragment. If the fragment's testRunning flag is still false,
 * it also combines the timing with the download results and on-screen figures into a SpeedModel,
 * inserts that in a database transaction and shows it in a dialog. It then may show an
 * interstitial, posts onUploadResult and cancels the task; exceptions outside the posted code go
 * to onUploadError.
 */
package app.speedtest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.github.lzyzsd.circleprogress.DonutProgress;

import app.callback.ResultListener;
import app.speedtest.database.SpeedModelDaoImpl;
import app.dialogs.SpeedResultDialog;
import app.devicescan.SpeedFragment;
import app.model.SpeedModel;
import app.model.SpeedResult;
import app.speedtest.state.SessionCounter;
import app.wifi.utils.WifiUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class UploadTestTask extends AsyncTask<Void, Void, Void> {

    /**
     * Length of the scratch file, 3,145,728 bytes. It is the divisor for the percentage and the
     * byte count saved as the upload size.
     */
    public long fileSize;
    /**
     * Last whole percent for which the chart was rebuilt, which limits rebuilds to one per percent
     * step.
     */
    public int lastPercent = 0;
    @SuppressLint("StaticFieldLeak")
    public Activity activity;
    /**
     * Shared sample list. Every non-final chunk appends its speed with no cap, and each chart is
     * drawn from a copy.
     */
    public List<Double> speeds;
    @SuppressLint("StaticFieldLeak")
    public LinearLayout chartContainer;
    @SuppressLint("StaticFieldLeak")
    public DonutProgress progress;
    /**
     * Supplied by the caller and copied into the saved upload start time. The local clock in
     * doInBackground shadows this name.
     */
    public String startTime;
    /**
     * Holds the last rounded rate in kilobits per second, recomputed for each chunk.
     */
    public float speedMbps;
    public XYMultipleSeriesRenderer renderer;
    /**
     * Must be a SpeedFragment, because doInBackground casts it before anything else.
     */
    public ResultListener listener;

    @SuppressLint("StaticFieldLeak")
    public AppCompatTextView speedText;

    @SuppressLint("StaticFieldLeak")
    public AppCompatTextView speedLabel;

    public UploadTestTask(String url, ResultListener listener, LinearLayout chartContainer, XYMultipleSeriesRenderer renderer, Activity activity, List<Double> speeds, AppCompatTextView speedText, AppCompatTextView speedLabel, DonutProgress progress, String startTime) {
        this.listener = listener;
        this.chartContainer = chartContainer;
        this.renderer = renderer;
        this.activity = activity;
        this.speeds = speeds;
        this.speedText = speedText;
        this.speedLabel = speedLabel;
        this.progress = progress;
        this.startTime = startTime;
    }

    @Override
    public Void doInBackground(Void... params) {
        // The cast sits outside the try, so a listener of another type throws straight out of
        // doInBackground without any error callback.
        SpeedFragment uploadScreen = (SpeedFragment) listener;
        try {
            String filename = "t";
            // The scratch file t.txt lives in the parent of the app's files directory; any earlier
            // copy is deleted first.
            String tempPath = activity.getFilesDir().getParent();
            File file = null;
            RandomAccessFile rf = null;
            try {
                String filePath = tempPath + "/" + filename + ".txt";
                new File(filePath).delete();
                file = new File(filePath);
                rf = new RandomAccessFile(file, "rw");
                // 3 * 1024 * 1024 = 3,145,728 bytes, and the upload body is exactly this length.
                rf.setLength(3 * 1024 * 1024);
            } catch (Exception e) {
                // A creation failure is only logged; rf stays null and the method returns without
                // connecting or calling back.
                Log.e("DEBUG", "error while creating file:" + e);
            }
            if (rf != null) {
                fileSize = rf.length();
                URL url = new URL("https://speedtest-server.example/SpeedTestController/uploadTest");
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Fixed-length mode streams the body as it is written instead of buffering it
                    // all, and expects exactly rf.length() bytes. The long overload needs API 19;
                    // older versions take an int.
                    conn.setFixedLengthStreamingMode(rf.length());
                } else {
                    conn.setFixedLengthStreamingMode((int) rf.length());
                }

                conn.connect();

                long total = 0;
                int count;
                // The buffer is 32 KiB on Android N and later and 1 KiB before that.
                byte[] buffer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new byte[32768] : new byte[1024];
                OutputStream outStream = conn.getOutputStream();
                long startTime = System.currentTimeMillis();
                BufferedOutputStream outStreamPost = new BufferedOutputStream(outStream);
                byte[] data = new byte[(int) rf.length()];
                // rf is closed before the file is reopened for reading; fileSize already holds its
                // length.
                rf.close();
                FileInputStream fis;
                fis = new FileInputStream(new File(tempPath + "/" + filename + ".txt"));
                // Each chunk read from the file is written to the buffered request stream, so the
                // timing below counts bytes handed to that stream.
                while ((count = fis.read(buffer)) != -1) {
                    total += count;
                    outStreamPost.write(buffer, 0, count);
                    // Whole percent, truncated, so only the last chunk reaches 100: 1,572,864 of
                    // 3,145,728 bytes gives 50.
                    final float uploadProgress = (int) (total * 100 / fileSize);

                    float bytesInKbyte = total / 1024.0f;
                    // Same formula as the download test. Example: 1,572,864 bytes after 1,500 ms
                    // gives 1,536 KB / 1.5 s = 1,024 KB/s, times 8 = 8,192.
                    float totalTimeTakenInSeconds = Math.max(System.currentTimeMillis() - startTime, 1) / 1000.0f;
                    float speedKps = bytesInKbyte / totalTimeTakenInSeconds;
                    float speedKpsBits = speedKps * 8;
                    float round = Math.round(speedKpsBits * 100) / 100.0f;
                    this.speedMbps = round;
                    String format = WifiUtils.rateFormat(this.speedMbps, 0);

                    // Turns a comma into a dot so that Float.parseFloat below can read the text.
                    if (format.contains(",")) {
                        format = format.replace(",", ".");
                    }
                    float speed = Float.parseFloat(format);
                    try {
                        // Posted rather than run inline, since this is the background thread. The
                        // surrounding catch sees only failures to post, not exceptions thrown
                        // inside the lambda.
                        activity.runOnUiThread(() -> {
                            // True only on the chunk that brings total up to fileSize, once all
                            // 3,145,728 bytes are written.
                            if (uploadProgress >= 100) {
                                SpeedResult result = new SpeedResult();
                                // this.startTime is the field passed to the constructor, not the
                                // local loop clock declared above.
                                result.startTime = this.startTime;
                                result.endTime = String.valueOf(System.currentTimeMillis());
                                result.bytes = String.valueOf(fileSize);
                                // Upload timing is stored here and read back below as the upload
                                // fields.
                                uploadScreen.uploadResults = result;
                                /*Time to save*/
                                if (!uploadScreen.testRunning) {
                                    // Setting the flag before saving means a later completion
                                    // skips the save; nothing here sets it back to false.
                                    uploadScreen.testRunning = true;
                                    try {
                                        SpeedModel speedModel = new SpeedModel();
                                        // Download and ping are read back from the on-screen
                                        // text; upload is the final figure onUploadResult shows.
                                        String downloadSpeed = uploadScreen.downloadText.getText().toString();
                                        String uploadSpeed = String.valueOf(speed);
                                        String ping = uploadScreen.pingText.getText().toString();
                                        String downloadRates = uploadScreen.ratesToJson(uploadScreen.downloadRates);
                                        String uploadRates = uploadScreen.ratesToJson(uploadScreen.uploadRates);

                                        //results
                                        String downloadStart = String.valueOf(uploadScreen.downloadResults.startTime);
                                        // downloadResults was set by DownloadTestTask at 100%.
                                        // If it is still null, the exception skips the whole save.
                                        String downloadEnd = String.valueOf(uploadScreen.downloadResults.endTime);
                                        String downloadBytes = String.valueOf(uploadScreen.downloadResults.bytes);

                                        String uploadStart = String.valueOf(uploadScreen.uploadResults.startTime);
                                        String uploadEnd = String.valueOf(uploadScreen.uploadResults.endTime);
                                        String uploadBytes = String.valueOf(uploadScreen.uploadResults.bytes);

                                        Calendar cal = Calendar.getInstance();
                                        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy, h:mm a");
                                        // The pattern gives the full weekday and month names, the
                                        // day, the year and 12-hour time with AM/PM, in the
                                        // default locale and time zone.
                                        String formattedDate = sdf.format(cal.getTime());

                                        String linkSpeed = "";
                                        String ssid = "";
                                        String connectionType;
                                        // The connection type is stored as a string code, "0" when
                                        // Wi-Fi is connected and "1" otherwise. SSID and link
                                        // speed stay empty unless wifiInfo is set.
                                        if (WifiUtils.isConnectedWifi(uploadScreen.getContext())) {
                                            connectionType = "0";
                                            if (uploadScreen.wifiInfo != null) {
                                                ssid = uploadScreen.wifiInfo.getSSID();
                                                linkSpeed = String.valueOf(uploadScreen.wifiInfo.getLinkSpeed());
                                            }
                                        } else {
                                            connectionType = "1";
                                        }

                                        // The two getters turn null into an empty string;
                                        // externalIp is read as it is and may be null.
                                        String internalIp = WifiUtils.ipInfo.getInternalIP();
                                        String externalIp = WifiUtils.ipInfo.externalIp;
                                        String isp = WifiUtils.ipInfo.getIsp();
                                        // This value is replaced further down by connectionType
                                        // from isConnectedWifi, which is the value that gets
                                        // saved.
                                        speedModel.connectionType = uploadScreen.wifiConnected ? "0" : "1";

                                        String deviceNameModified;
                                        String manufacturer = Build.MANUFACTURER;
                                        String model = Build.MODEL;
                                        // The startsWith check is case-sensitive. Manufacturer
                                        // "maker" with model "maker m1" yields capitalize("maker
                                        // m1"), while model "m1" yields capitalize("maker") + "
                                        // m1".
                                        if (model.startsWith(manufacturer)) {
                                            deviceNameModified = WifiUtils.capitalize(model);
                                        } else {
                                            deviceNameModified = WifiUtils.capitalize(manufacturer) + " " + model;
                                        }

                                        speedModel.deviceName = deviceNameModified;

                                        speedModel.downloadValuesList = downloadRates;
                                        speedModel.downloadSpeed = downloadSpeed;
                                        speedModel.downloadStartTime = downloadStart;
                                        // Receives the download end timestamp, not a duration;
                                        // uploadTestTotalTime below likewise receives the upload
                                        // end timestamp.
                                        speedModel.downloadTestTotalTime = downloadEnd;
                                        speedModel.externalIp = externalIp;
                                        speedModel.isp = isp;
                                        speedModel.totalDownloadPackage = downloadBytes;
                                        speedModel.localIp = internalIp;
                                        speedModel.ssidName = ssid;
                                        speedModel.totalUploadPackage = uploadBytes;
                                        speedModel.uploadValuesList = uploadRates;
                                        speedModel.uploadTestStartTime = uploadStart;
                                        speedModel.uploadSpeed = uploadSpeed;
                                        speedModel.pingTime = ping;
                                        speedModel.linkSpeed = linkSpeed;
                                        speedModel.uploadTestTotalTime = uploadEnd;
                                        speedModel.time = formattedDate;
                                        speedModel.connectionType = connectionType;

                                        // insert the result inside a database transaction
                                        SpeedModelDaoImpl speedModelDao = (SpeedModelDaoImpl) uploadScreen.dao;
                                        // The row is committed only if setTransactionSuccessful is
                                        // reached. If insert throws, endTransaction still runs
                                        // without it, and the exception skips the dialog.
                                        speedModelDao.database.assertNotSuspendingTransaction();
                                        speedModelDao.database.beginTransaction();
                                        try {
                                            speedModelDao.insertionAdapter.insert(speedModel);
                                            speedModelDao.database.setTransactionSuccessful();
                                        } finally {
                                            speedModelDao.database.endTransaction();
                                        }

                                        // Shown only after a successful insert. Any exception
                                        // during the save, including a null downloadResults, skips
                                        // the dialog and is only printed.
                                        SpeedResultDialog srd = new SpeedResultDialog(speedModel);
                                        srd.show(uploadScreen.getFragmentManager(), "");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                // Requests an interstitial while SessionCounter.count is below 2
                                // and the fragment has a main activity, whether or not the save
                                // ran.
                                if (SessionCounter.count < 2 && uploadScreen.mainActivity != null) {
                                    uploadScreen.mainActivity.showInterstitialAd();
                                }
                                if (uploadScreen.getActivity() != null) {
                                    // Posted again through the fragment's activity, so
                                    // onUploadResult runs after this runnable finishes.
                                    uploadScreen.getActivity().runOnUiThread(() -> uploadScreen.onUploadResult(speed));
                                }
                                // Marks the task cancelled, so onCancelled is delivered instead of
                                // onPostExecute.
                                cancel(true);
                            } else {
                                progress.setProgress(uploadProgress);
                                speedLabel.setText(String.valueOf(speed));
                                speedText.setText(String.valueOf(speed));
                                // Unlike the download test, every sample is kept, with no size or
                                // value limit.
                                this.speeds.add((double) speed);
                                if (this.lastPercent != (int) uploadProgress) {
                                    this.lastPercent = (int) uploadProgress;
                                    XYSeries series = new XYSeries("");
                                    series.title = "";
                                    List<Double> new_list = new ArrayList<>(speeds);
                                    int index = 0;
                                    for (double speedPercent : new_list) {
                                        // The first point is drawn as 0 so the chart starts at
                                        // zero; the list itself keeps the real first sample.
                                        double newDouble = (index == 0) ? 0 : speedPercent;
                                        series.add(index++, newDouble);
                                    }
                                    XYMultipleSeriesDataset set = new XYMultipleSeriesDataset();
                                    set.addSeries(series);
                                    GraphicalView chartView = ChartFactory.getLineChartView(activity, set, renderer);
                                    // Each rebuild replaces the earlier chart view.
                                    chartContainer.removeAllViews();
                                    chartContainer.addView(chartView, 0);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.e("Upload test: " , "Finished");


                // Flushing pushes out any bytes still held in the BufferedOutputStream, so the
                // full fixed length reaches the connection before close.
                outStreamPost.flush();
                outStreamPost.close();

                fis.close();
                conn.disconnect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                // Reports any exception from the file, the connection or the stream. If the
                // fragment has no activity, the resulting exception is only printed.
                uploadScreen.getActivity().runOnUiThread(uploadScreen::onUploadError);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
