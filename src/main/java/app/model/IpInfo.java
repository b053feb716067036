/*
 * Holds three IP-related strings. The two getters return an empty string instead of null, but
 * externalIp has no getter and can be read as null.
 */
package app.model;

public class IpInfo {

    public String externalIp;
    public String internalIp;
    public String isp;

    public String getInternalIP() {
        return internalIp == null ? "" : internalIp;
    }
    public String getIsp() {
        return isp == null ? "" : isp;
    }
}
