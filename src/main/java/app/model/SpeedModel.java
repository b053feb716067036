package app.model;

import java.io.Serializable;

/**
 * One saved speed test, a row of the SpeedModel table (SpeedModelDaoImpl binds the fields to its
 * columns in this order). Speeds, times and byte counts are kept as the strings shown or measured.
 */
public class SpeedModel implements Serializable {

    public int id;
    public String ssidName;
    public String connectionType;
    public String downloadSpeed;
    public String uploadSpeed;
    public String time;
    public String localIp;
    public String externalIp;
    public String isp;
    public String deviceName;
    public String downloadValuesList;
    public String uploadValuesList;
    public String totalDownloadPackage;
    public String totalUploadPackage;
    public String downloadStartTime;
    public String uploadTestStartTime;
    public String downloadTestTotalTime;
    public String uploadTestTotalTime;
    public String pingTime;
    public String linkSpeed;
    public boolean selected;
}
