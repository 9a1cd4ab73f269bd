/*
 * Creates, reads, updates, deletes and lists device types over HTTP, reporting each result to a
 * listener through an OkHttp Callback. One DevType held in the devType field is the shared request
 * state: setDevType fills it, addDeviceType and updateDeviceType send its four text fields as a
 * form, and queryDeviceType and addDeviceType replace it with the server's parsed copy when one
 * parses. Failures carry -1 for transport errors and the HTTP status for empty bodies. Successful
 * replies carry the code that JSONParser.parseCode reads from the body, not the HTTP status.
 */
package com.tutk.pelnoza.v3.devicetype;

import com.tutk.pelnoza.v3.HttpHelper;
import com.tutk.pelnoza.v3.JSONParser;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceType {

    /**
     * Used for single-type results; OnDevType may receive null from query or add when the body
     * does not parse to a type.
     */
    public interface OnDeviceTypeResp{
        void OnDevType(DevType devType,int code);
        void OnFail(String err,int code);
    }

    /**
     * OnDevTypes may receive null when the list is empty or does not parse.
     */
    public interface OnDeviceTypesResp{
        void OnDevTypes(DevType[] devTypes,int code);
        void OnFail(String err,int code);
    }

    /**
     * Non-static inner class, so each instance is tied to a DeviceType, and the static parser must
     * create it with type.new DevType(); the defaults of 0 and empty strings keep the form values
     * non-null until setDevType writes something else.
     */
    public class DevType{
        public int ID  = 0;
        public String Name  = "";
        public String Code  = "";
        public String Description  = "";
        public String Controller = "";
    }

    /**
     * Built in the constructor and used for every request.
     */
    public HttpHelper httpHelper=null;

    public DeviceType()
    {
        httpHelper = new HttpHelper();
    }

    /**
     * Field initializers run before the constructor body, so this is set from the start; only
     * query and add replace it, and only with a non-null parse.
     */
    public DevType devType = new DevType();

    // Parses the single "result" object; returns null when the response has no "code"
    public static DevType parseDevType(DeviceType type, String resp)
    {
        // Needed because DevType is an inner class whose instances are created through type.
        Objects.requireNonNull(type);
        DevType devType=null;
        try {
            JSONObject jsonObject = new JSONObject(resp);
            if(JSONParser.checkValue(jsonObject,"code")) {
                // Expects "result" to be an object; an array or a missing key throws
                // JSONException, which is caught, and null is returned because no DevType has been
                // created yet.
                JSONObject jdevtypearray = jsonObject.getJSONObject("result");
                devType = type.new DevType();
                if (JSONParser.checkValue(jdevtypearray, "name"))
                    devType.Name = JSONParser.getValue(jdevtypearray,"name");


                if (JSONParser.checkValue(jdevtypearray, "code"))
                    devType.Code = JSONParser.getValue(jdevtypearray,"code");


                if (JSONParser.checkValue(jdevtypearray, "description"))
                    devType.Description = JSONParser.getValue(jdevtypearray,"description");


                if (JSONParser.checkValue(jdevtypearray, "controller"))
                    devType.Controller = JSONParser.getValue(jdevtypearray,"controller");


                // Reads "id" the same way parseDevTypes does for each entry.
                if (JSONParser.checkValue(jdevtypearray, "id"))
                    devType.ID = JSONParser.getInt(jdevtypearray,"id");

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return devType;
    }

    public void updateDeviceType(String path,
                                 String user_token,
                                 final OnDeviceTypeResp listener){
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("name",devType.Name);
        formBody.add("code",devType.Code);
        formBody.add("description",devType.Description);
        formBody.add("controller",devType.Controller);
        // The reply is not parsed: on success the listener receives the local devType as it was
        // sent, not the server's copy.
        httpHelper.doHttpPut(path, user_token, formBody, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // The exception message is passed on with code -1.
                listener.OnFail("resp == " + e.getMessage(),-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException{
                String strResp = response.body().string();

                // The HTTP status is used only for the empty-body failures below; a 500 with a
                // JSON body, for example, still goes to OnDevType with the code parsed from the
                // body.
                int code = response.code();
                if(strResp==null) {
                    listener.OnFail("resp == null",code);
                    return;
                }
                if(strResp.length()==0){
                    listener.OnFail("resp == 0",code);
                    return;
                }

                listener.OnDevType(devType,JSONParser.parseCode(strResp));
            }
        });
    }

    public void deleteDeviceType(String path,
                                 String user_token,
                                 final OnDeviceTypeResp listener){
        httpHelper.doHttpDelete(path, user_token, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike the other handlers, the exception message is dropped and the fixed text
                // "resp == null" is sent with -1.
                listener.OnFail("resp == null",-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException{
                String strResp = response.body().string();
                int code = response.code();
                if(strResp==null) {
                    listener.OnFail("resp == null",code);
                    return;
                }
                if(strResp.length()==0){
                    listener.OnFail("resp == 0",code);
                    return;
                }
                // Delete hands back the local devType unchanged, whatever was removed on the
                // server.
                listener.OnDevType(devType,JSONParser.parseCode(strResp));
            }
        });
    }

    public void queryDeviceType(String path, String user_token,
                                             final OnDeviceTypeResp listener){
        httpHelper.doHttpGet(path, user_token, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(),-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException{
                String strResp = response.body().string();

                int code = response.code();
                if(strResp==null) {
                    listener.OnFail("resp == null",code);
                    return;
                }
                if(strResp.length()==0){
                    listener.OnFail("resp == 0",code);
                    return;
                }

                // Replaces the field only with a parsed result, so later setDevType, add or update
                // calls still have one; the listener gets null for a response without it.
                DevType parsed = parseDevType(DeviceType.this, strResp);
                if (parsed != null) devType = parsed;
                listener.OnDevType(parsed,JSONParser.parseCode(strResp));
            }
        });
    }

    /**
     * Unlike parseBindingInfos, an empty, unparsable or code-less reply gives null rather than a
     * one-element array; a JSONException partway through leaves null slots after the last good
     * entry, for example [t0, null] for two entries where the second fails.
     */
    private DevType[] parseDevTypes(String resp)
    {
        DevType[] devTypes=null;
        try {
            JSONObject jsonObject = new JSONObject(resp);
            if(JSONParser.checkValue(jsonObject,"code")) {
                JSONArray jdevtypearray = jsonObject.getJSONArray("result");
                if(jdevtypearray.length()>0)
                {
                    int count =jdevtypearray.length();
                    devTypes = new DevType[count];
                    for(int i=0;i<count;i++) {
                        JSONObject jdevtype = jdevtypearray.getJSONObject(i);
                        // Plain new works here because this is an instance method, so the current
                        // DeviceType becomes the outer instance.
                        DevType devType = new DevType();
                        if (JSONParser.checkValue(jdevtype, "name"))
                            devType.Name = JSONParser.getValue(jdevtype,"name");

                        if (JSONParser.checkValue(jdevtype, "code"))
                            devType.Code = JSONParser.getValue(jdevtype,"code");

                        if (JSONParser.checkValue(jdevtype, "description"))
                            devType.Description = JSONParser.getValue(jdevtype,"description");

                        if (JSONParser.checkValue(jdevtype, "controller"))
                            devType.Controller = JSONParser.getValue(jdevtype,"controller");

                        if (JSONParser.checkValue(jdevtype, "id"))
                            devType.ID = JSONParser.getInt(jdevtype,"id");
                        devTypes[i] = devType;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return devTypes;
    }

    public void listDeviceTypes(String path,
                                String user_token,
                                final OnDeviceTypesResp listener){
        httpHelper.doHttpGet(path, user_token, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(),-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException{
                String strResp = response.body().string();

                int code = response.code();
                if(strResp==null) {
                    listener.OnFail("resp == null",code);
                    return;
                }
                if(strResp.length()==0){
                    listener.OnFail("resp == 0",code);
                    return;
                }
                // The parsed list is not stored; devType is left as it was.
                DevType[] devTypes = parseDevTypes(strResp);
                listener.OnDevTypes(devTypes,JSONParser.parseCode(strResp));
            }
        });
    }

    public void addDeviceType(String path,
                              String user_token,
                              final OnDeviceTypeResp listener){
        // Form values come from devType, so setDevType or an earlier query decides what is added.
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("name",devType.Name);
        formBody.add("code",devType.Code);
        formBody.add("description",devType.Description);
        formBody.add("controller",devType.Controller);

        httpHelper.doHttpPost(path, user_token, formBody, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(),-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException{
                String strResp = response.body().string();
                int code = response.code();
                if(strResp==null) {
                    listener.OnFail("resp == null",code);
                    return;
                }
                if(strResp.length()==0){
                    listener.OnFail("resp == 0",code);
                    return;
                }
                // On success the server's version replaces the local devType. Without one the local
                // devType stays and the listener gets null.
                DevType parsed = parseDevType(DeviceType.this, strResp);
                if (parsed != null) devType = parsed;
                listener.OnDevType(parsed,JSONParser.parseCode(strResp));
            }
        });
    }

    /**
     * Writes into the current devType. Must run before addDeviceType or updateDeviceType.
     */
    public void setDevType(String name,String code,String description,
                                       String controller)
    {
        // The caller's strings are assigned as given, with no check for null or empty values.
        devType.Name =name;
        devType.Code =code;
        devType.Description =description;
        devType.Controller =controller;
    }
}
