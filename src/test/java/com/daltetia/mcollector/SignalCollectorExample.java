/*
 * Shows end-to-end use of SignalCollector. The phone's state is set up through Robolectric shadows
 * with helpers from the other tests, then a single collectAll call uses a ScanResultListener that
 * prints every station, every access point and the magnetic reading. Nothing is asserted. The
 * sensor feeds and the looper idle after collectAll are what let onResult run.
 */
package com.daltetia.mcollector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.daltetia.mcollector.bean.BaseStationData;
import com.daltetia.mcollector.bean.MagneticData;
import com.daltetia.mcollector.bean.WifiData;
import com.daltetia.mcollector.listener.ScanResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;
import java.util.List;

/**
 * The library's example: Robolectric plays the phone, then an app collects everything at once.
 */
@RunWith(RobolectricTestRunner.class)
public class SignalCollectorExample {

    @Test
    public void collectAll() throws Exception {
        Application context = RuntimeEnvironment.getApplication();

        // the phone's part: an operator, two cells, both sensors and two access points
        ShadowTelephonyManager telephony = shadowOf(context.getSystemService(TelephonyManager.class));
        // Same operator as BaseStationSignalCollectorTest, so mcc and mnc come out as there.
        telephony.setNetworkOperator("46001");
        // A GSM cell with cid 22 and an LTE cell with ci 33; the stations print in this order.
        telephony.setAllCellInfo(Arrays.asList(
                BaseStationSignalCollectorTest.gsm(22), BaseStationSignalCollectorTest.lte("460", 33)));
        ShadowSensorManager sensors = shadowOf(context.getSystemService(SensorManager.class));
        Sensor magnetic = MagneticCollectorTest.addSensor(sensors, Sensor.TYPE_MAGNETIC_FIELD);
        Sensor accelerometer = MagneticCollectorTest.addSensor(sensors, Sensor.TYPE_ACCELEROMETER);
        // Two access points, "home" at -45 dBm and "office" at -70 dBm, returned by the
        // WifiManager shadow.
        WifiCollectorTest.setAccessPoints(WifiCollectorTest.accessPoint("home", "aa:bb:cc:00:00:01", -45),
                WifiCollectorTest.accessPoint("office", "aa:bb:cc:00:00:02", -70));

        // the app's part
        new SignalCollector(context, new ScanResultListener() {
            @Override
            public void onResult(List<WifiData> wifiDataList, List<BaseStationData> baseStationDataList,
                                 MagneticData magneticData) {
                // The list holds two entries here because two cells were installed;
                // BaseStationSignalCollectorTest shows it is null when no cell exists.
                for (BaseStationData station : baseStationDataList) {
                    System.out.printf("station: type %d, mcc %d, mnc %d, lac %d, cid %d, tac %d, ci %d, pci %d, %d dBm%n",
                            station.getType(), station.getMcc(), station.getMnc(), station.getLac(),
                            station.getCid(), station.getTac(), station.getCi(), station.getPci(), station.getdBm());
                }
                for (WifiData wifiData : wifiDataList) {
                    System.out.printf("access point: %s (%s), %d dBm%n", wifiData.ssid, wifiData.bssid, wifiData.level);
                }
                // magneticData is read without a null check. That holds here because both sensors
                // exist, while SignalCollectorTest shows onResult receiving null when the magnetic
                // sensor is missing.
                System.out.printf("magnetic: x %.1f, y %.1f, z %.1f uT; azimuth %.3f, pitch %.3f, roll %.3f rad%n",
                        magneticData.getX(), magneticData.getY(), magneticData.getZ(),
                        magneticData.getAzimuth(), magneticData.getPitch(), magneticData.getRoll());
            }

            @Override
            public void onError(int errCode) {
                // With both sensors present and gravity in the reading, no error is expected here.
                System.out.println("error " + errCode);
            }
        }).collectAll();

        // the sensors and the Wi-Fi scan answer
        MagneticCollectorTest.feed(sensors, accelerometer, 0f, 0f, 9.81f);
        // The magnetic reading completes the pair, so the collector can build its result.
        MagneticCollectorTest.feed(sensors, magnetic, 30f, 0f, -40f);
        // The Wi-Fi results arrive through a broadcast, which reaches the receiver only when the
        // main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
