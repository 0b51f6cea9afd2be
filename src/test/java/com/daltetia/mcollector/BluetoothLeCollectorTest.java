/*
 * Drives BluetoothLeCollector through Robolectric's Bluetooth shadows. report injects a ScanResult
 * into the LE scanner shadow, and idling the main looper lets the collector's delayed steps run.
 * The listener records every onResult list and every onErr code. The tests pin five behaviours:
 * one scan delivers a single list with one iBeacon per address, the first report for an address is
 * kept, a record that is not an iBeacon is skipped, onDestroy leaves no active scan, and a device
 * without Bluetooth gets DEVICE_NOT_SUPPORT from the constructor alone.
 */
package com.daltetia.mcollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import com.daltetia.mcollector.bean.IBeaconData;
import com.daltetia.mcollector.listener.BluetoothResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeCollectorTest {

    /** An adapter whose enable() is accepted, but that stays off until the test switches it on. */
    @Implements(BluetoothAdapter.class)
    public static class ShadowSlowBluetoothAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean enable() {
            return true;
        }
    }

    /**
     * Each entry is one onResult call, so the size counts deliveries.
     */
    private final List<List<IBeaconData>> results = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();
    private final BluetoothResultListener listener = new BluetoothResultListener() {
        @Override
        public void onResult(List<IBeaconData> iBeaconDataList) {
            results.add(iBeaconDataList);
        }

        @Override
        public void onErr(int errCode) {
            errors.add(errCode);
        }
    };

    /** Flags, then manufacturer data: Apple's id, 0x02 0x15, uuid, major, minor, txPower. */
    static byte[] iBeaconRecord(int firstUuidByte, int major, int minor, int txPower) {
        // The record has 3 bytes for the flags structure and 27 bytes for the manufacturer
        // structure. The 27 are one length byte plus 26 for the type, the 4-byte prefix, a 16-byte
        // UUID, 2-byte major, 2-byte minor and 1-byte txPower.
        byte[] record = new byte[3 + 27];
        // The bytes are the flags structure (length 2, type 1, value 6), then length 0x1A (26),
        // type 0xFF, and the prefix 4C 00 02 15.
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        for (int i = 0; i < 16; i++) {
            // The UUID bytes count up from firstUuidByte, so 0xE2 gives e2 e3 … f1, as the
            // expected UUID string shows.
            record[9 + i] = (byte) (firstUuidByte + i);
        }
        // Major and minor are written high byte first; 0xABCD reads back as 43981.
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        // Stored as a signed byte, so -59 reads back as -59 and 0x7F as 127.
        record[29] = (byte) txPower;
        return record;
    }

    /**
     * The ScanRecord is parsed from the raw bytes, and its timestamp is 0.
     */
    private static void report(BluetoothAdapter adapter, String address, byte[] record, int rssi) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, 0));
    }

    @Test
    public void scanGivesOneIBeaconPerAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        new BluetoothLeCollector(listener).startScan();

        report(adapter, "00:11:22:33:44:01", iBeaconRecord(0xE2, 0xABCD, 1, -59), -60);
        // Time passes between reports; the second batch still lands in the same delivery, since
        // only one list arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        report(adapter, "00:11:22:33:44:02", iBeaconRecord(0x00, 2, 0xFFFF, 0x7F), -80);
        // Same address again with rssi -90. The expected rssi of -60 shows the first report for an
        // address is the one kept.
        report(adapter, "00:11:22:33:44:01", iBeaconRecord(0xE2, 0xABCD, 1, -59), -90);
        // The manufacturer structure here is only 3 bytes long, too short for an iBeacon, so no
        // entry is produced for this address.
        report(adapter, "00:11:22:33:44:03", new byte[]{0x02, 0x01, 0x06, 0x03, (byte) 0xFF, 0x4C, 0x00}, -50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));

        // 800 ms plus 2400 ms after startScan, exactly one list has been delivered.
        assertEquals(1, results.size());
        List<IBeaconData> beacons = results.get(0);
        assertEquals(2, beacons.size());
        // The name prints as "null" because the device built from a bare address carries no name.
        assertEquals("{\"name\":\"null\",\"major\" :43981,\"minor\":1,"
                        + "\"proximityUuid\":\"e2e3e4e5-e6e7-e8e9-eaeb-ecedeeeff0f1\","
                        + "\"bluetoothAddress\":\"00:11:22:33:44:01\",\"txPower\": -59,\"rssi\":-60}",
                beacons.get(0).toString());
        IBeaconData second = beacons.get(1);
        // The UUID starts at 0x00, and minor 0xFFFF reads back unsigned as 65535.
        assertEquals(List.of("00010203-0405-0607-0809-0a0b0c0d0e0f", 2, 65535, 127, -80, "00:11:22:33:44:02"),
                List.of(second.proximityUuid, second.major, second.minor, second.txPower, second.rssi,
                        second.bluetoothAddress));
    }

    @Test
    @Config(shadows = ShadowSlowBluetoothAdapter.class)
    public void scanStartsOnceTheAdapterIsOnAndStopsAtDestroy() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The collector is constructed while the adapter is off and BLE scanning is not always
        // available; the adapter is switched on only afterwards.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        BluetoothLeCollector collector = new BluetoothLeCollector(listener);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        collector.startScan();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        collector.onDestroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        // After onDestroy and a further 3200 ms, no scan remains registered with the scanner
        // shadow and nothing was delivered.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
        assertEquals(0, results.size());
    }

    @Test
    public void noAdapterGivesDeviceNotSupport() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // Constructing the collector is enough to report the error; startScan is never called.
        new BluetoothLeCollector(listener);
        assertEquals(List.of(BluetoothLeCollector.DEVICE_NOT_SUPPORT), errors);
    }
}
