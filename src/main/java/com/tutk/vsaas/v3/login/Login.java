package com.tutk.vsaas.v3.login;

import com.tutk.pelnoza.v3.HttpHelper;
import com.tutk.pelnoza.v3.JSONDefine;
import com.tutk.pelnoza.v3.JSONParser;
import com.tutk.pelnoza.v3.VS3API;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the OAuth callback the login WebView reached into tokens, and renews them with the refresh
 * token. Both answers are JSON with access_token and refresh_token; results reach OnLogin on an
 * OkHttp worker thread, with the HTTP status, or -1 when no response arrived.
 */
public class Login {

    public interface OnLogin {
        void OnFail(String error, int code);
        void OnSuccess(User user, int code);
    }

    public static class User {
        public String Token = "";
        public String RefreshToken = "";
    }

    public HttpHelper httpHelper = new HttpHelper();
    public String domain;
    public User user = new User();
    public String clientID = "";
    public String clientSecret = "";
    public String refreshToken = "";

    public Login(String domain) {
        this.domain = domain;
    }

    /**
     * Sends the callback URL in Base64 (urlBase64) to the client-callback endpoint, which checks
     * the one-time code it carries. url is the same address in plain text.
     */
    public void getToken(String url, String urlBase64, boolean isOpenAM, OnLogin listener) {
        String path = isOpenAM ? "/oauth/openam/client-callback?" : VS3API.CLIENT_CALLBACK;
        String cb;
        try {
            cb = URLEncoder.encode(urlBase64, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            listener.OnFail(e.toString(), -1);
            return;
        }
        httpHelper.doHttpGet(domain + path + VS3API.CB + cb, "", tokenCallback(listener));
    }

    /**
     * Needs setRefreshToekn (or setUser) and the client id and secret first.
     */
    public void refreshToken(OnLogin listener) {
        FormBody.Builder form = new FormBody.Builder()
                .add(JSONDefine.GRANT_TYPE, "refresh_token")
                .add(JSONDefine.REFRESH_TOKEN, refreshToken)
                .add(JSONDefine.CLIENT_ID, clientID)
                .add(JSONDefine.CLIENT_SECRET, clientSecret);
        httpHelper.doHttpPost(domain + VS3API.REFRESH_TOKEN, "", form, tokenCallback(listener));
    }

    public void setUser(User user) {
        this.user = user;
        this.refreshToken = user.RefreshToken;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setRefreshToekn(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * Success is status 200 with a non-empty access_token; anything else goes to OnFail with the
     * status and the body's "message".
     */
    private Callback tokenCallback(final OnLogin listener) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                String resp = response.body().string();
                User u = new User();
                try {
                    JSONObject json = new JSONObject(resp);
                    u.Token = JSONParser.getValue(json, JSONDefine.ACCESS_TOKEN);
                    u.RefreshToken = JSONParser.getValue(json, JSONDefine.REFRESH_TOKEN);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (code != 200 || u.Token.length() == 0) {
                    listener.OnFail(JSONParser.parseMessage(resp), code);
                    return;
                }
                listener.OnSuccess(u, code);
            }
        };
    }
}
