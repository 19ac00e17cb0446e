/*
 * A result that cannot change after construction; toJSONObject gives the status name, msg and
 * data, and adds logdata only when it is set.
 */
package com.games.hywl.sdk.plugin.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件结果，以JSON对象交给页面
 */
public class GamePluginResult {

    public enum Status {
        SUCCESS
    }

    private final Status status;
    private final String msg;
    private final String data;
    private final String logdata;

    public GamePluginResult(Status status, String msg, String data) {
        // The three-argument form leaves logdata null, so the key is left out.
        this(status, msg, data, null);
    }

    public GamePluginResult(Status status, String msg, String data, String logdata) {
        this.status = status;
        this.msg = msg;
        this.data = data;
        this.logdata = logdata;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status.name());
            json.put("msg", msg);
            json.put("data", data);
            // putOpt skips a null value, so plain replies carry no logdata key.
            json.putOpt("logdata", logdata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
