/*
 * Signs a parameter map with MD5 over its key-sorted key=value string with the secret appended.
 */
package com.games.hywl.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class MD5Helper {

    /**
     * 按key排序拼成k=v&k=v，加上secret后取md5（小写十六进制）
     */
    public static String md5(Map<String, String> map, String secret) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap sorts keys, so the digest does not depend on the input map's order: {b="x
        // y2", app_id="1"} becomes app_id=1&b=x y2 followed by the secret. Values are not encoded
        // here.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        sb.append(secret);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so each byte gives
                // exactly two hex digits and a digest is 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
