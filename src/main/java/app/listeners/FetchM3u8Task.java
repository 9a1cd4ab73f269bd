/*
 * Fetches an m3u8 address for FNPlayerActivity with a JSON GET and hands the result to the
 * activity's messageHandler. run builds the request from the given url and the token from
 * activity.pelnozaMethed, executes it synchronously, and branches on the code field of the body.
 */
package app.listeners;

import android.os.Bundle;
import android.os.Message;

import com.evlanex.koda.Light_Cam.DeviceList.FNPlayerActivity;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking GET, so run it off the main thread. It reports to activity.messageHandler: what 1 with the
 * decoded "URL" in the bundle on success, what 2 otherwise.
 */
public class FetchM3u8Task implements Runnable {

    public final FNPlayerActivity activity;

    public final String url;

    public FetchM3u8Task(FNPlayerActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        OkHttpClient client = new OkHttpClient();
        // getToken must not return null, since its length is read below; an empty token sends the
        // request with no authorization header.
        String token = activity.pelnozaMethed.getToken();
        Objects.requireNonNull(activity);
        Request.Builder requestBuilder = new Request.Builder()
                .method("GET", null);
        requestBuilder.url(url);
        if (token.length() > 0)
            requestBuilder.addHeader("authorization", "Bearer " + token);
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.addHeader("Accept", "application/json");
        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        try {
            // execute blocks until the response arrives; a non-2xx status is not rejected here, so
            // its body is still parsed as JSON.
            Response response = call.execute();
            JSONObject jsonObject = new JSONObject(response.body().string());
            // A missing or non-numeric code throws JSONException, which lands in the catch and
            // reports what 2.
            if (jsonObject.getInt("code") == 1) {
                final String m3u8Url = jsonObject.getString("m3u8_URL");
                // The one-argument decode uses the platform default charset; an escape such as %3A
                // becomes a colon.
                String decodedUrl = URLDecoder.decode(m3u8Url);
                Bundle data = new Bundle();
                data.putString("URL", decodedUrl);
                // obtainMessage takes a pooled Message already targeted at this handler, so
                // sendMessage delivers it on the handler's thread.
                Message message = activity.messageHandler.obtainMessage();
                message.what = 1;
                message.setData(data);
                activity.messageHandler.sendMessage(message);

            } else {
                Message message = activity.messageHandler.obtainMessage();
                message.what = 2;
                activity.messageHandler.sendMessage(message);
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            Message message = activity.messageHandler.obtainMessage();
            message.what = 2;
            activity.messageHandler.sendMessage(message);
        }
    }
}
