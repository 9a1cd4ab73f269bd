/*
 * Looks up a camera's serial number from a web service by its UID and shows it in a TextView. run
 * posts the UID as a form field through OkHttp's asynchronous enqueue, so it returns at once. The
 * callback runs on OkHttp's thread and switches to the activity's UI thread only to set the text.
 * Failed requests, non-200 replies and replies without a serial leave the view unchanged.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import android.app.Activity;
import android.widget.TextView;

import com.evlanex.koda.TUTK_Class.MyCamera;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class SerialLookupTask implements Runnable {
    
    public final TextView serialView;
    public final MyCamera camera;
    public final Activity settingActivity;
    
    public SerialLookupTask(Activity _activity, final MyCamera _camera, final TextView _view) {
        settingActivity = _activity;
        camera = _camera;
        serialView = _view;
    }
    
    @Override
    public void run() {
        
        final String uid = camera.getUID();
        // A fresh client is built on every run, so lookups do not share a connection pool.
        OkHttpClient client = new OkHttpClient();
        FormBody body = new FormBody.Builder()
                .add("uid", uid)
                .build();
        
        // request
        Request request = new Request.Builder()
                .url("https://cloud-functions.example/webApi/api/v1/lookup")
                .post(body)
                .build();
        Call call = client.newCall(request);
        
        call.enqueue(new Callback() {
            // Network errors are dropped with no retry, and the serial view keeps its previous
            // text.
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
            
            }
            
            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                if (response.code() == 200) {
                    
                    try {
                        final JSONObject json = new JSONObject(response.body().string());
                        // The test searches the serialized JSON text rather than checking for a
                        // key, so any occurrence of "serial" in it passes. A missing key then
                        // shows up only as a JSONException that is caught inside the UI block.
                        if (String.valueOf(json).contains("serial")) {
    
                            settingActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        serialView.setText(json.getString("serial"));
                                    } catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On 200 the body is read with string(), which also closes it; other status
                    // codes are closed here without being read.
                    response.close();
                }
            }
        });
    
    }
}
