/*
 * Sends asynchronous OkHttp requests for each HTTP verb: every public method funnels into
 * sendRequest, which builds a fresh client, chooses headers from the token and enqueues the call,
 * so the result reaches the caller's Callback later. The verb wrappers differ only in the method
 * name and in whether they build a form body; GET and DELETE send no body.
 */
package com.tutk.pelnoza.v3;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpHelper {

    /**
     * do HTTP Get
     *
     * @param url
     * @param token
     * @param callback
     */
    public void doHttpGet(String url, String token, Callback callback) {
        sendRequest(url, token, null, callback, "GET");
    }

    public void doHttpDelete(String url, String token, Callback callback) {
        sendRequest(url, token, null, callback, "DELETE");
    }

    /**
     * 沒有token
     * GET
     *
     * @param url
     * @param callback
     */
    public void doHttpGetBase(String url, Callback callback) {
        doHttpGet(url, null, callback);
    }

    public void doHttpPatch(String url, String token, FormBody.Builder requestBody, Callback callback) {
        sendRequest(url, token, requestBody.build(), callback, "PATCH");
    }

    public void doHttpPut(String url, String token, FormBody.Builder requestBody, Callback callback) {
        sendRequest(url, token, requestBody.build(), callback, "PUT");
    }

    /**
     * do HTTP Post
     *
     * @param url
     * @param token
     * @param requestBody
     */
    public void doHttpPost(String url, String token, FormBody.Builder requestBody, Callback callback) {
        sendRequest(url, token, requestBody.build(), callback, "POST");
    }

    /**
     * There are three token cases: null sends no extra headers; an empty string sends only the
     * JSON Content-Type and Accept headers; any other value also adds authorization as Bearer plus
     * the token.
     */
    public final void sendRequest(String url, String token, RequestBody body, Callback callback, String method) {
        Request request;
        Request.Builder builder;
        OkHttpClient client;

        // Each call gets its own client, with 70000 ms (70 seconds) for each of the connect, read
        // and write timeouts.
        client = new OkHttpClient.Builder()
                .connectTimeout(70000, TimeUnit.MILLISECONDS)
                .readTimeout(70000, TimeUnit.MILLISECONDS)
                .writeTimeout(70000, TimeUnit.MILLISECONDS)
                .build();

        // OkHttp rejects a null body for POST, PUT and PATCH, and rejects any body for GET.
        builder = new Request.Builder()
                .method(method, body);

        builder.url(url);
        if (token == null) {
            request = builder.build();
        } else {
            if (0 < token.length()) {
                builder.addHeader("authorization", "Bearer " + token);
            }
            builder.addHeader("Content-Type", "application/json");
            builder.addHeader("Accept", "application/json");
            request = builder.build();
        }
        // enqueue returns at once, and the callback later runs on an OkHttp worker thread.
        client.newCall(request).enqueue(callback);
    }
}
