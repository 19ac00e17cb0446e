/*
 * Helpers that return the active network's type name and build url-encoded key=value strings.
 */
package com.games.hywl.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class CommonUtils {

    /**
     * 获取网络类型
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the result is "none", which the tests expect; otherwise it is the
        // platform type name, such as WIFI.
        return info == null ? "none" : info.getTypeName();
    }

    /**
     * map转为k=v&k=v，value做url编码
     */
    public static String mapToKvStr(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // The separator goes before every pair except the first.
                if (sb.length() > 0) {
                    sb.append("&");
                }
                // Only values are encoded and keys are written as given. URLEncoder turns a space
                // into "+", so {a="x y"} gives a=x+y, and pairs follow the map's iteration order.
                sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
