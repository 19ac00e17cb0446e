// Stand-in for the statistics SDK (not served): keeps the config and records events in the log.
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

public class TeaAgent {

    private static TeaConfig config;

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
        record("init");
    }

    public static void onResume(Context context) {
        record("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("pause " + context.getClass().getSimpleName());
    }

    /** Logs the event with the config's aid, app name and channel; nothing before init. */
    public static void record(String event) {
        if (config != null) {
            Log.i("TeaAgent", event + " aid=" + config.aid + " app=" + config.appName + " channel=" + config.channel);
        }
    }
}
