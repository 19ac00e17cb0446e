/*
 * Adapts the com.tencent.smtt.sdk WebView to GameWebView. loadUrl and addJavascriptInterface come
 * from the superclass; the one-argument evaluateJavascript forwards with no result callback.
 */
package com.games.hywl.sdk.browser.x5webview;

import android.content.Context;

import com.games.hywl.sdk.browser.base.GameWebView;
import com.tencent.smtt.sdk.WebView;

/**
 * 腾讯X5 WebView
 */
public class GameX5WebView extends WebView implements GameWebView {

    public GameX5WebView(Context context) {
        super(context);
    }

    @Override
    public void evaluateJavascript(String script) {
        evaluateJavascript(script, null);
    }
}
