package app.model;

import java.io.Serializable;

/**
 * One saved device discovery scan, a row of the DeviceTestModel table. deviceList holds the found
 * devices as the JSON array written by WifiUtils.getJsonStringFromList.
 */
public class DeviceTestModel implements Serializable {

    public int id;
    public String deviceList;
    public String time;
    public int deviceCounter;
    public String ssid;
    public String linkSpeed;
    public String isp;
    public boolean selected;
}
