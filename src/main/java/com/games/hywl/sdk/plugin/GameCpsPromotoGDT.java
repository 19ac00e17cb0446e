/*
 * Shows splash, reward-video and banner ads from the ad SDK inside an activity and reports each
 * ad's lifecycle steps to the page through plugin callbacks. requestGamecenterConf fills the id
 * and key fields from the JSON in GameCpsPromotoPlugin.clientConfGDT, so it must run before the
 * init methods that build ad objects from those fields. The view-setup methods add wrapper layouts
 * to a container found in the activity, and the splash and banner paths later add and remove ad
 * views inside those wrappers. SDK listener callbacks call sendPromotoLogResult, which signs a
 * key/value string from getLogData and sends it to hdJsConn.jsPromotoStepLog.
 */
package com.games.hywl.sdk.plugin;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.games.hywl.MCConfig;
import com.games.hywl.R;
import com.games.hywl.sdk.GameBaseActivity;
import com.games.hywl.sdk.plugin.core.GamePluginCallbackContext;
import com.games.hywl.sdk.plugin.core.GamePluginResult;
import com.games.hywl.sdk.util.CommonUtils;
import com.games.hywl.sdk.util.Const;
import com.games.hywl.sdk.util.LOG;
import com.games.hywl.sdk.util.MD5Helper;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCpsPromotoGDT {

	// cpsGameId: gdt 游戏appid
	// splashKey: 闪屏位
	// videoKey:视频位
	// bannerKey:banner位置
	// nowGameId:当前游戏id

	private static final String SKIP_TEXT = "点击跳过 %d";

	private SplashAD splashAD;
	private SplashADListener splashADListener;

	/**
	 * Created with no looper argument, so it posts to the looper of the thread that constructs
	 * this object; the banner close and the first splash show are queued through it.
	 */
	private Handler handler = new Handler();

	private Activity activity;

	/**
	 * Parent container for both the splash and banner wrappers; every view added by this class
	 * ends up under it.
	 */
	private FrameLayout baseActiviyView = null;
	/**
	 * These ids and keys stay empty until requestGamecenterConf reads them, and they feed both ad
	 * construction and every log record.
	 */
	private String cpsId = "";
	private String cpsGameId = "";
	private String videoKey = "";
	private String bannerKey = "";
	private String interadKey = "";
	private String splashKey = "";

	// 视频相关
	private RewardVideoAD rewardVideoAD = null;
	private RewardVideoADListener rewardVideoADListener = null;
	/**
	 * Set by the SDK callbacks and never reset here, so after the first successful load
	 * promotoVideoExpose relies on hasShown and the expiry time instead.
	 */
	private boolean adLoaded = false;// 广告加载成功
	private boolean videoCached = false;// 视频素材缓存成功，可在此时进行展示

	// banner相关
	private UnifiedBannerView unifiedBannerView = null;
	private UnifiedBannerADListener unifiedBannerADListener = null;
	private FrameLayout.LayoutParams bannerLayoutParams = null;
	private FrameLayout bannerFrameLayout = null;

	// splash相关
	private FrameLayout splashView;
	/**
	 * Added once to the base view and kept for the object's lifetime; splash ad views and the skip
	 * button come and go inside it.
	 */
	private FrameLayout splashFrameLayout;// 加在base上的包裹view
	private FrameLayout.LayoutParams splashLayoutParams; // 全屏包裹view设置
	private TextView splashSkipView; // 跳过按钮
	private FrameLayout.LayoutParams splashSkipParams; // 跳过按钮参数设置

	public GameCpsPromotoGDT(Activity activity) {
		this.activity = activity;
		// Returns null when no view with this id exists in the content, and both view-setup
		// methods would then fail on addView.
		baseActiviyView = activity
				.findViewById(2019666);
	}

	/**
	 * Must run before initCpsPromotoSplash, because the skip view inflated here is handed to the
	 * SplashAD constructor and the splash callbacks use the wrapper.
	 */
	public void initCpsPromotoSplashView() {
		splashLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		splashFrameLayout = new FrameLayout(activity);
		baseActiviyView.addView(splashFrameLayout, splashLayoutParams);

		// skip params
		splashSkipParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		splashSkipParams.gravity = Gravity.RIGHT;
		splashSkipParams.topMargin = 20;
		splashSkipParams.rightMargin = 20;
		// The inflated layout's root must be a TextView or this cast throws; onADTick writes the
		// countdown into it.
		splashSkipView = (TextView) View.inflate(activity,
				R.layout.activity_splash, null);
	}

	public void initCpsPromotoBannerView() {
		// Full width and a fixed height of 200, pinned to the bottom of the base view by the
		// gravity below.
		bannerLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 200);
		bannerLayoutParams.gravity = Gravity.BOTTOM;
		bannerFrameLayout = new FrameLayout(activity);
		baseActiviyView.addView(bannerFrameLayout, bannerLayoutParams);
	}

	/**
	 * Picks the config for gameId, falling back to the entry under "0"; every failure is
	 * swallowed, so missing data leaves the fields at their earlier values.
	 */
	public void requestGamecenterConf(String gameId) {
		JSONObject totalCpsConf = new JSONObject();
		JSONObject cpsConf = new JSONObject();

		try {
			// If this parse throws, totalCpsConf is still the empty object created above, so the
			// "0" fallback also throws and cpsConf stays empty.
			totalCpsConf = new JSONObject(GameCpsPromotoPlugin.clientConfGDT);

			// Each entry is itself a JSON string, so it is parsed a second time on the next line.
			String cpsConfStr = totalCpsConf.getString(gameId);
			LOG.i(cpsConfStr);
			cpsConf = new JSONObject(cpsConfStr);
		} catch (JSONException e) {
			e.printStackTrace();
			// 如果找不到相应的gameId，就读默认id=0
			LOG.i("get conf error. use 0.");
			try {
				cpsConf = new JSONObject(totalCpsConf.getString("0"));
			} catch (JSONException e1) {
			}
		}

		// Fields are assigned one by one; if a key is missing, the fields before it keep their new
		// values and the rest keep their old ones.
		try {
			cpsId = cpsConf.getString("cps_id");
			cpsGameId = cpsConf.getString("cps_gameid");
			splashKey = cpsConf.getString("cps_splashkey");
			videoKey = cpsConf.getString("cps_videokey");
			bannerKey = cpsConf.getString("cps_bannerkey");
			interadKey = cpsConf.getString("cps_interadkey");
			try {
				// A missing share_title throws and is caught below, so the shared share values in
				// Const change only when the title is present and non-empty.
				if(!"".equals(cpsConf.getString("share_title"))){
					Const.shareTitle = cpsConf.getString("share_title");
					Const.shareDesc = cpsConf.getString("share_desc");
					Const.shareImg = cpsConf.getString("share_img");
					Const.shareUrl = cpsConf.getString("share_url");
				}
			} catch (Exception e) {
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Only logs the current fields; gameId is not used.
	 */
	public void initCpsPromotoArgs(String gameId) {
		LOG.i("gdtinit " + cpsId + ", " + cpsGameId + ", " + splashKey + ", "
				+ videoKey + ", " + bannerKey);
	}

	public void initCpsPromotoVideo() {
		rewardVideoADListener = new RewardVideoADListener() {

			@Override
			public void onVideoCached() {
				videoCached = true;
				LOG.i("video onVideoCached");
			}

			@Override
			public void onVideoComplete() {
				LOG.i("video onVideoComplete");
				// A finished video reports both the expose result and a "finish" step, while a
				// close alone reports only "close".
				sendPromotoVideoExposeResult(GameCpsPromotoPlugin.callbackContext);
				sendPromotoLogResult("video", "finish",
						GameCpsPromotoPlugin.callbackContext);
			}

			@Override
			public void onReward() {
				LOG.i("video onReward");
			}

			@Override
			public void onADShow() {
				LOG.i("video onADShow");
				sendPromotoLogResult("video", "show",
						GameCpsPromotoPlugin.callbackContext);
			}

			@Override
			public void onADLoad() {
				adLoaded = true;
				LOG.i("video onADLoad");
			}

			@Override
			public void onADExpose() {
				LOG.i("video onADExpose");
			}

			@Override
			public void onADClose() {
				LOG.i("video onADClose");
                sendPromotoLogResult("video", "close",
						GameCpsPromotoPlugin.callbackContext);
			}

			@Override
			public void onADClick() {
				LOG.i("video onADClick");
				sendPromotoLogResult("video", "click",
						GameCpsPromotoPlugin.callbackContext);
			}

			@Override
			public void onError(AdError adError) {
				LOG.i("video onError: " + adError.getErrorCode() + ","
						+ adError.getErrorMsg());
			}
		};

		rewardVideoAD = new RewardVideoAD(activity, cpsGameId, videoKey,
				rewardVideoADListener);
		// Starts the first load at once so that adLoaded and videoCached can turn true before the
		// first show request.
		rewardVideoAD.loadAD();
	}

	public void initCpsPromotoBanner() {
		unifiedBannerADListener = new UnifiedBannerADListener() {

			@Override
			public void onNoAD(AdError adError) {
				LOG.i("banner onNoAD error" + adError.getErrorCode() + ","
						+ adError.getErrorMsg());
			}

			@Override
			public void onADReceive() {
				LOG.i("banner onADReceive");
			}

			@Override
			public void onADExposure() {
				LOG.i("banner onADExposure");
				sendPromotoLogResult("banner", "show",
						GameCpsPromotoPlugin.callbackContext);
			}

			@Override
			public void onADClosed() {
				LOG.i("banner onADClosed");
				// Queues the close on the handler's thread instead of running the view changes
				// inside the SDK callback.
				handler.post(new Runnable() {
					@Override
					public void run() {
						promotoBannerClose("",
								GameCpsPromotoPlugin.callbackContext);
					}
				});
			}

			@Override
			public void onADClicked() {
				LOG.i("banner onADClicked");
				sendPromotoLogResult("banner", "click",
						GameCpsPromotoPlugin.callbackContext);
			}

			@Override
			public void onADLeftApplication() {
				LOG.i("banner onADLeftApplication");
			}

			@Override
			public void onADOpenOverlay() {
				LOG.i("banner onADOpenOverlay");
			}

			@Override
			public void onADCloseOverlay() {
				LOG.i("banner onADCloseOverlay");
			}
		};

		unifiedBannerView = new UnifiedBannerView(activity, cpsGameId,
				bannerKey, unifiedBannerADListener);
		// promotoBannerClose rebuilds the view with this same refresh value.
		unifiedBannerView.setRefresh(30);
	}

	/**
	 * Needs initCpsPromotoSplashView and requestGamecenterConf first. The ad is preloaded, then
	 * the show is posted so it runs in a later message on the handler's thread.
	 */
	public void initCpsPromotoSplash(final String gameId) {
		splashADListener = new SplashADListener() {
			@Override
			public void onADClicked() {
				LOG.i("splash onADClicked clickUrl "
						+ (splashAD.getExt() != null ? splashAD.getExt().get(
								"clickUrl") : ""));
				sendPromotoLogResult("splash", "click",
						GameCpsPromotoPlugin.callbackContext);
			}

			@Override
			public void onADDismissed() {
				LOG.i("splash onADDismissed end");
				// Both the dismiss and no-ad paths hide the skip button and take the ad views out
				// of the wrapper, but only a dismiss preloads the next splash.
				splashSkipView.setVisibility(View.INVISIBLE);
				splashFrameLayout.removeView(splashView);
				splashFrameLayout.removeView(splashSkipView);
				splashAD.preLoad();
				sendPromotoLogResult("splash", "close",
						GameCpsPromotoPlugin.callbackContext);
			}

			@Override
			public void onNoAD(AdError adError) {
				splashSkipView.setVisibility(View.INVISIBLE);
				splashFrameLayout.removeView(splashView);
				splashFrameLayout.removeView(splashSkipView);
				LOG.i("splash onNoAD code:" + adError.getErrorCode() + ", msg:"
						+ adError.getErrorMsg());
			}

			@Override
			public void onADPresent() {
				LOG.i("splash onADPresent");
				sendPromotoLogResult("splash", "show",
						GameCpsPromotoPlugin.callbackContext);
			}

			@Override
			public void onADExposure() {
				LOG.i("splash onADExposure");

				sendPromotoSplashExposeResult(GameCpsPromotoPlugin.callbackContext);
				sendPromotoLogResult("splash", "finish",
						GameCpsPromotoPlugin.callbackContext);
			}

			@Override
			public void onADTick(long millisUntilFinished) {
				if (splashSkipView != null) {
					// Rounds to whole seconds: 4600 ms left gives 4.6f, which rounds to 5 and
					// fills the %d in SKIP_TEXT.
					splashSkipView
							.setText(String.format(SKIP_TEXT, Math
									.round(millisUntilFinished / 1000f)));
				}
			}
		};

		splashAD = new SplashAD(activity, splashSkipView, cpsGameId, splashKey,
				splashADListener, 0);
		splashAD.preLoad();
		handler.post(new Runnable() {
			@Override
			public void run() {
				promotoSplashExpose(gameId,
						GameCpsPromotoPlugin.callbackContext);
			}
		});
	}

	/**
	 * Clears every child of the wrapper, the skip button included, but keeps the wrapper itself
	 * attached to the base view.
	 */
	public void destoryCpsPromotoSplash() {
		splashADListener = null;
		splashAD = null;
		if (splashFrameLayout != null) {
			splashFrameLayout.removeAllViews();
		}
	}

	public void destoryCpsPromotoVideo() {
		rewardVideoAD = null;
		rewardVideoADListener = null;
	}

	public void destoryCpsPromotoBanner() {
		if (unifiedBannerView != null) {
			unifiedBannerView.destroy();
		}
		unifiedBannerView = null;
		unifiedBannerADListener = null;
		if (bannerFrameLayout != null) {
			bannerFrameLayout.removeAllViews();
		}
	}

	/**
	 * Every branch ends with loadAD, so each request also starts fetching the next video whether
	 * or not one was shown.
	 */
	public void promotoVideoExpose(final String type,
			final GamePluginCallbackContext callbackContext) {
		LOG.i("promoto video go " + adLoaded);

		if (adLoaded) {
			if (!rewardVideoAD.hasShown()) {
				// Shows only if there is more than this buffer left: with an expire timestamp of
				// 50000, a time of 48500 is below 49000 and shows, while 49200 only reloads.
				long delta = 1000; // 广告过期时间的buffer，单位ms
				if (SystemClock.elapsedRealtime() < (rewardVideoAD
						.getExpireTimestamp() - delta)) {
					rewardVideoAD.showAD();
					rewardVideoAD.loadAD();
				} else {
					LOG.i("激励视频广告已过期，请再次请求广告后进行广告展示！");
					rewardVideoAD.loadAD();
				}
			} else {
				LOG.i("此条广告已经展示过，请再次请求广告后进行广告展示！");
				rewardVideoAD.loadAD();
			}
		} else {
			LOG.i("成功加载广告后再进行广告展示！");
			rewardVideoAD.loadAD();
		}
	}

	/**
	 * Skips the callback when there is no context, unlike sendPromotoLogResult, which creates one.
	 */
	public void sendPromotoVideoExposeResult(
			GamePluginCallbackContext callbackContext) {
		LOG.i("promoto video go. " + cpsId + ", " + cpsGameId + ", "
				+ splashKey + ", " + videoKey + ", " + bannerKey);

		if (callbackContext != null) {
			callbackContext.setCallbackName("hdJsConn.jsPromotoVideoExpose");
			GamePluginResult successResult = new GamePluginResult(
					GamePluginResult.Status.SUCCESS, "success", "video succ");
			callbackContext.sendPluginResult(successResult);
		}
	}

	public void promotoBannerExpose(String type,
			final GamePluginCallbackContext callbackContext) {
		LOG.i("promoto banner go. " + cpsId + ", " + cpsGameId + ", "
				+ splashKey + ", " + videoKey + ", " + bannerKey);

		// Removing first keeps the view from being added while it already has a parent, which
		// Android rejects; removing a view that is not a child does nothing.
		bannerFrameLayout.removeView(unifiedBannerView);
		bannerFrameLayout.addView(unifiedBannerView, bannerLayoutParams);
		unifiedBannerView.loadAD();

		// The success reply is sent right after loadAD starts and does not wait for the ad to
		// arrive.
		callbackContext.setCallbackName("hdJsConn.jsPromotoBannerExpose");
		GamePluginResult successResult = new GamePluginResult(
				GamePluginResult.Status.SUCCESS, "success", "banner succ");
		callbackContext.sendPluginResult(successResult);
	}

	/**
	 * Runs both from the JS bridge and from the SDK's onADClosed, where type is empty.
	 */
	public void promotoBannerClose(String type,
			final GamePluginCallbackContext callbackContext) {
		bannerFrameLayout.removeAllViews();
		unifiedBannerView.destroy();
		unifiedBannerView = null;
		// Builds a fresh banner with the same ids and listener so a later promotoBannerExpose has
		// a live view to attach.
		unifiedBannerView = new UnifiedBannerView(activity,
				cpsGameId, bannerKey,
				unifiedBannerADListener);
		unifiedBannerView.setRefresh(30);
		// Step logs go to the plugin's shared callback context, while the reply below goes to the
		// context passed in.
		sendPromotoLogResult("banner", "close", GameCpsPromotoPlugin.callbackContext);
		sendPromotoLogResult("banner", "finish", GameCpsPromotoPlugin.callbackContext);

		if (callbackContext != null) {
			callbackContext.setCallbackName("hdJsConn.jsPromotoBannerClose");
			GamePluginResult successResult = new GamePluginResult(
					GamePluginResult.Status.SUCCESS, "success", "banner close succ");
			callbackContext.sendPluginResult(successResult);
		}
	}

	/**
	 * Shows no ad and only replies with a success result to the caller.
	 */
	public void promotoInterstitialAdExpose(String type,
			final GamePluginCallbackContext callbackContext) {
		callbackContext.setCallbackName("hdJsConn.jsPromotoInterstitialAdExpose");
		GamePluginResult successResult = new GamePluginResult(
				GamePluginResult.Status.SUCCESS, "success", "interad close succ");
		callbackContext.sendPluginResult(successResult);
	}

	public void promotoSplashExpose(final String gameId,
			final GamePluginCallbackContext callbackContext) {
		LOG.i("promoto splash go. " + cpsId + ", " + cpsGameId + ", "
				+ splashKey + ", " + videoKey + ", " + bannerKey);
		// A new ad container is made on each call, and the skip button is made visible again after
		// a dismiss or no-ad hid it.
		splashView = new FrameLayout(activity);
		splashSkipView.setVisibility(View.VISIBLE);
		splashFrameLayout.addView(splashView, splashLayoutParams);
		splashFrameLayout.addView(splashSkipView, splashSkipParams);
		// The SDK puts the splash into splashView, and the listener then reports present,
		// exposure, tick and dismiss.
		splashAD.fetchAndShowIn(splashView);
	}

	public void sendPromotoSplashExposeResult(
			GamePluginCallbackContext callbackContext) {
		if (callbackContext != null) {
			callbackContext.setCallbackName("hdJsConn.jsPromotoSplashExpose");
			GamePluginResult successResult = new GamePluginResult(
					GamePluginResult.Status.SUCCESS, "success", "splash succ");
			callbackContext.sendPluginResult(successResult);
		}
	}

	public void sendPromotoLogResult(final String cpsType, final String cpsStep,
			GamePluginCallbackContext callbackContext) {
		// With no context, a new one is made with a random callback id on
		// GameBaseActivity.appView, so a step log is sent even without a caller context.
		if (callbackContext == null) {

			int callbackId = GameExposedJsApi.genRandomCallbackId();
			callbackContext = new GamePluginCallbackContext(callbackId,
					GameBaseActivity.appView);

		}
		callbackContext.setCallbackName("hdJsConn.jsPromotoStepLog");
		String logdata = getLogData(cpsType, cpsStep);
		GamePluginResult successResult = new GamePluginResult(
				GamePluginResult.Status.SUCCESS, "log ok.", "log ok.", logdata);
		callbackContext.sendPluginResult(successResult);
	}

	/**
	 * 数据上报的data部分，k/v pair 格式，value全为string
	 */
	private String getLogData(String cpsType, String cpsStep) {
		// Every value is a string; cps_key is added only for the four known types, so any other
		// type is sent without it.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cps_version", "1.0.0");
		map.put("cps_name", "csj_gdt");
		map.put("cps_id", cpsId);
		map.put("cps_gameid", cpsGameId);
		map.put("cps_type", cpsType);
		map.put("cps_step", cpsStep);// show, click, close, finish
		if (cpsType.equals("video")) {
			map.put("cps_key", videoKey);
		} else if (cpsType.equals("banner")) {
			map.put("cps_key", bannerKey);
		} else if (cpsType.equals("splash")) {
			map.put("cps_key", splashKey);
		} else if (cpsType.equals("interad")) {
			map.put("cps_key", interadKey);
		}
		
		// These values come from the shared MCConfig instance and GameCpsPromotoPlugin at the time
		// of each log, not from this object's fields.
		map.put("app_id", MCConfig.getInstance().getMcAppId());
		map.put("game_id", GameCpsPromotoPlugin.nowGameId);
		map.put("adid", MCConfig.getInstance().getMcAdid());

		// 设备参数
		map.put("device_brand", Build.BRAND);
		map.put("device_model", Build.MODEL);
		map.put("device_release", Build.VERSION.RELEASE);
		map.put("device_serial", Build.SERIAL);

		// 对参数取md5签名
		String secret = "YOUR_LOG_SECRET"; // 密钥
		// The signature covers every entry put so far, and "sign" is added only after it is
		// computed, so it is not part of its own input.
		String sign = MD5Helper.md5(map, secret);
		map.put("sign", sign);

		// The map's entries are turned into one string by CommonUtils.mapToKvStr, which becomes
		// the data part of the step-log result.
		return CommonUtils.mapToKvStr(map);
	}

}
