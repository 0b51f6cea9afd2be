package com.daltetia.mcollector.listener;

import com.daltetia.mcollector.bean.MagneticData;

/**
 * @Description：Magnetic scan result
 */
public interface MagneticScanResultListener {

    /**
     * @param magneticData scanned magnetic data
     */
    void onSuccess(MagneticData magneticData);

    /**
     * @param errCode error code
     */
    void onError(int errCode);
}
