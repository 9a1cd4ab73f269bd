/*
 * Renames a device and optionally changes its color tag on the remote service, then mirrors the
 * accepted values into the given DevInfo. run gets a token from DevInfoManager.requestToken, sends
 * a form-encoded PUT to serverUrl + "/d/update/<uid>/" with a JWT Authorization header, and maps
 * the JSON "code" of the reply to a result for manager.notifyError. The local DevInfo is changed
 * only after the server answers code 1, so a failed request leaves it as it was.
 */
package pelnoza.devices;

import android.graphics.Color;

import com.tutk.kalaymodule.devinfomanager.DevInfo;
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
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DevInfoUpdateTask implements Runnable {

    public final DevInfoManager manager;
    public final ErrorsCallback callback;
    public final int requestId;
    public final DevInfo devInfo;
    public final String nickname;
    /**
     * May be null, meaning the color tag is left unchanged; a non-null value is sent only if
     * Color.parseColor accepts it.
     */
    public final String colorTag;

    public DevInfoUpdateTask(
            DevInfoManager manager,
            ErrorsCallback callback,
            int requestId,
            DevInfo devInfo,
            String nickname,
            String colorTag
    ) {
        this.manager = manager;
        this.callback = callback;
        this.requestId = requestId;
        this.devInfo = devInfo;
        this.nickname = nickname;
        this.colorTag = colorTag;
    }

    @Override
    public void run() {
        String token = DevInfoManager.requestToken(manager);
        if (token == null) {
            // Token failures use the same codes as the other device tasks: -50006 for null, -50002
            // for no network, -50001 otherwise.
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
        // Records whether color_tag was actually sent, so the local object takes the color only
        // when the server was asked to store it.
        boolean updateColorTag = false;

        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPut put = new HttpPut(manager.serverUrl + "/d/update/" + devInfo.getDevUID() + "/");
            List<NameValuePair> parameters = new ArrayList();
            parameters.add(new BasicNameValuePair("nickname", this.nickname));
            // The inner catch keeps a bad color from aborting the request, so the nickname still
            // goes out; for example "#FF0000" is sent, while "reddish" makes parseColor throw and
            // is left out.
            try {
                if (this.colorTag != null) {
                    // Validates the color tag; an invalid one throws and is not sent.
                    Color.parseColor(this.colorTag);
                    parameters.add(new BasicNameValuePair("color_tag", this.colorTag));
                    updateColorTag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            put.setEntity( new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
            put.addHeader("Authorization", "JWT " + token);
            HttpResponse response = httpclient.execute(put);
            HttpEntity resEntity = response.getEntity();
            oRes = EntityUtils.toString(resEntity, "UTF-8");
        } catch (UnknownHostException e) {
            // Caught before IOException so an unresolved host is reported as -50002; the finally
            // block still runs.
            e.printStackTrace();
            manager.notifyError(callback, requestId, -50002);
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

        Log.i("PelnoZa_API", oRes);

        if (null == oRes) {
            manager.notifyError(callback, requestId, -50001);
            return;
        }

        try {
            JSONObject jobj = new JSONObject(oRes);
            if (jobj.getInt("code") == 1) {
                // The nickname is set whenever the server accepts, even if the color tag was
                // dropped above.
                devInfo.setDevNickname(this.nickname);

                if (updateColorTag) {
                    devInfo.setDevColorTag(this.colorTag);
                }

                manager.notifyError(callback, requestId, 0);
            } else if (jobj.getInt("code") == -1) {
                manager.notifyError(callback, requestId, -50010);
            } else if (jobj.getInt("code") == -6) {
                manager.notifyError(callback, requestId, -50014);
            } else {
                manager.notifyError(callback, requestId, -50001);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            manager.notifyError(callback, requestId, -50001);
        }
    }
}
