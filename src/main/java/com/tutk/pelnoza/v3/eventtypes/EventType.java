/*
 * Wraps two authenticated GET requests that fetch event types, either a list or a single one, and
 * turn the JSON reply into Type objects handed to a listener. Each call goes through the shared
 * HttpHelper, and the reply is handled in an OkHttp Callback. Transport errors reach OnFail with
 * code -1. An empty body reaches OnFail with the HTTP status. Any other body reaches OnTypes or
 * OnType with whatever could be parsed, which may be null, plus the code that JSONParser.parseCode
 * reads from the body.
 */
package com.tutk.pelnoza.v3.eventtypes;

import com.tutk.pelnoza.v3.HttpHelper;
import com.tutk.pelnoza.v3.JSONParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventType {

    //region Type
    public class Type{
        /**
         * Each field keeps its 0 or empty-string default when JSONParser.checkValue rejects the
         * matching key; Code is not filled by either parser here.
         */
        public int ID = 0;
        public int VendorID = 0;
        public String Name = "";
        public String Code = "";
        public String Description = "";
    }
    //endregion

    public interface OnEventTypesResp{
        /**
         * Types is null when the reply has no accepted "code", has an empty "result" array, or
         * fails to parse; Code comes from the body, not the HTTP status.
         */
        public void OnTypes(Type[] Types, int Code);
        public void OnFail(String Message, int Code);
    }

    public interface OnEventTypeResp{
        /**
         * Type is null under the same conditions as in the list call, and OnType is still the
         * method called, not OnFail.
         */
        public void OnType(Type Type, int Code);
        public void OnFail(String Message, int Code);
    }

    /**
     * Created by the constructor and used by both request methods; being public, it can be
     * replaced before a request is made.
     */
    public HttpHelper httpHelper = null;

    public EventType(){
        httpHelper = new HttpHelper();
    }

    /**
     * Url and MyToken are passed unchanged to HttpHelper.doHttpGet; the listener is called from
     * the OkHttp Callback, never before this method returns.
     */
    public void listEventTypes(String Url, String MyToken, OnEventTypesResp listener){
        httpHelper.doHttpGet(Url, MyToken, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 separates a transport failure, which has no HTTP status, from the status
                // codes used below.
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Type[] Ts = null;
                // The body can be read only once, so it is kept in resp for both the JSON parse
                // and parseCode below.
                String resp = response.body().string();
                if (resp == null){
                    listener.OnFail("resp == null", response.code());
                } else {
                    if (resp.length() == 0) {
                        listener.OnFail("resp == 0", response.code());
                    } else {
                        try {
                            JSONObject jObject = new JSONObject(resp);
                            // The "result" array is read only when "code" passes this check;
                            // otherwise Ts stays null.
                            if (JSONParser.checkValue(jObject, "code")) {
                                JSONArray jArray = jObject.getJSONArray("result");
                                // An empty array leaves Ts null rather than a zero-length array,
                                // so the listener cannot tell it apart from a failed parse.
                                if (jArray.length() > 0) {
                                    Ts = new Type[jArray.length()];
                                    for (int i = 0; i < jArray.length(); i++) {
                                        // jObject is reused for each entry; the outer object is no
                                        // longer needed once jArray is taken from it.
                                        jObject = jArray.getJSONObject(i);
                                        Type stType = new Type();
                                        if (JSONParser.checkValue(jObject, "id")) {
                                            stType.ID = JSONParser.getInt(jObject, "id");
                                        }
                                        if (JSONParser.checkValue(jObject, "vendor_id")) {
                                            stType.VendorID = JSONParser.getInt(jObject, "vendor_id");
                                        }
                                        if (JSONParser.checkValue(jObject, "name")) {
                                            stType.Name = JSONParser.getValue(jObject, "name");
                                        }
                                        if (JSONParser.checkValue(jObject, "description")) {
                                            stType.Description = JSONParser.getValue(jObject, "description");
                                        }
                                        Ts[i] = stType;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error drops any entries already built and falls through to
                            // OnTypes with a null array.
                            e.printStackTrace();
                            Ts = null;
                        }
                        // parseCode works on the raw string, so the code is reported even when the
                        // JSON tree above failed.
                        listener.OnTypes(Ts, JSONParser.parseCode(resp));
                    }
                }
            }
        });
    }

    /**
     * Same flow as listEventTypes, but "result" is read as a single object instead of an array.
     */
    public void queryEventType(String Url, String MyToken, OnEventTypeResp listener){
        httpHelper.doHttpGet(Url, MyToken, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Type T = null;
                String resp = response.body().string();
                if (resp == null){
                    listener.OnFail("resp == null", response.code());
                } else {
                    if (resp.length() == 0) {
                        listener.OnFail("resp == 0", response.code());
                    } else {
                        try {
                            JSONObject jObject = new JSONObject(resp);
                            if (JSONParser.checkValue(jObject, "code")) {
                                // getJSONObject throws if "result" is missing or not an object,
                                // which lands in the catch and gives a null T.
                                jObject = jObject.getJSONObject("result");
                                T = new Type();
                                if (JSONParser.checkValue(jObject, "id")) {
                                    T.ID = JSONParser.getInt(jObject, "id");
                                }
                                if (JSONParser.checkValue(jObject, "vendor_id")) {
                                    T.VendorID = JSONParser.getInt(jObject, "vendor_id");
                                }
                                if (JSONParser.checkValue(jObject, "name")) {
                                    T.Name = JSONParser.getValue(jObject, "name");
                                }
                                if (JSONParser.checkValue(jObject, "description")) {
                                    T.Description = JSONParser.getValue(jObject, "description");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            T = null;
                        }
                        // T is null when "code" fails the check or parsing throws; OnType is
                        // called in both cases.
                        listener.OnType(T, JSONParser.parseCode(resp));
                    }
                }
            }
        });
    }



}
