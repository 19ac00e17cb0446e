/*
 * Routes navigation and resource requests of an X5 WebView back to a GameWebViewDelegate. Links
 * using either of two app-launch schemes are handed to the system as ACTION_VIEW intents, and
 * every other link is loaded in the same view with a Referer header. Page starts are forwarded to
 * the delegate. Each resource URL is also checked, so that when Const.isThirdLogreport is set, a
 * request to the enter-game log endpoint reports a register event.
 */
package com.games.hywl.sdk.browser.x5webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.games.hywl.sdk.browser.base.GameWebViewDelegate;
import com.games.hywl.sdk.util.Const;
import com.games.hywl.sdk.util.LOG;
import com.ss.android.common.lib.EventUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class GameX5WebViewClient extends WebViewClient {
    private GameWebViewDelegate mWebViewDelegate;

    public GameX5WebViewClient(GameWebViewDelegate webViewDelegate) {
        mWebViewDelegate = webViewDelegate;
    }

    @Override
    /**
     * 防止加载网页时调起系统浏览器
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // The Referer is rebuilt on every call from Const.localProtocol and a fixed host.
        String reffer = Const.localProtocol + "h5game.sample.example";
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", reffer);
        // The scheme check lower-cases the URL first, so matching ignores case.
        if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("weixin://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                // A missing handler app or any other launch failure is swallowed, and the page
                // stays where it was.
                mWebViewDelegate.getActivity().startActivity(intent);
            } catch (Exception e) {

            }
        } else if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("mqqopensdkapi://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                mWebViewDelegate.getActivity().startActivity(intent);
            } catch (Exception e) {

            }
        } else {
            view.loadUrl(url, extraHeaders);
        }
        // Returning true for every URL means the WebView never navigates on its own; ordinary
        // links are reloaded through loadUrl above with the Referer.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mWebViewDelegate.onPageStarted(url, favicon);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        try {
            if (webResourceRequest.getUrl() != null) {
                thirdReportLog(webResourceRequest.getUrl().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request is only observed, never replaced, so the default handling still decides the
        // response.
        return super.shouldInterceptRequest(webView, webResourceRequest);
    }

    /**
     * 进入游戏时向第三方统计上报注册事件
     *
     * @param url
     */
    private void thirdReportLog(String url) {
        if (Const.isThirdLogreport && url.contains("h5api.sample.example/log/enterGameLog")) {
            LOG.i("thirdlog register..");
            // Fires once for each matching request, with no check whether a register was already
            // reported.
            EventUtils.setRegister("mobile", true);
        }
    }
}
