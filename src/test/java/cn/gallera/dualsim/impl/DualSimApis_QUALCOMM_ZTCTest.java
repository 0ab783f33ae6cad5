/*
 * Checks the ZTC adapter against the phone's MSim classes, which here record and return values
 * instead of reaching a radio. Each read test seeds both slots of a getter through put, then reads
 * slot 1 before slot 0, so a swapped or dropped index shows up as a wrong value. The send tests
 * check two things. The first is the arguments that MSimSmsManager recorded. The second is the
 * codes fired on the sentIntent: none for a send the manager took, and one generic failure for a
 * send it refused.
 */
package cn.gallera.dualsim.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.telephony.MSimSmsManager;
import android.telephony.MSimTelephonyManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import cn.gallera.dualsim.DualSimApis;
import cn.gallera.dualsim.SentResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DualSimApis_QUALCOMM_ZTCTest {
    private final DualSimApis apis = new DualSimApis_QUALCOMM_ZTC(RuntimeEnvironment.getApplication());

    /**
     * Writes both slots of one getter into the single default instance, keyed by the getter's name
     * plus the slot.
     */
    private static void put(String getter, Object slot0, Object slot1) {
        MSimTelephonyManager.getDefault().put(getter, 0, slot0);
        MSimTelephonyManager.getDefault().put(getter, 1, slot1);
    }

    @Test
    public void detectsThePhonesDualSimClasses() {
        // Unlike the adapters in DualSimApisTest, this one passes every probe here, which the
        // DualSimApis contract requires before its getters and send can be relied on.
        assertTrue(apis.testDualSimApis());
    }

    @Test
    public void readsEachSlotsCard() {
        put("getSubscriberId", "460001111111111", "460022222222222");
        put("getSimSerialNumber", "89860011", "89860022");
        // The SIM state and the network type are ints, so they go through the Integer path, which
        // gives 0 for an unset slot.
        put("getSimState", TelephonyManager.SIM_STATE_ABSENT, TelephonyManager.SIM_STATE_READY);
        put("getLine1Number", "13800000001", "13900000002");
        put("getDeviceId", "A0000011", "A0000022");

        assertEquals("460022222222222", apis.getSubscriberId(1));
        assertEquals("460001111111111", apis.getSubscriberId(0));
        assertEquals("89860022", apis.getSimSerialNumber(1));
        assertEquals("89860011", apis.getSimSerialNumber(0));
        assertEquals(TelephonyManager.SIM_STATE_READY, apis.getSimState(1));
        assertEquals(TelephonyManager.SIM_STATE_ABSENT, apis.getSimState(0));
        assertEquals("13900000002", apis.getLine1Number(1));
        assertEquals("13800000001", apis.getLine1Number(0));
        assertEquals("A0000022", apis.getDeviceId(1));
        assertEquals("A0000011", apis.getDeviceId(0));
    }

    @Test
    public void readsEachSlotsOperatorAndNetwork() {
        put("getSimOperator", "46000", "46001");
        put("getSimOperatorName", "CMCC", "CUCC");
        put("getNetworkOperator", "46002", "46003");
        put("getNetworkOperatorName", "China Mobile", "China Unicom");
        put("getNetworkType", TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_LTE);

        assertEquals("46001", apis.getSimOperator(1));
        assertEquals("46000", apis.getSimOperator(0));
        assertEquals("CUCC", apis.getSimOperatorName(1));
        assertEquals("CMCC", apis.getSimOperatorName(0));
        assertEquals("46003", apis.getNetworkOperator(1));
        assertEquals("46002", apis.getNetworkOperator(0));
        assertEquals("China Unicom", apis.getNetworkOperatorName(1));
        assertEquals("China Mobile", apis.getNetworkOperatorName(0));
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, apis.getNetworkType(1));
        assertEquals(TelephonyManager.NETWORK_TYPE_EDGE, apis.getNetworkType(0));
    }

    @Test
    public void sendGoesThroughMSimSmsManagerWithTheSlot() {
        // The recorder belongs to the shared default MSimSmsManager, so it is emptied before this
        // send is counted.
        MSimSmsManager.getDefault().sent.clear();
        SentResult result = new SentResult(RuntimeEnvironment.getApplication());
        apis.sendTextMessage("10010", "+8613010112500", "hello", result.sentIntent, null, 1);

        assertEquals(1, MSimSmsManager.getDefault().sent.size());
        assertArrayEquals(new Object[] { "10010", "+8613010112500", "hello", 1 },
                MSimSmsManager.getDefault().sent.get(0));
        // A send the manager took fires nothing here: the recording MSimSmsManager never fires the
        // sentIntent, and no failure is reported.
        assertTrue(result.codes().isEmpty());
    }

    @Test
    public void aSendThatTheManagerRefusesFailsToItsSentIntent() {
        MSimSmsManager.getDefault().sent.clear();
        SentResult result = new SentResult(RuntimeEnvironment.getApplication());
        // An empty destination makes MSimSmsManager throw. The test expects no record and one
        // generic-failure code, not an exception reaching the caller.
        apis.sendTextMessage("", null, "hello", result.sentIntent, null, 1);

        assertEquals(0, MSimSmsManager.getDefault().sent.size());
        assertEquals(Collections.singletonList(SmsManager.RESULT_ERROR_GENERIC_FAILURE),
                result.codes());
    }
}
