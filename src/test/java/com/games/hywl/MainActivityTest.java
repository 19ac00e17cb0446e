/*
 * Robolectric tests of MainActivity startup: the full-screen frame and game view, and the
 * phone-state permission flow with its tip dialog. They also cover the user agent with the saved
 * device id and network type, statistics on page start and lifecycle, url handling in the web view
 * client, and the register event. The view is read through the static GameBaseActivity.appView,
 * which is reset before each test.
 */
package com.games.hywl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.games.hywl.sdk.GameBaseActivity;
import com.games.hywl.sdk.browser.base.GameBaseFactory;
import com.games.hywl.sdk.plugin.GameExposedJsApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String[] PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};

    @Before
    public void setUp() {
        // appView is static and outlives each activity; without this reset, a view left by an
        // earlier test could satisfy the null and non-null checks.
        GameBaseActivity.appView = null;
    }

    private void grantPhoneState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE_STATE);
    }

    /**
     * Unwraps the game view to the platform WebView that Robolectric shadows, so its loaded url,
     * interfaces and client can be read.
     */
    static WebView engineView() {
        return (WebView) ((com.tencent.smtt.sdk.WebView) GameBaseActivity.appView).getView();
    }

    /**
     * Collects the messages logged under the statistics tag, one per line, for substring checks.
     */
    static String teaLog() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TeaAgent")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void startShowsGameViewFullscreenInFrameLoadingConfiguredUrl() {
        // Granting before setup lets the activity start the game at once instead of asking for the
        // permission.
        grantPhoneState();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The frame's first child must be the same object that is stored in appView.
        ViewGroup frame = activity.findViewById(2019666);
        assertSame(GameBaseActivity.appView, frame.getChildAt(0));
        ShadowWebView web = shadowOf(engineView());
        assertEquals("https://h5game.sample.example/", web.getLastLoadedUrl());
        // The bridge must be registered under NAME and JavaScript enabled, or the page could not
        // call exec.
        assertTrue(web.getJavascriptInterface(GameExposedJsApi.NAME) instanceof GameExposedJsApi);
        assertTrue(engineView().getSettings().getJavaScriptEnabled());
    }

    @Test
    public void missingPermissionIsAskedAndGrantedAnswerGoesOn() {
        // Without the grant, startup asks with code 64 and creates no game view until the answer
        // arrives.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(64, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(GameBaseActivity.appView);

        grantPhoneState();
        // A granted answer starts the client at once and shows no tip dialog.
        activity.onRequestPermissionsResult(64, PHONE_STATE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(GameBaseActivity.appView);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void deniedPermissionShowsTipWhoseButtonsBothGoOn() {
        // The same flow runs once for each button, since both must end with the game started.
        int[] buttons = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE};
        for (int button : buttons) {
            // Reset on each pass, because each pass builds a new activity while appView stays
            // static.
            GameBaseActivity.appView = null;
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.onRequestPermissionsResult(64, PHONE_STATE, new int[]{PackageManager.PERMISSION_DENIED});
            assertNull(GameBaseActivity.appView);
            // Reads and discards the recorded intent so the later read sees only what the button
            // started.
            shadowOf(activity).getNextStartedActivity(); // the permission request

            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.permission_tip_message),
                    shadowOf(dialog).getMessage().toString());
            dialog.getButton(button).performClick();
            // Idling lets work posted by the click finish before appView is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(GameBaseActivity.appView);
            Intent settings = shadowOf(activity).getNextStartedActivity();
            // Only the settings button opens the app's details page; continue starts no activity.
            if (button == DialogInterface.BUTTON_POSITIVE) {
                assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
                assertEquals("package:com.games.hywl", settings.getDataString());
            } else {
                assertNull(settings);
            }
        }
    }

    @Test
    public void userAgentCarriesMarkersSavedDeviceIdAndNetworkType() throws Exception {
        grantPhoneState();
        // Captures the platform default agent, because the custom agent is expected to extend it.
        String defaultAgent = new WebView(RuntimeEnvironment.getApplication()).getSettings().getUserAgentString();
        // The device id file lives in external storage; deleting it makes startup create and save
        // a new id.
        File saved = new File(Environment.getExternalStorageDirectory(), ".dev_id.txt");
        saved.delete();

        Robolectric.buildActivity(MainActivity.class).setup();
        String deviceId = new String(Files.readAllBytes(saved.toPath()), "utf-8");
        // A newly created id is 16 characters long.
        assertEquals(16, deviceId.length());
        // The regex drops whatever follows ";imei;", which is the network type, so only the stable
        // part is compared: default agent, markers, " IMEI", the id and ";imei;".
        assertEquals(defaultAgent + " HUOYANGAMES_WDA HUOYANGAMES_WXH5PAY NetType/ IMEI" + deviceId + ";imei;",
                engineView().getSettings().getUserAgentString().replaceAll(";imei;.*", ";imei;"));

        // the saved id comes back on the next start; without a network the type is "none"
        try (FileWriter writer = new FileWriter(saved)) {
            writer.write("saved-id");
        }
        // Without an active network, the network type in the agent becomes "none".
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(engineView().getSettings().getUserAgentString().endsWith(" IMEIsaved-id;imei;none"));

        // With an empty base agent, getCustomUserAgent uses a built-in default agent, as the
        // startsWith check shows, and still appends the saved id and the network type.
        String emptyDefault = new GameBaseFactory(Robolectric.buildActivity(MainActivity.class).get())
                .getCustomUserAgent("");
        assertTrue(emptyDefault.startsWith("Mozilla/5.0 (Linux; Android 6.0) AppleWebKit/537.36"));
        assertTrue(emptyDefault.endsWith(" IMEIsaved-id;imei;none"));
    }

    @Test
    public void pageStartInitialisesStatisticsThenResumeAndPauseReachIt() {
        grantPhoneState();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebView view = engineView();
        // Page start initialises statistics with the configured app id, app name and channel.
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://h5game.sample.example/", null);
        assertTrue(teaLog().contains("init aid=164420 app=hywl channel=10001"));

        // After init, pause and resume both reach the statistics along with the activity's class
        // name.
        controller.pause().resume();
        assertTrue(teaLog().contains("pause MainActivity aid=164420 app=hywl channel=10001"));
        assertTrue(teaLog().contains("resume MainActivity aid=164420 app=hywl channel=10001"));
    }

    @Test
    public void appSchemesGoToSystemAndOtherUrlsLoadWithReferer() {
        grantPhoneState();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView view = engineView();
        WebViewClient client = shadowOf(view).getWebViewClient();

        // Each app scheme is handed to the system as an ACTION_VIEW intent with the url as data,
        // and the client returns true without loading it in the page.
        for (String url : new String[]{"weixin://wap/pay?x=1", "mqqopensdkapi://bizAgent/qm/qr"}) {
            assertTrue(client.shouldOverrideUrlLoading(view, url));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(url), intent.getData());
        }
        // The page still shows the configured url, because neither scheme was loaded in the view.
        assertEquals("https://h5game.sample.example/", shadowOf(view).getLastLoadedUrl());

        // no app for the scheme: the failure is ignored
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://wap/pay?x=2"));

        // Other urls are loaded by the client itself and sent with a Referer made of the scheme
        // and host, with no path or trailing slash.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://h5game.sample.example/next"));
        assertEquals("https://h5game.sample.example/next", shadowOf(view).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(view).getLastAdditionalHttpHeaders();
        assertEquals("https://h5game.sample.example", headers.get("Referer"));
    }

    @Test
    public void enterGameRequestRecordsRegisterEvent() {
        grantPhoneState();
        Robolectric.buildActivity(MainActivity.class).setup();
        WebView view = engineView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, "https://h5game.sample.example/", null);

        // Only the enter-game log request records the register event; another path on the same
        // host does not.
        client.shouldInterceptRequest(view, request("https://h5api.sample.example/log/other"));
        assertFalse(teaLog().contains("register"));
        client.shouldInterceptRequest(view, request("https://h5api.sample.example/log/enterGameLog?uid=1"));
        assertTrue(teaLog().contains("register mobile true aid=164420"));
    }

    /**
     * A minimal request that supplies only the url; the other members return fixed defaults.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new java.util.HashMap<String, String>(); }
        };
    }
}
