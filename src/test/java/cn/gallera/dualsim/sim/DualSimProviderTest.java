/*
 * Runs the four DualSimProvider implementations under Robolectric with the same checks as the
 * DualSimApis tests. Those are per-slot reads from the shadow TelephonyManager, isSupported false
 * on this SDK, and a failed send that fires its sentIntent exactly once with
 * RESULT_ERROR_GENERIC_FAILURE. The reflective manager gets a different state for each slot and is
 * read slot 1 first. The default manager answers slot 0 from the default TelephonyManager and
 * gives null and -1 for slot 1. The last test expects null, -1 and one failure code from two
 * providers whose APIs are missing.
 */
package cn.gallera.dualsim.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import cn.gallera.dualsim.DualSimProvider;
import cn.gallera.dualsim.SentResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DualSimProviderTest {
    private static final List<Integer> FAILED =
            Collections.singletonList(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void reflectiveManagerReadsEachSlotsState() {
        ShadowTelephonyManager tm = shadowOf(
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // ABSENT and READY differ, so a swapped slot index returns the wrong constant.
        tm.setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        tm.setSimState(1, TelephonyManager.SIM_STATE_READY);
        DualSimProvider provider = new ReflectiveSimManager(context);

        assertEquals(TelephonyManager.SIM_STATE_READY, provider.getSimState(1));
        assertEquals(TelephonyManager.SIM_STATE_ABSENT, provider.getSimState(0));
        // SDK 35's SmsManager has no sendTextMessage(..., int): the send fails to its sentIntent.
        assertFalse(provider.isSupported());
        SentResult result = new SentResult(context);
        provider.sendTextMessage("10086", null, "hello", result.sentIntent, null, 1);
        assertEquals(FAILED, result.codes());
    }

    @Test
    public void defaultManagerReadsSlotZeroFromTheDefaultManager() {
        // These values are set on the default manager with no slot, and the test expects slot 0 to
        // read them for both the subscriber id and the serial number.
        ShadowTelephonyManager tm = shadowOf(TelephonyManager.getDefault());
        tm.setSubscriberId("460001234567890");
        tm.setSimSerialNumber("89860012345678901234");
        DualSimProvider provider = new DefaultSimManager(context);

        assertEquals("460001234567890", provider.getSubscriberId(0));
        assertEquals("89860012345678901234", provider.getSimSerialNumber(0));
        // SDK 35 has no getSecondary.
        assertNull(provider.getSubscriberId(1));
        // Slot 1 gives -1 for its state, the interface's failure value, alongside null for its
        // subscriber id.
        assertEquals(-1, provider.getSimState(1));
        assertFalse(provider.isSupported());
        // SDK 35's ISms has no five-argument sendText: the send fails to its sentIntent.
        SentResult result = new SentResult(context);
        provider.sendTextMessage("10086", null, "hello", result.sentIntent, null, 1);
        assertEquals(FAILED, result.codes());
    }

    @Test
    public void providersWhoseApiIsMissingAnswerUnsupported() {
        DualSimProvider[] providers = {
                new IsmsDualSimManager(context),
                new PackageSmsSimManager(context) };
        for (DualSimProvider provider : providers) {
            String name = provider.getClass().getSimpleName();
            assertFalse(name, provider.isSupported());
            assertNull(name, provider.getSimSerialNumber(0));
            assertEquals(name, -1, provider.getSimState(1));
            // Each provider gets its own SentResult, registered before the send, so its list holds
            // only this send's code.
            SentResult result = new SentResult(context);
            provider.sendTextMessage("10086", null, "hello", result.sentIntent, null, 1);
            assertEquals(name, FAILED, result.codes());
        }
    }
}
