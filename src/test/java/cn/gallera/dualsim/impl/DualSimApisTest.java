/*
 * Runs three DualSimApis adapters under Robolectric and checks the contract their interface
 * states: per-slot reads, detection that fails on this SDK, and the failure results. Two tests
 * seed the shadow TelephonyManager and read slot 1 before slot 0, so a getter that ignores or
 * swaps its index gets the wrong value. Each then sends once to slot 1. Every send has its own
 * SentResult, registered before the call, whose codes() idles the main looper so the broadcast has
 * arrived before the assertion. The last test walks five adapters through the false, null and -1
 * answers.
 */
package cn.gallera.dualsim.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import cn.gallera.dualsim.DualSimApis;
import cn.gallera.dualsim.SentResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DualSimApisTest {
    /**
     * This list holds exactly one generic-failure code, so the equality fails if the sentIntent
     * never fires and also if it fires twice.
     */
    private static final List<Integer> FAILED =
            Collections.singletonList(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void qrdReadsEachSlotThroughTheIntOverloads() {
        ShadowTelephonyManager tm = shadowOf(
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // The two slots get different states, so a reversed or ignored index gives the wrong
        // constant.
        tm.setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        tm.setSimState(1, TelephonyManager.SIM_STATE_READY);
        tm.setDeviceId(0, "356938035643809");
        tm.setDeviceId(1, "356938035643817");
        DualSimApis apis = new DualSimApis_QUALCOMM_QRD(context);

        assertEquals(TelephonyManager.SIM_STATE_READY, apis.getSimState(1));
        assertEquals(TelephonyManager.SIM_STATE_ABSENT, apis.getSimState(0));
        assertEquals("356938035643817", apis.getDeviceId(1));
        assertEquals("356938035643809", apis.getDeviceId(0));
        // SDK 35's SmsManager has no sendTextMessage(..., int): the send fails to its sentIntent.
        assertFalse(apis.testDualSimApis());
        SentResult result = new SentResult(context);
        apis.sendTextMessage("10086", null, "hello", result.sentIntent, null, 1);
        assertEquals(FAILED, result.codes());
    }

    @Test
    public void samsung2ReadsSlotZeroFromTheDefaultManager() {
        // Only the default manager's subscriber id is set, with no slot, and the test expects the
        // adapter to answer slot 0 with it.
        shadowOf(TelephonyManager.getDefault()).setSubscriberId("460001234567890");
        DualSimApis apis = new DualSimApis_QUALCOMM_SAMSUNG2(context);

        assertEquals("460001234567890", apis.getSubscriberId(0));
        // SDK 35 has no getSecondary.
        assertNull(apis.getSubscriberId(1));
        assertFalse(apis.testDualSimApis());
        // SDK 35's ISms has no five-argument sendText.
        SentResult result = new SentResult(context);
        apis.sendTextMessage("10086", null, "hello", result.sentIntent, null, 1);
        assertEquals(FAILED, result.codes());
    }

    @Test
    public void adaptersWhoseApiIsMissingAnswerUnsupported() {
        // None of these five adapters finds its API here. Each must still give false, null, -1 and
        // one failure code rather than throw.
        DualSimApis[] adapters = {
                new DualSimApis_QUALCOMM_HTC(context),
                new DualSimApis_QUALCOMM_SAMSUNG(context),
                new DualSimApis_QUALCOMM_SAMSUNG3(context),
                new DualSimApis_Spreadtrum_1(context),
                new DualSimApis_Spreadtrum_2(context) };
        for (DualSimApis apis : adapters) {
            String name = apis.getClass().getSimpleName();
            assertFalse(name, apis.testDualSimApis());
            assertNull(name, apis.getSubscriberId(0));
            assertEquals(name, -1, apis.getSimState(1));
            SentResult result = new SentResult(context);
            apis.sendTextMessage("10086", null, "hello", result.sentIntent, null, 1);
            assertEquals(name, FAILED, result.codes());
        }
    }
}
