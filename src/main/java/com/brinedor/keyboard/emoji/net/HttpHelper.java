/*
 * Sends GET requests with query parameters through one client shared by all callers; results
 * arrive through the handler passed in.
 */
package com.brinedor.keyboard.emoji.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Asynchronous HTTP requests through one shared client.
 */
public class HttpHelper {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        // Returns at once without waiting for the response.
        client.get(url, params, handler);
    }
}
