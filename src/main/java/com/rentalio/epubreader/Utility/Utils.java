/*
 * Adds helpers to the commons Utils that read and write the reader's private SharedPreferences and
 * store a table of chapter offsets there as JSON. It also reads the device orientation and the
 * current time. The offset table is written by insertMapObjToSP and read back by getMapObjFromSP
 * in the same row format.
 */
package com.rentalio.epubreader.Utility;

import android.app.Activity;
import android.content.Context;

import com.rentalio.epubreader.reflowableViewPager.ChapterOffset;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The reader's preference and device helpers.
 */
public class Utils extends com.rentalio.commons.utils.Utils {

    public static String getSharedPreferenceStringValue(Context context, String prefsName, String key, String defaultValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * The chapter offset table stored under key, in the order it was stored; empty when none is.
     */
    public static LinkedHashMap<String, ChapterOffset> getMapObjFromSP(Context context, String prefsName, String key) {
        LinkedHashMap<String, ChapterOffset> map = new LinkedHashMap<>();
        try {
            // A missing key reads as "[]" and gives an empty map. Each row must be [spine, start,
            // end]; for example ["c1.xhtml", 0, 1080] becomes start 0 and end 1080 under c1.xhtml.
            JSONArray rows = new JSONArray(getSharedPreferenceStringValue(context, prefsName, key, "[]"));
            for (int i = 0; i < rows.length(); i++) {
                JSONArray row = rows.getJSONArray(i);
                ChapterOffset offset = new ChapterOffset();
                offset.setStart((float) row.getDouble(1));
                offset.setEnd((float) row.getDouble(2));
                // A repeated spine overwrites the earlier offset but keeps the position of its
                // first row.
                map.put(row.getString(0), offset);
            }
        } catch (JSONException e) {
            // A malformed row stops the loop; the rows read before it are still returned.
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Stores the table as rows of [spine, start, end], keeping its order.
     */
    public static void insertMapObjToSP(Context context, String prefsName, String key, Map<String, ChapterOffset> map) {
        JSONArray rows = new JSONArray();
        try {
            for (Map.Entry<String, ChapterOffset> entry : map.entrySet()) {
                rows.put(new JSONArray().put(entry.getKey()).put(entry.getValue().getStart()).put(entry.getValue().getEnd()));
            }
        } catch (JSONException e) {
            // put throws for a NaN or infinite offset, and the rows built before that entry are
            // still saved below.
            e.printStackTrace();
        }
        insertSharedPrefernceStringValues(context, prefsName, key, rows.toString());
    }

    public static int getDeviceOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    public static String getDateTime() {
        // Locale.US keeps the digits ASCII; the time is the device's local time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
