package com.rentalio.exoplayer3.util;

/**
 * The SDK's log front; messages go to Android's log.
 */
public final class Log {

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
