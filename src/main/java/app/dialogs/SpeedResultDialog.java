/*
 * Displays a stored speed test result full screen, restoring the model across recreation. onCreate
 * sets the style and reads the model back from the "result" key, and onSaveInstanceState writes it
 * to that key. onCreateView inflates the layout into contentView, and onViewCreated looks up every
 * view there, optionally loads two native ads and builds two chart renderers. onViewCreated then
 * fills the texts, ratings and charts from the model. onActivityCreated runs after that, once the
 * dialog window exists, and sets its animation style.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import ads.admob.NativeAdLoader;
import app.model.SpeedModel;
import app.wifi.utils.WifiUtils;

import androidx.fragment.app.DialogFragment;

import com.ralladex.speed.wifi.R;
import com.ralladex.speed.wifi.adMobNative.TemplateView;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.achartengine.ChartFactory;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one stored SpeedModel: ping, speeds, addresses, five usage ratings, stability percentages
 * and a download and an upload chart of per-sample rates. The model comes in through the
 * constructor, or the saved state of a recreated dialog, and is only read in onViewCreated.
 */
public class SpeedResultDialog extends DialogFragment {

    /**
     * Assigned in onCreateView and used for every lookup in onViewCreated; it is the same layout
     * onViewCreated receives as its view.
     */
    public View contentView;
    public Toolbar toolbar;
    public AppCompatTextView pingText, downloadText, stabilityText, downloadDataText, uploadText, uploadStabilityText,
            uploadDataText, externalIpText, localIpText, ssidText, providerText, linkSpeedText, infoTitleText;

    public LinearLayout downloadStabilityChart, uploadStabilityChart;
    public XYMultipleSeriesRenderer downloadRenderer, uploadRenderer;
    public AppCompatRatingBar emailRating, browsingRating, gamingRating, streamingRating, videoChatRating;
    public MaterialCardView ssidCard, ispCard, linkSpeedCard;
    public TemplateView admobAd, secondAdView;
    public MaterialCardView nativeCard, secondNativeCard;
    public AppCompatTextView emailRatingText, browsingRatingText, gamingRatingText, streamingRatingText, videoChatRatingText, toolbarTitle;

    /**
     * Derived from the model's connectionType in onViewCreated; the false default holds only until
     * then.
     */
    public boolean isWifi = false;
    /**
     * Must be non-null when onViewCreated runs, since it is read at once there. It is set by the
     * one-argument constructor or restored in onCreate.
     */
    public SpeedModel result;

    /**
     * The no-argument form is the one the system uses to recreate the fragment, and result then
     * comes from the saved state.
     */
    public SpeedResultDialog() {
    }

    public SpeedResultDialog(SpeedModel model) {
        this.result = model;
    }

    /**
     * Tints layer 2 of the bar's progress LayerDrawable. Ratings 1 and 2 turn red and 3 turns
     * yellow; every other value, including 0, 4 and 5, is light green. For example, a rating of 3
     * takes the middle case and gets yellow_400. The fragment must be attached, or requireNonNull
     * throws, and the progress drawable must be a LayerDrawable, or the cast throws.
     */
    public final void setRatingColor(RatingBar ratingBar, int rating) {
        switch (rating) {
            case 1:
            case 2:
                Drawable drawable = ((LayerDrawable) ratingBar.getProgressDrawable()).getDrawable(2);
                drawable.setColorFilter(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.red_400), PorterDuff.Mode.SRC_ATOP);
                break;
            case 3:
                drawable = ((LayerDrawable) ratingBar.getProgressDrawable()).getDrawable(2);
                drawable.setColorFilter(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.yellow_400), PorterDuff.Mode.SRC_ATOP);
                break;

            default:
                drawable = ((LayerDrawable) ratingBar.getProgressDrawable()).getDrawable(2);
                drawable.setColorFilter(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.light_green_400), PorterDuff.Mode.SRC_ATOP);
                break;
        }
    }

    /**
     * Sets the enter and exit animations of the dialog window from the same style that onCreate
     * passed to setStyle.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // A missing window or null dialog is caught and printed, so the dialog still opens, just
            // without this animation style.
            Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).getAttributes().windowAnimations = R.style.FullScreenDialogStyle;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog itself is created, which is why it sits in onCreate
        // rather than in a later callback.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
        // A dialog the system recreates gets its result back from the saved state.
        if (savedInstanceState != null) {
            result = (SpeedModel) savedInstanceState.getSerializable("result");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same "result" key that onCreate reads back, so renaming one key breaks
        // restoration unless the other changes too.
        outState.putSerializable("result", result);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.speed_test_result_dialog_layout, container, false);
        return contentView;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        toolbar = contentView.findViewById(R.id.toolbar);
        pingText = contentView.findViewById(R.id.ping_text_view);
        downloadText = contentView.findViewById(R.id.download_text_view);
        downloadDataText = contentView.findViewById(R.id.download_total_data_view);
        stabilityText = contentView.findViewById(R.id.stability_value_text_view);
        uploadText = contentView.findViewById(R.id.upload_text_view);
        uploadDataText = contentView.findViewById(R.id.upload_total_data_view);
        uploadStabilityText = contentView.findViewById(R.id.upload_stability_value_text_view);
        uploadStabilityChart = contentView.findViewById(R.id.upload_stability_chart);
        downloadStabilityChart = contentView.findViewById(R.id.download_stability_chart);
        externalIpText = contentView.findViewById(R.id.external_ip_text_view);
        localIpText = contentView.findViewById(R.id.local_ip_text_view);
        ssidText = contentView.findViewById(R.id.ssid_text_view);
        providerText = contentView.findViewById(R.id.provider_text_view);
        linkSpeedText = contentView.findViewById(R.id.link_speed_text_view);
        infoTitleText = contentView.findViewById(R.id.inormation_title_text_view);
        ssidCard = contentView.findViewById(R.id.ssid_card_view);
        ispCard = contentView.findViewById(R.id.isp_card_view);
        linkSpeedCard = contentView.findViewById(R.id.link_speed_card_view);

        emailRating = contentView.findViewById(R.id.rating_email);
        browsingRating = contentView.findViewById(R.id.rating_browsing);
        gamingRating = contentView.findViewById(R.id.rating_gaming);
        streamingRating = contentView.findViewById(R.id.rating_streaming);
        videoChatRating = contentView.findViewById(R.id.rating_video_chat);

        emailRatingText = contentView.findViewById(R.id.rating_email_text_view);
        browsingRatingText = contentView.findViewById(R.id.rating_browsing_text_view);
        gamingRatingText = contentView.findViewById(R.id.rating_gaming_text_view);
        streamingRatingText = contentView.findViewById(R.id.rating_streaming_text_view);
        videoChatRatingText = contentView.findViewById(R.id.rating_video_chat_text_view);
        toolbarTitle = contentView.findViewById(R.id.toolbar_title);
        admobAd = contentView.findViewById(R.id.admob_native_ad);
        nativeCard = contentView.findViewById(R.id.native_card_view);
        secondAdView = contentView.findViewById(R.id.admob_native_ad_1);
        secondNativeCard = contentView.findViewById(R.id.native_card_view_1);

        toolbar.setNavigationIcon(R.drawable.ic_action_back_icon);
        // The back arrow only dismisses; nothing is saved or changed.
        toolbar.setNavigationOnClickListener(v -> dismiss());

        // When WifiUtils allows ads, each of the two native slots loads into its own card.
        // Otherwise both ad views are hidden, while their cards stay as laid out.
        if (WifiUtils.canShowAds(getActivity())) {
            NativeAdLoader.loadAndShow(getActivity(), admobAd, nativeCard);
            NativeAdLoader.loadAndShow(getActivity(), secondAdView, secondNativeCard);
        } else {
            admobAd.setVisibility(View.GONE);
            secondAdView.setVisibility(View.GONE);
        }

        // This looks up the same chart container that was found above.
        downloadStabilityChart = contentView.findViewById(R.id.download_stability_chart);
        XYSeriesRenderer downloadRender = new XYSeriesRenderer();
        XYSeriesRenderer.FillOutsideLine fillOutSeries = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
        fillOutSeries.color = getResources().getColor(R.color.teal_200);
        downloadRender.fillOutsideLines.add(fillOutSeries);
        downloadRender.j = false;
        downloadRender.color = getResources().getColor(R.color.teal_600);
        downloadRender.c = false;
        downloadRender.lineWidth = 5f;
        // Holds the download series renderer; its margin colour has alpha 0, so the margins are
        // fully transparent.
        downloadRenderer = new XYMultipleSeriesRenderer();
        downloadRenderer.O = 0;
        downloadRenderer.P = 0;
        downloadRenderer.h = getResources().getColor(R.color.teal_600);
        downloadRenderer.g_4 = getResources().getColor(R.color.teal_600);
        downloadRenderer.T = true;
        downloadRenderer.U = true;
        downloadRenderer.A = false;
        downloadRenderer.marginsColor = Color.argb(0, 255, 0, 0);
        downloadRenderer.seriesRenderers.add(downloadRender);

        uploadStabilityChart = contentView.findViewById(R.id.upload_stability_chart);
        // The upload renderers are separate instances with identical settings, so a style change
        // must be made in both blocks.
        XYSeriesRenderer uploadRender = new XYSeriesRenderer();
        XYSeriesRenderer.FillOutsideLine fillOutSeriesUpload = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
        fillOutSeriesUpload.color = getResources().getColor(R.color.teal_200);
        uploadRender.fillOutsideLines.add(fillOutSeriesUpload);
        uploadRender.j = false;
        uploadRender.color = getResources().getColor(R.color.teal_600);
        uploadRender.c = false;
        uploadRender.lineWidth = 5f;
        uploadRenderer = new XYMultipleSeriesRenderer();
        uploadRenderer.O = 0;
        uploadRenderer.P = 0;
        uploadRenderer.h = getResources().getColor(R.color.teal_600);
        uploadRenderer.g_4 = getResources().getColor(R.color.teal_600);
        uploadRenderer.T = true;
        uploadRenderer.U = true;
        uploadRenderer.A = false;
        uploadRenderer.marginsColor = Color.argb(0, 255, 0, 0);
        uploadRenderer.seriesRenderers.add(uploadRender);

        // Both containers are emptied so that each ends up holding only the chart inserted below
        // at index 0.
        uploadStabilityChart.removeAllViews();
        downloadStabilityChart.removeAllViews();

        // A connectionType of "0" marks a Wi-Fi result; any other value takes the cellular branch
        // below.
        isWifi = this.result.connectionType.equals("0");
        pingText.setText(this.result.pingTime);
        // Speeds are shown as stored with " Mbps" appended, so a downloadSpeed of 48.5 reads "48.5
        // Mbps".
        downloadText.setText(this.result.downloadSpeed + " Mbps");
        uploadText.setText(this.result.uploadSpeed + " Mbps");
        externalIpText.setText(this.result.externalIp);
        localIpText.setText(this.result.localIp);

        // Each of the five usage ratings comes from WifiUtils using both speeds. One integer then
        // sets the star count, the tint through setRatingColor and the text label.
        int emailRatingResult = WifiUtils.getRating(WifiUtils.UsageType.EMAIL, this.result.downloadSpeed, this.result.uploadSpeed);
        int browsingRatingResult = WifiUtils.getRating(WifiUtils.UsageType.BROWSING, this.result.downloadSpeed, this.result.uploadSpeed);
        int gamingRatingResult = WifiUtils.getRating(WifiUtils.UsageType.GAMING, this.result.downloadSpeed, this.result.uploadSpeed);
        int streamingRatingResult = WifiUtils.getRating(WifiUtils.UsageType.STREAMING, this.result.downloadSpeed, this.result.uploadSpeed);
        int videoChatRatingResult = WifiUtils.getRating(WifiUtils.UsageType.VIDEO_CHAT, this.result.downloadSpeed, this.result.uploadSpeed);
        emailRating.setRating(emailRatingResult);
        setRatingColor(emailRating, emailRatingResult);
        browsingRating.setRating(browsingRatingResult);
        setRatingColor(browsingRating, browsingRatingResult);
        gamingRating.setRating(gamingRatingResult);
        setRatingColor(gamingRating, gamingRatingResult);
        streamingRating.setRating(streamingRatingResult);
        setRatingColor(streamingRating, streamingRatingResult);
        videoChatRating.setRating(videoChatRatingResult);
        setRatingColor(videoChatRating, videoChatRatingResult);
        // Labels are out of five, so a rating of 4 reads "4/5".
        emailRatingText.setText(emailRatingResult + "/5");
        browsingRatingText.setText(browsingRatingResult + "/5");
        gamingRatingText.setText(gamingRatingResult + "/5");
        streamingRatingText.setText(streamingRatingResult + "/5");
        videoChatRatingText.setText(videoChatRatingResult + "/5");

        // Wi-Fi results fill the network name, provider and link speed cards. Cellular results
        // hide all three cards and switch only the section title.
        if (isWifi) {
            ssidText.setText(this.result.ssidName);
            providerText.setText(this.result.isp);
            linkSpeedText.setText(this.result.linkSpeed + " Mbps");

            infoTitleText.setText(getString(R.string.wifi_information));
        } else {
            ssidCard.setVisibility(View.GONE);
            ispCard.setVisibility(View.GONE);
            linkSpeedCard.setVisibility(View.GONE);

            infoTitleText.setText(getString(R.string.cellular_info));
        }
        // The stored totals are strings parsed as long values before WifiUtils formats them. A
        // non-numeric value throws NumberFormatException, which nothing here catches.
        uploadDataText.setText(WifiUtils.getFileSize(Long.parseLong(this.result.totalUploadPackage)));
        downloadDataText.setText(WifiUtils.getFileSize(Long.parseLong(this.result.totalDownloadPackage)));

        // downloadValuesList is a JSON array of objects, each with a "rate" entry, read in order
        // as Doubles. For example, [{"rate":"12.5"},{"rate":"13"}] gives 12.5 then 13.0.
        ArrayList<Double> downloadRateList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(this.result.downloadValuesList);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonResult = jsonArray.getJSONObject(i);
                String rate = jsonResult.getString("rate");
                downloadRateList.add(Double.valueOf(rate));
            }
        } catch (Exception e) {
            WifiUtils.showError("SpeedResultDialog", e, "Error in adding json object");
        }
        // The stability percentage is worked out by WifiUtils from the rate list; the flag passed
        // is false here for download and true for upload.
        String downloadStability = WifiUtils.getPercentage(downloadRateList, false);
        stabilityText.setText(downloadStability + " %");
        XYSeries downloadSeries = new XYSeries("");
        downloadSeries.title = "";
        // Each rate is plotted with its index as x, so sample 0 sits at x=0, sample 1 at x=1, and
        // so on.
        int value = 0;
        List<Double> downloadedValues = new ArrayList<>(downloadRateList);
        for (double item : downloadedValues) {
            downloadSeries.add(value, item);
            value++;
        }

        XYMultipleSeriesDataset downloadDataset = new XYMultipleSeriesDataset();
        downloadDataset.addSeries(downloadSeries);
        // ChartFactory builds a line chart view from the one-series dataset and the renderer set
        // up above, and the view goes in first in its container.
        View downloadChart = ChartFactory.getLineChartView(getContext(), downloadDataset, downloadRenderer);
        downloadStabilityChart.addView(downloadChart, 0);

        // The upload rates are read the same way from uploadValuesList, with the same error
        // handling.
        ArrayList<Double> uploadRateList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(this.result.uploadValuesList);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonResult = jsonArray.getJSONObject(i);
                String rate = jsonResult.getString("rate");
                uploadRateList.add(Double.valueOf(rate));
            }
        } catch (Exception e) {
            WifiUtils.showError("SpeedResultDialog", e, "Error in adding json object");
        }
        String uploadStability = WifiUtils.getPercentage(uploadRateList, true);
        uploadStabilityText.setText(uploadStability + " %");
        XYSeries uploadSeries = new XYSeries("");
        uploadSeries.title = "";
        // The counter is reset so that the upload chart's x axis also starts at 0.
        value = 0;
        List<Double> uploadedValues = new ArrayList<>(uploadRateList);
        for (double item : uploadedValues) {
            uploadSeries.add(value, item);
            value++;
        }

        XYMultipleSeriesDataset uploadDataset = new XYMultipleSeriesDataset();
        uploadDataset.addSeries(uploadSeries);
        View uploadChart = ChartFactory.getLineChartView(getContext(), uploadDataset, uploadRenderer);
        uploadStabilityChart.addView(uploadChart, 0);
    }
}
