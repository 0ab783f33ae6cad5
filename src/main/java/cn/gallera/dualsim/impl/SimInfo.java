package cn.gallera.dualsim.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the phone's SIM table: the SIM id and the slot that holds the card.
 */
public class SimInfo {
    public long mSimId;
    // -1 means the SIM is not inserted in any slot
    public int mSlot;

    /**
     * Reads every row of content://telephony/siminfo. No table or no rows gives an empty list.
     */
    public static List<SimInfo> getAllSIMList(Context context) {
        List<SimInfo> list = new ArrayList<SimInfo>();
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://telephony/siminfo"),
                new String[] { "_id", "slot" }, null, null, null);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                SimInfo si = new SimInfo();
                si.mSimId = cursor.getLong(0);
                si.mSlot = cursor.getInt(1);
                list.add(si);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
