/*
 * A base activity that loads MCConfig from the application context in onCreate, before subclasses
 * read it, and holds the game web view in a static slot that the ad code and tests share.
 */
package com.games.hywl.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.games.hywl.MCConfig;
import com.games.hywl.sdk.browser.base.GameWebView;

public class GameBaseActivity extends Activity {

    // 游戏WebView，创建后由MicroClientManager设置
    public static GameWebView appView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MCConfig.load(getApplicationContext());
    }
}
