/*
 * Fetches payment-type data with an authorized GET and hands the raw response text to a
 * VS3Method.OnHttpResp listener without parsing it. Both request methods use the one HttpHelper
 * made in the constructor and follow the same path. A transport failure goes to OnFail with the
 * exception message, an empty body also goes to OnFail, and any other body goes to OnResponse.
 */
package com.tutk.vsaas.v3.paymenttype;

import com.tutk.pelnoza.v3.HttpHelper;
import com.tutk.vsaas.v3.VS3Method;
import com.tutk.vsaas.v3.payment.Payment;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PaymentType {
    public HttpHelper httpHelper = null;

    public interface OnPaymentInfoResp {
        void OnPaymentInfo(Payment.PaymentInfo paymentInfo, int code);
        void OnFail(String error, int code);
    }

    public interface OnPaymentInfosResp {
        void OnPaymentInfos(Payment.PaymentInfo[] paymentInfos, int code);
        void OnFail(String error, int code);
    }

    public PaymentType() {
        httpHelper = new HttpHelper();
    }

    public void listPaymentTypes(String url, String token, final VS3Method.OnHttpResp listener) {
        httpHelper.doHttpGet(url, token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked, so a non-empty error body (for example a 404
                // page) is still delivered through OnResponse. The body is consumed by this read
                // and cannot be read a second time.
                String resp = response.body().string();
                if (resp == null) {
                    listener.OnFail("resp == null");
                } else if (resp.length() == 0) {
                    listener.OnFail("resp == 0");
                } else {
                    listener.OnResponse(resp);
                }
            }
        });
    }

    /**
     * Same flow as listPaymentTypes; only the url the caller passes decides which resource is
     * queried.
     */
    public void queryPaymentType(String url, String token, final VS3Method.OnHttpResp listener) {
        httpHelper.doHttpGet(url, token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp == null) {
                    listener.OnFail("resp == null");
                } else if (resp.length() == 0) {
                    listener.OnFail("resp == 0");
                } else {
                    listener.OnResponse(resp);
                }
            }
        });
    }
}
