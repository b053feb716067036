/*
 * Shows a full-screen dialog with the details of one scanned Wi-Fi network, lets the user ask the
 * system to join it, and generates random passwords whose length follows a security-type spinner.
 * onViewCreated binds every view and calls updateUi, which chooses the visible sections from
 * isWifiConnected and isKnown, fills the texts, and for known networks posts a vendor lookup keyed
 * by the first three BSSID groups. connectToWifi enables the network's saved configuration and
 * polls once a second; on success it flags this entry as connected in the adapter's list, clears
 * the previous flag and refreshes. The buttons that open the system Wi-Fi settings set
 * awaitingWifiSettings, and onResume consumes that flag to recompute the state and update the list
 * row at networkPosition.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.ralladex.speed.wifi.R;
import com.ralladex.speed.wifi.activities.MainActivity;
import com.jaredrummler.materialspinner.MaterialSpinner;

import adapters.WifiListAdapter;
import app.model.WifiDetails;
import app.network.DeviceInfoRequest;
import app.speedtest.state.SessionCounter;
import app.wifi.utils.WifiUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

/**
 * The network, the Wi-Fi handles, the list position, the adapter and the host activity all arrive
 * through the constructor rather than through fragment arguments, which is what the suppressed
 * lint check flags.
 */
@SuppressLint("ValidFragment")
public class PasswordDialog extends DialogFragment {

    public Toolbar toolbar;

    public AppCompatImageView signalImage;

    public RelativeLayout headerLayout;

    public AppCompatTextView signalText;

    public AppCompatTextView ssidText;

    public AppCompatTextView macText;

    public AppCompatTextView channelText;

    public AppCompatTextView frequencyText;

    public AppCompatImageView securityImage;

    public AppCompatTextView localIpText;

    public AppCompatTextView externalIpText;

    public AppCompatTextView securityText;

    public AppCompatTextView speedText;

    public AppCompatTextView ispText;

    public AppCompatTextView distanceText;

    public AppCompatTextView passwordText;

    public MaterialSpinner spinner;

    public AppCompatTextView knownDistanceText;

    public RelativeLayout connectedLayout;

    public RelativeLayout notConnectedLayout;

    public RelativeLayout knownLayout;

    public AppCompatTextView localIpView;

    public AppCompatTextView makerText;

    public AppCompatTextView countryText;

    /**
     * Spinner labels; the position of each entry is the index that generateForSecurityType maps to
     * a password length.
     */
    public ArrayList<String> securityTypes;
    public WifiDetails network;
    /**
     * Last spinner position, reused by the generate button; the default 0 gives 7 characters.
     */
    public int selectedSecurityIndex = 0;
    public WifiManager wifiManager;
    public WifiInfo wifiInfo;
    public WifiListAdapter listAdapter;
    /**
     * Set just before the Wi-Fi settings screen opens, so that onResume refreshes only when
     * returning from it.
     */
    public boolean awaitingWifiSettings = false;
    /**
     * Index of network in listAdapter.wifiList; every refresh writes network back into this slot
     * and notifies this row.
     */
    public int networkPosition;
    public View rootView;
    /**
     * Created anew on each connectToWifi call, bound to the calling thread's looper;
     * connectionCheck runs on it.
     */
    public Handler handler;
    public Runnable connectionCheck;
    /**
     * Milliseconds counted by the connection poll; reset to 0 on success or timeout so a later
     * attempt gets a fresh ten-second window.
     */
    public int elapsedTime = 0;
    /**
     * Most recently generated password; the copy button puts this value on the clipboard.
     */
    public String password;
    public MainActivity activity;

    /**
     * The adapter's list is changed in place, and network is the same object that gets written
     * back at networkPosition.
     */
    public PasswordDialog(WifiDetails network, WifiManager wifiManager, WifiInfo wifiInfo, int networkPosition, WifiListAdapter listAdapter, MainActivity activity) {
        this.network = network;
        this.wifiManager = wifiManager;
        this.wifiInfo = wifiInfo;
        this.listAdapter = listAdapter;
        this.networkPosition = networkPosition;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is created, for the full-screen theme to
        // apply.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.password_dialog_layout, container, false);

        return rootView;
    }

    @Override
    public void onResume() {
        // marks the lifecycle call as handled for the base fragment
        super.onResume();

        // The flag is cleared before the refresh, so a later resume that does not come from the
        // settings screen does nothing.
        if (awaitingWifiSettings) {
            awaitingWifiSettings = false;

            try {
                if (WifiUtils.isConnectedWifi(getActivity())) {
                    if (network != null) {
                        // Connected only when the BSSID of the current connection equals this
                        // network's BSSID.
                        wifiInfo = wifiManager.getConnectionInfo();
                        network.isWifiConnected = wifiInfo.getBSSID().equals(network.bssid);
                        // Writing the entry back and notifying only its row keeps the list in step
                        // with what this dialog shows.
                        listAdapter.wifiList.set(networkPosition, network);
                        listAdapter.notifyItemChanged(networkPosition);
                        updateUi();
                    }
                } else {
                    if (network != null) {
                        if (network.isWifiConnected) {
                            network.isWifiConnected = false;
                        }
                        // Without Wi-Fi, isKnown is recomputed from whether the network is still
                        // known, because the user may have forgotten it in settings.
                        network.isKnown = WifiUtils.checkIsNetworkKnown(getActivity(), network);
                        listAdapter.wifiList.set(networkPosition, network);
                        listAdapter.notifyItemChanged(networkPosition);
                        updateUi();
                    }
                }
            }catch (Exception e){
                // Any exception during the refresh, such as one from a null BSSID, is only printed
                // and the dialog keeps its earlier state.
                e.printStackTrace();
            }
        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Rebuilt each time the view is created; the order matters because generateForSecurityType
        // maps positions 0 to 6 to 7, 11, 15, 19, 22, 24 and 26 characters.
        securityTypes = new ArrayList<>();

        securityTypes.add("WEP 128bit");
        securityTypes.add("WEP 152bit");
        securityTypes.add("WEP 256bit");
        securityTypes.add("WPA 64bit");
        securityTypes.add("WPA 160bit");
        securityTypes.add("WPA 256bit");
        securityTypes.add("WPA 540bit");


        // The lookups use rootView from onCreateView, which is the same view passed in here.
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(network.ssid);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_action_back_icon);
        toolbar.setNavigationOnClickListener(v -> dismiss());

        signalImage = rootView.findViewById(R.id.signal_image);
        headerLayout = rootView.findViewById(R.id.relative_header);
        signalText = rootView.findViewById(R.id.signal_text_view);

        ssidText = rootView.findViewById(R.id.wifi_ssid_text_view);
        macText = rootView.findViewById(R.id.wifi_mac_text_view);
        channelText = rootView.findViewById(R.id.channel_text_view);
        frequencyText = rootView.findViewById(R.id.frequency_text_view);
        securityImage = rootView.findViewById(R.id.security_image_view);

        localIpText = rootView.findViewById(R.id.local_ip_text_view);
        externalIpText = rootView.findViewById(R.id.external_ip_text_view);
        securityText = rootView.findViewById(R.id.security_text_view);
        speedText = rootView.findViewById(R.id.network_speed_text_view);
        ispText = rootView.findViewById(R.id.isp_text_view);
        distanceText = rootView.findViewById(R.id.distance_text_view);
        passwordText = rootView.findViewById(R.id.password_text_view);
        spinner = rootView.findViewById(R.id.spinner);
        knownDistanceText = rootView.findViewById(R.id.known_distance_text_view);

        connectedLayout = rootView.findViewById(R.id.connected_relative);
        notConnectedLayout = rootView.findViewById(R.id.not_connected_relative);
        knownLayout = rootView.findViewById(R.id.known_relative);

        // Same view id as localIpText, so updateUi writes the internal IP into one view through
        // both fields.
        localIpView = rootView.findViewById(R.id.local_ip_text_view);
        makerText= rootView.findViewById(R.id.maker_text_view);
        countryText = rootView.findViewById(R.id.made_in_text_view);

        // An interstitial is requested only while SessionCounter.count is below 1 and a host
        // activity was passed in.
        if (SessionCounter.count < 1) {
            if (activity != null)
                activity.showInterstitialAd();
        }

        // Runs only after every view above is bound, because updateUi writes to all of them.
        updateUi();


        view.findViewById(R.id.btn_connect).setOnClickListener(v -> connectToWifi());

        // Regenerates with the last spinner choice, so the new password keeps the selected length.
        view.findViewById(R.id.btn_generate).setOnClickListener(v -> generateForSecurityType(selectedSecurityIndex));

        view.findViewById(R.id.forget_btn).setOnClickListener(v -> {
            // Opens the system Wi-Fi settings, where the network can be forgotten; the flag lets
            // onResume re-check isKnown afterwards.
            awaitingWifiSettings = true;

            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        });

        view.findViewById(R.id.copy_fab).setOnClickListener(v -> {
            try {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label comes from a string resource; the text is the last password from
                // generatePassword.
                ClipData clip = ClipData.newPlainText(getResources().getString(R.string.message), password);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), getString(R.string.password_copy), Toast.LENGTH_SHORT).show();
                // Opens the Wi-Fi settings right after copying, so the password can be pasted
                // there; onResume refreshes the state on return.
                awaitingWifiSettings = true;
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            } catch (Exception e) {
                // A failure to copy or to open the settings is reported and nothing else changes.
                WifiUtils.showError("PasswordDialog", e, "Error in coping password");
            }
        });

        view.findViewById(R.id.btn_connect).setOnClickListener(v -> connectToWifi());


    }

    /**
     * Requires network.wifiConfiguration to be non-null, since its networkId selects the saved
     * configuration. The steps disconnect, enable with attemptConnect set to true, which also
     * disables the other configured networks, and reconnect, so the device drops its current link
     * and tries this one.
     */
    public final void connectToWifi() {

        wifiManager.disconnect();
        wifiManager.enableNetwork(network.wifiConfiguration.networkId, true);
        wifiManager.reconnect();

        // Not cancelable, so it stays up until the poll dismisses it on success or on timeout.
        ConnectProgressDialog dialog = new ConnectProgressDialog(network);
        dialog.show(PasswordDialog.this.getFragmentManager(), "");

        dialog.setCancelable(false);


        handler = new Handler();

        // polls the connection state every second for up to ten seconds
        connectionCheck = new Runnable() {
            @SuppressLint("LongLogTag")
            @Override
            public void run() {
                // Each tick queues the next one before doing its work; removeCallbacks on success
                // or timeout drops that queued tick and stops the loop.
                handler.postDelayed(this, 1000);

                WifiInfo info = wifiManager.getConnectionInfo();

                // Ticks at 1 s through 10 s raise elapsedTime from 0 to 10000, so the tick at
                // about 11 s reaches the timeout branch if no match was seen.
                if (elapsedTime < 10000) {
                    elapsedTime += 1000;
                    if (info != null) {
                        try {


                            ConnectivityManager cm = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);


                            // A match needs Wi-Fi connected and the current network id equal to
                            // the configuration enabled above; otherwise the tick only logs and
                            // waits for the next one.
                            if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {


                                if (info.getNetworkId() == network.wifiConfiguration.networkId) {
                                    dialog.dismiss();

                                    // Stops at the first flagged entry, so only one earlier
                                    // connection flag is cleared before this one is set.
                                    for (WifiDetails w : listAdapter.wifiList) {

                                        if (w.isWifiConnected) {
                                            w.isWifiConnected = false;
                                            break;
                                        }

                                    }

                                    try {
                                        network.isWifiConnected = true;
                                        // A network the device has just joined is treated as
                                        // known, which makes updateUi show the known section and
                                        // start the vendor lookup.
                                        network.isKnown = true;
                                        listAdapter.wifiList.set(networkPosition, network);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    listAdapter.notifyDataSetChanged();


                                    Context context = PasswordDialog.this.getContext();
                                    // Requests public IP details as JSON, and
                                    // WifiUtils.fetchIpInfo handles the response; updateUi runs
                                    // right after and reads WifiUtils.ipInfo as it stands at that
                                    // moment.
                                    new DeviceInfoRequest(context, Request.Method.GET,
                                            "https://wtfismyip.com/json", null, WifiUtils::fetchIpInfo, Exception::printStackTrace);

                                    updateUi();

                                    handler.removeCallbacks(connectionCheck);
                                    elapsedTime = 0;
                                } else {
                                    Log.e("Wifi is not connected", "");
                                }
                            } else {
                                Log.e("Right now it is not connected", "");
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        Log.e("Wifi info is null", "");
                    }


                } else {
                    // Timeout: the counter is reset and the queued tick removed before the
                    // progress dialog closes and the authentication error is shown.
                    elapsedTime = 0;
                    handler.removeCallbacks(connectionCheck);

                    try {
                        // dismiss throws IllegalStateException once the fragment state has been
                        // saved; it is caught so that the error toast still follows.
                        dialog.dismiss();
                    } catch (IllegalStateException e) {

                        e.printStackTrace();
                    }

                    try {
                        // getActivity is null after the fragment detaches; the resulting exception
                        // is caught and no toast appears.
                        getActivity().runOnUiThread(() -> Toast.makeText(getContext(), getString(R.string.authentication_error), Toast.LENGTH_LONG).show());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        };

        // The first check runs one second after the connection request.
        handler.postDelayed(connectionCheck, 1000);
    }


    /**
     * Visibility rules: the connected section shows when connected, the known section when
     * isKnown, and the not-connected section only when neither is true. The first two can show
     * together. This method also resets the spinner and replaces the password.
     */
    @SuppressLint("SetTextI18n")
    public final void updateUi() {


        connectedLayout.setVisibility(network.isWifiConnected ? View.VISIBLE : View.GONE);
        Log.e("SSID:", String.valueOf(network.isKnown));
        knownLayout.setVisibility(network.isKnown ? View.VISIBLE : View.GONE);
        notConnectedLayout.setVisibility(!network.isKnown && !network.isWifiConnected ? View.VISIBLE : View.GONE);

        if (network.isKnown){
            HashMap<String, String> params = new HashMap<>();
            String oui = "";
            // The OUI is the first three colon-separated groups of the BSSID, for example
            // "00:11:22:33:44:55" gives "00:11:22"; an empty BSSID sends an empty oui.
            if (!network.bssid.isEmpty()){
                String[] check = network.bssid.split(":");
                oui =check[0]+":"+check[1]+":"+check[2];
            }
            params.put("api","YOUR_API_KEY");
            params.put("oui" ,oui);
            // The success handler fills the maker and country texts from the JSON body; the error
            // handler only reports and leaves both texts unchanged.
            new DeviceInfoRequest(getContext(), Request.Method.POST, "https://vendor-lookup.example/MacJsonController/getDeviceInfo", params,(String response) -> {
                try {
                    // An empty body or the literal text "null" leaves the maker and country texts
                    // as they were.
                    if (!response.isEmpty() && !response.equals("null")) {

                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.has("companyName")) {

                            String company = jsonObject.getString("companyName");
                            makerText.setText(company);
                        } else {

                            makerText.setText(getString(R.string.not_found));
                        }

                        if (jsonObject.has("countryCode")) {
                            String country = jsonObject.getString("countryCode");
                            // A Locale with an empty language turns the code into a display name
                            // in the device locale, for example "DE" shows "Germany" under an
                            // English locale.
                            String mainCountry = new Locale("", country).getDisplayCountry();
                            countryText.setText(mainCountry);
                        } else {

                            countryText.setText(getString(R.string.not_found));
                        }


                    }
                } catch (Exception e) {
                    WifiUtils.showError("PasswordDialog", e, "Error in parsing device json");

                }

            }, error -> {
                WifiUtils.showError("PasswordDialog", error, "Error in getting information from server");


            });
        }
        // setup color of toolbar/statusbar
        int color = WifiUtils.getSignalColor(network, getActivity());

        //Wifi
        localIpView.setText(WifiUtils.ipInfo != null && !WifiUtils.ipInfo.getInternalIP().isEmpty() ? WifiUtils.ipInfo.getInternalIP() : getString(R.string.not_found));

        // The distance appears twice, once in the known section and once as distanceText in the
        // internet section below.
        knownDistanceText.setText(network.distance + " m");

        toolbar.setBackgroundColor(color);
        headerLayout.setBackgroundColor(color);

        signalImage.setImageDrawable(WifiUtils.getSignalImage(network, getActivity()));

        // Levels 0 to 2 share the poor-signal text; any level outside 0 to 5 clears it.
        switch (network.signalLevel) {
            case 0:
                signalText.setText(getString(R.string.poor_signal));
                break;
            case 1:
                signalText.setText(getString(R.string.poor_signal));
                break;
            case 2:
                signalText.setText(getString(R.string.poor_signal));
                break;
            case 3:
                signalText.setText(getString(R.string.fine_signal));
                break;
            case 4:
                signalText.setText(getString(R.string.good_signal));
                break;
            case 5:
                signalText.setText(getString(R.string.great_signal));
                break;
            default:
                signalText.setText("");
        }

        // Icon priority is the check mark when connected, then the open icon, then the lock; the
        // tint is green only when connected and red otherwise.
        securityImage.setImageDrawable(network.isWifiConnected ? getResources().getDrawable(R.drawable.ic_action_checked_icon) : network.isOpen ? getResources().getDrawable(R.drawable.ic_wifi_open_icon) : getResources().getDrawable(R.drawable.ic_wifi_lock_icon));
        securityImage.setColorFilter(network.isWifiConnected ? getResources().getColor(R.color.light_green_400) : getResources().getColor(R.color.red_400));
        ssidText.setText(network.ssid);
        macText.setText(network.bssid);
        channelText.setText("CH " + network.channel);
        frequencyText.setText(network.frequency + " MHz");

        // The status bar colour can only be set from API 21, so older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(color);
        }

        //internet
        localIpText.setText(WifiUtils.ipInfo != null && !WifiUtils.ipInfo.getInternalIP().isEmpty() ? WifiUtils.ipInfo.getInternalIP() : getString(R.string.not_found));
        // Each IP and ISP field falls back to the not-found text when no IP info exists yet or
        // when its value is empty.
        externalIpText.setText(WifiUtils.ipInfo != null && !WifiUtils.ipInfo.externalIp.isEmpty() ? WifiUtils.ipInfo.externalIp : getString(R.string.not_found));

        securityText.setText(network.security);
        speedText.setText(network.linkSpeed + " Mbps");
        ispText.setText(WifiUtils.ipInfo != null && !WifiUtils.ipInfo.getIsp().isEmpty() ? WifiUtils.ipInfo.getIsp() : getString(R.string.not_found));
        distanceText.setText(network.distance + " m");
        spinner.setItems(securityTypes);
        spinner.setOnItemSelectedListener(securitySelectedListener);
        // Length 7 is the length generateForSecurityType gives to position 0, the first spinner
        // entry.
        generatePassword(7);
    }

    /**
     * Storing the position lets the generate button repeat the same length later.
     */
    public MaterialSpinner.OnItemSelectedListener securitySelectedListener = (view, position, id, item) -> {
        selectedSecurityIndex = position;

        generateForSecurityType(position);
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Applies the same style's window animations; if the dialog or its window is missing,
            // the exception is printed and the default animations stay.
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.FullScreenDialogStyle;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws each character uniformly with SecureRandom from the fixed set; password is reassigned
     * after every append, so it holds the full string when the loop ends. With a length of 0 or
     * less the loop never runs and the previous password is shown again.
     */
    public final void generatePassword(int length) {
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        int start = 0;

        String characters = "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM;,.-_´{}+*][^!·$%/()=?¿'¡><|@#{";
        while (start < length) {

            sb.append(characters.charAt(random.nextInt(characters.length())));
            password = sb.toString();
            start++;
        }

        passwordText.setText(password);
    }

    /**
     * For example, position 3, "WPA 64bit", gives 19 characters; any position outside 0 to 6
     * matches no case and leaves the password unchanged.
     */
    public final void generateForSecurityType(int position) {
        switch (position) {
            case 0:
                generatePassword(7);

                break;
            case 1:
                generatePassword(11);

                break;
            case 2:
                generatePassword(15);
                break;
            case 3:
                generatePassword(19);

                break;
            case 4:
                generatePassword(22);
                break;
            case 5:
                generatePassword(24);
                break;
            case 6:
                generatePassword(26);
                break;
        }

    }
}
