/*
 * Checks WifiCollector against Robolectric's WifiManager shadow. The test pins that one start
 * gives one listener call even when the scan broadcast repeats. It also pins that each WifiData
 * keeps the SSID, BSSID and level in the order of the scan results. accessPoint and
 * setAccessPoints are shared with SignalCollectorTest and SignalCollectorExample.
 */
package com.daltetia.mcollector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.daltetia.mcollector.bean.WifiData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiCollectorTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Fills the public fields of a blank ScanResult, with only the three values WifiCollector
     * copies.
     */
    static ScanResult accessPoint(String ssid, String bssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        return result;
    }

    static void setAccessPoints(ScanResult... accessPoints) {
        // This is the application's WifiManager, the same one WifiCollector gets through its
        // application context.
        WifiManager wifiManager = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        shadowOf(wifiManager).setScanResults(Arrays.asList(accessPoints));
    }

    @Test
    public void startGivesOneScanResult() {
        setAccessPoints(accessPoint("home", "aa:bb:cc:00:00:01", -45), accessPoint("office", "aa:bb:cc:00:00:02", -70));
        List<List<WifiData>> results = new ArrayList<>();

        // A method reference to results.add serves as the listener, so each delivery adds one
        // list.
        new WifiCollector(context, results::add).start();
        // Idling delivers the scan-results broadcast that the receiver waits for.
        shadowOf(Looper.getMainLooper()).idle();
        // the receiver was unregistered after the first result
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // The second broadcast added nothing, so only one list was delivered.
        assertEquals(1, results.size());
        List<WifiData> wifiDataList = results.get(0);
        assertEquals(2, wifiDataList.size());
        WifiData office = wifiDataList.get(1);
        // The order of the scan results is kept, so "office" is at index 1.
        assertEquals(Arrays.asList("home", "office", "aa:bb:cc:00:00:02", -70),
                Arrays.asList(wifiDataList.get(0).ssid, office.ssid, office.bssid, office.level));
    }
}
