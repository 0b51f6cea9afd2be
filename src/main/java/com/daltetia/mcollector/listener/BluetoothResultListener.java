package com.daltetia.mcollector.listener;

import com.daltetia.mcollector.bean.IBeaconData;

import java.util.List;

/**
 * @Description：Bluetooth scan result
 */

public interface BluetoothResultListener {
    /**
     * @param iBeaconDataList scanned iBeacons
     */
    void onResult(List<IBeaconData> iBeaconDataList);

    /**
     * scan failure
     *
     * @param errCode 错误码
     */
    void onErr(int errCode);
}
