/*
 * Hosts a four-tab screen whose bottom tabs swap ScanFragment, SpeedFragment, WhoIsFragment and
 * SettingsFragment into one container, with ad, install-referrer and in-app-billing handling
 * around them. onCreate first initializes both ad SDKs and binds the install referrer and billing
 * services by hand. It then builds the banner and an interstitial, and finally either shows the
 * privacy dialog or places ScanFragment. querySkuDetails fills skuDetailsList and price, which
 * buyInAppPurchase and the RemoveAdsDialog on the Settings tab later read. A billing result
 * arrives in onPurchasesUpdated, which writes the canShowAds preference, and the static helpers
 * act on the activity's public fields through the instance passed to them.
 */
package com.ralladex.speed.wifi.activities;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingBroadcastManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.util.BillingHelper;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClientImpl;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.installreferrer.commons.InstallReferrerCommons;
import com.android.volley.Request;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ralladex.speed.wifi.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.tabs.TabLayout;

import app.ui.ads.BillingListener;
import app.ui.ads.FacebookAdListener;
import app.ui.ads.InstallReferrerListener;
import app.ui.ads.FacebookInterstitialListener;
import app.ui.ads.AdMobInterstitialListener;
import app.dialogs.PrivacyPolicyDialog;
import app.dialogs.RateDialog;
import app.dialogs.RemoveAdsDialog;
import app.devicescan.ScanFragment;
import app.devicescan.SettingsFragment;
import app.devicescan.SpeedFragment;
import app.devicescan.WhoIsFragment;
import app.callback.MainScreenCallbacks;
import app.speedtest.state.SessionCounter;
import app.wifi.utils.WifiUtils;
import app.network.DeviceInfoRequest;

import d.a.a.a.d_2;
import d.a.a.a.e_2;
import d.a.a.a.f_2;
import d.a.a.a.g_2;
import d.a.a.a.h_2;
import d.a.a.a.l;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Implements MainScreenCallbacks for buyInAppPurchase, canShowScanFragment and showRateDialog, and
 * PurchasesUpdatedListener so billing results reach onPurchasesUpdated.
 */
public class MainActivity extends AppCompatActivity implements MainScreenCallbacks, PurchasesUpdatedListener {

    /**
     * Audience Network banner, created in onCreate only when ads are allowed and added to
     * bannerContainer; it stays null otherwise.
     */
    public AdView bannerAdView;
    public InterstitialAd interstitialAd;
    public com.google.android.gms.ads.InterstitialAd adMobInterstitialAd;
    public Toolbar toolbar;
    public TabLayout bottomTabLayout;

    /**
     * AdMob banner view from the layout; the tab listener, showBannerAd and onPurchasesUpdated
     * only toggle its visibility, and nothing in this class loads a request into it.
     */
    public com.google.android.gms.ads.AdView adView;
    public LinearLayout bannerContainer;
    /**
     * Kept so onDestroy can unbind the referrer service and logInstallReferrer can read details
     * from it; its only assignment is the InstallReferrerClientImpl built in onCreate, which both
     * of them cast back to.
     */
    public InstallReferrerClient installReferrerClient;

    /**
     * Holds the BillingClientImpl built in onCreate; querySkuDetails and buyInAppPurchase cast it
     * back to reach its state fields.
     */
    public BillingClient billingClient;
    public SkuDetailsParams skuDetailsParams;
    /**
     * Starts empty, so buyInAppPurchase shows the not-available toast until querySkuDetails stores
     * a successful response here; only the first entry is ever bought or priced.
     */
    public List<SkuDetails> skuDetailsList = new ArrayList<>();

    /**
     * Tracks which tab's fragment is in the container, so picking the tab already shown does not
     * rebuild its fragment; onCreate sets it to SCAN before the listener is attached.
     */
    public WifiUtils.ScreenType currentScreen;
    /**
     * Price text copied from the first SKU's details by querySkuDetails; the Settings tab hands it
     * to RemoveAdsDialog, which gets the initial empty text if the query has not answered yet.
     */
    public String price = "";

    /**
     * Tab positions 0 to 3 map to scan, speed test, who-is and settings; each case replaces
     * fragment_container, retitles the toolbar and adjusts the AdMob banner.
     */
    public TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            // Each case first compares against currentScreen, so selecting the tab that is already
            // shown does nothing here.
            switch (tab.getPosition()) {
                case 0:
                    if (currentScreen != WifiUtils.ScreenType.SCAN) {
                        currentScreen = WifiUtils.ScreenType.SCAN;

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.fragment_container, new ScanFragment());
                        ft.commit();

                        toolbar.setTitle(getString(R.string.app_name));

                        // Makes the AdMob banner visible again when ads are allowed, undoing the
                        // hide done on the who-is tab.
                        showBannerAd(MainActivity.this);
                    }
                    break;

                case 1:
                    if (currentScreen != WifiUtils.ScreenType.SPEED_TEST ) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.fragment_container, new SpeedFragment());
                        ft.commit();

                        currentScreen = WifiUtils.ScreenType.SPEED_TEST;
                        toolbar.setTitle(getString(R.string.speed_test));

                        showBannerAd(MainActivity.this);

                    }
                    break;

                case 2:
                    // Unlike the other three tabs, this one hides the AdMob banner instead of
                    // showing it.
                    if (currentScreen != WifiUtils.ScreenType.WHO_IS_ON_MY_WIFI) {
                        currentScreen = WifiUtils.ScreenType.WHO_IS_ON_MY_WIFI;

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.fragment_container, new WhoIsFragment());
                        ft.commit();

                        toolbar.setTitle(getString(R.string.who_is));

                        if (WifiUtils.canShowAds(MainActivity.this)) {
                            adView.setVisibility(View.GONE);
                        }
                    }
                    break;

                case 3:
                    if (currentScreen != WifiUtils.ScreenType.SETTINGS) {
                        currentScreen = WifiUtils.ScreenType.SETTINGS;
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.fragment_container, new SettingsFragment(MainActivity.this));
                        ft.commit();

                        toolbar.setTitle(getString(R.string.settings));

                        showBannerAd(MainActivity.this);

                        // WifiUtils.running is set before the dialog opens, so while it stays true
                        // later visits to Settings skip the RemoveAdsDialog; the dialog is given
                        // the current price text.
                        if (!WifiUtils.running) {
                            WifiUtils.running = true;
                            new RemoveAdsDialog(price, MainActivity.this).show(getSupportFragmentManager(), "");
                        }
                    }
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Steps run in this order: ad SDK setup, referrer bind, billing bind, view lookups, banner and
     * interstitial, toolbar, then currentScreen before the tab listener so the listener's guards
     * already treat the scan screen as shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The completion listener is empty, so nothing here waits for MobileAds to finish
        // initializing before the banner and interstitial are created.
        OnInitializationCompleteListener initializationCompleteListener = initializationStatus -> {
        };
        MobileAds.initialize(this, initializationCompleteListener);
        AudienceNetworkAds.initialize(this);

        // Connect to the install referrer service
        InstallReferrerClientImpl referrerClient = new InstallReferrerClientImpl(this);
        installReferrerClient = referrerClient;
        InstallReferrerListener referrerListener = new InstallReferrerListener(this);
        // A client that is already ready reports 0 to the listener straight away and skips
        // binding.
        if (!referrerClient.isReady()) {
            // As the log lines state, clientState 1 is a connection under way and 3 a closed
            // client; both report 3 without binding, and any other state goes on to bind.
            int referrerState = referrerClient.clientState;
            if (referrerState == 1) {
                InstallReferrerCommons.logWarn("InstallReferrerClient", "Client is already in the process of connecting to the service.");
                referrerListener.onInstallReferrerSetupFinished(3);
            } else if (referrerState != 3) {
                InstallReferrerCommons.logVerbose("InstallReferrerClient", "Starting install referrer service setup.");
                // Targets the referrer service component inside the Play Store package; the query
                // below checks that the device resolves this intent before any bind is tried.
                Intent referrerIntent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE");
                referrerIntent.setComponent(new ComponentName("com.android.vending",
                        "com.google.android.finsky.externalreferrer.GetInstallReferrerService"));
                List<ResolveInfo> referrerServices = referrerClient.applicationContext.getPackageManager().queryIntentServices(referrerIntent, 0);
                ServiceInfo referrerServiceInfo;
                // The first resolved service must exist, come from com.android.vending and carry a
                // name; otherwise the state drops back to 0 and the listener gets 2.
                if (referrerServices != null && !referrerServices.isEmpty()
                        && (referrerServiceInfo = referrerServices.get(0).serviceInfo) != null) {
                    String packageName = referrerServiceInfo.packageName;
                    String serviceName = referrerServiceInfo.name;
                    if ("com.android.vending".equals(packageName) && serviceName != null) {
                        PackageManager packageManager = referrerClient.applicationContext.getPackageManager();
                        boolean playStoreCompatible;
                        try {
                            // A versionCode below 80837300, or no such package at all, takes the
                            // incompatible branch, which resets the state to 0 and reports 2.
                            playStoreCompatible = packageManager.getPackageInfo("com.android.vending", PackageManager.GET_META_DATA).versionCode >= 80837300;
                        } catch (PackageManager.NameNotFoundException e) {
                            playStoreCompatible = false;
                        }
                        if (playStoreCompatible) {
                            Intent serviceIntent = new Intent(referrerIntent);
                            InstallReferrerClientImpl.InstallReferrerServiceConnection referrerConnection =
                                    referrerClient.new InstallReferrerServiceConnection(referrerListener, null);
                            // Stored on the client before bindService so that onDestroy can find
                            // it and unbind.
                            referrerClient.serviceConnection = referrerConnection;
                            if (referrerClient.applicationContext.bindService(serviceIntent, referrerConnection, Context.BIND_AUTO_CREATE)) {
                                InstallReferrerCommons.logVerbose("InstallReferrerClient", "Service was bonded successfully.");
                            } else {
                                InstallReferrerCommons.logWarn("InstallReferrerClient", "Connection to service is blocked.");
                                // A refused bind resets the client state to 0, so a later setup
                                // takes the binding path again, and reports 1.
                                referrerClient.clientState = 0;
                                referrerListener.onInstallReferrerSetupFinished(1);
                            }
                        } else {
                            InstallReferrerCommons.logWarn("InstallReferrerClient",
                                    "Play Store missing or incompatible. Version 8.3.73 or later required.");
                            referrerClient.clientState = 0;
                            referrerListener.onInstallReferrerSetupFinished(2);
                        }
                    } else {
                        InstallReferrerCommons.logWarn("InstallReferrerClient",
                                "Play Store missing or incompatible. Version 8.3.73 or later required.");
                        referrerClient.clientState = 0;
                        referrerListener.onInstallReferrerSetupFinished(2);
                    }
                } else {
                    referrerClient.clientState = 0;
                    InstallReferrerCommons.logVerbose("InstallReferrerClient", "Install Referrer service unavailable on device.");
                    referrerListener.onInstallReferrerSetupFinished(2);
                }
            } else {
                InstallReferrerCommons.logWarn("InstallReferrerClient",
                        "Client was already closed and can't be reused. Please create another instance.");
                referrerListener.onInstallReferrerSetupFinished(3);
            }
        } else {
            InstallReferrerCommons.logVerbose("InstallReferrerClient", "Service connection is valid. No need to re-initialize.");
            referrerListener.onInstallReferrerSetupFinished(0);
        }

        // Connect to the Play billing service
        BillingClientImpl impl = new BillingClientImpl(this, 0, 0, true, this);
        billingClient = impl;
        BillingListener billingListener = new BillingListener(this);
        // Mirrors the referrer setup: a ready client reports l.j at once, a_4 equal to 1 or 3
        // reports l.c or l.k_2, and any other value starts a fresh bind.
        if (impl.isReady()) {
            BillingHelper.logVerbose("BillingClient", "Service connection is valid. No need to re-initialize.");
            billingListener.onBillingSetupFinished(l.j);
        } else {
            int clientState = impl.a_4;
            if (clientState == 1) {
                BillingHelper.logWarn("BillingClient",
                        "Client is already in the process of connecting to billing service.");
                billingListener.onBillingSetupFinished(l.c);
            } else if (clientState == 3) {
                BillingHelper.logWarn("BillingClient",
                        "Client was already closed and can't be reused. Please create another instance.");
                billingListener.onBillingSetupFinished(l.k_2);
            } else {
                // Setting a_4 to 1 before binding makes a second setup call take the
                // already-connecting branch above; every failure path below sets it back to 0.
                impl.a_4 = 1;
                BillingBroadcastManager broadcastManager = impl.d_4;
                BillingBroadcastManager.BillingBroadcastReceiver receiver = broadcastManager.b;
                Context receiverContext = broadcastManager.a_4;
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // receiver.b records whether the PURCHASES_UPDATED receiver is registered, so
                // repeated setup never registers the same receiver twice.
                if (!receiver.b) {
                    receiverContext.registerReceiver(receiver, filter);
                    receiver.b = true;
                }
                BillingHelper.logVerbose("BillingClient", "Starting in-app billing setup.");
                // The connection carries billingListener and is stored in impl.i, the field that
                // bindService uses below.
                impl.i = impl.new BillingServiceConnection(billingListener, null);
                Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                billingIntent.setPackage("com.android.vending");
                // The first match from impl.e's package manager must come from com.android.vending
                // and have a service name before an explicit component intent is built from it.
                List<ResolveInfo> billingServices = impl.e.getPackageManager().queryIntentServices(billingIntent, 0);
                if (billingServices != null && !billingServices.isEmpty()) {
                    ServiceInfo billingServiceInfo = billingServices.get(0).serviceInfo;
                    if (billingServiceInfo != null) {
                        String packageName = billingServiceInfo.packageName;
                        String serviceName = billingServiceInfo.name;
                        if ("com.android.vending".equals(packageName) && serviceName != null) {
                            ComponentName componentName = new ComponentName(packageName, serviceName);
                            Intent serviceIntent = new Intent(billingIntent);
                            serviceIntent.setComponent(componentName);
                            // Sends impl.b to the service as the playBillingLibraryVersion extra.
                            serviceIntent.putExtra("playBillingLibraryVersion", impl.b);
                            if (impl.e.bindService(serviceIntent, impl.i, 1)) {
                                BillingHelper.logVerbose("BillingClient", "Service was bonded successfully.");
                            } else {
                                // All four failure paths do the same thing: reset a_4 to 0, log
                                // that billing is unavailable and report l.b.
                                BillingHelper.logWarn("BillingClient", "Connection to Billing service is blocked.");
                                impl.a_4 = 0;
                                BillingHelper.logVerbose("BillingClient", "Billing service unavailable on device.");
                                billingListener.onBillingSetupFinished(l.b);
                            }
                        } else {
                            BillingHelper.logWarn("BillingClient", "The device doesn't have valid Play Store.");
                            impl.a_4 = 0;
                            BillingHelper.logVerbose("BillingClient", "Billing service unavailable on device.");
                            billingListener.onBillingSetupFinished(l.b);
                        }
                    } else {
                        impl.a_4 = 0;
                        BillingHelper.logVerbose("BillingClient", "Billing service unavailable on device.");
                        billingListener.onBillingSetupFinished(l.b);
                    }
                } else {
                    impl.a_4 = 0;
                    BillingHelper.logVerbose("BillingClient", "Billing service unavailable on device.");
                    billingListener.onBillingSetupFinished(l.b);
                }
            }
        }

        // adView comes from the layout whether or not ads are allowed; only the Audience Network
        // banner is created conditionally.
        adView = findViewById(R.id.adView);
        bannerContainer = findViewById(R.id.banner_container);

        if (WifiUtils.canShowAds(this)) {
            bannerAdView = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
            bannerContainer.addView(bannerAdView);
            bannerAdView.setAdListener(new FacebookAdListener(this));
            bannerAdView.loadAd();
        } else {
            // With ads off, the AdMob view, the banner_relative view and the banner container are
            // all hidden, and bannerAdView stays null.
            adView.setVisibility(View.GONE);
            findViewById(R.id.banner_relative).setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
        }

        // The interstitial is preloaded only while ads are allowed and SessionCounter.count is
        // below 2; otherwise interstitialAd stays null until loadInterstitialAd runs, and
        // showInterstitialAd then falls back to AdMob.
        if (WifiUtils.canShowAds(this) && SessionCounter.count < 2) {
            interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");

            InterstitialAdListener interstitialAdListener = new FacebookInterstitialListener(this);

            interstitialAd.setAdListener(interstitialAdListener);
            interstitialAd.loadAd();
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setTitleTextColor(Color.WHITE);

        setSupportActionBar(toolbar);

        // Set before the listener is attached, so a later selection of tab 0 is ignored while the
        // scan screen is already in place.
        currentScreen = WifiUtils.ScreenType.SCAN;

        bottomTabLayout = findViewById(R.id.bottom_tab_layout);

        Context applicationContext = getApplicationContext();

        // Builds a GET request for the IP-info JSON endpoint on the application context, with
        // WifiUtils::fetchIpInfo for the response and a stack-trace print on error; the request
        // object is not kept in a field.
        new DeviceInfoRequest(applicationContext, Request.Method.GET, "https://wtfismyip.com/json", null, WifiUtils::fetchIpInfo, Exception::printStackTrace);

        bottomTabLayout.addOnTabSelectedListener(tabSelectedListener);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The privacy preference counts as accepted only when it holds non-empty text; a missing
        // key falls back to the empty default and so counts as not accepted.
        boolean privacyPolicyNotEmpty = preferences.getString("privacyPolicyPref", "") != null && !preferences.getString("privacyPolicyPref", "").isEmpty();

        //Check if user accepted privacy policy
        if (!privacyPolicyNotEmpty) {
            // Non-cancelable, so the user cannot dismiss it with back or an outside touch; in this
            // branch no fragment is placed in the container.
            DialogFragment privacyPolicyDialog = new PrivacyPolicyDialog(this);
            privacyPolicyDialog.setCancelable(false);
            privacyPolicyDialog.show(getSupportFragmentManager(), "");
        } else {
            // ratePref follows the same rule: the rate dialog appears until that preference holds
            // non-empty text, and ScanFragment is placed either way.
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            boolean ratePrefNotEmpty = preferences.getString("ratePref", "") != null && !preferences.getString("ratePref", "").isEmpty();

            if (!ratePrefNotEmpty) {
                //show the rate dialog
                new RateDialog().show(getSupportFragmentManager(), "");
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, new ScanFragment());
            ft.commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the install referrer connection that onCreate bound, if any.
        InstallReferrerClientImpl referrerClient = (InstallReferrerClientImpl) installReferrerClient;
        if (referrerClient.serviceConnection != null) {
            referrerClient.applicationContext.unbindService(referrerClient.serviceConnection);
            // Clearing the field after unbinding means a second pass over this code skips the
            // unbind.
            referrerClient.serviceConnection = null;
        }
        super.onDestroy();
    }

    /**
     * Makes the AdMob banner visible only when WifiUtils.canShowAds allows it; otherwise its
     * visibility is left unchanged, so a banner hidden in onCreate stays hidden.
     */
    public static void showBannerAd(MainActivity mainActivity) {
        if (WifiUtils.canShowAds(mainActivity)) {
            mainActivity.adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads ReferrerDetails from the client connected in onCreate; a failing getInstallReferrer is
     * logged with its message when it has one, plus a stack trace, and the second try reads the
     * referrer string and timestamps, printing any exception.
     */
    public static void logInstallReferrer(MainActivity mainActivity) {
        ReferrerDetails response = null;
        try {
            response = mainActivity.installReferrerClient.getInstallReferrer();
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("Error: ", e.getMessage());
            }
            e.printStackTrace();
        }
        try {
            response.getInstallReferrer();
            response.getReferrerClickTimestampSeconds();
            response.getInstallBeginTimestampSeconds();
            response.getGooglePlayInstantParam();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any earlier interstitial with a new Audience Network one and starts loading it;
     * unlike onCreate it does not check canShowAds or the session count, and showInterstitialAd
     * checks canShowAds only at display time.
     */
    public static void loadInterstitialAd(MainActivity mainActivity) {
        mainActivity.interstitialAd = new InterstitialAd(mainActivity, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        InterstitialAdListener interstitialAdListener = new FacebookInterstitialListener(mainActivity);
        mainActivity.interstitialAd.setAdListener(interstitialAdListener);
        mainActivity.interstitialAd.loadAd();
    }

    /**
     * Builds an AdMob interstitial from a default AdRequest with an AdMobInterstitialListener;
     * showInterstitialAd uses it only when the Audience Network ad is missing or not loaded.
     */
    public static void loadAdMobInterstitial(MainActivity mainActivity) {
        mainActivity.adMobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(mainActivity);
        mainActivity.adMobInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        mainActivity.adMobInterstitialAd.loadAd(adRequest);
        mainActivity.adMobInterstitialAd.setAdListener(new AdMobInterstitialListener(mainActivity));
    }

    /**
     * Asks billing for the details of one in-app SKU; results arrive in the lambda, which on code
     * 0 replaces skuDetailsList and copies the first entry's price into price.
     */
    public static void querySkuDetails(MainActivity mainActivity) {
        List<String> skuList = Collections.singletonList("com.example.wifi.remove.ads");
        ArrayList<String> skus = new ArrayList<>(skuList);
        SkuDetailsParams params = new SkuDetailsParams();
        // The checks below read params.a back as skuType and params.b as the requested SKUs.
        params.a = "inapp";
        params.b = skus;
        mainActivity.skuDetailsParams = params;
        BillingClient client = mainActivity.billingClient;
        SkuDetailsResponseListener responseListener = (billingResult, list) -> {
            Log.e("Response: ", String.valueOf(billingResult.a));
            if (billingResult.a == 0) {
                Log.e("List size : ", String.valueOf(list.size()));
                // The list is replaced only on code 0; any other code leaves the previous list and
                // price untouched.
                mainActivity.skuDetailsList = list;
                try {
                    // An empty list makes get(0) throw, which is caught, so price keeps its
                    // previous value.
                    mainActivity.price = mainActivity.skuDetailsList.get(0).b.optString("price");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        BillingClientImpl impl = (BillingClientImpl) client;
        // Checks run in order: a client that is not ready reports l.k_2, an empty type reports l.e
        // and a null list l.d_4, each with a null list. Here the type is "inapp" and the list has
        // one entry, so once the client is ready only the submission step can fail.
        if (!impl.isReady()) {
            responseListener.onSkuDetailsResponse(l.k_2, null);
        } else {
            String skuType = params.a;
            List<String> requestedSkus = params.b;
            if (TextUtils.isEmpty(skuType)) {
                BillingHelper.logWarn("BillingClient", "Please fix the input params. SKU type can't be empty.");
                responseListener.onSkuDetailsResponse(l.e, null);
            } else if (requestedSkus == null) {
                BillingHelper.logWarn("BillingClient", "Please fix the input params. The list of SKUs can't be empty.");
                responseListener.onSkuDetailsResponse(l.d_4, null);
            } else if (impl.a(new d_2(impl, skuType, requestedSkus, responseListener), 30000L, new e_2(responseListener)) == null) {
                int clientState = impl.a_4;
                responseListener.onSkuDetailsResponse(clientState != 0 && clientState != 3 ? l.g : l.k_2, null);
            }
        }
    }

    /**
     * Buys only the first SKU; a null or empty skuDetailsList shows the purchase-not-available
     * toast instead.
     */
    @Override
    public void buyInAppPurchase() {
        if (skuDetailsList != null) {
            if (!skuDetailsList.isEmpty()) {
                SkuDetails skuDetails = skuDetailsList.get(0);
                // Only the SKU is set: b, c, d and g are null, e is false and f is 0, and the
                // checks below depend on those values.
                BillingFlowParams billingFlowParams = new BillingFlowParams();
                billingFlowParams.a = skuDetails;
                billingFlowParams.b = null;
                billingFlowParams.c = null;
                billingFlowParams.d = null;
                billingFlowParams.e = false;
                billingFlowParams.f = 0;
                billingFlowParams.g = null;
                BillingClientImpl client = (BillingClientImpl) billingClient;
                // Launch the purchase flow for the first SKU
                if (!client.isReady()) {
                    client.a(l.k_2);
                } else {
                    SkuDetails flowSkuDetails = billingFlowParams.a;
                    String skuType = flowSkuDetails == null ? null : flowSkuDetails.b.optString("type");
                    String sku = flowSkuDetails == null ? null : flowSkuDetails.b.optString("productId");
                    boolean hasRewardToken = flowSkuDetails != null && flowSkuDetails.b.has("rewardToken");
                    // Validation order: missing SKU, missing type, subscriptions without client.j,
                    // replacement without client.k_2, then extra params or a reward token without
                    // client.l_2; each failure reports through client.a and stops.
                    if (sku == null) {
                        BillingHelper.logWarn("BillingClient", "Please fix the input params. SKU can't be null.");
                        client.a(l.h);
                    } else if (skuType == null) {
                        BillingHelper.logWarn("BillingClient", "Please fix the input params. SkuType can't be null.");
                        client.a(l.i);
                    } else if (skuType.equals("subs") && !client.j) {
                        BillingHelper.logWarn("BillingClient", "Current client doesn't support subscriptions.");
                        client.a(l.m);
                    } else {
                        // With the params above, replacesSku is false and the extra-params test is
                        // false, so for this SKU only a rewardToken entry can still block the flow
                        // when client.l_2 is false.
                        boolean replacesSku = billingFlowParams.b != null;
                        if (replacesSku && !client.k_2) {
                            BillingHelper.logWarn("BillingClient", "Current client doesn't support subscriptions update.");
                            client.a(l.n);
                        } else if ((billingFlowParams.e || billingFlowParams.d != null || billingFlowParams.g != null
                                || billingFlowParams.f != 0) && !client.l_2) {
                            BillingHelper.logWarn("BillingClient",
                                    "Current client doesn't support extra params for buy intent.");
                            client.a(l.f);
                        } else if (hasRewardToken && !client.l_2) {
                            BillingHelper.logWarn("BillingClient",
                                    "Current client doesn't support extra params for buy intent.");
                            client.a(l.f);
                        } else {
                            BillingHelper.logVerbose("BillingClient",
                                    "Constructing buy intent for " + sku + ", item type: " + skuType);
                            Future future;
                            // When client.l_2 holds, the bundle-based f_2 request is used;
                            // otherwise g_2 handles replacements and h_2 plain purchases, which is
                            // h_2 here since replacesSku is false.
                            if (client.l_2) {
                                Bundle extraParams = new Bundle();
                                extraParams.putString("playBillingLibraryVersion", client.b);
                                if (billingFlowParams.f != 0) {
                                    extraParams.putInt("prorationMode", billingFlowParams.f);
                                }
                                if (!TextUtils.isEmpty(billingFlowParams.d)) {
                                    extraParams.putString("accountId", billingFlowParams.d);
                                }
                                if (billingFlowParams.e) {
                                    extraParams.putBoolean("vr", true);
                                }
                                if (!TextUtils.isEmpty(billingFlowParams.b)) {
                                    extraParams.putStringArrayList("skusToReplace",
                                            new ArrayList<>(Arrays.asList(billingFlowParams.b)));
                                }
                                if (!TextUtils.isEmpty(billingFlowParams.c)) {
                                    extraParams.putString("oldSkuPurchaseToken", billingFlowParams.c);
                                }
                                if (!TextUtils.isEmpty(billingFlowParams.g)) {
                                    extraParams.putString("developerId", billingFlowParams.g);
                                }
                                // enablePendingPurchases is added only when both client.n and
                                // client.p hold.
                                if (client.n && client.p) {
                                    extraParams.putBoolean("enablePendingPurchases", true);
                                }
                                if (!flowSkuDetails.b.optString("skuDetailsToken").isEmpty()) {
                                    extraParams.putString("skuDetailsToken", flowSkuDetails.b.optString("skuDetailsToken"));
                                }
                                // childDirected and underAgeOfConsent are sent only with a reward
                                // token, and each only when it is non-zero.
                                if (hasRewardToken) {
                                    extraParams.putString("rewardToken", flowSkuDetails.b.optString("rewardToken"));
                                    if (client.f != 0) {
                                        extraParams.putInt("childDirected", client.f);
                                    }
                                    if (client.g != 0) {
                                        extraParams.putInt("underAgeOfConsent", client.g);
                                    }
                                }
                                // apiVersion is 9 when client.n holds, else 7 if e is set, else 6;
                                // with e false here the value is 9 or 6.
                                int apiVersion = client.n ? 9 : billingFlowParams.e ? 7 : 6;
                                future = client.a(new f_2(client, apiVersion, sku, skuType, extraParams), 5000L, null);
                            } else {
                                future = replacesSku ? client.a(new g_2(client, billingFlowParams, sku), 5000L, null)
                                        : client.a(new h_2(client, sku, skuType), 5000L, null);
                            }
                            try {
                                // Waits at most 5000 ms for the buy-intent bundle. A timeout or
                                // cancellation reports l.l, and any other exception reports l.k_2;
                                // both return before an activity starts.
                                Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                int responseCodeFromBundle = BillingHelper.getResponseCodeFromBundle(buyIntentBundle,
                                        "BillingClient");
                                String debugMessageFromBundle = BillingHelper.getDebugMessageFromBundle(buyIntentBundle,
                                        "BillingClient");
                                // A non-zero code from the bundle is wrapped with its debug
                                // message in a BillingResult and passed to onPurchasesUpdated on
                                // the object at client.d_4.b.a_4, and nothing is launched.
                                if (responseCodeFromBundle != 0) {
                                    BillingHelper.logWarn("BillingClient",
                                            "Unable to buy item, Error response code: " + responseCodeFromBundle);
                                    BillingResult.Builder builder = BillingResult.newBuilder();
                                    builder.a = responseCodeFromBundle;
                                    builder.b = debugMessageFromBundle;
                                    BillingResult billingResult = builder.build();
                                    client.d_4.b.a_4.onPurchasesUpdated(billingResult, null);
                                    return;
                                }
                                // ProxyBillingActivity receives the bundle's BUY_INTENT
                                // PendingIntent plus client.r as result_receiver.
                                Intent intent = new Intent(this, ProxyBillingActivity.class);
                                intent.putExtra("result_receiver", client.r);
                                intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                                startActivity(intent);
                            } catch (TimeoutException | CancellationException e) {
                                BillingHelper.logWarn("BillingClient",
                                        "Time out while launching billing flow: ; for sku: " + sku + "; try to reconnect");
                                client.a(l.l);
                                return;
                            } catch (Exception e) {
                                BillingHelper.logWarn("BillingClient",
                                        "Exception while launching billing flow: ; for sku: " + sku + "; try to reconnect");
                                client.a(l.k_2);
                                return;
                            }
                            BillingResult responseCode = l.j;
                        }
                    }
                }
            } else {
                // An empty list ends in the same toast as a null list.
                Toast.makeText(this, getString(R.string.purchase_not_available), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.purchase_not_available), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Response code 0 counts as success: "0" is stored under canShowAds and a completion toast is
     * shown; any other code only shows the not-completed toast.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.a == 0) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            preferences.edit().putString("canShowAds", "0").apply();

            if (WifiUtils.canShowAds(this)) {
                adView.setVisibility(View.GONE);
            }
            Toast.makeText(this, "Purchase completed", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Purchase not completed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Performs the same ScanFragment replace that onCreate does after the privacy check, without
     * touching currentScreen or the toolbar.
     */
    @Override
    public void canShowScanFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.fragment_container, new ScanFragment());
        transaction.commit();
    }

    /**
     * Only forwards to super, which lets the fragment framework deliver the result to a fragment
     * that made the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Prefers the Audience Network interstitial when it is loaded, otherwise shows the AdMob one
     * if it exists and is loaded; with ads disallowed or neither ad loaded, nothing appears.
     */
    public void showInterstitialAd() {
        if (WifiUtils.canShowAds(this)) {
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else if (adMobInterstitialAd != null) {
                if (adMobInterstitialAd.isLoaded()) {
                    adMobInterstitialAd.show();
                }
            }
        }
    }

    /**
     * Opens a new RateDialog on every call, without the ratePref check that onCreate applies.
     */
    @Override
    public void showRateDialog() {
        new RateDialog().show(getSupportFragmentManager(), "");
    }
}
