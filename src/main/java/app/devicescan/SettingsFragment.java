/*
 * Builds the settings screen from the preferences XML and connects its entries to handlers. The
 * Wi-Fi-on-enter switch takes its checked state from the stored String, and its changes go to a
 * WifiOnEnterListener. myAppPref changes go through MyAppPrefListener to applyMyAppPref, and each
 * listener gets its own editor. The remove-ads entry calls the billing callback, and the rate
 * entry opens the store page for this package.
 */
package app.devicescan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import app.callback.MainScreenCallbacks;
import app.wifi.utils.WifiUtils;

import androidx.preference.PreferenceFragmentCompat;

import com.ralladex.speed.wifi.R;

import java.util.Objects;

public class SettingsFragment extends PreferenceFragmentCompat {


    public MainScreenCallbacks billing;

    public SettingsFragment(MainScreenCallbacks billing) {
        this.billing = billing;
    }

    public SettingsFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        SharedPreferences preferences = getPreferenceManager().getSharedPreferences();
        // The Wi-Fi switch persists nothing; it shows the String that applyWifiOnEnter stores.
        SwitchPreferenceCompat wifiOnEnter = findPreference("enableWifiOnEnter");
        // Checked unless the stored value is exactly "0", so a missing or empty value shows as on,
        // the same reading ScanFragment uses.
        wifiOnEnter.setChecked(!"0".equals(preferences.getString("enableWifiOnEnter", "")));
        wifiOnEnter.setOnPreferenceChangeListener(new WifiOnEnterListener(preferences.edit()));
        findPreference("myAppPref").setOnPreferenceChangeListener(new MyAppPrefListener(preferences.edit()));
        findPreference("removeAds").setOnPreferenceClickListener(this::onBuyClicked);
        findPreference("rate").setOnPreferenceClickListener(this::onRateClicked);
    }

    public boolean onBuyClicked(Preference preference) {
        billing.buyInAppPurchase();
        return true;
    }

    public boolean onRateClicked(Preference preference) {
        final String appPackageName = Objects.requireNonNull(getActivity()).getApplication().getPackageName();
        try {
            // Opens the store page through a market: URI; if no app handles it, the catch reports
            // the error, and the click counts as handled either way.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            WifiUtils.showError("SettingsFragment", e, "No app handles market links");
        }
        return true;
    }

    /**
     * Stores the switch state as the String "1" or "0" that ScanFragment reads; returning true
     * accepts the change, so the switch updates.
     */
    public static boolean applyWifiOnEnter(SharedPreferences.Editor editor, Preference preference, Object o) {
        if ((Boolean) o) {
            editor.putString("enableWifiOnEnter", "1").apply();
        } else {
            editor.putString("enableWifiOnEnter", "0").apply();
        }

        return true;
    }

    public static boolean applyMyAppPref(SharedPreferences.Editor editor, Preference preference, Object o) {
        // Works like applyWifiOnEnter but stores a boolean under myAppPref.
        if ((Boolean) o) {
            editor.putBoolean("myAppPref", true).apply();
        } else {
            editor.putBoolean("myAppPref", false).apply();
        }

        return true;
    }
}
