/*
 * Calls payment endpoints through the httpHelper inherited from PaymentType, each with a URL and
 * token supplied by the caller. The single-payment requests share respond, which needs one exact
 * status and parses the "result" object with parsePaymentInfo. listPayments parses a "result"
 * array with parsePaymentInfos instead. Transport failures report code -1; an unexpected status is
 * reported with that status and the text "resp == 0".
 */
package com.tutk.vsaas.v3.payment;

import com.tutk.pelnoza.v3.JSONParser;
import com.tutk.vsaas.v3.paymenttype.PaymentType;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for payment endpoints. The listener interfaces are PaymentType's. addPayment and
 * updatePayment send the fields set by setPaymentInfo.
 */
public class Payment extends PaymentType {

    /**
     * Defaults stay for any key the response lacks, so ID 0 and empty strings also appear when a
     * response could not be parsed at all.
     */
    public static class PaymentInfo {
        public int ID = 0;
        public String PaymentType = "";
        public String Expires = "";
    }

    /**
     * Holds the outgoing values read by form(); ID is not part of the form body.
     */
    public PaymentInfo paymentInfo = new PaymentInfo();

    /**
     * Only stores the values. addPayment and updatePayment read them when they are called, so a
     * later call here changes the next request but not one already sent.
     */
    public void setPaymentInfo(String type, String expire) {
        paymentInfo.PaymentType = type;
        paymentInfo.Expires = expire;
    }

    public void listPayments(String url, String token, final OnPaymentInfosResp listener) {
        httpHelper.doHttpGet(url, token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                String resp = response.body().string();
                // Only 200 parses the list. An unparsable body still gives an empty array, so a
                // 200 never reaches OnFail.
                if (code == 200) {
                    listener.OnPaymentInfos(parsePaymentInfos(resp), code);
                } else {
                    listener.OnFail("resp == 0", code);
                }
            }
        });
    }

    /**
     * Creation counts as done only on 201; a 200 here goes to OnFail.
     */
    public void addPayment(String url, String token, OnPaymentInfoResp listener) {
        httpHelper.doHttpPost(url, token, form(), respond(201, listener));
    }

    public void queryPayment(String url, String token, OnPaymentInfoResp listener) {
        httpHelper.doHttpGet(url, token, respond(200, listener));
    }

    public void updatePayment(String url, String token, OnPaymentInfoResp listener) {
        httpHelper.doHttpPut(url, token, form(), respond(200, listener));
    }

    /**
     * Expects 204, which normally has an empty body. new JSONObject("") then throws, so the
     * listener gets a default PaymentInfo with code 204.
     */
    public void deletePayment(String url, String token, OnPaymentInfoResp listener) {
        httpHelper.doHttpDelete(url, token, respond(204, listener));
    }

    /**
     * A fresh builder is made on every call, so separate requests never share form fields.
     */
    private FormBody.Builder form() {
        return new FormBody.Builder()
                .add("payment_type", paymentInfo.PaymentType)
                .add("expires", paymentInfo.Expires);
    }

    /**
     * Only the given status counts as success; a body without a "result" object then yields a
     * default PaymentInfo.
     */
    private Callback respond(final int success, final OnPaymentInfoResp listener) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                String resp = response.body().string();
                if (code == success) {
                    PaymentInfo info = new PaymentInfo();
                    try {
                        info = parsePaymentInfo(new JSONObject(resp).getJSONObject("result"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.OnPaymentInfo(info, code);
                } else {
                    listener.OnFail("resp == 0", code);
                }
            }
        };
    }

    private static PaymentInfo parsePaymentInfo(JSONObject json) {
        PaymentInfo info = new PaymentInfo();
        // Each key is read only when checkValue finds it, so an absent key leaves its default in
        // place.
        if (JSONParser.checkValue(json, "id")) {
            info.ID = JSONParser.getInt(json, "id");
        }
        if (JSONParser.checkValue(json, "payment_type")) {
            info.PaymentType = JSONParser.getValue(json, "payment_type");
        }
        if (JSONParser.checkValue(json, "expires")) {
            info.Expires = JSONParser.getValue(json, "expires");
        }
        return info;
    }

    /**
     * Returns an empty array when "result" is missing or malformed.
     */
    private static PaymentInfo[] parsePaymentInfos(String resp) {
        try {
            JSONArray result = new JSONObject(resp).getJSONArray("result");
            // Sized from the array. An exception from any one element throws away everything
            // parsed so far and returns the empty array: a three-element result whose second item
            // is not an object gives length 0.
            PaymentInfo[] infos = new PaymentInfo[result.length()];
            for (int i = 0; i < infos.length; i++) {
                infos[i] = parsePaymentInfo(result.getJSONObject(i));
            }
            return infos;
        } catch (JSONException e) {
            e.printStackTrace();
            return new PaymentInfo[0];
        }
    }
}
