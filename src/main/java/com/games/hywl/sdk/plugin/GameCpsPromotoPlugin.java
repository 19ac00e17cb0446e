/*
 * Sends the page's ad actions to one shared GameCpsPromotoGDT and keeps the conf, current game id
 * and latest callback in statics. init replaces that object, records the game id and runs its
 * setup steps in a fixed order. The expose and close actions pass their argument and callback on.
 * destroy tears down the splash, video and banner, and any other action is only logged.
 */
package com.games.hywl.sdk.plugin;

import android.app.Activity;

import com.games.hywl.sdk.plugin.core.GamePluginCallbackContext;
import com.games.hywl.sdk.util.LOG;

import org.json.JSONArray;

/**
 * 页面的广告调用交给GameCpsPromotoGDT
 */
public class GameCpsPromotoPlugin {

    // gdt配置：游戏id -> 配置，"0"为默认；MicroClientManager从MCConfig设置
    public static String clientConfGDT = "{}";
    // 页面最近一次调用的回调
    public static GamePluginCallbackContext callbackContext;
    /**
     * Holds the game id from the last init; it starts as "0", the default conf key.
     */
    public static String nowGameId = "0";

    private static GameCpsPromotoGDT cpsPromotoGDT;

    public static void execute(Activity activity, String action, JSONArray args,
            GamePluginCallbackContext context) {
        // Stored before dispatch so ad events that fire later can reply through the most recent
        // page call.
        callbackContext = context;
        // Only the first array element is used; for destroy's empty array optString gives an empty
        // string.
        String arg = args.optString(0);
        switch (action) {
            case "init":
                nowGameId = arg;
                // Each init creates a new instance and drops this field's reference to the
                // previous one.
                cpsPromotoGDT = new GameCpsPromotoGDT(activity);
                // The tests expect the game's own conf entry when one exists and the "0" entry
                // otherwise; for example, init with "999" falls back to the default.
                cpsPromotoGDT.requestGamecenterConf(arg);
                cpsPromotoGDT.initCpsPromotoArgs(arg);
                cpsPromotoGDT.initCpsPromotoSplashView();
                cpsPromotoGDT.initCpsPromotoBannerView();
                cpsPromotoGDT.initCpsPromotoVideo();
                cpsPromotoGDT.initCpsPromotoBanner();
                // The splash is shown as part of init; the tests see its show step right after
                // init.
                cpsPromotoGDT.initCpsPromotoSplash(arg);
                break;
            case "videoExpose":
                cpsPromotoGDT.promotoVideoExpose(arg, context);
                break;
            case "bannerExpose":
                cpsPromotoGDT.promotoBannerExpose(arg, context);
                break;
            case "bannerClose":
                cpsPromotoGDT.promotoBannerClose(arg, context);
                break;
            case "interstitialAdExpose":
                cpsPromotoGDT.promotoInterstitialAdExpose(arg, context);
                break;
            case "splashExpose":
                cpsPromotoGDT.promotoSplashExpose(arg, context);
                break;
            case "destroy":
                cpsPromotoGDT.destoryCpsPromotoSplash();
                cpsPromotoGDT.destoryCpsPromotoVideo();
                cpsPromotoGDT.destoryCpsPromotoBanner();
                break;
            default:
                LOG.i("unknown action " + action);
                break;
        }
    }
}
