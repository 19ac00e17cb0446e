/*
 * Wraps OkHttp with static helpers that send GET and form-encoded POST requests asynchronously
 * through one shared client. Every POST overload funnels into the four-argument version, which
 * turns a header map and a parameter map into Headers and a FormBody before enqueuing. Results
 * arrive only through the caller's Callback, on OkHttp's dispatcher threads rather than on the
 * calling thread.
 */
package com.games.hywl.sdk.okhttp;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * okHttp简单封装
 */
public class HttpRequest {

    /**
     * OkHttpClient设置
     */
    public static final OkHttpClient okHttpClient = new OkHttpClient
            .Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * Request.Builder创建
     */
    public static final Request.Builder requestBuilder = new Request.Builder();

    /**
     * 发送GET请求
     * @param url
     * @param callback
     */
    public static void get(String url, final Callback callback) {
        // A fresh builder per call keeps requests independent. url() throws
        // IllegalArgumentException for a malformed URL before anything is sent.
        Request request = new Request.Builder()
                .url(url)
                .method("GET", null)
                .build();
        // enqueue returns immediately, and onFailure or onResponse is called later under the
        // shared client's timeouts: 30 s to connect and 10 s per read.
        okHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * 发送POST请求
     * @param url
     * @param callback
     */
    public static void post(String url, final Callback callback) {
        // Empty maps produce no extra headers and an empty form body, so the request is still sent
        // as a POST.
        post(url, new HashMap<String, String>(), new HashMap<String, String>(), callback);
    }

    /**
     * 发送POST请求
     * @param url
     * @param paramsKv
     * @param callback
     */
    public static void post(String url, HashMap<String, String> paramsKv, final Callback callback) {
        post(url, new HashMap<String, String>(), paramsKv, callback);
    }

    /**
     * 发送POST请求
     * @param url
     * @param headerKv
     * @param paramsKv
     * @param callback
     */
    public static void post(String url, HashMap<String, String> headerKv, HashMap<String, String> paramsKv, final Callback callback) {
        Headers headers = getHeader(headerKv);
        RequestBody body = getBody(paramsKv);
        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(callback);
    }


    /**
     * 获取headers
     * @param kv
     * @return
     */
    public static Headers getHeader(HashMap<String, String> kv) {
        Headers.Builder builder = new Headers.Builder();
        // HashMap iteration order is unspecified, so headers are not added in insertion order.
        // Headers.Builder.add throws on null or illegal names and values.
        Set<Map.Entry<String, String>> sEntries = kv.entrySet();
        for (Map.Entry<String, String> entry : sEntries) {
            builder.add(entry.getKey(), entry.getValue());
        }

        return builder.build();
    }

    /**
     * 获取Body
     * @param kv
     * @return
     */
    public static RequestBody getBody(HashMap<String, String> kv) {
        FormBody.Builder builder = new FormBody.Builder();
        Set<Map.Entry<String, String>> sEntries = kv.entrySet();
        for (Map.Entry<String, String> entry : sEntries) {
            // FormBody.Builder URL-encodes each key and value, so callers pass raw text.
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }
}
