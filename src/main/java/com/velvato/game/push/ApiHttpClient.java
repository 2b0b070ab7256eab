/*
 * Wraps one lazily built, shared OkHttpClient with 500 ms connect and read timeouts. The GET and
 * POST helpers build a request and enqueue it, so they return at once, and OkHttp delivers the
 * outcome to the given Callback on its own worker thread.
 */
package com.velvato.game.push;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * network请求封装
 * 
 */
public class ApiHttpClient {
    private static final String CHARSET_NAME = "UTF-8";
	public static OkHttpClient client;

	public static OkHttpClient getHttpClient() {
        // The client is created on first use and reused by every later call.
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(500, TimeUnit.MILLISECONDS).readTimeout(500, TimeUnit.MILLISECONDS);
            client = builder.build();
        }
        return client;
    }

    public static void asyncGetRequest(String url, Callback responseCallback) {
        Request request = new Request.Builder().url(url).get().build();
        getHttpClient().newCall(request).enqueue(responseCallback);
    }

    public static void asyncPostRequest(String url, RequestBody body, Callback responseCallback) {
        Request request = new Request.Builder().url(url).post(body).build();
        getHttpClient().newCall(request).enqueue(responseCallback);
    }
}
