/*
 * Collects iBeacon advertisements over Bluetooth LE in a series of short scan passes and hands the
 * deduplicated list to a BluetoothResultListener. The constructor takes the default adapter,
 * reports DEVICE_NOT_SUPPORT through onErr when there is none, and builds the scan callback that
 * suits the platform level. startScan resets the list and pass counter. scan then starts a scan
 * and posts a Handler task that stops it 800 ms later and either starts the next pass or delivers
 * the result. Each advertisement goes through IBeaconConvertor and addIBeacon, which keeps one
 * entry per Bluetooth address.
 */
package com.daltetia.mcollector;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.daltetia.mcollector.bean.IBeaconData;
import com.daltetia.mcollector.listener.BluetoothResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类是获取beacon信息的蓝牙部分
 */

public class BluetoothLeCollector {
    /**
     * Code passed to onErr when the device has no Bluetooth adapter.
     */
    public static final int DEVICE_NOT_SUPPORT = 1;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    private ScanCallback mScanCallback;
    /**
     * Created on the thread that constructs the collector, which therefore needs a Looper; the
     * stop-and-repeat tasks run on that thread.
     */
    private Handler mHandler = new Handler();
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private BluetoothResultListener mBluetoothResultListener;
    private ArrayList<IBeaconData> mIBeaconDataList;
    /**
     * Extra passes after the first: the counter goes 0 to 3 across the timeouts, so one startScan
     * runs four 800 ms passes before onResult.
     */
    private static int MAX_TIMES = 3;
    private int mScanTimes;


    public BluetoothLeCollector(@NonNull BluetoothResultListener listener) {
        mBluetoothResultListener = listener;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // After onErr the constructor returns with no callbacks built, so startScan must not be
        // called on this instance.
        if (mBluetoothAdapter == null) {
            listener.onErr(DEVICE_NOT_SUPPORT);
            return;
        }

        // When enable() returns false, it is called once more.
        if (!mBluetoothAdapter.enable()) {
            mBluetoothAdapter.enable();
        }

        // Below API 21 the legacy LeScanCallback is used, and from 21 the BluetoothLeScanner, which
        // scan() fetches because it is null until the adapter is on.
        // Every later start and stop repeats the same check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            initLeScanCallback();
        } else {
            initScanCallback();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void startScan() {
        // A fresh list and counter per run, so addresses seen in an earlier run neither block nor
        // pollute this one.
        mIBeaconDataList = new ArrayList<>();
        mScanTimes = 0;
        scan();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void scan() {
        // Posted before the scan starts, so every pass has its stop scheduled even when starting
        // the scan delivers results at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                } else {
                    mBluetoothLeScanner.stopScan(mScanCallback);
                }

                // With MAX_TIMES 3, timeouts at counter 0, 1 and 2 start passes two to four; at
                // counter 3 the list is delivered.
                if (mScanTimes < MAX_TIMES) {
                    mScanTimes++;
                    scan();
                } else {
                    // The listener receives the same list object the callbacks add to; a later
                    // startScan replaces the field with a new list and leaves this one alone.
                    mBluetoothResultListener.onResult(mIBeaconDataList);
                }
            }
        }, 800);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mBluetoothLeScanner = mBluetoothAdapter
                    .getBluetoothLeScanner();
            mBluetoothLeScanner.startScan(mScanCallback);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initScanCallback() {
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                // Only onScanResult feeds the list; the convertor's null for a non-matching record
                // is discarded by addIBeacon.
                IBeaconData data = IBeaconConvertor.fromScanData(
                        result.getDevice(), result.getRssi(), result
                                .getScanRecord().getBytes());
                addIBeacon(data);
            }

            // Batch deliveries and scan failures only reach the superclass and add nothing to the
            // list.
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
            }
        };

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initLeScanCallback() {
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[]
                    scanRecord) {
                IBeaconData data = IBeaconConvertor.fromScanData(
                        device, rssi, scanRecord);
                addIBeacon(data);
            }
        };
    }

    /**
     * Synchronized so that two deliveries cannot both pass the duplicate check for one address.
     * The first sighting of an address is kept, along with its RSSI, and later sightings of it in
     * the same run are dropped.
     */
    private synchronized void addIBeacon(IBeaconData iBeaconData) {
        if (iBeaconData == null) {
            return;
        }

        if (mIBeaconDataList.isEmpty()) {
            mIBeaconDataList.add(iBeaconData);
        } else {
            boolean isNotSame = true;

            for (IBeaconData data : mIBeaconDataList) {
                if (data.bluetoothAddress
                        .equals(iBeaconData.bluetoothAddress)) {
                    isNotSame = false;
                    break;
                }
            }
            if (isNotSame) {
                mIBeaconDataList.add(iBeaconData);
            }
        }
    }

    /**
     * Drops a pending pass and stops its scan. startScan must not be called after this.
     */
    public void onDestroy(){
        if (mBluetoothAdapter != null) {
            mHandler.removeCallbacksAndMessages(null);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            } else if (mBluetoothLeScanner != null && mBluetoothAdapter.isEnabled()) {
                mBluetoothLeScanner.stopScan(mScanCallback);
            }
        }
        // Dropping the handler and adapter means this instance cannot be restarted.
        mIBeaconDataList=null;
        mBluetoothLeScanner=null;
        mLeScanCallback=null;
        mBluetoothAdapter=null;
        mHandler=null;
    }
}
