package com.zenlavik.player.utils;

import android.util.Log;

/**
 * Log output of the FN players.
 */
public class FNPlayerLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
