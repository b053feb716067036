/*
 * Runs a download speed test on a background thread: it POSTs to a fixed server, reads the
 * response in chunks, and after each chunk computes the average rate so far and posts a UI update.
 * The posted updates move the donut progress and labels, record samples into the shared speeds
 * list, and redraw the line chart whenever the whole-percent progress changes. When progress
 * reaches 100, the UI-thread code stores the timing and byte count on the listener, which must be
 * a SpeedFragment, starts its upload test 100 ms later and cancels this task. Exceptions are
 * reported through the fragment's download error callback.
 */
package app.speedtest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.github.lzyzsd.circleprogress.DonutProgress;

import app.callback.SpeedTestCallback;
import app.devicescan.SpeedFragment;
import app.model.SpeedResult;
import app.wifi.utils.WifiUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class DownloadTestTask extends AsyncTask<Void, Void, Void> {

    /**
     * Overwritten with the response Content-Length once the server answers 200, or with the bytes
     * read when the server sends no length.
     */
    public long totalBytes = 10000;
    /**
     * Shared with the caller. Samples below 1000 are appended until the list holds 1500 entries,
     * and each chart is drawn from a copy of it.
     */
    public List<Double> speeds;
    /**
     * Last whole percent for which the chart was rebuilt, so the chart is rebuilt at most once per
     * percent step rather than once per chunk.
     */
    public int lastPercent = 0;
    public XYMultipleSeriesRenderer renderer;
    @SuppressLint("StaticFieldLeak")
    public LinearLayout chartContainer;

    @SuppressLint("StaticFieldLeak")
    public Activity activity;
    public SpeedTestCallback listener;

    @SuppressLint("StaticFieldLeak")
    public DonutProgress progress;

    public SpeedResult result;

    @SuppressLint("StaticFieldLeak")
    public AppCompatTextView speedLabel;

    @SuppressLint("StaticFieldLeak")
    public AppCompatTextView speedText;

    public DownloadTestTask(SpeedTestCallback listener, String url, Activity activity, LinearLayout chartContainer, XYMultipleSeriesRenderer renderer, AppCompatTextView speedText, DonutProgress progress, List<Double> speeds, AppCompatTextView speedLabel) {
        this.listener = listener;
        this.activity = activity;
        this.chartContainer = chartContainer;
        this.renderer = renderer;
        this.speedText = speedText;
        this.progress = progress;
        this.speeds = speeds;
        this.speedLabel = speedLabel;
    }

    @Override
    public Void doInBackground(Void... params) {
        // This startTime marks the whole test, including connection setup; the rate below uses its
        // own clock, started just before the first read.
        result = new SpeedResult();
        result.startTime = String.valueOf(System.currentTimeMillis());
        try {
            URL url = new URL("https://speedtest-server.example/SpeedTestController/downloadTest");
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.connect();
            // Divisor for the progress percentage; getContentLength returns -1 when the server
            // sends no length, and then the end of the stream counts as 100%.
            int lengthOfFile = conn.getContentLength();
            // With any status other than 200, the method returns without touching the UI or the
            // listener.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                long total = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    totalBytes = conn.getContentLengthLong();
                } else {
                    totalBytes = conn.getContentLength();
                }
                // The buffer is 32 KiB on Android N and later and 1 KiB before that; a single read
                // may return fewer bytes.
                byte[] data = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new byte[32768] : new byte[1024];
                int count;
                InputStream stream = conn.getInputStream();
                long startTime = System.currentTimeMillis();
                // Loops while data arrives. When the length is unknown, the second condition lets
                // the end-of-stream result through once more, so the final pass can reach 100%.
                while ((count = stream.read(data)) != -1 || lengthOfFile < 0) {
                    if (count == -1) {
                        // The stream has ended without a length: one more pass with what was read.
                        count = 0;
                        // Setting the divisor equal to total makes the next percent exactly 100,
                        // for example 900,000 of 900,000 bytes. The loop then exits because the
                        // length is no longer negative.
                        lengthOfFile = (int) total;
                        totalBytes = total;
                    }
                    total += count;
                    float bytesInKbyte = total / 1024.0f;
                    // This is the average rate since the first read, not a per-chunk rate, and the
                    // 1 ms floor avoids dividing by zero. Example: 2,048,000 bytes after 2,000 ms
                    // gives 2,000 KB / 2 s = 1,000 KB/s, times 8 = 8,000 kilobits per second.
                    float totalTimeTakenInSeconds = Math.max(System.currentTimeMillis() - startTime, 1) / 1000.0f;
                    float speedKps = bytesInKbyte / totalTimeTakenInSeconds;
                    float speedKpsBits = speedKps * 8;
                    // Rounds to two decimals: 8000.456 becomes 800045.6, which rounds to 800046
                    // and then becomes 8000.46.
                    float round = Math.round(speedKpsBits * 100) / 100.0f;
                    String format = WifiUtils.rateFormat(round, 0);
                    // Turns a comma in the formatted text into a dot, because Float.parseFloat
                    // below throws on a comma.
                    if (format.contains(",")) {
                        format = format.replace(",", ".");
                    }
                    // Whole percent, truncated: 1,536,000 of 3,072,000 bytes gives 50. Without a
                    // length it stays 0 until the stream ends.
                    final float downloadProgress = lengthOfFile < 0 ? 0 : (int) (total * 100 / lengthOfFile);

                    float speed = Float.parseFloat(format);
                    // Posted to the UI thread. downloadProgress and speed are fixed per chunk, so
                    // each posted update shows the values of its own chunk.
                    activity.runOnUiThread(() -> {
                        if (downloadProgress >= 100) {
                            result.endTime = String.valueOf(System.currentTimeMillis());
                            result.bytes = String.valueOf(totalBytes);
                            // The listener must be a SpeedFragment for this cast to succeed.
                            SpeedFragment downloadScreen = (SpeedFragment) listener;
                            downloadScreen.downloadResults = result;
                            if (downloadScreen.getActivity() != null) {
                                downloadScreen.getActivity().runOnUiThread(() -> downloadScreen.onDownloadResult(speed));
                            }
                            try {
                                // The Handler is created here on the UI thread, so startUploadTest
                                // runs on the main looper 100 ms later, after onDownloadResult has
                                // been posted.
                                final Handler handler = new Handler();
                                handler.postDelayed(downloadScreen::startUploadTest, 100);
                                downloadScreen.getActivity().runOnUiThread(downloadScreen::showUploadStatus);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Marks the task cancelled, so AsyncTask delivers onCancelled rather
                            // than onPostExecute when doInBackground returns.
                            cancel(true);
                            Log.e("Download list size: ", String.valueOf(speeds.size()));
                        } else {
                            speedText.setText(String.valueOf(speed));
                            progress.setProgress(downloadProgress);
                            if (speed < 1000 && speeds.size() < 1500) {
                                this.speeds.add((double) speed);
                            }

                            XYSeries series = new XYSeries("");
                            series.title = "";
                            this.speedLabel.setText(String.valueOf(speed));
                            List<Double> new_list = new ArrayList<>(this.speeds);
                            if (this.speeds.size() < 1500) {
                                // Rebuilds only when the whole percent changes: two chunks both at
                                // 41 share one chart, and reaching 42 triggers a new one.
                                if (this.lastPercent != (int) downloadProgress) {
                                    lastPercent = (int) downloadProgress;
                                    int index = 0;
                                    for (double speedPercent : new_list) {
                                        series.add(index++, speedPercent);
                                    }
                                    XYMultipleSeriesDataset set = new XYMultipleSeriesDataset();
                                    set.addSeries(series);
                                    GraphicalView chartView = ChartFactory.getLineChartView(activity, set, this.renderer);
                                    // Each rebuild replaces the earlier chart view.
                                    chartContainer.removeAllViews();
                                    chartContainer.addView(chartView, 0);
                                }
                            }
                        }
                    });
                }
                // Reached only after the loop ends; on the exception path, the stream and
                // connection are not closed here.
                stream.close();
                conn.disconnect();
            }
        } catch (Exception ex) {
            WifiUtils.showError("DownloadTest.class", ex, "Error in downloading");
            ex.printStackTrace();
            // Any exception lands here, including a failed connection or an unparsable rate
            // string. If the fragment has no activity, the resulting exception is only printed.
            SpeedFragment downloadScreen = (SpeedFragment) listener;
            try {
                downloadScreen.getActivity().runOnUiThread(downloadScreen::onDownloadError);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
