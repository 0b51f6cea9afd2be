/*
 * Tests SignalCollector on top of the three collectors. setUp installs one GSM cell with cid 22
 * and one access point named "home". The listener turns every callback into a string in calls, so
 * both content and order are checked. The tests pin that collectAll can be repeated with one
 * combined result per run, and that a missing magnetic sensor gives onError before a result whose
 * magnetic data is null. They also pin that each source can be set up and run on its own with its
 * own listener.
 */
package com.daltetia.mcollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.daltetia.mcollector.bean.BaseStationData;
import com.daltetia.mcollector.bean.MagneticData;
import com.daltetia.mcollector.bean.WifiData;
import com.daltetia.mcollector.listener.MagneticScanResultListener;
import com.daltetia.mcollector.listener.ScanResultListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignalCollectorTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowSensorManager sensors = shadowOf(context.getSystemService(SensorManager.class));
    /**
     * Each entry is one callback, in the order the callbacks happened.
     */
    private final List<String> calls = new ArrayList<>();
    private final ScanResultListener listener = new ScanResultListener() {
        @Override
        public void onResult(List<WifiData> wifiDataList, List<BaseStationData> baseStationDataList,
                             MagneticData magneticData) {
            // get(0) on both lists relies on setUp installing exactly one cell and one access
            // point.
            calls.add("result " + wifiDataList.get(0).ssid + " " + baseStationDataList.get(0).getCid()
                    + " " + (magneticData == null ? null : magneticData.getX()));
        }

        @Override
        public void onError(int errCode) {
            calls.add("error " + errCode);
        }
    };

    @Before
    public void setUp() {
        shadowOf(context.getSystemService(TelephonyManager.class))
                .setAllCellInfo(Collections.singletonList(BaseStationSignalCollectorTest.gsm(22)));
        WifiCollectorTest.setAccessPoints(WifiCollectorTest.accessPoint("home", "aa:bb:cc:00:00:01", -45));
    }

    @Test
    public void collectAllGivesOneResultEachTime() throws Exception {
        Sensor magnetic = MagneticCollectorTest.addSensor(sensors, Sensor.TYPE_MAGNETIC_FIELD);
        Sensor accelerometer = MagneticCollectorTest.addSensor(sensors, Sensor.TYPE_ACCELEROMETER);
        SignalCollector collector = new SignalCollector(context, listener);

        // Two rounds with x 30 and then 31 show that each run reports its own reading, not an
        // earlier one.
        for (float x : new float[]{30f, 31f}) {
            collector.collectAll();
            MagneticCollectorTest.feed(sensors, accelerometer, 0f, 0f, 9.81f);
            MagneticCollectorTest.feed(sensors, magnetic, x, 0f, -40f);
            // Idling delivers this round's Wi-Fi broadcast before the next collectAll.
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Exactly two results and no error: each collectAll gave one combined result.
        assertEquals(List.of("result home 22 30.0", "result home 22 31.0"), calls);
    }

    @Test
    public void magneticErrorComesFirst() throws Exception {
        // No sensor is added in this test, so the magnetic collector reports its first error.
        new SignalCollector(context, listener).collectAll();
        shadowOf(Looper.getMainLooper()).idle();

        // The magnetic error comes first, then the result still arrives with the Wi-Fi and station
        // data and null magnetic data.
        assertEquals(List.of("error " + Const.SENSOR_MAGNETIC_NOT_FOUNT, "result home 22 null"), calls);
    }

    @Test
    public void oneByOneGoesToEachListener() throws Exception {
        List<List<WifiData>> wifiResults = new ArrayList<>();
        List<Integer> magneticErrors = new ArrayList<>();
        // No combined listener is given; each source gets its own setup below.
        SignalCollector collector = new SignalCollector(context);
        // Base station setup takes no listener, because collectBaseStation returns its list
        // directly.
        collector.setCollectBaseStation();
        collector.setCollectMagnetic(new MagneticScanResultListener() {
            @Override
            public void onSuccess(MagneticData magneticData) {
            }

            @Override
            public void onError(int errCode) {
                magneticErrors.add(errCode);
            }
        });
        // A method reference to wifiResults.add serves as the Wi-Fi listener.
        collector.setCollectWifi(wifiResults::add);

        assertEquals(22, collector.collectBaseStation().get(0).getCid());
        collector.collectMagnetic();
        collector.collectWifi();
        shadowOf(Looper.getMainLooper()).idle();

        // No magnetic sensor exists in this test either, so only the error arrives.
        assertEquals(List.of(Const.SENSOR_MAGNETIC_NOT_FOUNT), magneticErrors);
        assertEquals("home", wifiResults.get(0).get(0).ssid);
    }
}
