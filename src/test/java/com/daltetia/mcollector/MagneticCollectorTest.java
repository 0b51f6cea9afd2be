/*
 * Tests MagneticCollector against a ShadowSensorManager. addSensor registers a fake sensor, and
 * feed delivers one event to every registered listener. After getMagneticData, the collector needs
 * one accelerometer reading and one magnetic reading to give a result. The tests pin that this
 * pair gives exactly one onSuccess and that later readings are ignored. They also pin that a
 * missing sensor or a zero-gravity reading reports the matching error code, that onDestroy
 * unregisters, and that a collector built without a listener throws.
 */
package com.daltetia.mcollector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.daltetia.mcollector.bean.MagneticData;
import com.daltetia.mcollector.listener.MagneticScanResultListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MagneticCollectorTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private ShadowSensorManager sensors;
    /**
     * Each onSuccess and onError call is kept in order, so tests can check both counts and
     * sequence.
     */
    private final List<MagneticData> results = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();
    private final MagneticScanResultListener listener = new MagneticScanResultListener() {
        @Override
        public void onSuccess(MagneticData magneticData) {
            results.add(magneticData);
        }

        @Override
        public void onError(int errCode) {
            errors.add(errCode);
        }
    };

    @Before
    public void setUp() {
        sensors = shadowOf(context.getSystemService(SensorManager.class));
    }

    static Sensor addSensor(ShadowSensorManager sensors, int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    /**
     * The event goes to every listener registered on the shadow, so the collector receives it only
     * while it is registered.
     */
    static void feed(ShadowSensorManager sensors, Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
    }

    @Test
    public void bothReadingsGiveOneResult() throws Exception {
        Sensor magnetic = addSensor(sensors, Sensor.TYPE_MAGNETIC_FIELD);
        Sensor accelerometer = addSensor(sensors, Sensor.TYPE_ACCELEROMETER);
        // Both sensors are added before this call, so the collector can register for both.
        new MagneticCollector(context, listener).getMagneticData();

        // lying flat, with the top edge (y) pointing west: north lies along x
        feed(sensors, accelerometer, 0f, 0f, 9.81f);
        feed(sensors, magnetic, 30f, 0f, -40f);
        // This reading arrives after the result was already given; the single result with x 30
        // shows it is ignored.
        feed(sensors, magnetic, 1f, 2f, 3f);

        assertEquals(1, results.size());
        MagneticData data = results.get(0);
        // Gravity along z with a field of (30, 0, -40) gives an azimuth of -π/2 with pitch and
        // roll 0. Each value is checked to within 1e-4.
        assertArrayEquals(new float[]{30f, 0f, -40f, (float) (-Math.PI / 2), 0f, 0f},
                new float[]{data.getX(), data.getY(), data.getZ(), data.getAzimuth(), data.getPitch(), data.getRoll()},
                1e-4f);
        assertEquals(0, errors.size());
    }

    @Test
    public void missingSensorOrNoFrameGivesOnError() throws Exception {
        MagneticCollector collector = new MagneticCollector(context, listener);
        // No sensor exists yet, so this call reports the magnetic sensor as missing.
        collector.getMagneticData();
        Sensor magnetic = addSensor(sensors, Sensor.TYPE_MAGNETIC_FIELD);
        // The magnetic sensor now exists, so the missing accelerometer is reported.
        collector.getMagneticData();
        Sensor accelerometer = addSensor(sensors, Sensor.TYPE_ACCELEROMETER);
        // Both sensors exist now, so this call registers and waits for readings.
        collector.getMagneticData();
        // free fall: no gravity, so no rotation matrix
        feed(sensors, accelerometer, 0f, 0f, 0f);
        feed(sensors, magnetic, 30f, 0f, -40f);

        // Each of the first two calls gives one error, and the zero-gravity pair gives the third;
        // no result is produced.
        assertEquals(List.of(Const.SENSOR_MAGNETIC_NOT_FOUNT, Const.SENSOR_ACCELEROMETER_NOT_FOUNT,
                Const.MARTIX_CAN_NOT_BUILD), errors);
        assertEquals(0, results.size());
    }

    @Test
    public void destroyBeforeBothReadingsUnregisters() throws Exception {
        Sensor magnetic = addSensor(sensors, Sensor.TYPE_MAGNETIC_FIELD);
        Sensor accelerometer = addSensor(sensors, Sensor.TYPE_ACCELEROMETER);
        MagneticCollector collector = new MagneticCollector(context, listener);
        collector.getMagneticData();
        feed(sensors, accelerometer, 0f, 0f, 9.81f);

        collector.onDestroy();
        // The collector itself is the registered sensor listener, so hasListener is asked about
        // the collector object.
        assertFalse(sensors.hasListener(collector));
        feed(sensors, magnetic, 30f, 0f, -40f);
        assertEquals(0, results.size());
    }

    @Test
    public void noListenerThrows() {
        // The one-argument constructor leaves no listener set, and getMagneticData throws.
        assertThrows(Exception.class, () -> new MagneticCollector(context).getMagneticData());
    }
}
