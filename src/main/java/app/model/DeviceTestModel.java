package app.model;

/**
 * One saved device discovery scan, a row of the DeviceTestModel table. deviceList holds the found
 * devices as the JSON array written by WifiUtils.getJsonStringFromList.
 */
public class DeviceTestModel {

    public int id;
    public String deviceList;
    public String time;
    public int deviceCounter;
    public String ssid;
    public String linkSpeed;
    public String isp;
    public boolean selected;
}
