/*
 * Carries the outcome of an add-device request and delivers it on the main thread. Code on any
 * thread fills the fields through parse, then calls doResult or doFailed. These post a message to
 * a Handler on the main looper, which calls the subclass's onResult or onFailed, so subclasses may
 * touch UI there.
 */
package com.tutk.pelnoza.v3.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AddDeviceResult {
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // what 0 carries a result object in obj. what 1 carries the error text in obj and the
            // HTTP status in arg1.
            switch (msg.what) {
                case 0:
                    AddDeviceResult r = (AddDeviceResult) msg.obj;
                   // Passes the posted object, which need not be this instance.
                   onResult(r);
                    break;
                case 1:
                    onFailed((String) msg.obj, msg.arg1);
                    break;
            }
        }
    };

    public WeakReference<Handler> handlerRef = new WeakReference<>(handler);

    public abstract void onFailed(String msg, int httpStatus);

    public abstract void onResult(AddDeviceResult result);

    public void doFailed(String msg, int httpError) {
        Handler h = handlerRef.get();
        // If the weak reference has been cleared, the outcome is dropped silently.
        if(h == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = 1;
        message.obj = msg;
        message.arg1 = httpError;
        h.sendMessage(message);
    }

    public void doResult(AddDeviceResult result) {
        Handler h = handlerRef.get();
        if(h == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = 0;
        message.obj = result;
        h.sendMessage(message);
    }

    public int error;
    public String message;
    public String result;
    public int code;

    public int getCode() {
        return code;
    }

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public String getResult() {
        return result;
    }

    public void parse(String responseJson, int httpStatus) {
        // The HTTP status is stored first, so it is kept even when the body is not valid JSON; in
        // that case message, result and code stay unchanged.
        error = httpStatus;
        try {
            JSONObject json = new JSONObject(responseJson);
            parse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parse(JSONObject responseJson) {
        try {
            // Reads the keys in this order and stops at the first missing or unconvertible one.
            // Example: a reply without "result" sets message but leaves result and code as they
            // were.
            message = responseJson.getString("message");
            result = responseJson.getString("result");
            code = responseJson.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
