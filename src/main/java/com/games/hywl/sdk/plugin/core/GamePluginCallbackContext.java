/*
 * Formats a result as a call to a named page function with this call's id and runs that script on
 * the main thread.
 */
package com.games.hywl.sdk.plugin.core;

import android.os.Handler;
import android.os.Looper;

import com.games.hywl.sdk.browser.base.GameWebView;
import com.games.hywl.sdk.util.LOG;

/**
 * 页面一次调用的回调：在UI线程调用页面函数callbackName(result, callbackId)
 */
public class GamePluginCallbackContext {

    private final int callbackId;
    private final GameWebView webView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Names the page function that receives the reply, such as hdJsConn.jsPromotoBannerExpose in
     * the tests; it is set before sendPluginResult.
     */
    private String callbackName;

    public GamePluginCallbackContext(int callbackId, GameWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void setCallbackName(String callbackName) {
        this.callbackName = callbackName;
    }

    public void sendPluginResult(GamePluginResult result) {
        // For example, name "f", result {"status":"SUCCESS"} and id 7 give
        // f({"status":"SUCCESS"},7). The string is built now, so a later name change does not
        // affect a reply that is already queued.
        final String js = callbackName + "(" + result.toJSONObject() + "," + callbackId + ")";
        // Posting to the main looper lets callers on any thread reply; the script runs after the
        // current message.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.i("js " + js);
                webView.evaluateJavascript(js);
            }
        });
    }
}
