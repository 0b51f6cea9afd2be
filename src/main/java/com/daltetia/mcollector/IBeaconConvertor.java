package com.daltetia.mcollector;

import android.bluetooth.BluetoothDevice;

import com.daltetia.mcollector.bean.IBeaconData;

/**
 * 把蓝牙广播数据解析成IBeacon
 */

public class IBeaconConvertor {

    // Manufacturer-specific data: Apple's company id 0x004C (little-endian), then type 0x02 and
    // length 0x15 of the iBeacon frame.
    private static final int TYPE_MANUFACTURER_DATA = 0xFF;
    private static final byte[] IBEACON_PREFIX = {0x4C, 0x00, 0x02, 0x15};
    // prefix, 16 bytes of UUID, major, minor and txPower
    private static final int IBEACON_LENGTH = IBEACON_PREFIX.length + 16 + 2 + 2 + 1;

    /**
     * @return the iBeacon in the scan record, or null when the record holds none
     */
    public static IBeaconData fromScanData(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // The record is a run of AD structures: a length byte, then a type byte and its data.
        int index = 0;
        while (index < scanRecord.length && scanRecord[index] != 0) {
            int length = scanRecord[index] & 0xFF;
            int start = index + 2;
            if (index + length >= scanRecord.length) {
                break;
            }
            if ((scanRecord[index + 1] & 0xFF) == TYPE_MANUFACTURER_DATA
                    && length - 1 >= IBEACON_LENGTH && isIBeacon(scanRecord, start)) {
                return toIBeacon(device, rssi, scanRecord, start + IBEACON_PREFIX.length);
            }
            index += length + 1;
        }
        return null;
    }

    private static boolean isIBeacon(byte[] scanRecord, int start) {
        for (int i = 0; i < IBEACON_PREFIX.length; i++) {
            if (scanRecord[start + i] != IBEACON_PREFIX[i]) {
                return false;
            }
        }
        return true;
    }

    private static IBeaconData toIBeacon(BluetoothDevice device, int rssi, byte[] scanRecord, int start) {
        StringBuilder uuid = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // 8-4-4-4-12
            if (i == 4 || i == 6 || i == 8 || i == 10) {
                uuid.append('-');
            }
            uuid.append(String.format("%02x", scanRecord[start + i] & 0xFF));
        }
        IBeaconData iBeaconData = new IBeaconData();
        iBeaconData.proximityUuid = uuid.toString();
        iBeaconData.major = ((scanRecord[start + 16] & 0xFF) << 8) | (scanRecord[start + 17] & 0xFF);
        iBeaconData.minor = ((scanRecord[start + 18] & 0xFF) << 8) | (scanRecord[start + 19] & 0xFF);
        iBeaconData.txPower = scanRecord[start + 20];
        iBeaconData.rssi = rssi;
        iBeaconData.bluetoothAddress = device.getAddress();
        iBeaconData.name = device.getName();
        return iBeaconData;
    }
}
