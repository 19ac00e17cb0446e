/*
 * Mutable static settings for statistics reporting, the game url scheme and share text; the tests
 * show the ad plugin's init filling shareTitle and shareUrl.
 */
package com.games.hywl.sdk.util;

public class Const {

    // 第三方统计
    public static boolean isThirdLogreport = true;
    public static String thirdLogreportAppid = "164420";
    public static String thirdLogreportAppname = "hywl";

    // 游戏地址协议头
    public static String localProtocol = "https://";

    // 分享
    public static String shareTitle = "";
    public static String shareDesc = "";
    public static String shareImg = "";
    public static String shareUrl = "";
}
