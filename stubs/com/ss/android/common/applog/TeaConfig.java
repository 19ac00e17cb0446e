// Stand-in for the statistics SDK (not served): keeps the config and records events in the log.
package com.ss.android.common.applog;

public class TeaConfig {

    final String appName;
    final String channel;
    final int aid;

    TeaConfig(String appName, String channel, int aid) {
        this.appName = appName;
        this.channel = channel;
        this.aid = aid;
    }
}
