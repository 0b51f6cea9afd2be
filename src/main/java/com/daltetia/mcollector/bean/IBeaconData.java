/*
 * Holds one scanned iBeacon's identifiers, signal readings and MAC address as public mutable
 * fields, and renders them as a JSON-style object string.
 */
package com.daltetia.mcollector.bean;

/**
 * @Description：IBeacon scan data
 */

public class IBeaconData {
    public String name;
    public int major;
    public int minor;
    //IBeacon UUID
    public String proximityUuid;
    //MAC address
    public String bluetoothAddress;
    public int txPower;
    public int rssi;

    @Override
    public String toString() {
        // String fields are wrapped in quotes and numbers left bare, so a null name prints as
        // "null" inside quotes.
        return "{" +
                "\"name\":\"" + name + '\"' +
                ",\"major\" :"+major+',' +
                "\"minor\":" + minor +
                ",\"proximityUuid\":\"" + proximityUuid + '\"' +
                ",\"bluetoothAddress\":\"" + bluetoothAddress + '\"' +
                ",\"txPower\": " + txPower +
                ",\"rssi\":" + rssi +'}';
    }
}
