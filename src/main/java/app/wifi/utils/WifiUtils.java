/*
 * Gathers helpers for a Wi-Fi app, plus a few static fields shared across the process. Speed
 * results go through getRating, which parses the speed strings and maps each speed to a
 * QualityLevel band via downloadLevel and uploadLevel. It then turns the bands into a 1 to 5
 * score, either inline or through gamingRating. fetchIpInfo combines an IP lookup response with
 * the device's own interface address into the static ipInfo, which stays null until that first
 * call. The remaining methods read system services, preferences or resources from a passed Context
 * or Activity to answer connectivity, permission and display questions, or format numbers and
 * device lists as text.
 */
package app.wifi.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.ralladex.speed.wifi.R;

import app.model.DeviceInfo;
import app.model.IpInfo;
import app.model.WifiDetails;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WifiUtils {
    public static String lastHost="";
    /**
     * Null until fetchIpInfo first runs; each call replaces it with a new object, so a caller
     * holding an earlier reference keeps the earlier values.
     */
    public static IpInfo ipInfo;
    public static int counter=0;
    public static boolean running=false;
    /**
     * Ordered from worst to best; getRating and gamingRating award points per band rather than
     * comparing speeds directly.
     */
    public enum QualityLevel{
        VERY_POOR,POOR,GOOD,VERY_GOOD,BEST
    }
    /**
     * Selects the scoring rule in getRating; GAMING and STREAMING share the same rule.
     */
    public enum UsageType{
        EMAIL,BROWSING,GAMING,STREAMING,VIDEO_CHAT
    }
    public enum ScreenType{
        SCAN,SPEED_TEST,WHO_IS_ON_MY_WIFI,SETTINGS
    }
    /**
     * Returns "" rather than null for null or empty input, and only the first char can change:
     * "wifi" becomes "Wifi", while "Wifi" comes back unchanged and "1abc" keeps its text because a
     * digit has no upper case.
     */
    public static String capitalize(String str)
    {
        if(str == null || str.length() == 0)
            return "";
        // get first char.
        char chars = str.charAt(0);

        // if it is already in upper case then return same string.
        if (Character.isUpperCase(chars))
            return str;
        else

            // if it is in lower case then convert it to upper
            // case and concatenate to the remaining string and
            // return it.
            return (Character.toUpperCase(chars)
                    + str.substring(1));
    }


    /**
     * Logs under tag str with msg appended; when the exception has no message it prints the stack
     * trace instead, and msg is then not logged at all.
     */
    public static void showError(String str,Exception e,String msg) {
        if(e.getMessage()!=null)
            Log.e(str, e.getMessage() + ", Message: " + msg);
        else {
            e.printStackTrace();
        }
    }
    /**
     * Parses str as one JSON object from an IP lookup service, pairs it with the local interface
     * address and publishes the result in the static ipInfo.
     */
    public static void fetchIpInfo(String str) {
        // Stays empty when no interface has a matching address or enumeration throws, so
        // internalIp is then the empty string.
        String address="";
        try {
            // take the first non-loopback IPv4 address
            search:
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                    // The colon test is what separates the families: IPv6 text such as fe80::1
                    // always contains colons, IPv4 text never does.
                    if ((!inetAddress.isLoopbackAddress()) && (inetAddress.getHostAddress().indexOf(':')<0)) {
                            address = inetAddress.getHostAddress();
                            // The label exits both loops at once, so interface enumeration order
                            // decides which address wins when the device has several.
                            break search;
                    }
                }
            }
        } catch (Exception ex) {
            // no local address available
        }

            ipInfo = new IpInfo();
        IpInfo networkInfo=new IpInfo();
        // Every getString runs before any field is set, so one missing key or malformed input
        // throws before externalIp or isp are assigned, and both keep their IpInfo defaults.
        try{
            JSONObject data = new JSONObject(str);
            String ip = data.getString("YourFuckingIPAddress");

            String countryCode = data.getString("YourFuckingCountryCode");
            // Going through Locale turns the country code into a display name in the device
            // language, e.g. "DE" gives "Germany" in English.
            Locale l = new Locale("", countryCode);
            String country = l.getDisplayCountry();
            String state = data.getString("YourFuckingLocation");
            String city = data.getString("YourFuckingHostname");
            String isp = data.getString("YourFuckingISP");

            // Only the external address and ISP are stored; the other values read above must
            // merely be present for parsing to get this far.
            networkInfo.externalIp=ip;
            networkInfo.isp=isp;

        }
        catch (Exception e){
            e.printStackTrace();
        }


        // Done outside the try, so even a failed parse publishes a fresh IpInfo that still carries
        // the local address.
        ipInfo=networkInfo;
        ipInfo.internalIp = address;
    }


    /**
     * Ads are allowed while the canShowAds preference is absent or empty; storing any non-empty
     * string under that key turns them off.
     */
    public static boolean canShowAds(Activity activity)
    {
        SharedPreferences  sharedPreferences= PreferenceManager.getDefaultSharedPreferences(activity);
        if (sharedPreferences.getString("canShowAds","")==null)
            return true;
        return sharedPreferences.getString("canShowAds","").isEmpty();
    }
    public static void showToastMessage(Context context,String msg)
    {
        // Toast needs a thread with a Looper, normally the main thread, and context must still be
        // valid when it shows.
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
    /**
     * Returns a 1 to 5 score for how well the measured speeds suit the usage type. Both strings go
     * through Float.parseFloat, so null or non-numeric text throws before any rule runs.
     */
    public static int getRating(WifiUtils.UsageType usageType, String sdownloadSpeed,String suploadSpeed) {
        float downloadSpeed = Float.parseFloat(sdownloadSpeed);
        float uploadSpeed = Float.parseFloat(suploadSpeed);
        float rating = 0;
        switch (usageType) {
            // Each direction adds 0.5, 1, 2, 3 or 4 points by band. For example, 5 down (GOOD, 2)
            // and 2 up (POOR, 1) sum to 3, and 20 and 20 sum to 8, which is capped at 5.
            case EMAIL:
                WifiUtils.QualityLevel downlvl = downloadLevel(downloadSpeed);
                WifiUtils.QualityLevel uplvl = uploadLevel(uploadSpeed);

                if (downlvl == WifiUtils.QualityLevel.VERY_POOR) {
                    rating += 0.5;
                } else if (downlvl == WifiUtils.QualityLevel.POOR) {
                    rating += 1;
                } else if (downlvl == WifiUtils.QualityLevel.GOOD) {
                    rating += 2;
                } else if (downlvl == WifiUtils.QualityLevel.VERY_GOOD) {
                    rating += 3;
                } else {
                    rating += 4;
                }

                if (uplvl == WifiUtils.QualityLevel.VERY_POOR) {
                    rating += 0.5;
                } else if (uplvl == WifiUtils.QualityLevel.POOR) {
                    rating += 1;
                } else if (uplvl == WifiUtils.QualityLevel.GOOD) {
                    rating += 2;
                } else if (uplvl == WifiUtils.QualityLevel.VERY_GOOD) {
                    rating += 3;
                } else {
                    rating += 4;
                }

                // The cast truncates: GOOD plus VERY_POOR is 2.5 and returns 2, and a VERY_POOR
                // pair's 1.0 stays 1.
                if (rating > 5)
                    return 5;
                else if (rating < 1)
                    return 1;
                else
                    return (int) rating;

            // Uses download only, and the step skips 3: 4.0 rates 2 while 4.1 rates 4.
            case BROWSING:
                if (downloadSpeed <= 1) {
                    return 1;
                } else if (downloadSpeed <= 4) {
                    return 2;
                } else if (downloadSpeed <= 10) {
                    return 4;
                } else {
                    return 5;
                }
            case GAMING:
                return gamingRating(downloadSpeed, uploadSpeed);
            // Scored with the same points and caps as GAMING.
            case STREAMING:
                return gamingRating(downloadSpeed, uploadSpeed);
            // A table over band pairs; all 25 combinations of the five bands are listed, so this
            // case always returns before default. E.g. 10 down (VERY_GOOD) and 5 up (GOOD) give 4.
            case VIDEO_CHAT:
                // Reassigns the variables declared in the EMAIL case, since all cases of one
                // switch share a single scope.
                downlvl = downloadLevel(downloadSpeed);
                uplvl = uploadLevel(uploadSpeed);
                if (downlvl == WifiUtils.QualityLevel.VERY_POOR && uplvl == WifiUtils.QualityLevel.VERY_POOR) {
                    return 1;
                } else if (downlvl == WifiUtils.QualityLevel.POOR && uplvl == WifiUtils.QualityLevel.POOR) {
                    return 1;
                } else if (downlvl == WifiUtils.QualityLevel.POOR && uplvl == WifiUtils.QualityLevel.VERY_GOOD) {
                    return 1;
                } else if (downlvl == WifiUtils.QualityLevel.VERY_POOR && uplvl == WifiUtils.QualityLevel.VERY_GOOD) {
                    return 1;
                } else if (downlvl == WifiUtils.QualityLevel.VERY_POOR && uplvl == WifiUtils.QualityLevel.GOOD) {
                    return 1;
                } else if (downlvl == WifiUtils.QualityLevel.VERY_POOR && uplvl == WifiUtils.QualityLevel.POOR) {
                    return 1;
                } else if (downlvl == WifiUtils.QualityLevel.POOR && uplvl == WifiUtils.QualityLevel.VERY_POOR) {
                    return 1;
                } else if (downlvl == WifiUtils.QualityLevel.GOOD && uplvl == WifiUtils.QualityLevel.VERY_POOR) {
                    return 1;
                } else if (downlvl == WifiUtils.QualityLevel.VERY_POOR && uplvl == WifiUtils.QualityLevel.BEST) {
                    return 2;
                } else if (downlvl == WifiUtils.QualityLevel.POOR && uplvl == WifiUtils.QualityLevel.GOOD) {
                    return 2;
                } else if (downlvl == WifiUtils.QualityLevel.GOOD && uplvl == WifiUtils.QualityLevel.POOR) {
                    return 2;
                } else if (downlvl == WifiUtils.QualityLevel.VERY_GOOD && uplvl == WifiUtils.QualityLevel.VERY_POOR) {
                    return 2;
                } else if (downlvl == WifiUtils.QualityLevel.BEST && uplvl == WifiUtils.QualityLevel.VERY_POOR) {
                    return 2;
                } else if (downlvl == WifiUtils.QualityLevel.POOR && uplvl == WifiUtils.QualityLevel.BEST) {
                    return 3;
                } else if (downlvl == WifiUtils.QualityLevel.GOOD && uplvl == WifiUtils.QualityLevel.VERY_GOOD) {
                    return 3;
                } else if (downlvl == WifiUtils.QualityLevel.GOOD && uplvl == WifiUtils.QualityLevel.GOOD) {
                    return 3;
                } else if (downlvl == WifiUtils.QualityLevel.VERY_GOOD && uplvl == WifiUtils.QualityLevel.POOR) {
                    return 3;
                } else if (downlvl == WifiUtils.QualityLevel.BEST && uplvl == WifiUtils.QualityLevel.POOR) {
                    return 3;
                } else if (downlvl == WifiUtils.QualityLevel.GOOD && uplvl == WifiUtils.QualityLevel.BEST) {
                    return 4;
                } else if (downlvl == WifiUtils.QualityLevel.VERY_GOOD && uplvl == WifiUtils.QualityLevel.GOOD) {
                    return 4;
                } else if (downlvl == WifiUtils.QualityLevel.BEST && uplvl == WifiUtils.QualityLevel.GOOD) {
                    return 4;
                } else if (downlvl == WifiUtils.QualityLevel.VERY_GOOD && uplvl == WifiUtils.QualityLevel.BEST) {
                    return 5;
                } else if (downlvl == WifiUtils.QualityLevel.VERY_GOOD && uplvl == WifiUtils.QualityLevel.VERY_GOOD) {
                    return 5;
                } else if (downlvl == WifiUtils.QualityLevel.BEST && uplvl == WifiUtils.QualityLevel.BEST) {
                    return 5;
                } else if (downlvl == WifiUtils.QualityLevel.BEST && uplvl == WifiUtils.QualityLevel.VERY_GOOD) {
                    return 5;
                }
            // Every current UsageType value has its own case that returns, so 0 only appears if a
            // value without a case reaches this switch.
            default:
                return 0;
        }

    }

    /**
     * Bands by speed: up to 1 VERY_POOR, up to 3 POOR, up to 7 GOOD, up to 14 VERY_GOOD, above 14
     * BEST.
     */
    public static WifiUtils.QualityLevel downloadLevel(float download) {
        // Speeds of 0 or below, as a failed test gives, are VERY_POOR; only NaN lands in the last
        // branch as GOOD. Each upper bound is inclusive: 3 is POOR and 3.01 is GOOD.
        if (download <= 1) {
            return WifiUtils.QualityLevel.VERY_POOR;
        } else if (download > 1 && download <= 3) {
            return WifiUtils.QualityLevel.POOR;
        } else if (download > 3 && download <= 7) {
            return WifiUtils.QualityLevel.GOOD;
        } else if (download > 7 && download <= 14) {
            return WifiUtils.QualityLevel.VERY_GOOD;
        } else if (download > 14) {
            return WifiUtils.QualityLevel.BEST;
        } else {
            return WifiUtils.QualityLevel.GOOD;
        }
    }

    /**
     * Keeps the same thresholds as downloadLevel; changing one without the other makes getRating
     * weigh the two directions differently.
     */
    public static WifiUtils.QualityLevel uploadLevel(float upload) {
        // Same bands as downloadLevel: 0 or negative is VERY_POOR, NaN falls back to GOOD.
        if (upload <= 1) {
            return WifiUtils.QualityLevel.VERY_POOR;
        } else if (upload > 1 && upload <= 3) {
            return WifiUtils.QualityLevel.POOR;
        } else if (upload > 3 && upload <= 7) {
            return WifiUtils.QualityLevel.GOOD;
        } else if (upload > 7 && upload <= 14) {
            return WifiUtils.QualityLevel.VERY_GOOD;
        } else if (upload > 14) {
            return WifiUtils.QualityLevel.BEST;
        } else {
            return WifiUtils.QualityLevel.GOOD;
        }
    }

    /**
     * Awards smaller points than EMAIL (0.25, 0.5, 1.5, 2.5, 3.5 per direction), so low bands
     * score worse. For example, 5 and 5 (GOOD each) give 3, 2 and 2 (POOR) give 1.0, which returns
     * 1, and 20 and 10 sum to 6, capped at 5.
     */
    public static int gamingRating(float download, float upload) {
        WifiUtils.QualityLevel downlvl = downloadLevel(download);
        WifiUtils.QualityLevel uplvl = uploadLevel(upload);
        float rating = 0;
        if (downlvl == WifiUtils.QualityLevel.VERY_POOR) {
            rating += 0.25;
        } else if (downlvl == WifiUtils.QualityLevel.POOR) {
            rating += 0.5;
        } else if (downlvl == WifiUtils.QualityLevel.GOOD) {
            rating += 1.5;
        } else if (downlvl == WifiUtils.QualityLevel.VERY_GOOD) {
            rating += 2.5;
        } else {
            rating += 3.5;
        }

        if (uplvl == WifiUtils.QualityLevel.VERY_POOR) {
            rating += 0.25;
        } else if (uplvl == WifiUtils.QualityLevel.POOR) {
            rating += 0.5;
        } else if (uplvl == WifiUtils.QualityLevel.GOOD) {
            rating += 1.5;
        } else if (uplvl == WifiUtils.QualityLevel.VERY_GOOD) {
            rating += 2.5;
        } else {
            rating += 3.5;
        }

        // Truncation matters only at the lower end: VERY_POOR plus POOR is 0.75, raised to 1,
        // while GOOD plus VERY_GOOD is exactly 4.0 and returns 4.
        if (rating > 5)
            return 5;
        else if (rating < 1)
            return 1;
        else
            return (int) rating;
    }
    /**
     * Reports only whether the GPS provider is switched on, not whether location permission is
     * granted or a fix exists.
     */
    public static boolean checkGps(Context context)
    {
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * True when the active network is Wi-Fi and connected.
     */
    public static boolean isConnectedWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no network, which the first test covers
        // before any call on it.
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
                && activeNetwork.isConnected();
    }

    /**
     * Returns true without checking below API 23, where permissions are granted at install, and
     * also when context or permission is null; otherwise it asks ContextCompat.
     */
    public static boolean hasPermissions(Context context, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context == null || permission == null
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Rounds each value, counts how often each rounded value occurs, sorts these counts and sums
     * the first floor(n/2) of them as a percentage of all items. With maxLargest false the counts
     * run descending, so the most frequent groups are summed. For example, 1.2, 1.4, 2.0 and 3.1
     * give counts 2, 1 and 1; one group is summed, 2 of 4 items, giving 50.00.
     */
    @SuppressLint("DefaultLocale")
    public static String getPercentage(List<Double> items, boolean maxLargest) {

        List<Integer> counter = new ArrayList<>();

        HashMap<String, Integer> freqMap = new HashMap<>();

        for (double item : items) {

            // Math.round rounds halves up, so 2.5 keys as "3" and -2.5 as "-2".
            String i = String.valueOf((int) Math.round(item));

            if (freqMap.containsKey(i))
                freqMap.put(i, freqMap.get(i) + 1);
            else freqMap.put(i, 1);
        }

        for (Map.Entry<String, Integer> entry : freqMap.entrySet()) {
            counter.add(entry.getValue());
        }
        Collections.sort(counter);
        if (!maxLargest) Collections.reverse(counter);
        int commonItems = 0;
        // With only one distinct value num is 0 and the result is 0.00, even when every item is
        // the same.
        int num = (int) Math.floor(counter.size() / 2f);
        for (int i = 0; i < num; i++) {
            commonItems += counter.get(i);
        }
        // Divides in float so that, e.g., 1 of 3 yields 33.33 rather than 33.
        float per = ((float)(commonItems * 100)) / items.size();
        // Uses the default locale, so the decimal separator may be a comma on some devices.
        return String.format("%.2f", per);
    }



    /**
     * Picks the power of 1024 by truncating log10(size)/log10(1024): 1536 gives 1 and "1.5 KB",
     * and 1023 gives 0 and "1,023 B". Zero or negative sizes return "0" with no unit.
     */
    public static String getFileSize(long size) {
        if (size <= 0)
            return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10((double) size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format((double) size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Serialises each device as one JSON object with device_* keys, storing the three flags as the
     * strings "true" or "false". A device whose object throws while being built is logged and
     * skipped, so the array can be shorter than the list.
     */
    public static String getJsonStringFromList(List<DeviceInfo> devices) {
        JSONArray array = new JSONArray();
        for (DeviceInfo device : devices) {
            try {
                JSONObject object = new JSONObject();
                object.put("device_company", device.companyName);
                object.put("device_company_address", device.deviceCompanyAddress);
                object.put("device_ip", device.ip);
                object.put("device_mac", device.deviceMac);
                object.put("device_country", device.country);
                object.put("device_name", device.name);
                object.put("device_time", device.time);
                // org.json removes a key whose value is null, so device_ssid never appears in the
                // output, and any other null field is left out the same way.
                object.put("device_ssid", null);
                object.put("device_is_known", String.valueOf(device.isKnown));
                object.put("device_is_router", String.valueOf(device.isRouter));
                object.put("device_is_my_phone", String.valueOf(device.isMyPhone));
                array.put(object);
            } catch (Exception e) {
                showError("Utils", e, "Error in adding array to json object");
            }
        }
        return array.toString();
    }

    /**
     * Levels 0 to 2 are red and 3 light brown; any other value, including 4 and negatives, is
     * green.
     */
    public static int getSignalColor(WifiDetails wifiDetails, Activity activity) {
        switch (wifiDetails.signalLevel) {
            case 0:
            case 1:
            case 2:
                return activity.getResources().getColor(R.color.red_400);
            case 3:
                return activity.getResources().getColor(R.color.light_brown_400);
            default:
                return activity.getResources().getColor(R.color.light_green_400);
        }
    }

    public static Drawable getSignalImage(WifiDetails wifiDetails, Activity activity) {
        // Logs every call at error level with the raw signal level.
        Log.e("Level : ", String.valueOf(wifiDetails.signalLevel));
        // Same 0 to 2 and 3 bands as getSignalColor. 4 has its own icon, and any other value, including
        // negatives, shows the full icon.
        switch (wifiDetails.signalLevel) {
            case 0:
            case 1:
            case 2:
                return activity.getResources().getDrawable(R.drawable.ic_action_low_wifi_signal);
            case 3:
                return activity.getResources().getDrawable(R.drawable.ic_action_medium_wifi_signal);
            case 4:
                return activity.getResources().getDrawable(R.drawable.ic_action_good_wifi_signal);
            default:
                return activity.getResources().getDrawable(R.drawable.ic_action_full_wifi_signal);
        }
    }

    public static boolean checkIsNetworkKnown(FragmentActivity activity, WifiDetails wifiDetails) {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        // The saved networks come back as null while Wi-Fi is off; none is known then.
        if (configurations == null) {
            return false;
        }

        for (WifiConfiguration configuration : configurations) {
            // Saved networks keep their SSID wrapped in double quotes, so the scanned name is
            // quoted before an exact, case-sensitive comparison: Home matches "\"Home\"".
            String sysId = "\"" + wifiDetails.ssid + "\"";
            if (sysId.equals(configuration.SSID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Type 0 divides by 1024 and any other type by 100, then formats with at most two decimals and
     * no grouping: 2048 with type 0 gives "2", and 12345 with type 1 gives "123.45".
     */
    public static String rateFormat(float data,int type){
        DecimalFormat df=new DecimalFormat("####.##");
        if(type==0) {
            return df.format(data / 1024);
        }else{
            return df.format(data/100);
        }
    }
}
