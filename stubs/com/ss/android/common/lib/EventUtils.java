// Stand-in for the statistics SDK (not served): keeps the config and records events in the log.
package com.ss.android.common.lib;

import com.ss.android.common.applog.TeaAgent;

public class EventUtils {

    public static void setRegister(String method, boolean success) {
        TeaAgent.record("register " + method + " " + success);
    }
}
