package com.daltetia.mcollector.bean;

/**
 * @Description：WIFI scan data
 */

public class WifiData {
    public String ssid;
    //MAC address
    public String bssid;
    //signal in dBm
    public int level;
}
