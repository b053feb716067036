package app.model;

import java.io.Serializable;

/**
 * One device found by a discovery scan, with its vendor details. Stored only inside a
 * DeviceTestModel's JSON device list (WifiUtils.getJsonStringFromList and WhoIsDevicesDialog).
 */
public class DeviceInfo implements Serializable {

    public String companyName;
    public String deviceCompanyAddress;
    public String country;
    public String ip;
    public String deviceMac;
    public String name;
    // discovery response time in ms
    public String time;
    public boolean isRouter;
    public boolean isMyPhone;
    public boolean isKnown;
}
