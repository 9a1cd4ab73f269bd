/*
 * Fetches domain settings with a GET request that carries an ID token, and reports the outcome to
 * an OnDomainResp listener. getDomain sends the request through the HttpHelper made in the
 * constructor. On HTTP 200 the body is read once as text. That text is parsed into a DomainInfo
 * from the first element of its "result" array, and JSONParser.parseCode reads a code from the
 * same text. A transport failure reports code -1, and any other HTTP status reports that status.
 */
package com.tutk.pelnoza.v3.domain;

import com.tutk.pelnoza.v3.HttpHelper;
import com.tutk.pelnoza.v3.JSONParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.net.HttpURLConnection.HTTP_OK;

public class Domain {
    /**
     * OnDomain may receive a null DomainInfo when parsing fails or "result" is empty. OnFail
     * receives either -1 or the HTTP status.
     */
    public interface OnDomainResp {
        void OnDomain(DomainInfo domainInfo, int code);
        void OnFail(String errmsg, int code);
    }

    /**
     * getDomain calls through this field, so setting it to null makes the next getDomain throw a
     * NullPointerException.
     */
    public HttpHelper httpHelper = null;

    public Domain()
    {
        httpHelper = new HttpHelper();
    }

    /**
     * The listener must be non-null, because both callback paths call it with no check.
     */
    public void getDomain(String url, String idToken, OnDomainResp listener)
    {
        httpHelper.doHttpGet(url, idToken, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("[getDomain] failed : " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp's string() consumes the body, so the text is held here and the same
                // string feeds both parsers.
                String responseBody = response.body().string();
                if (response.code() == HTTP_OK) {
                    listener.OnDomain(parseDomainInfo(responseBody), JSONParser.parseCode(responseBody));
                } else {
                    listener.OnFail("[getAccounts] failed : "+ response.code(),response.code());
                }
            }
        });
    }

    /**
     * Returns null when the text is not valid JSON, when "result" is missing or not an array, or
     * when the array is empty. Only element 0 is read, so
     * {"result":[{"vendor":3,"frontend_domain":"a"}]} gives Vendor 3, FrontendDomain "a" and
     * PlaybackDomain "".
     */
    private DomainInfo parseDomainInfo(String jsonData)
    {
        DomainInfo domainInfo = null;
        JSONArray resultArray = null;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonData);
            resultArray = jsonObject.getJSONArray("result");
            if(resultArray.length() > 0)
            {
                domainInfo =new DomainInfo();
                jsonObject = resultArray.getJSONObject(0);

                if(JSONParser.checkValue(jsonObject, "vendor")){
                    domainInfo.Vendor= JSONParser.getInt(jsonObject, "vendor");
                }
                if(JSONParser.checkValue(jsonObject, "frontend_domain")){
                    domainInfo.FrontendDomain=(String)JSONParser.getValue(jsonObject, "frontend_domain");
                }
                if(JSONParser.checkValue(jsonObject, "playback_domain")){
                    domainInfo.PlaybackDomain=(String)JSONParser.getValue(jsonObject, "playback_domain");
                }
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
            // Any JSONException, such as element 0 not being an object, discards a partly filled
            // DomainInfo rather than returning it.
            domainInfo = null;
        }
        return domainInfo;
    }



}
