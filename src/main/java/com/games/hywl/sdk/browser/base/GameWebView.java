/*
 * An engine-neutral surface used to load pages, register the JS bridge and run script;
 * implementations are also Views.
 */
package com.games.hywl.sdk.browser.base;

/**
 * 游戏WebView，实现类本身是View
 */
public interface GameWebView {

    void loadUrl(String url);

    void addJavascriptInterface(Object object, String name);

    void evaluateJavascript(String script);
}
