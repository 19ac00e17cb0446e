/*
 * Loads the JSON config asset into a single static instance and returns its string fields by key.
 * GameBaseActivity.onCreate runs load, and MicroClientManager later reads the game url and the ad
 * conf through getInstance. Until load has run, getInstance returns null.
 */
package com.games.hywl;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * 配置，读自assets/mcconfig.json
 */
public class MCConfig {

    private static MCConfig instance;

    private final JSONObject conf;

    private MCConfig(JSONObject conf) {
        this.conf = conf;
    }

    public static void load(Context context) {
        try (InputStream in = context.getAssets().open("mcconfig.json")) {
            // The "\A" delimiter makes the Scanner return the whole stream as one token, so the
            // entire file is parsed as one JSON object.
            instance = new MCConfig(new JSONObject(new Scanner(in, "utf-8").useDelimiter("\\A").next()));
        } catch (IOException | JSONException e) {
            // Read and parse errors become an unchecked exception, so it propagates out of
            // onCreate.
            throw new IllegalStateException("mcconfig.json", e);
        }
    }

    public static MCConfig getInstance() {
        return instance;
    }

    public String getMcAppId() {
        // optString gives an empty string for a missing key rather than null, and the same holds
        // for the getters below.
        return conf.optString("mc_appid");
    }

    public String getMcAdid() {
        return conf.optString("mc_adid");
    }

    public String getGameUrl() {
        return conf.optString("game_url");
    }

    // gdt配置：游戏id -> 配置，"0"为默认
    public String getGdtConf() {
        return conf.optString("gdt_conf");
    }
}
