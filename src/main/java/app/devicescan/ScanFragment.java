/*
 * Lists nearby Wi-Fi access points in a RecyclerView. onViewCreated gets the WifiManager and
 * either calls setupScanList at once or, with Wi-Fi off, turns Wi-Fi on as the enableWifiOnEnter
 * preference allows and leaves a refresh button that calls setupScanList. setupScanList builds the
 * adapter over the shared scanResults list and starts a scan only once coarse location is granted
 * and location is on; otherwise onRequestPermissionsResult, showGpsDialog and onResume take over
 * and start it later. startScan either registers ScanResultReceiver and requests a scan, whose
 * broadcast hands results to processScanResults, or feeds cached results straight to it.
 * processScanResults turns each ScanResult into a WifiDetails with security, signal level,
 * channel, distance and saved-network match, then refreshes the adapter.
 */
package app.devicescan;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.WifiListAdapter;

import app.wifi.utils.WifiUtils;

import com.ralladex.speed.wifi.R;
import com.ralladex.speed.wifi.activities.MainActivity;

import app.model.WifiDetails;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ScanFragment extends Fragment {

    /**
     * Built in setupScanList over the scanResults list, so the view is updated by changing that
     * list and calling notifyDataSetChanged.
     */
    public WifiListAdapter adapter;
    public WifiManager wifiManager;
    /**
     * Created anew on each setupScanList call; startScan registers it and onDestroy unregisters
     * it.
     */
    public ScanResultReceiver scanReceiver;
    /**
     * Set only when Wi-Fi is connected while setupScanList runs; otherwise it stays null and no
     * scan entry is marked connected.
     */
    public WifiInfo connectionInfo;
    /**
     * Read in setupScanList when Wi-Fi is on; otherwise processScanResults reads it on its first
     * call.
     */
    public ArrayList<WifiConfiguration> savedNetworks;
    /**
     * Created empty in onViewCreated; emptied before each refill and appended to by
     * processScanResults.
     */
    public ArrayList<WifiDetails> scanResults;
    public RecyclerView recyclerView;
    public MainActivity mainActivity;
    /**
     * Set when the location settings screen is opened, so that the next onResume rechecks location
     * and starts scanning; onResume clears it again.
     */
    public boolean awaitingGpsSettings;
    public View rootView;

    public ScanFragment() {
        new Handler();
    }

    /**
     * Needs setupScanList to have created scanReceiver and the adapter first. Below Android P
     * every call requests a live scan; from P on, only the calls made while counter is 0 to 3 do,
     * and later calls reuse the cached results.
     */
    public final void startScan() {
        // After a few scan requests on newer Android versions, reuse the cached results
        if (WifiUtils.counter < 4 || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Objects.requireNonNull(getActivity())
                    .registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

            // Results arrive later through ScanResultReceiver, which passes them to
            // processScanResults; that method hides the progress bar shown below.
            wifiManager.startScan();
            rootView.findViewById(R.id.progress_linear).setVisibility(View.VISIBLE);
            // counter belongs to WifiUtils and is not reset by this fragment, so the count carries
            // over between fragment instances.
            WifiUtils.counter++;

        } else {
            // This path shows no progress bar. The list is cleared first, as ScanResultReceiver
            // does, so the cached entries replace what it holds.
            this.scanResults.clear();
            // This local list shadows the field, which is why the line above has to write
            // this.scanResults.
            List<ScanResult> scanResults = wifiManager.getScanResults();
            processScanResults(scanResults);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose: Enable opens location settings and
     * sets awaitingGpsSettings for onResume, while Later shows the location panel in place of the
     * list.
     */
    public final void showGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        builder.setTitle(getString(R.string.gps_title));
        builder.setMessage(getString(R.string.gps_message));
        builder.setPositiveButton(getResources().getText(R.string.enable), (dialog, which) -> {
            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            awaitingGpsSettings = true;
        });
        builder.setNegativeButton(getString(R.string.later), (dialog, which) -> {
            WifiUtils.showToastMessage(getContext(), getString(R.string.gps_message));
            rootView.findViewById(R.id.gps_linear).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            dialog.dismiss();
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Must run after onViewCreated has set wifiManager, recyclerView and scanResults. It is called
     * from onViewCreated when Wi-Fi is on and from the refresh button otherwise, and each call
     * builds a new receiver and adapter.
     */
    public final void setupScanList() {
        scanReceiver = new ScanResultReceiver();

        if (wifiManager.isWifiEnabled()) {
            // Saved networks are read only while Wi-Fi is on; if it is still turning on,
            // processScanResults reads them once results arrive.
            savedNetworks = (ArrayList<WifiConfiguration>) wifiManager.getConfiguredNetworks();

            if (WifiUtils.isConnectedWifi(getContext())) {
                connectionInfo = wifiManager.getConnectionInfo();
            }
        }

        // The adapter receives connectionInfo as it stands now, which is null unless Wi-Fi was
        // connected above.
        adapter = new WifiListAdapter(getActivity(), Objects.requireNonNull(getActivity()).getSupportFragmentManager(), scanResults, wifiManager, connectionInfo, mainActivity);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // A scan starts here only with coarse location granted and location on; otherwise the
        // permission result or the return from location settings starts it.
        if (WifiUtils.hasPermissions(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (WifiUtils.checkGps(Objects.requireNonNull(getActivity()))) {
                rootView.findViewById(R.id.gps_linear).setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                startScan();
            } else {
                rootView.findViewById(R.id.gps_linear).setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                showGpsDialog();
            }
        } else {
            // Request code 1 is the only code onRequestPermissionsResult handles.
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.fragment_scan, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, as when startScan only used cached results or never ran; the catch reports
        // this instead of crashing.
        try {
            Objects.requireNonNull(getActivity()).unregisterReceiver(scanReceiver);
        } catch (Exception e) {
            WifiUtils.showError("ScanFragment", e, "Error in unregistering sca receiver");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request from setupScanList is handled, and it asks for one permission, so only
        // the first entry of each array is read.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (WifiUtils.checkGps(Objects.requireNonNull(getActivity()))) {
                        startScan();
                    } else {
                        showGpsDialog();
                    }
                }

                Toast.makeText(getActivity(), getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.permission_no_granted), Toast.LENGTH_SHORT).show();
                // A denial asks for the permission again right away, unless the user chose not to
                // be asked again.
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Handles the return from location settings once: the flag is cleared before the check, so
        // later resumes do nothing until the flag is set again.
        if (awaitingGpsSettings) {
            awaitingGpsSettings = false;
            if (WifiUtils.checkGps(Objects.requireNonNull(getContext()))) {
                startScan();
                rootView.findViewById(R.id.gps_linear).setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.gps_linear).setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                Toast.makeText(getContext(), getString(R.string.gps_message), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A themesPref of 0 selects the light background, and any other value selects the dark
        // one.
        int activeColorTheme = defaultSharedPreferences.getInt("themesPref", 0);
        int currentMode = activeColorTheme == 0 ? 0 : 1;
        rootView.findViewById(R.id.scan_main_recycler).setBackground(currentMode == 0 ?
                getResources().getDrawable(R.drawable.white_color_background) :
                getResources().getDrawable(R.drawable.dark_color_background));
        try {
            // Handed on to the adapter in setupScanList.
            mainActivity = (MainActivity) getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        wifiManager = (WifiManager) Objects.requireNonNull(getActivity()).getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        recyclerView = view.findViewById(R.id.scan_recycler);
        scanResults = new ArrayList<>();

        // With Wi-Fi on, the list is set up at once and both Wi-Fi-off panels are hidden. With
        // Wi-Fi off, nothing is scanned until the refresh button calls setupScanList.
        if (wifiManager.isWifiEnabled()) {
            setupScanList();
            view.findViewById(R.id.linear_no_wifi).setVisibility(View.GONE);
            view.findViewById(R.id.linear_refresh).setVisibility(View.GONE);
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = preferences.edit();
            boolean isEnabled;

            // An empty or missing value counts as enabled
            if (preferences.getString("enableWifiOnEnter", "") != null) {
                // SettingsFragment.applyWifiOnEnter stores "1" or "0". For example, "" and "1"
                // give enabled, while "0" or any other non-empty value gives disabled.
                isEnabled = preferences.getString("enableWifiOnEnter", "").isEmpty() || Objects.requireNonNull(preferences.getString("enableWifiOnEnter", "")).equals("1");
            } else {
                isEnabled = true;
                editor.putString("enableWifiOnEnter", "1").apply();
            }

            if (isEnabled) {
                view.findViewById(R.id.linear_refresh).setVisibility(View.VISIBLE);
                // Wi-Fi is switched on here, but the list still waits for the refresh button shown
                // above.
                wifiManager.setWifiEnabled(true);
            } else {
                view.findViewById(R.id.linear_no_wifi).setVisibility(View.VISIBLE);
            }
        }

        // The flag is set before leaving so that onResume rechecks location on return.
        view.findViewById(R.id.gps_btn).setOnClickListener(v -> {
            awaitingGpsSettings = true;
            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        });
        view.findViewById(R.id.refresh_btn).setOnClickListener(v -> {
            // The refresh button hides itself once it has built the list.
            setupScanList();
            view.findViewById(R.id.refresh_btn).setVisibility(View.GONE);
        });
    }

    /**
     * Appends one WifiDetails per ScanResult to scanResults without clearing it, so callers must
     * clear first; ScanResultReceiver and the cached path in startScan both do. It ends by
     * pointing the adapter at the list, refreshing it, and hiding the location and progress
     * panels.
     */
    public final void processScanResults(List<ScanResult> scanList) {
        // Any exception stops the remaining results from being added; those added so far are
        // still shown.
        try {
            if (savedNetworks == null) {
                savedNetworks = (ArrayList<WifiConfiguration>) wifiManager.getConfiguredNetworks();
            }
            for (ScanResult scanResult : scanList) {
                WifiDetails wifiItem = new WifiDetails();
                wifiItem.bssid = scanResult.BSSID;
                wifiItem.ssid = scanResult.SSID;
                // wep is tested before wpa, and any capabilities string containing wpa, such as
                // WPA2 or WPA3 entries, counts as WPA; anything else is OPEN.
                wifiItem.security = scanResult.capabilities.toLowerCase().contains("wep") ? "WEP" :
                        scanResult.capabilities.toLowerCase().contains("wpa") ? "WPA" : "OPEN";
                // Matched by BSSID against the connection captured in setupScanList.
                wifiItem.isWifiConnected = connectionInfo != null && connectionInfo.getBSSID().equals(scanResult.BSSID);
                String.valueOf(scanResult.level);
                String.valueOf(scanResult.frequency);
                int level = scanResult.level;
                int signal;

                // Map RSSI to a signal level from 0 to 4
                if (level <= -100) {
                    signal = 0;
                } else {
                    if (level < -55) {
                        signal = (int) ((float) (level + 100) * 4 / 45);
                    } else {
                        signal = 4;
                    }
                }

                // Stored one higher, so signalLevel runs from 1 to 5.
                wifiItem.signalLevel = signal + 1;
                int mChannel = -1;

                // Convert the frequency in MHz to a channel number
                if (scanResult.frequency >= 2412 && scanResult.frequency <= 2484) {
                    mChannel = (scanResult.frequency - 2412) / 5 + 1;
                } else if (scanResult.frequency >= 5170 && scanResult.frequency <= 5825) {
                    mChannel = (scanResult.frequency - 5170) / 5 + 34;

                }

                wifiItem.channel = String.valueOf(mChannel);
                wifiItem.isOpen = wifiItem.security.equals("OPEN");
                // Estimated distance in meters from signal strength and frequency
                double rssi = scanResult.level;
                // Inverts the free-space path loss formula with its constant 27.55 for MHz and
                // meters. Example: 2437 MHz at -60 dBm gives (27.55 - 67.74 + 60) / 20 = 0.99, and
                // 10^0.99 is about 9.78 m.
                double exp = (27.55 - 20 * Math.log10(scanResult.frequency)+ Math.abs(rssi)) / 20.0;
                double eValue= Math.pow(10.0, exp);
                // #.## keeps at most two decimals and drops trailing zeros, and the output uses
                // the default locale's decimal separator.
                DecimalFormat df = new DecimalFormat("#.##");
                String number = String.valueOf(eValue);

                if (number.contains(",")) {
                    number = number.replace(",", ".");
                }

                double d = Double.parseDouble(number);
                String formattedD = df.format(d);
                wifiItem.distance = formattedD;
                wifiItem.frequency = String.valueOf(scanResult.frequency);
                wifiItem.capabilities = scanResult.capabilities;
                wifiItem.linkSpeed = String.valueOf(scanResult.level);
                // This is the connection's link speed in Mbps for the connected entry, and 0 for
                // every other entry.
                wifiItem.linkSpeed = String.valueOf(wifiItem.isWifiConnected && connectionInfo != null ? connectionInfo.getLinkSpeed() : 0);

                // Saved SSIDs are stored in double quotes, so the scanned SSID is quoted before
                // the comparison. The loop stops at the first match; without one, each pass resets
                // isKnown to false and wifiConfiguration to null.
                for (WifiConfiguration wifiConfiguration : savedNetworks) {
                    wifiItem.isKnown = wifiConfiguration.SSID != null && wifiConfiguration.SSID.equals("\"" + scanResult.SSID + "\"");
                    wifiItem.wifiConfiguration = wifiItem.isKnown ? wifiConfiguration : null;

                    if (wifiItem.isKnown) {
                        break;
                    }
                }

                scanResults.add(wifiItem);
            }

            rootView.findViewById(R.id.gps_linear).setVisibility(View.GONE);
            // Points the adapter at this same list before it is refreshed.
            adapter.wifiList = scanResults;
            adapter.notifyDataSetChanged();
            rootView.findViewById(R.id.progress_linear).setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
            rootView.findViewById(R.id.progress_linear).setVisibility(View.GONE);
        }
    }

    /**
     * Registered by startScan for SCAN_RESULTS_AVAILABLE_ACTION.
     */
    public class ScanResultReceiver extends BroadcastReceiver {

        public boolean resultsUpdated = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            // From API 23 the broadcast says whether the scan produced new results; when it is
            // false, the old results are ignored and the list stays as it is. Older versions carry
            // no such flag, so every broadcast counts as updated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                resultsUpdated = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
            } else {
                resultsUpdated = true;
            }

            if (resultsUpdated) {
                final List<ScanResult> scanList = wifiManager.getScanResults();

                // Clearing first keeps processScanResults, which only appends, from adding the
                // earlier entries a second time.
                if (!scanResults.isEmpty()) {
                    scanResults.clear();
                    adapter.notifyDataSetChanged();
                }

                processScanResults(scanList);
            }
        }
    }
}
