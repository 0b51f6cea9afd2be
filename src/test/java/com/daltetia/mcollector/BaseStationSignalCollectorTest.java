/*
 * Tests BaseStationSignalCollector.collectStation against Robolectric's ShadowTelephonyManager.
 * setUp sets the network operator, and each test installs a cell list and builds a fresh
 * collector. The tests pin how each cell type maps into BaseStationData and that output order
 * follows the cell list. They also pin that a cell without an mcc is dropped and that an empty
 * cell list gives null rather than an empty list. The lte and gsm builders are also used by
 * SignalCollectorTest and SignalCollectorExample.
 */
package com.daltetia.mcollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.CellIdentityCdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.TelephonyManager;

import com.daltetia.mcollector.bean.BaseStationData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityWcdmaBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthWcdmaBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseStationSignalCollectorTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        telephony = shadowOf(context.getSystemService(TelephonyManager.class));
        // A CDMA cell identity has no mcc or mnc of its own. The expected 460 and 1 for the CDMA
        // entry are this operator string split into "460" and "01".
        telephony.setNetworkOperator("46001");
    }

    /**
     * The mcc is a parameter so that a test can pass null or an mcc different from the operator's.
     * The mnc string "11" is expected back as the int 11.
     */
    static CellInfo lte(String mcc, int ci) {
        return CellInfoLteBuilder.newBuilder()
                .setCellIdentity(CellIdentityLteBuilder.newBuilder()
                        .setMcc(mcc).setMnc("11").setTac(4660).setCi(ci).setPci(101).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder()
                        .setRssi(-70).setRsrp(-95).setRsrq(-10).setRssnr(100).build())
                .build();
    }

    /**
     * All GSM cells share lac 9520, so the tests tell them apart by cid alone.
     */
    static CellInfo gsm(int cid) {
        return CellInfoGsmBuilder.newBuilder()
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder()
                        .setMcc("460").setMnc("00").setLac(9520).setCid(cid).build())
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build())
                .build();
    }

    @Test
    public void collectStationReadsEachCellType() throws Exception {
        // The constructor arguments are network id 12, system id 13 and base station id 14. That
        // order is why the expected list reads nid 12, bid 14, sid 13.
        CellInfoCdma cdma = new CellInfoCdma(CellInfo.CONNECTION_NONE, true, 0,
                new CellIdentityCdma(12, 13, 14, 0, 0, null, null),
                new CellSignalStrengthCdma(-85, -90, -85, -90, 4));
        CellInfo wcdma = CellInfoWcdmaBuilder.newBuilder()
                .setCellIdentity(CellIdentityWcdmaBuilder.newBuilder()
                        .setMcc("460").setMnc("01").setLac(43).setCid(44).setPsc(45).build())
                .setCellSignalStrength(CellSignalStrengthWcdmaBuilder.newBuilder().setRscp(-90).build())
                .build();
        // The cells are given in the order CDMA, GSM, LTE, WCDMA, and the stations are checked at
        // indices 0 to 3 in the same order.
        telephony.setAllCellInfo(Arrays.asList(cdma, gsm(22), lte("310", 33), wcdma));

        List<BaseStationData> stations = new BaseStationSignalCollector(context).collectStation();

        assertEquals(4, stations.size());
        BaseStationData c = stations.get(0);
        assertEquals(Arrays.asList(Const.NETWORK_TYPE_CDMA, 460, 1, 12, 14, 13, -85),
                Arrays.asList(c.getType(), c.getMcc(), c.getMnc(), c.getNid(), c.getBid(), c.getSid(), c.getdBm()));
        BaseStationData g = stations.get(1);
        assertEquals(Arrays.asList(Const.NETWORK_TYPE_GSM, 460, 0, 9520, 22, -73, 20),
                Arrays.asList(g.getType(), g.getMcc(), g.getMnc(), g.getLac(), g.getCid(), g.getdBm(), g.getAsuLevel()));
        BaseStationData l = stations.get(2);
        // The expected mcc is 310, the LTE cell's own value, not the operator's 460.
        assertEquals(Arrays.asList(Const.NETWORK_TYPE_LTE, 310, 11, 4660, 33, 101, -95),
                Arrays.asList(l.getType(), l.getMcc(), l.getMnc(), l.getTac(), l.getCi(), l.getPci(), l.getdBm()));
        BaseStationData w = stations.get(3);
        assertEquals(Arrays.asList(Const.NETWORK_TYPE_WCDMA, 460, 1, 43, 44, 45, -90),
                Arrays.asList(w.getType(), w.getMcc(), w.getMnc(), w.getLac(), w.getCid(), w.getPsc(), w.getdBm()));
        // The level is not hard-coded; it is compared with what the platform computes for an
        // identical LTE cell.
        assertEquals(lte("310", 33).getCellSignalStrength().getLevel(), l.getLevel());
    }

    @Test
    public void cellWithoutMccIsDroppedAndNoCellGivesNull() throws Exception {
        // The LTE cell has a null mcc and is dropped, while the GSM cell with cid 2 is kept.
        telephony.setAllCellInfo(Arrays.asList(lte(null, 1), gsm(2)));
        List<BaseStationData> stations = new BaseStationSignalCollector(context).collectStation();
        assertEquals(1, stations.size());
        assertEquals(2, stations.get(0).getCid());

        telephony.setAllCellInfo(Collections.emptyList());
        // An empty cell list gives null, not an empty list, so callers must check for null before
        // iterating.
        assertNull(new BaseStationSignalCollector(context).collectStation());
    }
}
