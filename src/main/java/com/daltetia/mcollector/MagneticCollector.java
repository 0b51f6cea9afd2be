/*
 * Takes one combined reading of the magnetic field and the device orientation. getMagneticData
 * needs a listener, looks up the magnetometer and accelerometer, reports a missing one through
 * onError, and otherwise registers this object for both sensors. onSensorChanged keeps a copy of
 * the latest values from each sensor. Once both have arrived, it builds a rotation matrix and
 * delivers either MagneticData or MARTIX_CAN_NOT_BUILD. It then unregisters, so each
 * getMagneticData call yields at most one result.
 */
package com.daltetia.mcollector;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.daltetia.mcollector.bean.MagneticData;
import com.daltetia.mcollector.listener.MagneticScanResultListener;

public class MagneticCollector implements SensorEventListener {

    private SensorManager mSensorManager;

    private MagneticScanResultListener mMagneticScanResultListener;

    private Sensor mMagneticSensor;

    private float[] acceValue;

    private float[] magneticValue;

    /**
     * True once both sensors have delivered values since the last result; getMagneticData clears
     * it.
     */
    private boolean ready;

    private Sensor mAccelerometerSensor;


    public MagneticCollector(Context context) {
       // Leaves the listener null, so getMagneticData throws until setMagneticMessageListener
       // supplies one.
       this(context,null);
    }

    public MagneticCollector(Context context,MagneticScanResultListener magneticScanResultListener) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mMagneticScanResultListener=magneticScanResultListener;
    }

    public void setMagneticMessageListener(MagneticScanResultListener magneticMessageListener){
        mMagneticScanResultListener=magneticMessageListener;
    }

    public void getMagneticData() throws Exception {
        if(mMagneticScanResultListener==null){
            throw new Exception("MagneticScanResultListener should not be null,"
                    +"you can call setMagneticMessageListener method to set the listener");
        }
        ready=false;
        // 获取传感器类型为TYPE_MAGNETIC_FIELD的传感器，如果不存在为null
        mMagneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        //如果设备不支持
        if (mMagneticSensor == null) {
            mMagneticScanResultListener.onError(Const.SENSOR_MAGNETIC_NOT_FOUNT);
            return;
        }
        //如果设备不支持
        if (mAccelerometerSensor == null) {
            mMagneticScanResultListener.onError(Const.SENSOR_ACCELEROMETER_NOT_FOUNT);
            return;
        }
        //注册监听
        mSensorManager.registerListener(this, mMagneticSensor,SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, mAccelerometerSensor,SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        switch (sensorEvent.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                // 存放 x,y,z轴的数据
                magneticValue = sensorEvent.values.clone();
                if (acceValue != null) {
                    ready = true;
                }
                break;
            case Sensor.TYPE_ACCELEROMETER:
                acceValue = sensorEvent.values.clone();
                if (magneticValue != null) {
                    ready = true;
                }
                break;
        }
        if (ready) {
            // getRotationMatrix fills a 3×3 matrix in row-major order; getOrientation turns it
            // into azimuth, pitch and roll in radians, which MagneticData stores after the raw
            // field's x, y and z.
            float[] R = new float[9];
            if (SensorManager.getRotationMatrix(R, null, acceValue, magneticValue)) {
                float[] result = new float[3];
                SensorManager.getOrientation(R, result);
                mMagneticScanResultListener.onSuccess(new MagneticData(magneticValue[0],magneticValue[1],
                        magneticValue[2],result[0],result[1],result[2]));
            } else {
                mMagneticScanResultListener.onError(Const.MARTIX_CAN_NOT_BUILD);
            }
            // Unregistering from both sensors and clearing the arrays means the next call waits
            // for fresh readings from each sensor rather than pairing a new value with an old one.
            mSensorManager.unregisterListener(this); // 注销监听器
            acceValue=null;
            magneticValue=null;
        }
    }

    /**
     * Accuracy changes do not affect the reading.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * After this call the sensor manager is null, so getMagneticData and this method must not be
     * called again.
     */
    public void onDestroy(){
        mSensorManager.unregisterListener(this);
        mSensorManager=null;
    }
}
