package com.daltetia.mcollector.listener;

import com.daltetia.mcollector.bean.BaseStationData;
import com.daltetia.mcollector.bean.MagneticData;
import com.daltetia.mcollector.bean.WifiData;

import java.util.List;

/**
 * @Description：Combined scan result
 */

public interface ScanResultListener {
    /**
     * @param wifiDataList scanned WIFI access points
     * @param baseStationDataList scanned base stations
     * @param magneticData scanned magnetic data
     */
    void onResult(List<WifiData> wifiDataList, List<BaseStationData> baseStationDataList, MagneticData magneticData);

    /**
     * Combined scan failure; this interface gives errCode no defined values, and no lists or
     * magnetic data come with it.
     */
    void onError(int errCode);
}
