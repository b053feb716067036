// Replacement for the network-tools library's found-device record (not served by any registry here); not that library.
package com.stealthcopter.networktools.subnet;

/** A live host: its IP, host name, MAC (null when unknown) and response time in ms. */
public class Device {
    public String ip;
    public String hostname;
    public String mac;
    public float time;
}
