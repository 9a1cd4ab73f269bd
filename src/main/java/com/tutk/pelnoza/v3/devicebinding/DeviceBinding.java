/*
 * Manages a user's device bindings over HTTP: each public method passes a path and user token to
 * an HttpHelper request and reports the outcome to a listener through an OkHttp Callback. Add and
 * update send the product id and device held in the shared bindingInfo field, so setBindingInfo
 * must fill it before those calls. List and query accept only HTTP 200 and turn the body into
 * BindingInfo objects through parseBindingInfos. Add, update and delete pass the raw body string
 * on unchanged.
 */
package com.tutk.pelnoza.v3.devicebinding;

import com.tutk.pelnoza.v3.HttpHelper;
import com.tutk.pelnoza.v3.JSONParser;
import com.tutk.vsaas.v3.VS3Method;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBinding {
    /**
     * Callback for queryDeviceBinding: OnBindingInfo gets the first parsed entry, which can be
     * null, and OnFail gets -1 for transport errors or the HTTP status otherwise.
     */
    public interface OnBindingInfoResp{
        void OnBindingInfo(BindingInfo binfo,int code);
        void OnFail(String err,int code);
    }

    /**
     * Callback for listDeviceBindings; the array given to OnBindingInfos always has at least one
     * slot, and any slot may be null.
     */
    public interface OnBindingInfosResp{
        void OnBindingInfos(BindingInfo[] binfos,int code);
        void OnFail(String err,int code);
    }

    /**
     * Created by the constructor and used for every request; being public, it can be replaced
     * before a call.
     */
    public HttpHelper httpHelper=null;

    /**
     * Request state shared by addDeviceBinding and updateDeviceBinding; setBindingInfo writes it,
     * and no response handler changes it.
     */
    public BindingInfo bindingInfo = new BindingInfo();

    public DeviceBinding()
    {
        httpHelper = new HttpHelper();
    }

    // Parses the "result" array; yields a one-element empty array when nothing could be parsed
    public static BindingInfo[] parseBindingInfos(DeviceBinding binding, String resp)
    {
        // The binding argument is only checked for null; nothing else in the parse reads it.
        Objects.requireNonNull(binding);
        BindingInfo[] binfos = null;

        try {
            JSONObject jsonObject = new JSONObject(resp);

            if(JSONParser.checkValue(jsonObject,"code")) {
                JSONArray jbinfosarray = jsonObject.getJSONArray("result");

                if(jbinfosarray.length()>0)
                {
                    // The array is sized before any entry is read, so a JSONException partway
                    // through leaves it partly filled: with three entries where the second is not
                    // an object, the result is [entry0, null, null].
                    binfos = new BindingInfo[jbinfosarray.length()];
                    for(int i = 0;i<binfos.length;i++) {
                        JSONObject jbinfo = jbinfosarray.getJSONObject(i);

                        // Each key is copied only when present, so a missing key leaves
                        // BindingInfo's own default for that field.
                        BindingInfo b = new BindingInfo();
                        if (JSONParser.checkValue(jbinfo, "device"))
                            b.Device = JSONParser.getValue(jbinfo,"device");

                        if (JSONParser.checkValue(jbinfo, "contract"))
                            b.Contract = JSONParser.getInt(jbinfo,"contract");

                        if (JSONParser.checkValue(jbinfo, "id"))
                            b.ID = JSONParser.getInt(jbinfo,"id");

                        if (JSONParser.checkValue(jbinfo, "product_id"))
                            b.ProductID = JSONParser.getInt(jbinfo,"product_id");

                        if (JSONParser.checkValue(jbinfo, "status"))
                            b.Status = JSONParser.getInt(jbinfo,"status");

                        if (JSONParser.checkValue(jbinfo, "nickname"))
                            b.Nickname = JSONParser.getValue(jbinfo,"nickname");

                        if (JSONParser.checkValue(jbinfo, "start_time"))
                            b.StartTime = JSONParser.getLong(jbinfo,"start_time");

                        if (JSONParser.checkValue(jbinfo, "end_time"))
                            b.EndTime = JSONParser.getLong(jbinfo,"end_time");

                        if (JSONParser.checkValue(jbinfo, "keep_rec_days"))
                            b.KeepRecDay = JSONParser.getInt(jbinfo,"keep_rec_days");

                        binfos[i] = b;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached when the JSON fails to parse, "code" is not accepted or "result" is empty;
        // queryDeviceBinding indexes [0] without a length check, which this keeps valid.
        if(binfos==null)
        {
            binfos = new BindingInfo[1];
        }

        return binfos;
    }

    public void updateDeviceBinding(String path,
                                    String user_token, final VS3Method.OnHttpResp listener){

        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("product_id",Integer.toString(bindingInfo.ProductID));
        formBody.add("info",bindingInfo.Device);

        // The HTTP status is not examined, so any non-empty body, including an error reply,
        // reaches OnResponse.
        httpHelper.doHttpPut(path, user_token, formBody, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException{
                // The body is read here, once; an OkHttp response body cannot be read a second
                // time.
                String strResp = response.body().string();

                if(strResp==null) {
                    listener.OnFail("resp == null");
                    return;
                }
                // An empty body is reported as a failure with the text "resp == 0".
                if(strResp.length()==0){
                    listener.OnFail("resp == 0");
                    return;
                }
                listener.OnResponse(strResp);
            }
        });
    }

    public void deleteDeviceBinding(String path,
                                    String user_token, final VS3Method.OnHttpResp listener){
        // Sends no form body; as with update, only an empty reply counts as a failure in
        // onResponse.
        httpHelper.doHttpDelete(path, user_token, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String strResp = response.body().string();

                if(strResp==null) {
                    listener.OnFail("resp == null");
                    return;
                }
                if(strResp.length()==0){
                    listener.OnFail("resp == 0");
                    return;
                }
                listener.OnResponse(strResp);
            }
        });
    }

    public void listDeviceBindings(String path, String user_token,
                                               final OnBindingInfosResp listener){
        httpHelper.doHttpGet(path, user_token, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // -1 marks a transport failure, kept apart from any HTTP status.
                listener.OnFail("resp == " + e.getMessage(),-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException{
                int resp_code = response.code();
                // Read before the status check, so the body is consumed even when the call is
                // rejected below.
                String strResp = response.body().string();


                // Only exactly 200 passes; a 201 or 204, for example, goes to OnFail with that
                // code.
                if(resp_code!= HttpURLConnection.HTTP_OK) {
                    listener.OnFail("response.code() fail",resp_code);
                    return;
                }
                // An empty result still arrives as a one-element array holding null, so a length
                // of 1 does not prove one binding exists.
                BindingInfo[] binfos = parseBindingInfos(DeviceBinding.this, strResp);
                listener.OnBindingInfos(binfos,resp_code);
            }
        });
    }

    public void queryDeviceBinding(String path, String user_token,
                                                final OnBindingInfoResp listener){
        httpHelper.doHttpGet(path, user_token, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(),-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int resp_code = response.code();
                String strResp = response.body().string();
                if(resp_code!= HttpURLConnection.HTTP_OK) {
                    listener.OnFail("response.code() fail",resp_code);
                    return;
                }
                BindingInfo[] binfos = parseBindingInfos(DeviceBinding.this, strResp);
                // Only the first entry is delivered; when nothing parsed it is null, passed along
                // with code 200.
                listener.OnBindingInfo(binfos[0],resp_code);
            }
        });
    }

    public void addDeviceBinding(String path,
                                 String user_token, final VS3Method.OnHttpResp listener){
        // Same form as updateDeviceBinding, sent with POST instead of PUT.
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("product_id",Integer.toString(bindingInfo.ProductID));
        formBody.add("info",bindingInfo.Device);

        httpHelper.doHttpPost(path, user_token, formBody, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException{
                String strResp = response.body().string();

                if(strResp==null) {
                    listener.OnFail("resp == null");
                    return;
                }
                if(strResp.length()==0){
                    listener.OnFail("resp == 0");
                    return;
                }
                listener.OnResponse(strResp);
            }
        });
    }

    /**
     * Overwrites only the product id and device; other bindingInfo fields keep their values.
     */
    public void setBindingInfo(int product_id,String device)
    {
        bindingInfo.ProductID = product_id;
        bindingInfo.Device = device;
    }
}
