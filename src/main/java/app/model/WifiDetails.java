package app.model;

import android.net.wifi.WifiConfiguration;

/**
 * Plain holder of connection details; fields stay null, false or zero until set.
 */
public class WifiDetails {

    public String description;
    public String ssid;
    public boolean isHidden;
    public String ipAddress;
    public String macAddress;
    public String bssid;
    public int linkSpeed;
    public String countryCode;
    public boolean isWifiConnected;
    public boolean isSecure;

    public String networkOperator;
    public String deviceModel;
    public WifiConfiguration wifiConfiguration;
}
