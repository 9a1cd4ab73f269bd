/*
 * Fetches a JSON document with a blocking GET and copies three values from it into static fields
 * of LightCamViewActivity. Android forbids network calls on the main thread, so run this
 * elsewhere. Failures are only printed and leave the fields as they were.
 */
package app.listeners;

import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OtaVersionCheckTask implements Runnable {

    public OtaVersionCheckTask(LightCamViewActivity activity) {}

    @Override
    public void run() {
        OkHttpClient client = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(String.format("https://kota.kalayservice.com/ota/GET/i/%s/%s/%s", "YOUR_VENDOR_ID", "LM_compare_version", "compare_version"));
        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        try {
            Response response = call.execute();
            JSONObject jsonObject = new JSONObject(response.body().string());
            // The check is on the whole JSON text, so message anywhere, as key or value, skips the
            // update.
            if (String.valueOf(jsonObject).contains("message")) {
                jsonObject.getString("message");
            } else {
                // productmodel is read as text and parsed a second time, so it can be a nested
                // object or a string holding JSON.
                String productModel = jsonObject.getString("productmodel");
                if (productModel != null) {
                    JSONObject jsonObject2 = new JSONObject(productModel);
                    // Each getString throws if its key is absent; if version is missing, otaStatus
                    // is already stored while otaVersion and helpCenterUrl stay unchanged.
                    LightCamViewActivity.otaStatus = jsonObject2.getString("description");
                    LightCamViewActivity.otaVersion = jsonObject2.getString("version");
                    LightCamViewActivity.helpCenterUrl = jsonObject2.getString("file_checksum");
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
