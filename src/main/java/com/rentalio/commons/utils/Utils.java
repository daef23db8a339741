/*
 * Stores one string in a named private preference file; apply() returns before the write reaches
 * disk.
 */
package com.rentalio.commons.utils;

import android.content.Context;

/**
 * Shared-preference helpers of the SDK.
 */
public class Utils {

    public static void insertSharedPrefernceStringValues(Context context, String prefsName, String key, String value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
