/*
 * Combines the cell, magnetic and Wi-Fi collectors behind one ScanResultListener. The two-argument
 * constructor builds all three with internal callbacks that set a done flag per source. setResult
 * calls onResult once both the magnetic and Wi-Fi flags are set, passing along the cell list that
 * collectAll fetched synchronously. The one-argument constructor leaves isInit false, so the
 * caller picks sources through the setCollect methods and drives each collect method directly.
 */
package com.daltetia.mcollector;

import android.content.Context;
import android.util.Log;

import com.daltetia.mcollector.bean.BaseStationData;
import com.daltetia.mcollector.bean.IBeaconData;
import com.daltetia.mcollector.bean.MagneticData;
import com.daltetia.mcollector.bean.WifiData;
import com.daltetia.mcollector.listener.MagneticScanResultListener;
import com.daltetia.mcollector.listener.ScanResultListener;
import com.daltetia.mcollector.listener.WifiScanResultListener;

import java.util.List;

/**
 * 该类几乎把所有需要采集的数据塞给了构造方法的注册成功回调function内。
 * 请小心使用。
 */

public class SignalCollector {
    /**
     * Set only after the two-argument constructor has built its collectors, so later setCollect
     * calls do nothing and cannot replace the internally wired callbacks.
     */
    private boolean isInit=false;
    private Context mContext;
    private BaseStationSignalCollector mBaseStationSignalCollector;
    private MagneticCollector mMagneticCollector;
    private WifiCollector mWifiCollector;
    private MagneticData mMagneticData;
    private List<BaseStationData> mBaseStationDataList;
    private List<WifiData> mWifiDataList;
    private List<IBeaconData> mBluetoothDataList;
    private ScanResultListener mScanResultListener;
    private boolean isMagneticOver;
    private boolean isWifiOver;
    private boolean isBlueOver;
    private static final String TAG="SignalCollector";

    public SignalCollector(Context context) {
        isInit=false;
        mContext = context.getApplicationContext();
    }

    public SignalCollector(Context context,ScanResultListener scanResultListener) {
        mContext = context.getApplicationContext();
        mScanResultListener=scanResultListener;
        setCollectBaseStation();
        // On a sensor error the error is reported and the source still counts as done, so onResult
        // fires with whatever mMagneticData already held (null on the first run).
        setCollectMagnetic(new MagneticScanResultListener() {
            @Override
            public void onError(int errCode) {
                isMagneticOver=true;
                mScanResultListener.onError(errCode);
                Log.e(TAG,"err :"+errCode);
                setResult();
            }
            @Override
            public void onSuccess(MagneticData magneticData) {
                isMagneticOver=true;
                mMagneticData=magneticData;
                setResult();
            }
        });
        setCollectWifi(new WifiScanResultListener() {
            @Override
            public void scanResult(List<WifiData> wifiDatas) {
                isWifiOver=true;
                mWifiDataList=wifiDatas;
                setResult();
            }
        });
        isInit=true;
    }

    /**
     * Whichever of the two callbacks arrives second triggers delivery. Resetting the flags lets
     * the next collectAll wait for both sources again; the stored lists are not cleared.
     */
    private void setResult(){
        if(mScanResultListener!=null&&isMagneticOver&&isWifiOver) {
            mScanResultListener.onResult(mWifiDataList,mBaseStationDataList,mMagneticData);
            isWifiOver=false;
            isMagneticOver=false;
            isBlueOver=false;
        }
    }

    public void setCollectWifi(WifiScanResultListener wifiScanResultListener) {
        if(!isInit){
            mWifiCollector=new WifiCollector(mContext, wifiScanResultListener);
        }
    }

    public void setCollectMagnetic(MagneticScanResultListener listener){
        if(!isInit) {
            mMagneticCollector=new MagneticCollector(mContext, listener);
        }
    }

    public void setCollectBaseStation(){
        if(!isInit) {
            mBaseStationSignalCollector=new BaseStationSignalCollector(mContext);
        }
    }

    public void collectWifi() {
        if(mWifiCollector!=null)
            mWifiCollector.start();
    }

    /**
     * Returns null when no cell collector was set up, as well as in the null cases of
     * collectStation.
     */
    public List<BaseStationData> collectBaseStation() throws Exception{
        if(mBaseStationSignalCollector!=null)
            return mBaseStationSignalCollector.collectStation();
        return null;
    }

    public void collectMagnetic() throws Exception{
        if(mMagneticCollector!=null)
        mMagneticCollector.getMagneticData();
    }

    /**
     * Cell data is read first and synchronously; if that throws, the magnetic and Wi-Fi collection
     * is never started. The other two sources finish later through their callbacks.
     */
    public void collectAll() throws Exception{
        mBaseStationDataList=collectBaseStation();
        collectMagnetic();
        collectWifi();
    }

    /**
     * Tears down each collector that exists and drops the references, so later collect calls do
     * nothing and collectAll stores a null cell list.
     */
    public void onDestroy(){
        if(mWifiCollector!=null) {
            mWifiCollector.onDestory();
        }
        if(mBaseStationSignalCollector!=null) {
            mBaseStationSignalCollector.onDestroy();
        }
        if(mMagneticCollector!=null){
            mMagneticCollector.onDestroy();
        }

        mBaseStationSignalCollector=null;
        mBaseStationDataList=null;
        mScanResultListener=null;
        mWifiDataList=null;
        mMagneticCollector=null;
        mWifiCollector=null;
    }
}
