/*
 * Creates the game web view and stores it, the page bridge and the ad conf in shared statics. It
 * then adds the view full size in a new frame on the activity and loads the configured game url.
 * MCConfig.load must run before startMicroClient. On each page start, the listener, if one is set,
 * receives status 5.
 */
package com.games.hywl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.games.hywl.sdk.GameBaseActivity;
import com.games.hywl.sdk.browser.base.GameBaseFactory;
import com.games.hywl.sdk.browser.base.GameWebView;
import com.games.hywl.sdk.browser.base.GameWebViewDelegate;
import com.games.hywl.sdk.plugin.GameCpsPromotoPlugin;
import com.games.hywl.sdk.plugin.GameExposedJsApi;

/**
 * 创建并显示游戏WebView，页面开始加载时通知状态5
 */
public class MicroClientManager extends GameBaseFactory implements GameWebViewDelegate {

    public interface MicroClientStatusChangeListener {
        void onMicroClientStatusChange(int status);
    }

    private MicroClientStatusChangeListener mStatusChangeListener;

    public MicroClientManager(Activity activity) {
        super(activity);
    }

    public void setMicroClientStatusChangeListener(MicroClientStatusChangeListener listener) {
        mStatusChangeListener = listener;
    }

    public void startMicroClient() {
        // createWebView is inherited from GameBaseFactory; the object it returns is also a View,
        // which the cast in addView relies on.
        GameWebView webView = createWebView(HGameCoreType.X5_WEB_VIEW);
        webView.addJavascriptInterface(new GameExposedJsApi(mContext, webView), GameExposedJsApi.NAME);
        // Other code and the tests reach the game view through this static rather than through the
        // manager.
        GameBaseActivity.appView = webView;
        // The ad plugin reads this conf string when the page calls init, so it is copied here
        // before the page can load.
        GameCpsPromotoPlugin.clientConfGDT = MCConfig.getInstance().getGdtConf();

        FrameLayout frameLayout = new FrameLayout(mContext);
        // The tests find this frame by its id; the web view is child 0 and the ad layers are added
        // after it.
        frameLayout.setId(2019666);
        frameLayout.addView((View) webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContext.addContentView(frameLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Loading comes last, so the bridge is registered and the view attached before the page
        // can call exec.
        webView.loadUrl(MCConfig.getInstance().getGameUrl());
    }

    @Override
    public Activity getActivity() {
        return mContext;
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // With no listener set, page starts are ignored.
        if (mStatusChangeListener != null) {
            mStatusChangeListener.onMicroClientStatusChange(5);
        }
    }
}
