// Stand-in for the GDT ad SDK (an ad service, not served): lets the project's ad code run.
// A solid placeholder is shown for 5 s with a tick each second; the skip view ends it at once.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class SplashAD {

    private static final long DURATION = 5000;

    private final String posId;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> ext = new HashMap<String, String>();
    private ViewGroup container;
    private long remaining;
    private boolean showing;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (container.getParent() == null) {
                // the ad was taken off the screen: it stops without callbacks
                showing = false;
            } else if (remaining <= 0) {
                dismiss();
            } else {
                listener.onADTick(remaining);
                remaining -= 1000;
                handler.postDelayed(this, 1000);
            }
        }
    };

    public SplashAD(Activity activity, View skipContainer, String appId, String posId,
            SplashADListener listener, int fetchDelay) {
        this.posId = posId;
        this.listener = listener;
        skipContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Nothing to fetch ahead in the stand-in. */
    public void preLoad() {
    }

    public void fetchAndShowIn(ViewGroup container) {
        if (TextUtils.isEmpty(posId)) {
            listener.onNoAD(new AdError(4011, "no splash ad for an empty position id"));
            return;
        }
        this.container = container;
        View ad = new View(container.getContext());
        ad.setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
        container.addView(ad, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        remaining = DURATION;
        listener.onADPresent();
        listener.onADExposure();
        tick.run();
    }

    private void dismiss() {
        if (showing) {
            showing = false;
            handler.removeCallbacks(tick);
            listener.onADDismissed();
        }
    }

    public Map<String, String> getExt() {
        return ext;
    }
}
