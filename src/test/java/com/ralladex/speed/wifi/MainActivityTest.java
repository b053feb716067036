/*
 * Drives MainActivity under Robolectric through its start-up and main flows: the consent and rate
 * dialogs, bottom-tab navigation, the location-permission refusal, the settings screen, the
 * remove-ads offer, billing, ads, the install referrer, and the external IP lookup against a local
 * server. Each test launches the activity, idles the main looper so that posted fragment
 * transactions and callbacks run, then inspects fragments, default shared preferences, started
 * intents, toasts and logs. Static WifiUtils fields outlive a single test, so setUp resets them,
 * and tearDown stops the local server that one test starts.
 */
package com.ralladex.speed.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClientImpl;
import com.android.installreferrer.api.InstallReferrerClientImpl;
import com.ralladex.speed.wifi.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.devicescan.ScanFragment;
import app.devicescan.SettingsFragment;
import app.devicescan.SpeedFragment;
import app.devicescan.WhoIsFragment;
import app.dialogs.DeviceDetailsDialog;
import app.dialogs.PrivacyPolicyDialog;
import app.dialogs.RateDialog;
import app.dialogs.RemoveAdsDialog;
import app.model.DeviceInfo;
import app.model.DeviceTestModel;
import app.wifi.utils.WifiUtils;
import replacement.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * These are the default shared preferences the activity reads and writes, so tests can seed
     * consent flags before launch and check stored values afterwards.
     */
    private SharedPreferences prefs;
    /**
     * This is kept so that a test can recreate the same activity, as the rotation test does.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // These statics persist across tests in the same runtime. Resetting them makes the
        // remove-ads offer and the IP lookup start from a known state.
        WifiUtils.running = false;
        WifiUtils.ipInfo = null;
        // Coarse location is granted by default, so only the denial test sees the refusal toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    private MainActivity launch() {
        // setup() runs create, start and resume; the idle that follows lets the fragment
        // transactions and dialogs posted during start-up take effect before anything is asserted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private MainActivity launchConsented() {
        // Storing "1" for both flags makes launch skip the consent and rate dialogs, so the scan
        // screen comes up directly.
        prefs.edit().putString("privacyPolicyPref", "1").putString("ratePref", "1").commit();
        return launch();
    }

    /**
     * Scans every fragment attached to the activity, dialog fragments included, and returns the
     * first one of the given type, or null if none is attached. Tests use the null result to check
     * that a dialog has closed.
     */
    private static <T extends Fragment> T find(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        // The click may commit or dismiss fragments asynchronously, so the looper is drained
        // before the caller asserts on the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment screen(MainActivity activity) {
        // Returns whichever fragment currently fills the main container, or null before consent
        // has been given.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void startAsksConsentThenShowsRateAndWifiList() {
        MainActivity activity = launch();
        PrivacyPolicyDialog policy = find(activity, PrivacyPolicyDialog.class);
        assertNotNull(policy);
        // The dialog cannot be cancelled, so a back press leaves it showing and no screen is
        // placed until the user accepts.
        assertFalse(policy.isCancelable());
        policy.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(policy.getDialog().isShowing());
        assertNull(screen(activity));

        click(policy, R.id.btn_policy_accept);
        assertEquals("1", prefs.getString("privacyPolicyPref", ""));
        assertNotNull(find(activity, RateDialog.class));
        // Accepting does three things: it stores the flag, queues the rate dialog, and puts the
        // scan screen in the container.
        assertTrue(screen(activity) instanceof ScanFragment);
        assertNull(find(activity, PrivacyPolicyDialog.class));
    }

    @Test
    public void consentDialogAcceptsAfterRotation() {
        launch();
        // Recreating the activity restores the dialog, and its accept button must still reach the
        // new activity.
        MainActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        click(find(activity, PrivacyPolicyDialog.class), R.id.btn_policy_accept);
        assertEquals("1", prefs.getString("privacyPolicyPref", ""));
        assertNotNull(find(activity, RateDialog.class));
        assertTrue(screen(activity) instanceof ScanFragment);
    }

    @Test
    public void declinedConsentFinishesAndStoresNothing() {
        MainActivity activity = launch();
        click(find(activity, PrivacyPolicyDialog.class), R.id.btn_policy_cancel);
        assertTrue(activity.isFinishing());
        // The flag is still empty after declining, so the next launch asks for consent again.
        assertEquals("", prefs.getString("privacyPolicyPref", ""));
    }

    @Test
    public void rateDialogLaterOnlyClosesRateOpensStore() {
        // Only consent is stored, so launch goes on to show the rate dialog.
        prefs.edit().putString("privacyPolicyPref", "1").commit();
        MainActivity activity = launch();
        click(find(activity, RateDialog.class), R.id.btn_later);
        assertNull(find(activity, RateDialog.class));
        assertEquals("", prefs.getString("ratePref", ""));
        // "Later" closes the dialog without storing the flag or opening the store, so the dialog
        // can be offered again.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.showRateDialog();
        shadowOf(Looper.getMainLooper()).idle();
        click(find(activity, RateDialog.class), R.id.btn_rate);
        assertEquals("1", prefs.getString("ratePref", ""));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.ralladex.speed.wifi", market.getDataString());
        assertNull(find(activity, RateDialog.class));

        // no app handles market links: the dialog still closes
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.showRateDialog();
        shadowOf(Looper.getMainLooper()).idle();
        click(find(activity, RateDialog.class), R.id.btn_rate);
        assertNull(find(activity, RateDialog.class));
    }

    @Test
    public void eachTabShowsItsScreenAndTitle() {
        // The remove-ads offer appears on the settings tab only while this flag is false, as the
        // remove-ads test shows, so setting it keeps that dialog out of this test.
        WifiUtils.running = true;
        MainActivity activity = launchConsented();
        assertTrue(screen(activity) instanceof ScanFragment);
        Class<?>[] screens = {SpeedFragment.class, WhoIsFragment.class, SettingsFragment.class, ScanFragment.class};
        int[] titles = {R.string.speed_test, R.string.who_is, R.string.settings, R.string.app_name};
        for (int i = 0; i < 4; i++) {
            // The loop starts at tab 1 and wraps around to tab 0, so i = 0..3 visits tabs 1, 2, 3,
            // 0, which match the screens and titles listed above.
            int tab = (i + 1) % 4;
            activity.bottomTabLayout.getTabAt(tab).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("tab " + tab, screens[i].isInstance(screen(activity)));
            assertEquals(activity.getString(titles[i]), activity.toolbar.getTitle().toString());
        }
    }

    @Test
    public void deniedLocationIsNotAskedForAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = launchConsented();
        // the Wi-Fi list's request is still open, so the system refuses the next two at once
        activity.bottomTabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        activity.bottomTabLayout.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        // One toast is shown for each refused request, and the latest one carries the
        // permission-denied text.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.permission_no_granted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsSwitchesStoreTheirValuesRateAndRemoveAds() {
        WifiUtils.running = true;
        MainActivity activity = launchConsented();
        activity.bottomTabLayout.getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = (SettingsFragment) screen(activity);

        settings.findPreference("enableWifiOnEnter").performClick();
        // The switch stores strings, not booleans: the first click writes "0" and the second
        // writes "1".
        assertEquals("0", prefs.getString("enableWifiOnEnter", ""));
        settings.findPreference("enableWifiOnEnter").performClick();
        assertEquals("1", prefs.getString("enableWifiOnEnter", ""));
        settings.findPreference("myAppPref").performClick();
        assertTrue(prefs.getBoolean("myAppPref", false));

        settings.findPreference("rate").performClick();
        assertEquals("market://details?id=com.ralladex.speed.wifi",
                shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // This is the same missing-store case as in the rate dialog: the click must not throw.
        settings.findPreference("rate").performClick();   // no app handles market links: nothing breaks
        settings.findPreference("removeAds").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Billing never becomes ready under the test runtime, so remove-ads answers with the
        // not-available toast.
        assertEquals(activity.getString(R.string.purchase_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removeAdsOfferShowsOnceBuyFailsCancelCloses() {
        MainActivity activity = launchConsented();
        activity.bottomTabLayout.getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        RemoveAdsDialog offer = find(activity, RemoveAdsDialog.class);
        // The offer opens automatically on the settings tab while WifiUtils.running is false, and
        // it shows the remove-ads summary text.
        assertEquals(activity.getString(R.string.remove_ads_summary),
                ((TextView) offer.getView().findViewById(R.id.block_ad_text_view)).getText().toString());
        click(offer, R.id.btn_buy);
        assertEquals(activity.getString(R.string.purchase_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(find(activity, RemoveAdsDialog.class));

        activity.bottomTabLayout.getTabAt(0).select();
        activity.bottomTabLayout.getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Switching back to settings does not reopen the offer.
        assertNull(find(activity, RemoveAdsDialog.class));

        // After the flag is reset to false, the offer appears again on the next visit to settings.
        WifiUtils.running = false;
        ShadowToast.reset();
        activity.bottomTabLayout.getTabAt(0).select();
        activity.bottomTabLayout.getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        click(find(activity, RemoveAdsDialog.class), R.id.btn_cancel);
        assertNull(find(activity, RemoveAdsDialog.class));
        // Cancel closes the offer and shows no toast, unlike a failed purchase.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void billingEndsUnavailableWithoutSkuOrPurchase() {
        MainActivity activity = launchConsented();
        BillingClientImpl client = (BillingClientImpl) activity.billingClient;
        // Billing setup fails here, so the client stays not ready, no product details are loaded,
        // and the price stays empty.
        assertFalse(client.isReady());
        assertEquals(0, client.a_4);
        assertTrue(activity.skuDetailsList.isEmpty());
        assertEquals("", activity.price);
        // The first log under the listener's tag records the failed setup together with its
        // response code.
        assertTrue(ShadowLog.getLogsForTag("BillingListener").get(0).msg.startsWith("Billing setup failed: 3"));

        activity.buyInAppPurchase();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.purchase_not_available), ShadowToast.getTextOfLatestToast());
        // A failed purchase leaves ads enabled, and the banner stays visible.
        assertTrue(WifiUtils.canShowAds(activity));
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
    }

    @Test
    public void adsWithoutFillHideTheirPlacesAndFallBack() {
        MainActivity activity = launchConsented();
        // The ad request gets no fill, so the banner container is hidden, while the interstitial
        // object still exists and logs once.
        assertEquals(View.GONE, activity.bannerContainer.getVisibility());
        assertNotNull(activity.adMobInterstitialAd);
        assertEquals(1, ShadowLog.getLogsForTag("AdMobInterstitial").size());
        // Showing the interstitial with nothing loaded must not throw.
        activity.showInterstitialAd();

        DeviceInfo device = new DeviceInfo();
        device.name = "phone";
        new DeviceDetailsDialog(device, new DeviceTestModel()).show(activity.getSupportFragmentManager(), "");
        shadowOf(Looper.getMainLooper()).idle();
        DeviceDetailsDialog details = find(activity, DeviceDetailsDialog.class);
        // The details dialog hides both its ad view and the card around it when no ad arrives.
        assertEquals(View.GONE, details.adView.getVisibility());
        assertEquals(View.GONE, details.adCardView.getVisibility());

        // The ads flag is stored as the string "0". A fresh launch then creates neither banner nor
        // interstitial and hides the banner area.
        prefs.edit().putString("canShowAds", "0").commit();
        MainActivity paid = launch();
        assertNull(paid.bannerAdView);
        assertNull(paid.interstitialAd);
        assertEquals(View.GONE, paid.findViewById(R.id.banner_relative).getVisibility());
    }

    @Test
    public void installReferrerTakesTheUnavailablePath() {
        MainActivity activity = launchConsented();
        // The referrer client cannot bind to its service under the test runtime, so it stays not
        // ready. The listener then logs the not-supported branch.
        assertFalse(((InstallReferrerClientImpl) activity.installReferrerClient).isReady());
        assertEquals("Install Referrer service unavailable on device.",
                ShadowLog.getLogsForTag("InstallReferrerClient").get(1).msg);
        assertEquals("Install referrer not supported",
                ShadowLog.getLogsForTag("InstallReferrerListener").get(0).msg);
    }

    @Test
    public void startFetchesExternalIpAndIsp() throws InterruptedException {
        ReplacementServer.start();
        launchConsented();
        // The lookup runs off the main thread. The loop waits up to 100 × 50 ms = 5 s, idling the
        // looper each round so the result posted back can land.
        for (int i = 0; i < 100 && WifiUtils.ipInfo == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(WifiUtils.ipInfo);
        // The local server answers with the loopback address and the ISP name "Loopback".
        assertEquals("127.0.0.1", WifiUtils.ipInfo.externalIp);
        assertEquals("Loopback", WifiUtils.ipInfo.isp);
        assertFalse(WifiUtils.ipInfo.getInternalIP().startsWith("127."));
        // The internal address is a real interface address, neither loopback nor IPv6.
        assertFalse(WifiUtils.ipInfo.getInternalIP().contains(":"));

        String internalIp = WifiUtils.ipInfo.getInternalIP();
        // A call with "null" clears the external address and leaves the ISP empty, while the
        // internal address found earlier is kept.
        WifiUtils.fetchIpInfo("null");
        assertNull(WifiUtils.ipInfo.externalIp);
        assertEquals("", WifiUtils.ipInfo.getIsp());
        assertEquals(internalIp, WifiUtils.ipInfo.internalIp);
    }
}
