package cn.gallera.dualsim.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.telephony.gemini.GeminiSmsManager;

import cn.gallera.dualsim.DualSimApis;

import com.android.providers.telephony.TelephonyProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DualSimApis_MTK_6573Test {
    private final Context context = RuntimeEnvironment.getApplication();
    private DualSimApis apis;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
        apis = new DualSimApis_MTK_6573(context);
    }

    private void insertSim(long simId, int slot) {
        ContentValues values = new ContentValues();
        values.put("_id", simId);
        values.put("slot", slot);
        context.getContentResolver().insert(Uri.parse("content://telephony/siminfo"), values);
    }

    @Test
    public void prepareReadsEachSlotsSimIdFromTheSimTable() {
        // The rows come out of slot order, and one has slot -1 (not inserted). The expected ids, 7
        // for slot 0 and 3 for slot 1, show that the lookup goes by slot rather than by row
        // position, and that id 9 is used for neither.
        insertSim(3, 1);
        insertSim(7, 0);
        insertSim(9, -1);
        apis.prepareDualSimApis();

        assertEquals(7, apis.getFirstSlotSimId());
        assertEquals(3, apis.getSecondSlotSimId());
    }

    @Test
    public void slotIdsStayUnsetWithoutRowsAndDetectionFails() {
        apis.prepareDualSimApis();

        assertEquals(-1, apis.getFirstSlotSimId());
        assertEquals(-1, apis.getSecondSlotSimId());
        // SDK 35's TelephonyManager has no *Gemini methods.
        assertFalse(apis.testDualSimApis());
    }

    @Test
    public void sendGoesThroughGeminiWithTheSlot() {
        // sent is static and outlives a test, so it is cleared before this send is counted.
        GeminiSmsManager.sent.clear();
        apis.sendTextMessage("10086", "+8613800100500", "hello", null, null, 1);

        assertEquals(1, GeminiSmsManager.sent.size());
        assertArrayEquals(new Object[] { "10086", "+8613800100500", "hello", 1 },
                GeminiSmsManager.sent.get(0));
    }
}
