/*
 * Downloads the device list from serverUrl + "/my/d/" with a JWT token from
 * DevInfoManager.requestToken and delivers it through manager.notifyDeviceList as a status code
 * and a list. Failures pass null in place of the list, using the same token and network codes as
 * the other device tasks. Each entry in the reply becomes a DevInfo whose channel is not taken
 * from the server but from the preferences that DevInfoAddTask writes under the uid.
 */
package pelnoza.devices;

import com.tutk.kalaymodule.devinfomanager.DevInfo;
import com.tutk.kalaymodule.devinfomanager.DevInfoManager;
import com.tutk.kalaymodule.devinfomanager.DevInfoManagerCallback;
import com.tutk.log.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevInfoFetchTask implements Runnable {

    public final DevInfoManager manager;
    public final DevInfoManagerCallback callback;

    public DevInfoFetchTask(DevInfoManager manager, DevInfoManagerCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A null token gives -50006, the no-network sentinel -50002 and the generic error sentinel
        // -50001, each with a null list.
        String token = DevInfoManager.requestToken(manager);
        if (token == null) {
            manager.notifyDeviceList(callback, -50006, null);
            return;
        } else if (token.equals("PelnoZa_API_ERR_NO_NETWORK")) {
            manager.notifyDeviceList(callback, -50002, null);
            return;
        } else if (token.equals("PelnoZa_API_ERR")) {
            manager.notifyDeviceList(callback, -50001, null);
            return;
        }

        String oRes = null;
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            String url = manager.serverUrl + "/my/d/";
            HttpGet httpGet = new HttpGet(url);
            httpGet.addHeader("Authorization", "JWT " + token);

            HttpResponse response = httpclient.execute(httpGet);
            HttpEntity resEntity = response.getEntity();
            oRes = EntityUtils.toString(resEntity, "UTF-8");
        } catch (UnknownHostException e) {
            e.printStackTrace();
            manager.notifyDeviceList(callback, -50002, null);
            return;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        // The response carries device and access point passwords, so its body is not logged.
        Log.i("PelnoZa_API", null == oRes ? null : "device list response received");
        // Any other transport failure left oRes null and ends here as -50001.
        if (null == oRes) {
            manager.notifyDeviceList(callback, -50001, null);
            return;
        }

        try {
            JSONObject jobj = new JSONObject(oRes);
            if (jobj.getInt("code") == 1) {
                // The "result" value is read as a string and parsed again as a JSON array; an
                // empty array yields an empty list delivered with code 0.
                JSONArray array = new JSONArray(jobj.getString("result"));

                ArrayList<DevInfo> devList = new ArrayList<DevInfo>();

                for (int i = 0; i < array.length(); i++) {
                    // Each of these six keys is required: a missing one throws JSONException, and
                    // the whole list is then discarded as -50001 rather than just skipping that
                    // entry.
                    String nickname = array.getJSONObject(i).getString("nickname");
                    String uid = array.getJSONObject(i).getString("uid");
                    String password = array.getJSONObject(i).getString("password");
                    String colorTag = array.getJSONObject(i).getString("color_tag");
                    String ApSSID = array.getJSONObject(i).getString("ap_ssid");
                    String ApPassword = array.getJSONObject(i).getString("ap_password");

                    // Defaults to 0 when no channel was stored for this uid.
                    int channel = manager.preferences.getInt(uid, 0);

                    DevInfo dev = new DevInfo(uid, password, nickname, channel, colorTag, ApSSID, ApPassword);

                    devList.add(dev);
                }

                manager.notifyDeviceList(callback, 0, devList);
            } else {
                manager.notifyDeviceList(callback, -50001, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            manager.notifyDeviceList(callback, -50001, null);
        }
    }
}
