/*
 * Integer codes shared by the collectors: radio types that the cell collector writes into
 * BaseStationData, and error codes that MagneticCollector passes to its listener's onError.
 */
package com.daltetia.mcollector;

public class Const {

    public static final int NETWORK_TYPE_UNKNOWN = 0;

    public static final int NETWORK_TYPE_GSM = 1;

    public static final int NETWORK_TYPE_CDMA = 2;

    public static final int NETWORK_TYPE_WCDMA = 3;

    public static final int NETWORK_TYPE_LTE = 4;

    public static final int SENSOR_MAGNETIC_NOT_FOUNT = 1000;

    public static final int SENSOR_ACCELEROMETER_NOT_FOUNT = 1001;

    /**
     * Reported when SensorManager.getRotationMatrix returns false for the current pair of
     * readings.
     */
    public static final int MARTIX_CAN_NOT_BUILD = 1003;
}
