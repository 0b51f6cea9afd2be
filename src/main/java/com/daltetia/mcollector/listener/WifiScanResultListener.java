/*
 * Declares one callback that receives the list of scanned WIFI access points.
 */
package com.daltetia.mcollector.listener;

import com.daltetia.mcollector.bean.WifiData;

import java.util.List;

/**
 * @Description：WIFI scan result
 */

public interface WifiScanResultListener {

    void scanResult(List<WifiData> wifiDataList);

}
