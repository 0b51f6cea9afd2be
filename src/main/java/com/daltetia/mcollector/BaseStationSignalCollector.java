/*
 * Reads the cell towers the phone currently reports and turns each one into a BaseStationData
 * record. collectStation takes the country and network codes from the operator string and asks
 * TelephonyManager for all cell info. It passes each CellInfo to getSignal, which fills the
 * identity fields for its radio type and copies the signal strength. CDMA records get the
 * operator-string codes because their identity carries none. collectStation then keeps only the
 * records that pass a country-code check.
 */
package com.daltetia.mcollector;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.daltetia.mcollector.bean.BaseStationData;

import java.util.ArrayList;
import java.util.List;

public class BaseStationSignalCollector  {

    private Context mContext;

    public BaseStationSignalCollector(Context context) {
        // Keeps the application context rather than the one passed in, so the collector does not
        // hold on to the caller's component.
        mContext = context.getApplicationContext();
    }

    /**
     * 收集当前存在的cell信号
     */
    public List<BaseStationData> collectStation() throws Exception {
        // Stays null when the platform gives no cell list or an empty one, so callers can receive
        // null rather than an empty list.
        List<BaseStationData> baseStationDatas = null;
        TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager.getNetworkOperator();
        // Fallback codes, used only when the operator string is empty; only CDMA records read
        // them, because the other types take their codes from their own cell identity.
        int mcc = 460;
        int mnc = 3;
        if (!TextUtils.isEmpty(operator)) {
            // The first three characters are the country code and the rest is the network code, so
            // "46001" gives mcc 460 and mnc 1. A shorter or non-numeric string throws here, and
            // the exception leaves collectStation.
            mcc = Integer.valueOf(operator.substring(0, 3));
            mnc = Integer.valueOf(operator.substring(3));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            List<CellInfo> cellInfos = manager.getAllCellInfo();
            if (cellInfos != null&&!cellInfos.isEmpty()) {
                baseStationDatas = new ArrayList<>();
                for (CellInfo info : cellInfos) {
                    BaseStationData baseStationData = getSignal(info, mcc, mnc);
                    // Drops cells of an unrecognised type (null) and any whose country code is
                    // 1000 or more, such as the Integer.MAX_VALUE that CellIdentity getters report
                    // for an unknown value.
                    if (baseStationData != null && baseStationData.getMcc() < 1000) {
                        baseStationDatas.add(baseStationData);
                    }
                }
            }
            // Can still be an empty list when cells were reported but every one was filtered out.
            return baseStationDatas;
        } else {
            //手机版本太老,不支持!!!
            throw new Exception("your phone is too old");
        }
    }

    /**
     * Returns null for any CellInfo subclass other than the four handled here.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private BaseStationData getSignal(CellInfo cellInfo, int mcc, int mnc) {
        BaseStationData baseStationData = null;
        CellSignalStrength cellSignalStrength = null;

        // CellIdentityCdma has no country or network code, so the caller's parsed mcc and mnc are
        // stored, together with the CDMA network, base station and system ids.
        if (cellInfo instanceof CellInfoCdma) {
            CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
            baseStationData = new BaseStationData();
            CellIdentityCdma cellIdentityCdma = cellInfoCdma.getCellIdentity();
            //类型cdma
            baseStationData.setType(Const.NETWORK_TYPE_CDMA);
            //设置移动国家代码
            baseStationData.setMcc(mcc);
            //设置移动网络代码
            baseStationData.setMnc(mnc);
            //设置网络id
            baseStationData.setNid(cellIdentityCdma.getNetworkId());
            //设置小区ID
            baseStationData.setBid(cellIdentityCdma.getBasestationId());
            //设置系统id
            baseStationData.setSid(cellIdentityCdma.getSystemId());
            cellSignalStrength = cellInfoCdma.getCellSignalStrength();
        } else if (cellInfo instanceof CellInfoGsm) {
            CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
            CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
            baseStationData = new BaseStationData();
            //类型gsm
            baseStationData.setType(Const.NETWORK_TYPE_GSM);
            //设置移动国家代码
            baseStationData.setMcc(cellIdentityGsm.getMcc());
            //设置移动网络代码
            baseStationData.setMnc(cellIdentityGsm.getMnc());
            //设置位置区域码
            baseStationData.setLac(cellIdentityGsm.getLac());
            //设置基站id
            baseStationData.setCid(cellIdentityGsm.getCid());
            cellSignalStrength = cellInfoGsm.getCellSignalStrength();
        } else if (cellInfo instanceof CellInfoLte) {
            CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
            CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
            baseStationData = new BaseStationData();
            //类型lte
            baseStationData.setType(Const.NETWORK_TYPE_LTE);
            //设置移动国家代码
            baseStationData.setMcc(cellIdentityLte.getMcc());
            //设置移动网络代码
            baseStationData.setMnc(cellIdentityLte.getMnc());
            //设置跟踪区域码
            baseStationData.setTac(cellIdentityLte.getTac());
            //设置小区识别码
            baseStationData.setCi(cellIdentityLte.getCi());
            //设置物理小区标识
            baseStationData.setPci(cellIdentityLte.getPci());
            cellSignalStrength = cellInfoLte.getCellSignalStrength();
        } else if (cellInfo instanceof CellInfoWcdma) {
            CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
            CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
            baseStationData = new BaseStationData();
            //类型wcdma
            baseStationData.setType(Const.NETWORK_TYPE_WCDMA);
            //设置移动国家代码
            baseStationData.setMcc(cellIdentityWcdma.getMcc());
            //设置移动网络代码
            baseStationData.setMnc(cellIdentityWcdma.getMnc());
            //设置位置区域码
            baseStationData.setLac(cellIdentityWcdma.getLac());
            //设置基站识别码
            baseStationData.setCid(cellIdentityWcdma.getCid());
            //设置主要扰码
            baseStationData.setPsc(cellIdentityWcdma.getPsc());
            cellSignalStrength = cellInfoWcdma.getCellSignalStrength();
        }
        // The null checks cover the unmatched-type case, where neither variable was set; every
        // matched branch sets both.
        if (cellSignalStrength != null && baseStationData != null) {
            //asu等级
            baseStationData.setAsuLevel(cellSignalStrength.getAsuLevel());
            //等级
            baseStationData.setLevel(cellSignalStrength.getLevel());
            //信号强度
            baseStationData.setdBm(cellSignalStrength.getDbm());
        }
        return baseStationData;
    }

    /**
     * After this call mContext is null, so a later collectStation fails with a
     * NullPointerException.
     */
    public void onDestroy(){
        mContext=null;
    }

}
