/*
 * Robolectric tests that drive the ad plugin as the page does, through the registered
 * GameExposedJsApi, and read the replies back from the "js ..." lines that
 * GamePluginCallbackContext logs. They cover the reply format, per-game conf fallback, the splash
 * countdown, reward video availability, banner close paths, signed step logs, replies without a
 * page call, and destroy. The main looper is advanced by hand so timed ad behaviour can be checked
 * second by second.
 */
package com.games.hywl.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.games.hywl.MainActivity;
import com.games.hywl.sdk.GameBaseActivity;
import com.games.hywl.sdk.util.Const;
import com.games.hywl.sdk.util.MD5Helper;
import com.qq.e.ads.banner2.UnifiedBannerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameCpsPromotoPluginTest {

    private MainActivity activity;
    private WebView engine;
    private GameExposedJsApi page;

    @Before
    public void setUp() {
        // Granting first lets setup create the game view at once, so the bridge can be found.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        engine = (WebView) ((com.tencent.smtt.sdk.WebView) GameBaseActivity.appView).getView();
        // The bridge is taken from the engine's registered interfaces, so it is the same instance
        // the page would call.
        page = (GameExposedJsApi) shadowOf(engine).getJavascriptInterface(GameExposedJsApi.NAME);
    }

    private void call(String action, String args, int callbackId) {
        page.exec(action, args, callbackId);
        // exec only posts work to the UI thread, so the looper is idled for that work to run.
        idle(Duration.ZERO);
    }

    /** Runs the main loop for the given time, a second at a step, as the clock runs. */
    private static void idle(Duration duration) {
        // The first idle runs what is due now; then the clock advances one second per step, so
        // per-second timers fire on each tick.
        shadowOf(Looper.getMainLooper()).idle();
        for (long s = 0; s < duration.getSeconds(); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** The page calls made so far of hdJsConn.<function>. */
    private static List<String> js(String function) {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("hywl")) {
            // Log lines look like "js hdJsConn.name(result,id)"; substring(3) drops the "js "
            // prefix.
            if (item.msg.startsWith("js hdJsConn." + function + "(")) {
                calls.add(item.msg.substring(3));
            }
        }
        return calls;
    }

    /** The k/v data of each step log, in order. */
    private static List<Map<String, String>> stepLogs() throws Exception {
        List<Map<String, String>> logs = new ArrayList<Map<String, String>>();
        for (String call : js("jsPromotoStepLog")) {
            // The result JSON lies between the first "(" and the last comma. The callback id
            // contains no comma, so the last comma is the one just before it.
            JSONObject result = new JSONObject(call.substring(call.indexOf('(') + 1, call.lastIndexOf(',')));
            Map<String, String> kv = new HashMap<String, String>();
            for (String pair : result.getString("logdata").split("&")) {
                String[] parts = pair.split("=", 2);
                // The limit of 2 keeps any "=" inside a value, and values are URL-decoded because
                // the log data is encoded.
                kv.put(parts[0], URLDecoder.decode(parts[1], "utf-8"));
            }
            logs.add(kv);
        }
        return logs;
    }

    private static List<String> steps(String type) throws Exception {
        List<String> steps = new ArrayList<String>();
        for (Map<String, String> log : stepLogs()) {
            if (type.equals(log.get("cps_type"))) {
                steps.add(log.get("cps_step"));
            }
        }
        return steps;
    }

    /**
     * Frame children: 0 is the game view, 1 the splash layer and 2 the banner layer. Each init
     * adds layers again, so a second init's splash layer is at index 3.
     */
    private ViewGroup layer(int index) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(2019666)).getChildAt(index);
    }

    @Test
    public void pageCallReachesPluginAndInterstitialResultComesBackWithCallbackId() {
        call("init", "[\"0\"]", 3);
        call("interstitialAdExpose", "[\"interad\"]", 7);
        // The reply gives the page function, the result JSON and the expose call's id, 7, not
        // init's id, 3.
        assertEquals("hdJsConn.jsPromotoInterstitialAdExpose("
                        + "{\"status\":\"SUCCESS\",\"msg\":\"success\",\"data\":\"interad close succ\"},7)",
                shadowOf(engine).getLastEvaluatedJavascript());
    }

    @Test
    public void initUsesTheGamesConfOrFallsBackToDefault() throws Exception {
        // Const is static and init writes the share fields, so the value is reset first.
        Const.shareTitle = "";
        call("init", "[\"1001\"]", 1);
        Map<String, String> log = stepLogs().get(0);
        // Game 1001 has its own conf entry, and that entry supplies the ids in the step log.
        assertEquals("1110001001", log.get("cps_gameid"));
        assertEquals("1001", log.get("game_id"));
        assertEquals("hywl 1001", Const.shareTitle);
        assertEquals("https://h5game.sample.example/", Const.shareUrl);

        // Game 999 has no entry, so the "0" default conf is used while game_id still reports 999.
        call("init", "[\"999\"]", 2);
        List<Map<String, String>> logs = stepLogs();
        log = logs.get(logs.size() - 1);
        assertEquals("1110000000", log.get("cps_gameid"));
        assertEquals("1000000000000001", log.get("cps_key"));
        assertEquals("999", log.get("game_id"));
    }

    @Test
    public void splashCountsDownAndEndsOrIsSkippedOrMissing() throws Exception {
        call("init", "[\"0\"]", 1);
        ViewGroup splash = layer(1);
        TextView skip = (TextView) splash.getChildAt(1);
        // The splash starts a five-second countdown in its skip label and logs show and finish at
        // once.
        assertEquals("点击跳过 5", skip.getText().toString());
        assertEquals(1, js("jsPromotoSplashExpose").size());
        assertEquals("[show, finish]", steps("splash").toString());

        // Each second lowers the count by one.
        idle(Duration.ofSeconds(1));
        assertEquals("点击跳过 4", skip.getText().toString());
        // After five seconds in all, the splash layer is empty and close is logged.
        idle(Duration.ofSeconds(4));
        assertEquals(0, splash.getChildCount());
        assertEquals("[show, finish, close]", steps("splash").toString());

        // splashExpose shows the splash again in the same layer.
        call("splashExpose", "[\"0\"]", 2);
        assertEquals(2, splash.getChildCount());
        // Skipping removes the splash without waiting for the countdown and logs a second close.
        skip.performClick();
        idle(Duration.ZERO);
        assertEquals(0, splash.getChildCount());
        assertEquals("[show, finish, close, show, finish, close]", steps("splash").toString());

        GameCpsPromotoPlugin.clientConfGDT = "{\"0\":{\"cps_id\":\"1\",\"cps_gameid\":\"1\",\"cps_splashkey\":\"\","
                + "\"cps_videokey\":\"v\",\"cps_bannerkey\":\"b\",\"cps_interadkey\":\"i\"}}";
        call("init", "[\"0\"]", 3);
        // With an empty splash key, the new splash layer from this init stays empty and no further
        // splash reply is sent.
        assertEquals(0, layer(3).getChildCount());
        assertEquals(2, js("jsPromotoSplashExpose").size());
    }

    @Test
    public void rewardVideoShowsOnlyWhenLoadedUnshownAndUnexpired() throws Exception {
        // exec without idling queues init's work, so the next call runs right after it and asks
        // for the video before its load has finished.
        page.exec("init", "[\"0\"]", 1);
        call("videoExpose", "[\"video\"]", 2); // before the load ends
        assertEquals(0, js("jsPromotoVideoExpose").size());

        // Two calls are queued together: the first shows the loaded ad with id 3, and the second
        // finds it already shown and the next load not yet done.
        page.exec("videoExpose", "[\"video\"]", 3);
        call("videoExpose", "[\"video\"]", 4); // the shown ad, before the next load ends
        assertEquals(1, js("jsPromotoVideoExpose").size());
        assertTrue(js("jsPromotoVideoExpose").get(0).endsWith(",3)"));
        assertEquals("[show, finish, close]", steps("video").toString());

        // Thirty minutes on the clock let the next loaded ad expire, so call 5 shows nothing; call
        // 6 then finds an ad to show.
        idle(Duration.ofMinutes(30)); // the next ad expires
        call("videoExpose", "[\"video\"]", 5);
        assertEquals(1, js("jsPromotoVideoExpose").size());

        call("videoExpose", "[\"video\"]", 6);
        assertEquals(2, js("jsPromotoVideoExpose").size());
    }

    @Test
    public void bannerExposesClosesFromPageOrOwnControlAndExposesAgain() throws Exception {
        call("init", "[\"0\"]", 1);
        ViewGroup banner = layer(2);
        // bannerExpose puts a banner view in the banner layer and replies with id 2.
        call("bannerExpose", "[\"banner\"]", 2);
        assertTrue(banner.getChildAt(0) instanceof UnifiedBannerView);
        assertTrue(js("jsPromotoBannerExpose").get(0).endsWith(",2)"));

        // A close from the page empties the layer, replies with id 3 and logs close, then finish.
        call("bannerClose", "[\"banner\"]", 3);
        assertEquals(0, banner.getChildCount());
        assertTrue(js("jsPromotoBannerClose").get(0).endsWith(",3)"));
        assertEquals("[show, close, finish]", steps("banner").toString());

        call("bannerExpose", "[\"banner\"]", 4);
        assertEquals(2, js("jsPromotoBannerExpose").size());
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick(); // the ad's close control
        // Running the looper lets the work posted by the close click finish.
        idle(Duration.ZERO);
        assertEquals(0, banner.getChildCount());
        assertEquals(2, js("jsPromotoBannerClose").size());
        assertEquals("[show, close, finish, show, close, finish]", steps("banner").toString());
    }

    @Test
    public void stepLogsAreSignedAndSentWithoutPageContextToo() throws Exception {
        // A fixed case pins MD5Helper's format of sorted pairs followed by the secret.
        assertEquals("736bb41a2080811aaba408fffda2f79b", MD5Helper.md5(new HashMap<String, String>() {{
            put("b", "x y2");
            put("app_id", "1");
        }}, "secret"));

        call("init", "[\"0\"]", 1);
        Map<String, String> log = stepLogs().get(0);
        assertEquals("10001", log.get("app_id"));
        assertEquals("20001", log.get("adid"));
        assertEquals("csj_gdt", log.get("cps_name"));
        assertTrue(log.containsKey("device_model"));
        // Signing the remaining fields again with the secret must reproduce the sign, so the sign
        // covers every other field.
        String sign = log.remove("sign");
        assertEquals(MD5Helper.md5(log, "YOUR_LOG_SECRET"), sign);

        call("bannerExpose", "[\"banner\"]", 2);
        // With the page callback cleared, the click's step log still reaches
        // hdJsConn.jsPromotoStepLog, with a new positive id that differs from the expose call's 2.
        GameCpsPromotoPlugin.callbackContext = null;
        layer(2).getChildAt(0).performClick();
        idle(Duration.ZERO);
        String click = shadowOf(engine).getLastEvaluatedJavascript();
        assertTrue(click.startsWith("hdJsConn.jsPromotoStepLog("));
        assertTrue(click.contains("cps_step=click"));
        // The id is the text between the last comma and the closing parenthesis.
        int callbackId = Integer.parseInt(click.substring(click.lastIndexOf(',') + 1, click.length() - 1));
        assertTrue(callbackId > 0);
        assertNotEquals(2, callbackId);

        ((ViewGroup) layer(2).getChildAt(0)).getChildAt(0).performClick(); // the banner's close control
        idle(Duration.ZERO);
        assertEquals(0, layer(2).getChildCount());
        // execute with a null context still logs the video's show, finish and close steps.
        GameCpsPromotoPlugin.execute(activity, "videoExpose", new JSONArray("[\"video\"]"), null);
        idle(Duration.ZERO);
        assertEquals("[show, finish, close]", steps("video").toString());
    }

    @Test
    public void destroyTearsDownAdsAndEmptiesLayers() {
        call("init", "[\"0\"]", 1);
        call("bannerExpose", "[\"banner\"]", 2);
        // destroy empties both the splash and the banner layer.
        call("destroy", "[]", 3);
        assertEquals(0, layer(1).getChildCount());
        assertEquals(0, layer(2).getChildCount());
        int logs = js("jsPromotoStepLog").size();
        // Ten seconds is longer than the splash countdown, so an unchanged log count shows the
        // removed splash's timer no longer fires.
        idle(Duration.ofSeconds(10)); // the removed splash stops without callbacks
        assertEquals(logs, js("jsPromotoStepLog").size());
    }
}
