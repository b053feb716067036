/*
 * Plain holder of public fields describing a Wi-Fi network: its identifiers, radio channel,
 * signal, security, connection flags and the platform's saved configuration. It has no logic.
 */
package app.model;

import android.net.wifi.WifiConfiguration;

public class WifiDetails {

    public String frequency;
    public String ssid;
    public boolean isOpen;
    public String channel;
    public String capabilities;
    public String bssid;
    public int signalLevel;
    public String distance;
    public boolean isWifiConnected;
    public boolean isKnown;

    public String linkSpeed;
    public String security;
    public WifiConfiguration wifiConfiguration;
}
