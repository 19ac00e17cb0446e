/*
 * The object the page sees under NAME. exec moves from the JS bridge thread to the UI thread,
 * parses the args as a JSON array and passes them to the ad plugin with a callback context bound
 * to the call's id. It also issues random positive ids for replies that have no page call behind
 * them.
 */
package com.games.hywl.sdk.plugin;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.games.hywl.sdk.browser.base.GameWebView;
import com.games.hywl.sdk.plugin.core.GamePluginCallbackContext;
import com.games.hywl.sdk.util.LOG;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Random;

/**
 * 页面调用的对象：window.hdJsApi.exec(action, argsJson, callbackId)
 */
public class GameExposedJsApi {

    public static final String NAME = "hdJsApi";

    private static final Random RANDOM = new Random();

    private final Activity activity;
    private final GameWebView webView;

    public GameExposedJsApi(Activity activity, GameWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void exec(final String action, final String args, final int callbackId) {
        // Methods marked JavascriptInterface run off the UI thread, and the plugin adds and
        // removes views, so the work is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    GameCpsPromotoPlugin.execute(activity, action, new JSONArray(args),
                            new GamePluginCallbackContext(callbackId, webView));
                } catch (JSONException e) {
                    LOG.i("exec " + action + " bad args: " + args);
                }
            }
        });
    }

    /**
     * 没有页面调用时使用的随机回调id（正数）
     */
    public static int genRandomCallbackId() {
        // nextInt(Integer.MAX_VALUE - 1) yields 0 to MAX_VALUE - 2, and adding 1 gives 1 to
        // MAX_VALUE - 1, never zero or negative.
        return RANDOM.nextInt(Integer.MAX_VALUE - 1) + 1;
    }
}
