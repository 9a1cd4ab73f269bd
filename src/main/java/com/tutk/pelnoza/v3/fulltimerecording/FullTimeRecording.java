/*
 * Sends authenticated form POSTs, DELETEs and GETs for full-time recordings and tags, and parses
 * the JSON replies into FullTime pages of FullTimeData entries. The two add calls read their form
 * fields from the shared fullTimeData, so setFullTime has to run first. Every request's Callback
 * checks for one exact HTTP status and parses the body with parseFullTime; any other status closes
 * the response and reports "data error". queryFullTimeList is separate from this flow: it builds
 * CloudEventInfo items and reports them through CloudEventCallback.
 */
package com.tutk.pelnoza.v3.fulltimerecording;

import com.tutk.pelnoza.v3.CloudEventCallback;
import com.tutk.pelnoza.v3.CloudEventInfo;
import com.tutk.pelnoza.v3.HttpHelper;
import com.tutk.pelnoza.v3.JSONParser;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullTimeRecording{

    /**
     * One recording or tag entry from a "result" array; fields keep their defaults when a key is
     * rejected by JSONParser.checkValue.
     */
    public class FullTimeData {
        public int ID = 0;
        public int EventType = 0;
        public String UID = "";
        public String Device = "";
        public long StartTime = 0;
        public long EndTime = 0;
        /**
         * Parsed with getDouble, so fractional lengths survive, e.g. 12.5 stays 12.5.
         */
        public double Length = 0;
        public String Thumbnail = "";
    }

    /**
     * One page of results; parseFullTime fills only NextPage and FullTimeDataList, so Count and
     * Previous keep their defaults.
     */
    public class FullTime{
        public int Count = 0;
        /**
         * Set from the reply's "next" key when present; otherwise it stays an empty string.
         */
        public String NextPage = "";
        public String Previous = "";
        public ArrayList<FullTimeData> FullTimeDataList = new ArrayList<FullTimeData>();
    }

    /**
     * Used by add, delete and single-query calls; FullTimeData here is the whole parsed page, not
     * one entry.
     */
    public interface OnFullTimeResp{
        public void OnFullTime(FullTime FullTimeData, int Code);
        public void OnFail(String Message, int Code);
    }

    /**
     * Same shape as OnFullTimeResp, only the callback name differs; used by the two list calls.
     */
    public interface OnFullTimesResp{
        public void OnFullTimes(FullTime FullTimeData, int Code);
        public void OnFail(String Message, int Code);
    }

    public HttpHelper httpHelper = null;
    /**
     * Shared by addFullTimeRecording and addFullTimeTag; without a prior setFullTime they send an
     * empty device and a start time of 0.
     */
    public FullTimeData fullTimeData;
    public FullTimeRecording(){
        new FullTime();
        fullTimeData = new FullTimeData();
        httpHelper = new HttpHelper();
    }

    /**
     * Only stores the values; nothing is sent until one of the add methods is called, and later
     * calls overwrite earlier ones.
     */
    public void setFullTime(String Device, long StartTime, double Length){
        fullTimeData.Device = Device;
        fullTimeData.StartTime = StartTime;
        fullTimeData.Length = Length;
    }

    /**
     * Posts device, start_time and length, and treats only status 201 as success.
     */
    public void addFullTimeRecording(String Url, String MyToken, OnFullTimeResp listener){
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("device", fullTimeData.Device);
        // The start time is sent as a whole number and the length goes through Double.toString.
        // For example, a length of 30 is sent as "30.0".
        formBody.add("start_time", Long.toString(fullTimeData.StartTime));
        formBody.add("length", Double.toString(fullTimeData.Length));
        httpHelper.doHttpPost(Url, MyToken, formBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                if (code == 201) {
                    String resp = response.body().string();
                    // FullTimeRecording.this is passed because parseFullTime is static and needs
                    // an outer instance to create the inner classes.
                    FullTime FT = parseFullTime(FullTimeRecording.this, resp);
                    listener.OnFullTime(FT, code);
                }
                else{
                    // The body is not read on this path, so the response is closed here to release
                    // its connection.
                    response.close();
                    listener.OnFail("data error", code);
                }
            }
        });
    }

    /**
     * Posts only device and start_time; the stored Length is ignored for tags.
     */
    public void addFullTimeTag(String Url, String MyToken, OnFullTimeResp listener){
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("device", fullTimeData.Device);
        formBody.add("start_time", Long.toString(fullTimeData.StartTime));
        httpHelper.doHttpPost(Url, MyToken, formBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                if (code == 201) {
                    String resp = response.body().string();
                    FullTime FT = parseFullTime(FullTimeRecording.this, resp);
                    listener.OnFullTime(FT, code);
                }
                else{
                    response.close();
                    listener.OnFail("data error", code);
                }
            }
        });
    }

    /**
     * Success is only 204; a 204 reply normally has an empty body, which makes the JSON parse
     * fail, so the listener gets an empty FullTime.
     */
    public void deleteFullTimeRecording(String Url, String MyToken, OnFullTimeResp listener){
        httpHelper.doHttpDelete(Url, MyToken, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                if (code == 204) {
                    String resp = response.body().string();
                    FullTime FT = parseFullTime(FullTimeRecording.this, resp);
                    listener.OnFullTime(FT, code);
                }
                else{
                    response.close();
                    listener.OnFail("data error", code);
                }
            }
        });
    }

    /**
     * Same handling as deleteFullTimeRecording: only 204 is success, and an empty body parses to
     * an empty FullTime.
     */
    public void deleteFullTimeTag(String Url, String MyToken, OnFullTimeResp listener){
        httpHelper.doHttpDelete(Url, MyToken, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                if (code == 204) {
                    String resp = response.body().string();
                    FullTime FT = parseFullTime(FullTimeRecording.this, resp);
                    listener.OnFullTime(FT, code);
                }
                else{
                    response.close();
                    listener.OnFail("data error", code);
                }
            }
        });
    }

    /**
     * Success is only 200; the parsed page goes to OnFullTimes, and any other status goes to
     * OnFail with that status.
     */
    public void listFullTimeRecordings(String Url, String MyToken, OnFullTimesResp listener){
        httpHelper.doHttpGet(Url, MyToken, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                if (code == 200) {
                    String resp = response.body().string();
                    FullTime FT = parseFullTime(FullTimeRecording.this, resp);
                    listener.OnFullTimes(FT, code);
                }
                else{
                    response.close();
                    listener.OnFail("data error", code);
                }
            }
        });
    }

    /**
     * Same flow as listFullTimeRecordings, with the same 200-only success rule.
     */
    public void listFullTimeTags(String Url, String MyToken, OnFullTimesResp listener){
        httpHelper.doHttpGet(Url, MyToken, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                if (code == 200) {
                    String resp = response.body().string();
                    FullTime FT = parseFullTime(FullTimeRecording.this, resp);
                    listener.OnFullTimes(FT, code);
                }
                else{
                    response.close();
                    listener.OnFail("data error", code);
                }
            }
        });
    }

    /**
     * Single-item GET; the reply still goes through parseFullTime, so any entries come back inside
     * FullTimeDataList.
     */
    public void queryFullTimeRecording (String Url, String MyToken, OnFullTimeResp listener) {
        httpHelper.doHttpGet(Url, MyToken, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                if (code == 200) {
                    String resp = response.body().string();
                    FullTime FT = parseFullTime(FullTimeRecording.this, resp);
                    listener.OnFullTime(FT, code);
                }
                else{
                    response.close();
                    listener.OnFail("data error", code);
                }
            }
        });
    }

    /**
     * Same as queryFullTimeRecording, with the same 200-only success rule, but for a tag URL.
     */
    public void queryFullTimeTag (String Url, String MyToken, OnFullTimeResp listener) {
        httpHelper.doHttpGet(Url, MyToken, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                if (code == 200) {
                    String resp = response.body().string();
                    FullTime FT = parseFullTime(FullTimeRecording.this, resp);
                    listener.OnFullTime(FT, code);
                }
                else{
                    response.close();
                    listener.OnFail("data error", code);
                }
            }
        });
    }


    /**
     * Never returns null: on a JSONException, including an empty or non-JSON string, it returns a
     * fresh empty FullTime, and entries parsed before the error are lost.
     */
    public static FullTime parseFullTime(FullTimeRecording recording, String Data){
        FullTime FT;
        try {
            FT = recording.new FullTime();
            JSONObject jObject = new JSONObject(Data);
            // "next" is read before "result", so a page with no entries can still carry a
            // next-page link.
            if (JSONParser.checkValue(jObject, "next")){
                FT.NextPage = JSONParser.getValue(jObject, "next");
            }
            if (JSONParser.checkValue(jObject, "result")) {
                JSONArray jArray = jObject.getJSONArray("result");
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        // jObject now points at each entry in turn; the top-level object is not
                        // used again after this.
                        jObject = jArray.getJSONObject(i);
                        FullTimeData FTData = recording.new FullTimeData();
                        if (JSONParser.checkValue(jObject, "id")) {
                            FTData.ID = JSONParser.getInt(jObject, "id");
                        }
                        if (JSONParser.checkValue(jObject, "event_type")) {
                            FTData.EventType = JSONParser.getInt(jObject, "event_type");
                        }
                        if (JSONParser.checkValue(jObject, "device")) {
                            FTData.Device = JSONParser.getValue(jObject, "device");
                        }
                        if (JSONParser.checkValue(jObject, "start_time")) {
                            FTData.StartTime = JSONParser.getLong(jObject, "start_time");
                        }
                        if (JSONParser.checkValue(jObject, "end_time")) {
                            FTData.EndTime = JSONParser.getLong(jObject, "end_time");
                        }
                        if (JSONParser.checkValue(jObject, "length")) {
                            FTData.Length = JSONParser.getDouble(jObject, "length");
                        }
                        if (JSONParser.checkValue(jObject, "thumbnail")) {
                            FTData.Thumbnail = JSONParser.getValue(jObject, "thumbnail");
                        }
                        // Entries keep the order of the JSON array, unlike queryFullTimeList,
                        // which reverses them.
                        FT.FullTimeDataList.add(FTData);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FT = recording.new FullTime();
        }
        return FT;
    }

    //region Query
    public void queryFullTimeList (String Url, String MyToken, CloudEventCallback listener) {
        // Reports to CloudEventCallback.getEventList as (status, message, next, list); list is
        // non-null only on success.
        httpHelper.doHttpGet(Url, MyToken, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The IOException message is not passed on; every transport failure reports -1
                // with the same fixed text.
                listener.getEventList(-1, "resp == null", "", null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp == null) {
                    listener.getEventList(response.code(), "resp == null", "", null);
                } else {
                    if (resp.length() == 0) {
                        listener.getEventList(response.code(), "resp == 0", "", null);
                    } else {
                        // Any JSONException goes to the listener with the HTTP status, the
                        // exception message and a null list. This includes a missing "next" or
                        // "message".
                        try {
                            JSONObject jObject = new JSONObject(resp);
                            // getInt throws when "code" is missing or not numeric, which goes to
                            // the catch below.
                            if (jObject.getInt("code") == 1){
                                JSONArray jArray = jObject.getJSONArray("result");
                                ArrayList<CloudEventInfo> list =new ArrayList<>();
                                // Reads all entries in reverse order
                                for(int i = jArray.length() - 1;i >= 0;i--){
                                    // start_time and end_time are multiplied by 1000L before use;
                                    // for example, 1600 becomes 1600000. A missing key throws and
                                    // drops the whole list.
                                    long startTime = jArray.getJSONObject(i).getLong("start_time") * 1000L ;
                                    long endTime = jArray.getJSONObject(i).getLong("end_time") *1000L;
                                    int eventType = jArray.getJSONObject(i).getInt("event_type");
                                    list.add(new CloudEventInfo(eventType,startTime,endTime));
                                }
                                // Success reports 0 instead of the HTTP status; because of the
                                // reversed loop, the list starts with the last JSON entry.
                                listener.getEventList(0, "Success", jObject.getString("next"), list);
                            }else{
                                // A non-1 code reports the HTTP status with the server's "message"
                                // text and a null list.
                                listener.getEventList(response.code(), jObject.getString("message"), "", null);
                            }

                        } catch (JSONException e) {
                            // The listener is called before the stack trace is printed.
                            listener.getEventList(response.code(), e.getMessage(), "", null);
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
    }
    //endregion
}
