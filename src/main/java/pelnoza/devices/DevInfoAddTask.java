/*
 * Registers a device with the remote service on a worker thread and reports the outcome through
 * the manager as one numeric code. run first obtains a token via DevInfoManager.requestToken, then
 * posts a form to serverUrl + "/d/add/" with a JWT Authorization header, then maps the JSON "code"
 * in the reply to a result. On success the requested channel is saved in the manager's preferences
 * under the device uid, which DevInfoFetchTask later reads back. Each handled outcome is reported
 * through a single notifyError call, with 0 meaning success.
 */
package pelnoza.devices;

import com.tutk.kalaymodule.devinfomanager.DevInfoManager;
import com.tutk.kalaymodule.error.ErrorsCallback;
import com.tutk.log.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DevInfoAddTask implements Runnable {

    public final DevInfoManager manager;
    public final ErrorsCallback callback;
    public final int requestId;
    public final String uid;
    public final String password;
    public final String nickname;
    public final String apSsid;
    public final String apPassword;
    /**
     * Not sent to the server; it is written to preferences under uid only when the server answers
     * code 1.
     */
    public final int channel;

    public DevInfoAddTask(
            DevInfoManager manager,
            ErrorsCallback callback,
            int requestId,
            String uid,
            String password,
            String nickname,
            String apSsid,
            String apPassword,
            int channel
    ) {
        this.manager = manager;
        this.callback = callback;
        this.requestId = requestId;
        this.uid = uid;
        this.password = password;
        this.nickname = nickname;
        this.apSsid = apSsid;
        this.apPassword = apPassword;
        this.channel = channel;
    }

    @Override
    public void run() {
        // Token sentinels map to codes: null gives -50006, "PelnoZa_API_ERR_NO_NETWORK" gives
        // -50002, "PelnoZa_API_ERR" gives -50001; the null test must come first because equals is
        // called on the token.
        String token = DevInfoManager.requestToken(manager);
        if (token == null) {
            manager.notifyError(callback, requestId, -50006);
            return;
        } else if (token.equals("PelnoZa_API_ERR_NO_NETWORK")) {
            manager.notifyError(callback, requestId, -50002);
            return;
        } else if (token.equals("PelnoZa_API_ERR")) {
            manager.notifyError(callback, requestId, -50001);
            return;
        }

        String oRes = null;
        // A fresh client is made per run; the finally block shuts its connection manager down on
        // every exit from the try, including the early return for an unknown host.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost post = new HttpPost(manager.serverUrl + "/d/add/");
            List<NameValuePair> parameters = new ArrayList();
            parameters.add(new BasicNameValuePair("uid", uid));
            parameters.add(new BasicNameValuePair("account", "admin"));
            parameters.add(new BasicNameValuePair("password", password));
            parameters.add(new BasicNameValuePair("nickname", this.nickname));
            parameters.add(new BasicNameValuePair("channel", "0"));
            parameters.add(new BasicNameValuePair("ap_ssid", apSsid));
            parameters.add(new BasicNameValuePair("ap_password", apPassword));
            post.setEntity( new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
            post.addHeader("Authorization", "JWT " + token);

            HttpResponse response = httpclient.execute(post);
            HttpEntity resEntity = response.getEntity();
            oRes = EntityUtils.toString(resEntity, "UTF-8");
        } catch (UnknownHostException e) {
            e.printStackTrace();
            manager.notifyError(callback, requestId, -50002);
            return;
        } catch (UnsupportedEncodingException e) {
            // The remaining exceptions only print a trace and leave oRes null, which the null
            // check below turns into -50001.
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        Log.i("PelnoZa_API", oRes);

        if (null == oRes) {
            manager.notifyError(callback, requestId, -50001);
            return;
        }

        try {
            JSONObject jobj = new JSONObject(oRes);
            // Server codes map one to one: 1 gives 0, -2 gives -50010, -3 gives -50011, -7 gives
            // -50012, -9 gives -50013, anything else -50001; a reply without an integer "code"
            // throws and also gives -50001.
            if (jobj.getInt("code") == 1) {
                // The channel is stored before success is reported, so a fetch started from the
                // success callback already finds it.
                manager.preferences.edit().putInt(uid, channel).commit();
                manager.notifyError(callback, requestId, 0);
            } else if (jobj.getInt("code") == -2) {
                manager.notifyError(callback, requestId, -50010);
            } else if (jobj.getInt("code") == -3) {
                manager.notifyError(callback, requestId, -50011);
            } else if (jobj.getInt("code") == -7) {
                manager.notifyError(callback, requestId, -50012);
            } else if (jobj.getInt("code") == -9) {
                manager.notifyError(callback, requestId, -50013);
            } else {
                manager.notifyError(callback, requestId, -50001);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            manager.notifyError(callback, requestId, -50001);
        }
    }
}
