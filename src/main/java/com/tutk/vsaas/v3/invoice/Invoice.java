/*
 * Sends GET requests for an invoice list or a single invoice through HttpHelper, using the
 * caller's full URL and token. Both requests hand their result to a VS3Method.OnHttpResp listener
 * through a callback built by pass.
 */
package com.tutk.vsaas.v3.invoice;

import com.tutk.pelnoza.v3.HttpHelper;
import com.tutk.vsaas.v3.VS3Method;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Client for invoice endpoints. As with payment types, the raw response body goes to the listener
 * unparsed and the HTTP status is not checked.
 */
public class Invoice {
    public HttpHelper httpHelper = new HttpHelper();

    public void listInvoices(String url, String token, VS3Method.OnHttpResp listener) {
        httpHelper.doHttpGet(url, token, pass(listener));
    }

    public void queryInvoice(String url, String token, VS3Method.OnHttpResp listener) {
        httpHelper.doHttpGet(url, token, pass(listener));
    }

    /**
     * A new callback is built for each request. A transport failure sends the exception message to
     * OnFail, an empty body sends "resp == 0", and any other body goes to OnResponse as text.
     */
    private static Callback pass(final VS3Method.OnHttpResp listener) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp.length() == 0) {
                    listener.OnFail("resp == 0");
                } else {
                    listener.OnResponse(resp);
                }
            }
        };
    }
}
