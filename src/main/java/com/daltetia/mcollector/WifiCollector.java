/*
 * Runs one Wi-Fi scan and hands the access points found to a listener. start registers a receiver
 * for the scan-results broadcast and then asks WifiManager to scan. When the broadcast arrives,
 * the receiver unregisters itself, copies each ScanResult's SSID, BSSID and level into a WifiData,
 * and passes the list to the listener. onDestory unregisters the receiver and drops the context.
 */
package com.daltetia.mcollector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.daltetia.mcollector.bean.WifiData;
import com.daltetia.mcollector.listener.WifiScanResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类是获取WIFI接入点信息的部分
 */

public class WifiCollector {

    private Context mContext;

    private WifiManager mWifiManager;

    private WifiScanResultListener mWifiScanResultListener;

    /**
     * Keeps registration and unregistration paired: a second start while a scan is pending does
     * not register the receiver twice, and unregistering after the broadcast has already done it
     * is a no-op.
     */
    private boolean isRegistered;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One result per start: the receiver is unregistered before the list is handed on.
            unregister();
            // A new list is built on every broadcast, so a listener may keep the list it receives.
            List<WifiData> wifiDataList = new ArrayList<>();
            for (ScanResult scanResult : mWifiManager.getScanResults()) {
                WifiData wifiData = new WifiData();
                wifiData.ssid = scanResult.SSID;
                wifiData.bssid = scanResult.BSSID;
                wifiData.level = scanResult.level;
                wifiDataList.add(wifiData);
            }
            mWifiScanResultListener.scanResult(wifiDataList);
        }
    };

    public WifiCollector(Context context, WifiScanResultListener wifiScanResultListener) {
        // The application context is held rather than the caller's, so the registered receiver
        // does not keep an activity alive.
        mContext = context.getApplicationContext();
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mWifiScanResultListener = wifiScanResultListener;
    }

    /**
     * Asks for a scan; the results arrive through the listener once the system broadcasts them.
     */
    public void start() {
        if (!isRegistered) {
            //注册监听
            mContext.registerReceiver(mReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            isRegistered = true;
        }
        // The scan is requested on every call, even when the receiver is already registered from
        // an earlier start.
        mWifiManager.startScan();
    }

    private void unregister() {
        if (isRegistered) {
            // 注销监听器
            mContext.unregisterReceiver(mReceiver);
            isRegistered = false;
        }
    }

    /**
     * Releases the context. start cannot be called afterwards.
     */
    public void onDestory() {
        unregister();
        mContext = null;
    }
}
