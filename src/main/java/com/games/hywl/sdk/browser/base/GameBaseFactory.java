/*
 * Builds the game's X5 WebView and gives it a custom User-Agent that carries a device identifier
 * and the network type. getImei first reads the identifier from a file in the external storage
 * root. If that file is missing or blank, it falls back to the telephony device id, then
 * ANDROID_ID, then a random 16-character string, and it writes the result to the file when no file
 * exists. createWebView casts the factory itself to GameWebViewDelegate, so a subclass must
 * implement that interface for the created view's client to work.
 */
package com.games.hywl.sdk.browser.base;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.games.hywl.sdk.browser.x5webview.GameX5WebView;
import com.games.hywl.sdk.browser.x5webview.GameX5WebViewClient;
import com.games.hywl.sdk.util.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class GameBaseFactory {

    /**
     * The activity doubles as the Context for the WebView, for the user-agent lookup and for the
     * telephony service.
     */
    protected final Activity mContext;

    public GameBaseFactory(Activity context) {
        mContext = context;
    }

    /**
     * 核心类型
     */
    public enum HGameCoreType {
        SYSTEM_WEB_VIEW,     //系统WebView
        XWALK_WEB_VIEW,      //内核WebView
        X5_WEB_VIEW        //腾讯WebView
    }

    /**
     * 创建WebView，SDK提供了默认的创建方法
     *
     * @param type
     * @return
     */
    public GameWebView createWebView(HGameCoreType type) {
        // Any type other than X5_WEB_VIEW yields null, so callers asking for SYSTEM_WEB_VIEW or
        // XWALK_WEB_VIEW must handle a null view.
        if (type != HGameCoreType.X5_WEB_VIEW) {
            return null;
        }
        // 子类（MicroClientManager）即WebView的delegate
        GameX5WebView webView = new GameX5WebView(mContext);
        webView.getSettings().setJavaScriptEnabled(true);
        // The X5 default user agent is extended rather than replaced, and getCustomUserAgent reads
        // the id file, and may write it, on each call.
        webView.getSettings().setUserAgentString(getCustomUserAgent(webView.getSettings().getUserAgentString()));
        // The cast throws ClassCastException when this factory is not a GameWebViewDelegate.
        webView.setWebViewClient(new GameX5WebViewClient((GameWebViewDelegate) this));
        return webView;
    }


    //--------------------------------------
    // Modify User-Agent
    //--------------------------------------

    // 生成随机字符串，至少包含两个数字
    private static String createRandom(boolean numberFlag, int length) {
        String retStr = "";
        // With numberFlag true every character is a digit. Otherwise 10 of the 34 characters are
        // digits, so a 16-character draw has fewer than two digits only about 3% of the time and
        // rarely needs a retry.
        String strTable = numberFlag ? "1234567890" : "1234567890abcdefghijkmnpqrstuvwxyz";
        int len = strTable.length();
        boolean retry = true;
        do {
            retStr = "";
            int count = 0;
            for (int i = 0; i < length; i++) {
                // Math.random() lies in [0,1), so the floor is always a valid index from 0 to len
                // - 1.
                int intR = (int) Math.floor(Math.random() * len);
                char c = strTable.charAt(intR);
                if (('0' <= c) && (c <= '9')) {
                    count++;
                }
                retStr += strTable.charAt(intR);
            }
            if (count >= 2) {
                // A false retry ends the do-while, so the string is accepted once it has two or
                // more digits.
                retry = false;
            }
        } while (retry);

        return retStr;
    }

    /**
     * 储存deviceUuid到SD卡
     */
    private static void saveDeviceUuidToSD(String deviceUuid, String savePath) {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File target_file = new File(filePath, savePath);

        // An existing file is never overwritten, so the first saved id stays until the file itself
        // is removed.
        if (target_file != null && !target_file.exists()) {
            OutputStreamWriter writer;
            try {
                // Write failures are only printed. If write or flush throws, close is attempted
                // once more and its own failure is ignored.
                writer = new OutputStreamWriter(new FileOutputStream(target_file), "utf-8");
                try {
                    writer.write(deviceUuid);
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        writer.close();
                    } catch (IOException e1) {
                    }
                }


            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从SD卡恢复deviceUuid
     */
    private static String recoverDeviceUuidFromSD(String savePath) {
        String deviceUuid = null;
        try {
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file = new File(filePath);
            File deviceUuidFile = new File(file, savePath);

            // A missing storage root or id file returns null, which getImei treats the same as a
            // blank id.
            if (!file.exists() || !deviceUuidFile.exists()) {
                return null;
            }

            FileReader fileReader = new FileReader(deviceUuidFile);
            int count;
            // The file is read in 100-character chunks until read returns -1, so an id of any
            // length is assembled whole.
            char[] buffer = new char[100];
            StringBuilder sb = new StringBuilder();

            while ((count = fileReader.read(buffer)) > 0) {
                sb.append(buffer, 0, count);
            }
            fileReader.close();

            // Assigned only after the whole file is read, so any exception above leaves the result
            // null. An empty file gives the empty string, which getImei also treats as missing.
            deviceUuid = sb.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return deviceUuid;
    }

    /**
     * 获取设备imei，文件名前加'.'，尽量不让用户能发现
     *
     * @param context
     * @return 返回设备imei
     */
    private String getImei(Context context) {
        String filePath = ".dev_id.txt";    // 保存设备id的文件名
        String deviceUuid = null;
        // The stored id takes priority; the device sources are consulted only when it is null or
        // whitespace-only.
        deviceUuid = recoverDeviceUuidFromSD(filePath);

        try {
            if (null == deviceUuid || "".equals(deviceUuid.trim())) {
                // getDeviceId needs READ_PHONE_STATE, and MainActivity continues even when that
                // permission is denied. The resulting exception lands in the catch below, which
                // falls back to a random id.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceUuid = tm.getDeviceId();
                if (null == deviceUuid || "".equals(deviceUuid.trim())) {
                    // ANDROID_ID is read through Settings.System using the Settings.Secure key
                    // name.
                    deviceUuid = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                if (null == deviceUuid || "".equals(deviceUuid.trim())) {
                    // A random id changes on every run unless saveDeviceUuidToSD below manages to
                    // write it.
                    deviceUuid = createRandom(false, 16);
                }
            }

        } catch (Exception ex) {
            if (null == deviceUuid || "".equals(deviceUuid.trim())) {
                deviceUuid = createRandom(false, 16);
            }

            ex.printStackTrace();
        }

        // Also called when the id came from the file; in that case the existing file makes the
        // save do nothing.
        saveDeviceUuidToSD(deviceUuid, filePath);

        return deviceUuid;
    }

    /**
     * 获取自定义的UA
     */
    public String getCustomUserAgent(String defaultUserAgent) {
        // A null or empty default is replaced by a fixed browser-style string, so the custom
        // tokens always have a base.
        if (TextUtils.isEmpty(defaultUserAgent)) {
            defaultUserAgent = "Mozilla/5.0 (Linux; Android 6.0) AppleWebKit/537.36 (KHTML, like Gecko) " +
                    "Chrome/53.0.2785.49 Mobile Crosswalk Mobile Safari/537.36";

        }
        StringBuilder stringBuilder = new StringBuilder(defaultUserAgent);
        stringBuilder.append(" HUOYANGAMES_WDA");

        stringBuilder.append(" HUOYANGAMES_WXH5PAY");
        stringBuilder.append(" NetType/");
        // Example: a default "UA", id "abc" and network type <net> give "UA HUOYANGAMES_WDA
        // HUOYANGAMES_WXH5PAY NetType/ IMEIabc;imei;<net>". The id is joined directly to IMEI, and
        // the network type comes last, after ;imei;.
        stringBuilder.append(" IMEI");
        stringBuilder.append(getImei(mContext));
        stringBuilder.append(";imei;");
        stringBuilder.append(CommonUtils.getNetworkType(mContext));
        return stringBuilder.toString();
    }
}
