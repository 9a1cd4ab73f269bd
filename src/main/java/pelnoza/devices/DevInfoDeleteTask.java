/*
 * Deletes one device from the remote service on a worker thread and reports the result through
 * manager.notifyError. run gets a token from DevInfoManager.requestToken, sends an HTTP DELETE to
 * serverUrl + "/my/d/<uid>/" with a JWT Authorization header, and maps the JSON "code" of the
 * reply to a result code, 0 on success. Nothing local is changed here; the channel kept in
 * preferences under the uid is left as it is.
 */
package pelnoza.devices;

import com.tutk.kalaymodule.devinfomanager.DevInfo;
import com.tutk.kalaymodule.devinfomanager.DevInfoManager;
import com.tutk.kalaymodule.error.ErrorsCallback;
import com.tutk.log.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DevInfoDeleteTask implements Runnable {

    public final DevInfoManager manager;
    public final ErrorsCallback callback;
    public final int requestId;
    public final DevInfo devInfo;

    public DevInfoDeleteTask(
            DevInfoManager manager,
            ErrorsCallback callback,
            int requestId,
            DevInfo devInfo
    ) {
        this.manager = manager;
        this.callback = callback;
        this.requestId = requestId;
        this.devInfo = devInfo;
    }

    @Override
    public void run() {
        // Same token checks as the other device tasks: null gives -50006, the no-network sentinel
        // -50002, the generic error sentinel -50001.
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
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            // The uid is concatenated without encoding, so it must already be valid inside a URL
            // path.
            String url = manager.serverUrl + "/my/d/" + devInfo.getDevUID() + "/";
            HttpDelete httpDelete = new HttpDelete(url);
            httpDelete.addHeader("Authorization", "JWT " + token);

            HttpResponse response = httpclient.execute(httpDelete);
            HttpEntity resEntity = response.getEntity();
            oRes = EntityUtils.toString(resEntity, "UTF-8");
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
            // Codes map: 1 gives 0, -7 gives -50015, -6 gives -50014, -10 gives -50016, anything
            // else or an unparsable reply -50001.
            if (jobj.getInt("code") == 1) {
                manager.notifyError(callback, requestId, 0);
            } else if (jobj.getInt("code") == -7) {
                manager.notifyError(callback, requestId, -50015);
            } else if (jobj.getInt("code") == -6) {
                manager.notifyError(callback, requestId, -50014);
            } else if (jobj.getInt("code") == -10) {
                manager.notifyError(callback, requestId, -50016);
            } else {
                manager.notifyError(callback, requestId, -50001);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            manager.notifyError(callback, requestId, -50001);
        }
    }
}
