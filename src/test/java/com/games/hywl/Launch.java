/*
 * Runs the app under Robolectric as a launcher whose output is printed rather than asserted. It
 * builds MainActivity, grants and answers the phone-state permission so the game view is created,
 * and fires page start on the engine view. It then pauses and resumes the activity and prints the
 * loaded url and the user agent.
 */
package com.games.hywl;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.games.hywl.sdk.GameBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** Starts the app with Robolectric as its host: mvn -q test -Dtest=Launch */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        // setup drives the activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        // the host: the user allows READ_PHONE_STATE, then the engine starts the page
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // 64 matches PermissionsUtil.REQUEST_CODE. Granting on the application first makes later
        // permission checks agree with this answer.
        controller.get().onRequestPermissionsResult(64, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The game view wraps a platform WebView under Robolectric; getView reaches it so its
        // shadow can be read.
        WebView engine = (WebView) ((com.tencent.smtt.sdk.WebView) GameBaseActivity.appView).getView();
        ShadowWebView web = shadowOf(engine);
        // Firing page start by hand, as the engine would, runs the status-5 path, which the other
        // tests show starting statistics.
        web.getWebViewClient().onPageStarted(engine, web.getLastLoadedUrl(), null);
        controller.pause().resume();

        System.out.println("game view loaded: " + web.getLastLoadedUrl());
        System.out.println("user agent: " + engine.getSettings().getUserAgentString());
    }
}
