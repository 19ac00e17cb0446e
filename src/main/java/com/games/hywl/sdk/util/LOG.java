/*
 * Writes info messages under one tag; the tests read the page's JS replies back from this log.
 */
package com.games.hywl.sdk.util;

import android.util.Log;

public class LOG {

    private static final String TAG = "hywl";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
