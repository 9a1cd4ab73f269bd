/*
 * Sends event-recording requests with an ID token over HTTP and turns the JSON replies into
 * Recording objects for callback listeners. Each instance keeps one RecordingData as shared
 * outgoing state, and setRecording fills it. addEventRecording and updateEventRecordings read it
 * when they build the form body. The five listener-based request methods hand an OkHttp Callback
 * to HttpHelper. There, a transport failure reports -1, and a status other than the one each
 * method expects reports that status with "data error". Successful bodies go through
 * parseRecording for a single result or parseRecordings for a list, while queryRecordingList
 * builds CloudEventInfo entries for a CloudEventCallback instead.
 */
package com.tutk.pelnoza.v3.eventrecording;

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

import static java.net.HttpURLConnection.HTTP_CREATED;
import static java.net.HttpURLConnection.HTTP_NO_CONTENT;
import static java.net.HttpURLConnection.HTTP_OK;

public class EventRecording {

    /**
     * Recording is null when the body cannot be parsed. The code is the HTTP status the calling
     * method accepted: 201, 204 or 200.
     */
    public interface OnRecordingResp {
        void OnRecording(Recording recording, int code);
        void OnFail(String errmsg, int code);
    }

    /**
     * Only listEventRecordings uses this; its Recording carries the whole page in EventList.
     */
    public interface OnRecordingsResp {
        void OnRecordings(Recording recording, int code);
        void OnFail(String errmsg, int code);
    }

    /**
     * Every request method calls through this field, so replacing it with null breaks them all.
     */
    public HttpHelper httpHelper = null;

    /**
     * recordingData starts with empty strings and StartTime 0. Calling addEventRecording before
     * setRecording therefore posts empty device, url and thumbnail with start_time "0".
     */
    public EventRecording() {
        new Recording();
        recordingData = new RecordingData();
        httpHelper = new HttpHelper();
    }

    /**
     * The form body is built before the request is sent, so a later setRecording does not change a
     * request that is already issued.
     */
    public RecordingData recordingData;

    /**
     * 設定要送到伺服器的事件錄影資料
     *
     * @param UID           產品 UID 的字串。
     * @param startTime     錄影開始的 epoch time。
     * @param url           錄影檔 URL.
     * @param thumbnailData Base64 編碼的縮圖資料.
     */
    public void setRecording(String UID, long startTime, String url, String thumbnailData) {
        // This only stores values and sends nothing. The UID argument lands in Device, which is
        // the field the "device" form entry reads; the UID field is left as it was.
        recordingData.Device = UID;
        recordingData.StartTime = startTime;
        recordingData.Url = url;
        recordingData.Thumbnail = thumbnailData;
    }


    /**
     * Posts a form of four fields from recordingData, and counts only 201 Created as success; any
     * other status, 200 included, goes to OnFail.
     */
    public void addEventRecording(final String recordingAdd, final String idToken, final OnRecordingResp listener) {
        FormBody.Builder build = new FormBody.Builder();
        build.add("device", recordingData.Device);
        // The long is sent as decimal text, so 12345 becomes "12345".
        build.add("start_time", Long.toString(recordingData.StartTime));
        build.add("url", recordingData.Url);
        build.add("thumbnail", recordingData.Thumbnail);

        httpHelper.doHttpPost(recordingAdd, idToken, build, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage() , -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int ret = response.code();
                if (ret == HTTP_CREATED) {
                    String strmsg = response.body().string();
                    // Recording and RecordingData are inner classes, so the parser needs
                    // EventRecording.this as the enclosing instance to create them.
                    listener.OnRecording(parseRecording(EventRecording.this, strmsg), ret);
                } else {
                    // The body is not read on this path, so closing the response here is what
                    // releases it.
                    response.close();
                    listener.OnFail("data error", ret);
                }
            }
        });
    }

    /**
     * 從伺服器中刪除事件記錄檔
     *
     * @param recordingDelete 要刪除的事件錄影的 URL
     * @param idToken         id_token
     * @param listener        deleteEventRecording 的 callback
     */
    public void deleteEventRecording(final String recordingDelete, final String idToken, final OnRecordingResp listener) {

        // Only 204 No Content counts as success. With an empty body, parseRecording cannot parse
        // the text and the listener gets a null Recording with code 204.
        httpHelper.doHttpDelete(recordingDelete, idToken, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage() , -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int ret = response.code();
                if (ret == HTTP_NO_CONTENT) {
                    String strmsg = response.body().string();
                    listener.OnRecording(parseRecording(EventRecording.this, strmsg), ret);
                } else {
                    response.close();
                    listener.OnFail("data error", ret);
                }
            }
        });
    }

    /**
     * 從伺服器中取得事件錄影的列表
     *
     * @param recordingList 列表的 URL
     * @param idToken       id_token
     */
    public void listEventRecordings(String recordingList, String idToken, final OnRecordingsResp listener) {
        // Expects 200 and hands the whole page, with every element of "result", to OnRecordings.
        httpHelper.doHttpGet(recordingList, idToken, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage() , -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int ret = response.code();
                if (ret == HTTP_OK)
                {
                    String strmsg = response.body().string();
                    listener.OnRecordings(parseRecordings(EventRecording.this, strmsg), ret);
                } else {
                    response.close();
                    listener.OnFail("data error", ret);
                }
            }
        });
    }

    /**
     * 從伺服器中查詢事件錄影
     *
     * @param devicequery 查詢的 URL
     * @param idToken     id_token
     */
    public void queryEventRecordings(String devicequery, String idToken, final OnRecordingResp listener) {

        // Same GET flow as listEventRecordings, but the reply goes through parseRecording, which
        // reads "result" as a single object.
        httpHelper.doHttpGet(devicequery, idToken, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage() , -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int ret = response.code();
                if (ret == HTTP_OK) {
                    String strmsg = response.body().string();
                    listener.OnRecording(parseRecording(EventRecording.this, strmsg), ret);
                } else {
                    response.close();
                    listener.OnFail("data error", ret);
                }
            }
        });
    }

    /**
     * 更新伺服器上的事件錄影
     *
     * @param devicequery 更新的 URL
     * @param idToken     id_token
     */
    public void updateEventRecordings(String devicequery, String idToken, final OnRecordingResp listener) {

        // Unlike addEventRecording, no "device" entry is sent; only start_time, url and thumbnail
        // are taken from recordingData, and success is 200 on a PUT.
        FormBody.Builder build = new FormBody.Builder();
        build.add("start_time", Long.toString(recordingData.StartTime));
        build.add("url", recordingData.Url);
        build.add("thumbnail", recordingData.Thumbnail);

        httpHelper.doHttpPut(devicequery, idToken, build, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage() , -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int ret = response.code();
                if (ret == HTTP_OK) {
                    String strmsg = response.body().string();
                    listener.OnRecording(parseRecording(EventRecording.this, strmsg), ret);
                } else {
                    response.close();
                    listener.OnFail("data error", ret);
                }
            }
        });
    }


    /**
     * 從伺服器中取得事件錄影檔的列表
     *
     * @param recordingdListURL 列表的 URL
     */
    public void queryRecordingList(String recordingdListURL, String idToken, final CloudEventCallback callback) {
        // Success is judged by the JSON "code" field, not the HTTP status. The callback gets 0 on
        // success, or the HTTP status on failure together with a message and a null list.
        httpHelper.doHttpGet(recordingdListURL, idToken, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The exception text is dropped, so every transport failure looks the same: -1
                // with "resp == null".
                callback.getEventList(-1, "resp == null", "", null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                if (responseBody == null) {
                    callback.getEventList(response.code(), "resp == null", "", null);
                } else {
                    if (responseBody.length() == 0) {
                        // An empty body reports the HTTP status without trying to parse it.
                        callback.getEventList(response.code(), "resp == 0", "", null);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);
                            // getInt throws when "code" is missing or not numeric, and the catch
                            // below reports that. Only the value 1 counts as success.
                            int iReturncode = jsonObject.getInt("code");
                            if (1 == iReturncode) {
                                JSONArray jsonArrayMessages = jsonObject.getJSONArray("result");

                                ArrayList<CloudEventInfo> eventList = new ArrayList<>();

                                // at most the first 20 entries, in reverse order
                                for (int i = Math.min(jsonArrayMessages.length(), 20) - 1; i >= 0; i--) {
                                    // Each event reads the element twice and scales start_time by
                                    // 1000, so 12 becomes 12000. With 25 elements the loop runs i
                                    // from 19 down to 0; with 3 elements it runs 2, 1, 0.
                                    long startTime = (jsonArrayMessages.getJSONObject(i)).getLong("start_time") * 1000;
                                    int type = (jsonArrayMessages.getJSONObject(i)).getInt("event_type");
                                    CloudEventInfo eventInfo = new CloudEventInfo(type, startTime, 0);
                                    eventList.add(eventInfo);
                                }
                                // If "next" is absent, getString throws after the list is built,
                                // and the catch reports an error in place of this success.
                                callback.getEventList(0, "Success", jsonObject.getString("next"), eventList);
                            } else {
                                // A missing "message" key also throws and ends up in the catch
                                // with the exception text.
                                callback.getEventList(response.code(), jsonObject.getString("message"), "", null);
                            }
                        } catch (JSONException e) {
                            // The callback receives the HTTP status and the parser's message, with
                            // an empty next string and a null list.
                            callback.getEventList(response.code(), e.getMessage(), "", null);
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * The method is static but still needs an EventRecording to create inner instances. Count,
     * next and previous are copied when present. The "result" object is read only when a "code"
     * key passes the check, and it must be an object, not an array. For example,
     * {"code":1,"result":{"id":7,"start_time":5}} gives Count 0 and one entry with ID 7 and
     * StartTime 5.
     */
    public static Recording parseRecording(EventRecording recording, String responseBody) {
        Recording parseRecording = null;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(responseBody);
            parseRecording = recording.new Recording();
            if (JSONParser.checkValue(jsonObject, "count")) {
                parseRecording.Count = JSONParser.getInt(jsonObject, "count");
            }
            if (JSONParser.checkValue(jsonObject, "next")) {
                parseRecording.NextPage = (String) JSONParser.getValue(jsonObject, "next");
            }
            if (JSONParser.checkValue(jsonObject, "previous")) {
                parseRecording.Previous = (String) JSONParser.getValue(jsonObject, "previous");
            }
            if (JSONParser.checkValue(jsonObject, "code")) {
                JSONObject recordingParser = jsonObject.getJSONObject("result");
                RecordingData recordingdata = recording.new RecordingData();
                if (JSONParser.checkValue(recordingParser, "id")) {
                    recordingdata.ID = JSONParser.getInt(recordingParser, "id");
                }
                if (JSONParser.checkValue(recordingParser, "event_type")) {
                    recordingdata.Eventtype = JSONParser.getInt(recordingParser, "event_type");
                }
                if (JSONParser.checkValue(recordingParser, "device")) {
                    recordingdata.Device = (String) JSONParser.getValue(recordingParser, "device");
                }
                if(JSONParser.checkValue(recordingParser, "start_time")){
                    recordingdata.StartTime= JSONParser.getLong(recordingParser, "start_time");
                }
                if (JSONParser.checkValue(recordingParser, "thumbnail")) {
                    recordingdata.Thumbnail = (String) JSONParser.getValue(recordingParser, "thumbnail");
                }
                if (JSONParser.checkValue(recordingParser, "screenshot")) {
                    recordingdata.Screenshot = (String) JSONParser.getValue(recordingParser, "screenshot");
                }
                // This method adds at most one entry to EventList.
                parseRecording.EventList.add(recordingdata);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSONException, including "result" missing while "code" is present, returns null
            // and drops what was already filled.
            parseRecording = null;
        }
        return parseRecording;
    }

    /**
     * A missing "result" yields a Recording with an empty EventList, not null. Malformed JSON or a
     * non-object element returns null. With {"count":2,"result":[{"id":1},{"id":2}]}, Count is 2
     * and EventList holds IDs 1 and 2 in array order.
     */
    private Recording parseRecordings(EventRecording recording, String responseBody) {
        Recording parseRecordingList = null;
        JSONArray jsonArrayMessages;
        JSONObject jsonObject;
        try {
            parseRecordingList = recording.new Recording();
            jsonObject = new JSONObject(responseBody);
            if (JSONParser.checkValue(jsonObject, "count")) {
                parseRecordingList.Count = JSONParser.getInt(jsonObject, "count");
            }
            if (JSONParser.checkValue(jsonObject, "next")) {
                parseRecordingList.NextPage = (String) JSONParser.getValue(jsonObject, "next");
            }
            if (JSONParser.checkValue(jsonObject, "previous")) {
                parseRecordingList.Previous = (String) JSONParser.getValue(jsonObject, "previous");
            }
            if (JSONParser.checkValue(jsonObject, "result")) {
                jsonArrayMessages = jsonObject.getJSONArray("result");
                if (jsonArrayMessages.length() > 0) {
                    RecordingData recordingdata;

                    for (int i = 0; i < jsonArrayMessages.length(); i++) {
                        // The outer object is overwritten here, so count, next and previous must
                        // be read before this loop.
                        jsonObject = jsonArrayMessages.getJSONObject(i);
                        recordingdata = recording.new RecordingData();
                        if (JSONParser.checkValue(jsonObject, "id")) {
                            recordingdata.ID = JSONParser.getInt(jsonObject, "id");
                        }
                        if (JSONParser.checkValue(jsonObject, "event_type")) {
                            recordingdata.Eventtype = JSONParser.getInt(jsonObject, "event_type");
                        }
                        if (JSONParser.checkValue(jsonObject, "device")) {
                            recordingdata.Device = (String) JSONParser.getValue(jsonObject, "device");
                        }
                        if(JSONParser.checkValue(jsonObject, "start_time")){
                            recordingdata.StartTime= JSONParser.getLong(jsonObject, "start_time");
                        }
                        if (JSONParser.checkValue(jsonObject, "thumbnail")) {
                            recordingdata.Thumbnail = (String) JSONParser.getValue(jsonObject, "thumbnail");
                        }
                        if (JSONParser.checkValue(jsonObject, "screenshot")) {
                            recordingdata.Screenshot = (String) JSONParser.getValue(jsonObject, "screenshot");
                        }
                        parseRecordingList.EventList.add(recordingdata);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            parseRecordingList = null;
        }
        return parseRecordingList;
    }

    /**
     * A page of parsed results. NextPage and Previous stay empty strings when the reply lacks
     * them.
     */
    public class Recording {
        public int Count = 0;
        public String NextPage = "";
        public String Previous = "";
        public ArrayList<RecordingData> EventList = new ArrayList<>();
    }

    /**
     * Holds both outgoing fields (Device, StartTime, Url, Thumbnail) and parsed ones (ID,
     * Eventtype, Screenshot). The parsers never write Url or UID, so those stay empty in parsed
     * entries.
     */
    public class RecordingData {
        public int ID = 0;
        public int Eventtype = 0;
        public String UID = "";
        public String Device = "";
        public long StartTime = 0;
        public String Url = "";
        public String Thumbnail = "";
        public String Screenshot = "";
    }
}
