/*
 * Plain holder for one cell's identity and signal, with one getter and setter per field. The tests
 * show which fields each cell type fills: CDMA fills nid, bid and sid; GSM fills lac, cid and
 * asuLevel; LTE fills tac, ci and pci; WCDMA fills lac, cid and psc. Every type fills type, mcc,
 * mnc and dBm.
 */
package com.daltetia.mcollector.bean;

/**
 * @Description：Base station scan data, filled by BaseStationSignalCollector
 */

public class BaseStationData {
    /**
     * Holds one of the Const.NETWORK_TYPE_ values, which tells the reader which of the identity
     * fields below carry data.
     */
    private int type;
    private int mcc;
    private int mnc;
    private int nid;
    private int bid;
    private int sid;
    /**
     * Read for both GSM and WCDMA cells in the tests, for example lac 9520 and cid 22 for the GSM
     * cell.
     */
    private int lac;
    private int cid;
    private int tac;
    private int ci;
    private int pci;
    private int psc;
    /**
     * In the GSM test, a signal of -73 dBm gives 20, which is (-73 + 113) / 2.
     */
    private int asuLevel;
    /**
     * Matches what the platform's CellSignalStrength.getLevel() returns for the same cell.
     */
    private int level;
    /**
     * The test expectations show which value lands here. For LTE it is rsrp (-95), not rssi (-70).
     * For WCDMA it is rscp (-90). For CDMA it is the CDMA dBm (-85).
     */
    private int dBm;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMcc() {
        return mcc;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public int getMnc() {
        return mnc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public int getNid() {
        return nid;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getLac() {
        return lac;
    }

    public void setLac(int lac) {
        this.lac = lac;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getTac() {
        return tac;
    }

    public void setTac(int tac) {
        this.tac = tac;
    }

    public int getCi() {
        return ci;
    }

    public void setCi(int ci) {
        this.ci = ci;
    }

    public int getPci() {
        return pci;
    }

    public void setPci(int pci) {
        this.pci = pci;
    }

    public int getPsc() {
        return psc;
    }

    public void setPsc(int psc) {
        this.psc = psc;
    }

    public int getAsuLevel() {
        return asuLevel;
    }

    public void setAsuLevel(int asuLevel) {
        this.asuLevel = asuLevel;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getdBm() {
        return dBm;
    }

    public void setdBm(int dBm) {
        this.dBm = dBm;
    }
}
