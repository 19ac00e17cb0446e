/*
 * Callbacks a web view sends to its owner: the hosting activity and page-start events, which
 * MicroClientManager turns into status 5.
 */
package com.games.hywl.sdk.browser.base;

import android.app.Activity;
import android.graphics.Bitmap;

public interface GameWebViewDelegate {

    Activity getActivity();

    void onPageStarted(String url, Bitmap favicon);
}
