/*
 * Wraps device-sharing requests to a remote API: accepting or rejecting a shared device, adding a
 * share recipient, removing some or all recipients, and listing them. Each method builds a form
 * body where needed and hands it to HttpHelper with an HTTP verb and the caller's header and uuid.
 * It then turns the HTTP result into a ShareCallback or UserInfoCallback call. addUser sends the
 * fields held in the shared userInfo record, so setUser must run first. Every response follows one
 * rule: only HTTP 200 with a non-empty body whose parsed code is 1 counts as success, and
 * everything else reaches onFail.
 */
package com.tutk.pelnoza.v3.share;


import androidx.annotation.NonNull;

import com.tutk.pelnoza.v3.HttpHelper;
import com.tutk.pelnoza.v3.JSONParser;

import java.io.IOException;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Share {
    /**
     * Created in the constructor and reused by every request method.
     */
    public HttpHelper httpHelper = null;

    /**
     * A single mutable record that setUser and setState fill and addUser reads, so one Share
     * object prepares one recipient at a time.
     */
    public UserInfo userInfo = new UserInfo();

    public Share(){
        httpHelper = new HttpHelper();
    }

    // Accept the Device for the user
    /**
     * Accept the Device that shared by owner
     * @param protocolHeader the PelnoZa API header
     * @param uuid the device uuid
     * @param callback the callback routine
     */
    public void acceptDevice(String protocolHeader, String uuid, final ShareCallback callback){
        // Sends state=1 via PATCH. rejectDevice sends the same form with -1.
        FormBody.Builder builder = new FormBody.Builder();

        builder.add("state", String.valueOf(1));

        httpHelper.doHttpPatch(protocolHeader, uuid, builder, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Transport failures (no connection, timeout, cancelled call) are reported with a
                // fixed code of 404 and the exception text prefixed, for example
                // "[onFailure]timeout". The code alone therefore does not separate them from a
                // real HTTP 404 reply.
                callback.onFail(new StringBuilder("[onFailure]").append(e.getMessage()).toString(), 404);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                int code = response.code();
                if(code == 200){
                    // OkHttp lets a response body be read only once, so it is kept here; each
                    // branch below uses this copy or reads the body exactly once.
                    String respJson = response.body().string();
                    if(respJson != null && respJson.length() > 0) {
                        // Examples: HTTP 200 with code 1 gives onSuccess(200). HTTP 200 with code
                        // 0 gives onFail with the server's message and 200. HTTP 403 gives onFail
                        // with the raw body and 403.
                        int retCode = JSONParser.parseCode(respJson);
                        if(retCode == 1){
                            callback.onSuccess(200);
                        }
                        else{
                            String message = JSONParser.parseMessage(respJson);
                            callback.onFail(message, response.code());
                        }
                    }
                    else{
                        // Only an empty 200 body reaches this branch, so onFail receives "" as the
                        // message and 200 as the code.
                        callback.onFail(respJson, code);
                    }
                }
                else{
                    // Non-200 replies pass the raw body text, not a parsed message.
                    callback.onFail(response.body().string(), code);
                }
            }
        } );
    }

    // Add the User (share device) by Email and Name and Note
    /**
     * Add user (share device) by Email and some information
     * @param protocolHeader the PelnoZa API header
     * @param uuid the device uuid
     * @param callback the callback routine
     */
    public void addUser(String protocolHeader, String uuid, final ShareCallback callback){
        // Needs setUser beforehand; otherwise each field is sent as the record's default "".
        FormBody.Builder builder = new FormBody.Builder();

        // Values come from userInfo, not from this method's parameters. The uuid argument goes
        // only to HttpHelper.
        builder.add("device", userInfo.Device_uid);
        builder.add("shared_mail", userInfo.Share_email);
        builder.add("share_nickname", userInfo.Share_name);
        builder.add("share_note", userInfo.Share_note);

        httpHelper.doHttpPost(protocolHeader, uuid, builder, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFail(new StringBuilder("[onFailure]").append(e.getMessage()).toString(), 404);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                int code = response.code();
                if(code == 200){
                    String respJson = response.body().string();
                    if(respJson != null && respJson.length() > 0) {
                        int retCode = JSONParser.parseCode(respJson);
                        if(retCode == 1){
                            // Success here follows the same HTTP 200 plus code 1 rule as
                            // acceptDevice.
                            callback.onSuccess(200);
                        }
                        else{
                            String message = JSONParser.parseMessage(respJson);
                            callback.onFail(message, response.code());
                        }
                    }
                    else{
                        callback.onFail(respJson, code);
                    }
                }
                else{
                    callback.onFail(response.body().string(), code);
                }
            }
        } );
    }


    // Delete all share device authority by uuid
    /**
     * Delete all share device authority by uuid
     * @param protocolHeader the UID_device protocol
     * @param uuid the device uuid
     * @param callback the callback routine
     */
    public void deleteAllUser(String protocolHeader, String uuid, final ShareCallback callback)
    {
        // DELETE with no body; the response handling matches acceptDevice.
        httpHelper.doHttpDelete(protocolHeader, uuid, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFail(new StringBuilder("[onFailure]").append(e.getMessage()).toString(), 404);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                int code = response.code();
                if(code == 200){
                    String respJson = response.body().string();
                    if(respJson != null && respJson.length() > 0) {
                        int retCode = JSONParser.parseCode(respJson);
                        if(retCode == 1){
                            callback.onSuccess(200);
                        }
                        else{
                            String message = JSONParser.parseMessage(respJson);
                            callback.onFail(message, response.code());
                        }
                    }
                    else{
                        callback.onFail(respJson, code);
                    }
                }
                else{
                    callback.onFail(response.body().string(), code);
                }
            }
        });

    }


    // Delete the share authority user by id array
    /**
     * Delete the share authority user by id array
     * @param protocolHeader the PelnoZa API header
     * @param uuid the device uuid
     * @param idArray the user id array
     * @param callback the callback routine
     */
    public void deleteUser(String protocolHeader, String uuid, Set<Integer> idArray, final ShareCallback callback)
    {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        // Serializes the ids as a JSON array string in the Set's iteration order and sends it as
        // the single form field "ids". Example: {3, 7} becomes "[3,7]", though a HashSet may yield
        // "[7,3]". An empty Set sends "[]", and a null Set throws here before any request is made.
        for(int n : idArray) {
            jsonArray.put(n);
        }

        try {
            jsonObject.put("ids", jsonArray);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        String jsonString = jsonArray.toString();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("ids", jsonString);

        httpHelper.doHttpPatch(protocolHeader, uuid, builder, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFail(new StringBuilder("[onFailure]").append(e.getMessage()).toString(), 404);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                int code = response.code();
                if(code == 200){
                    String respJson = response.body().string();
                    if(respJson != null && respJson.length() > 0) {
                        int retCode = JSONParser.parseCode(respJson);
                        if(retCode == 1){
                            callback.onSuccess(200);
                        }
                        else{
                            String message = JSONParser.parseMessage(respJson);
                            callback.onFail(message, response.code());
                        }
                    }
                    else{
                        callback.onFail(respJson, code);
                    }
                }
                else{
                    callback.onFail(response.body().string(), code);
                }
            }
        } );


    }


    // Get UserInfo by UUID
    /**
     * Get UserInfo by UUID
     * @param protocolHeader the PelnoZa API header
     * @param uuid the device uuid
     * @param callback the callback routine
     */
    public void getUserInfo(String protocolHeader, String uuid, final UserInfoCallback callback)
    {
        // GET with no body. On success, the callback receives the parsed recipient records.
        httpHelper.doHttpGet(protocolHeader, uuid, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFail(new StringBuilder("[onFailure]").append(e.getMessage()).toString(), 404);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                int code = response.code();
                if(code == 200){
                    String respJson = response.body().string();
                    if(respJson != null && respJson.length() > 0) {
                        int retCode = JSONParser.parseCode(respJson);
                        if(retCode == 1){
                            // A malformed result array produces an empty array rather than onFail,
                            // so success can arrive with zero records.
                            UserInfo[] userInfo = parseUserInfo(respJson);
                            callback.onSuccess(200, userInfo);
                        }
                        else{
                            String message = JSONParser.parseMessage(respJson);
                            callback.onFail(message, response.code());
                        }
                    }
                    else{
                        callback.onFail(respJson, code);
                    }
                }
                else{
                    callback.onFail(response.body().string(), code);
                }
            }
        });

    }

    // Reject the Device for the user
    /**
     * Reject the Device that shared by owner
     * @param protocolHeader the PelnoZa API header
     * @param uuid the device uuid
     * @param callback the callback routine
     */
    public void rejectDevice(String protocolHeader, String uuid, final ShareCallback callback)
    {
        FormBody.Builder builder = new FormBody.Builder();

        // The state value -1 is the only difference from acceptDevice's 1; the same response rule
        // applies.
        builder.add("state", String.valueOf(-1));

        httpHelper.doHttpPatch(protocolHeader, uuid, builder, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFail(new StringBuilder("[onFailure]").append(e.getMessage()).toString(), 404);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                int code = response.code();
                if(code == 200){
                    String respJson = response.body().string();
                    if(respJson != null && respJson.length() > 0) {
                        int retCode = JSONParser.parseCode(respJson);
                        if(retCode == 1){
                            callback.onSuccess(200);
                        }
                        else{
                            String message = JSONParser.parseMessage(respJson);
                            callback.onFail(message, response.code());
                        }
                    }
                    else{
                        callback.onFail(respJson, code);
                    }
                }
                else{
                    callback.onFail(response.body().string(), code);
                }
            }
        } );

    }

    // Base routine call back function
    /**
     * It is the base callback function without data result
     */
    public interface ShareCallback {
        /**
         * In the shown methods, code is always 200.
         */
        void onSuccess(int code);
        /**
         * errorCode is the HTTP status, or 404 when the request got no response at all.
         */
        void onFail(String errorMsg, int errorCode);
    }

    // Base routine call back function
    /**
     * It is the base callback function
     */
    public interface UserInfoCallback {
        /**
         * The array is never null, but it may be empty.
         */
        void onSuccess(int code, UserInfo[] userInfo);
        void onFail(String errorMsg, int errorCode);
    }

    /**
     * A non-static inner class, so instances exist only through a Share object. The -1 and ""
     * defaults mark fields that are absent from the server reply or not yet set.
     */
    public class UserInfo
    {
        public int Id = -1;
        public int Status = 0;
        public int Device_owner = -1;
        public String Share_email = "";

        public String Share_name = "";
        public String Share_note = "";
        public String Device_uid = "";


    }

    // Any parse error yields an empty array
    private UserInfo[] parseUserInfo(String resultJson)
    {
        // Starts empty and is replaced only after every element has parsed. A JSONException midway
        // therefore discards the partial list instead of returning an array with null slots.
        UserInfo[] userInfoList = new UserInfo[0];

        JSONObject jsonObject;
        JSONObject subJsonObject = null;

        try {


            jsonObject = new JSONObject(resultJson);
            // Both top-level keys must pass JSONParser.checkValue; otherwise the empty array is
            // returned without any error.
            if(JSONParser.checkValue(jsonObject, "code") && JSONParser.checkValue(jsonObject, "result")){

                JSONArray jsonArray = jsonObject.getJSONArray("result");
                UserInfo[] parsedList = new UserInfo[jsonArray.length()];


                for(int n=0; n < jsonArray.length(); n++) {

                    subJsonObject = jsonArray.getJSONObject(n);
                    // Each key is optional. Example: {"id":5,"state":1} gives Id 5, Status 1,
                    // Device_owner -1 and empty strings for the rest.
                    UserInfo userInfo = new UserInfo();
                    if (JSONParser.checkValue(subJsonObject, "id")) {
                        userInfo.Id = JSONParser.getInt(subJsonObject, "id");
                    }

                    if (JSONParser.checkValue(subJsonObject, "state")) {
                        userInfo.Status = JSONParser.getInt(subJsonObject, "state");
                    }

                    if (JSONParser.checkValue(subJsonObject, "device_owner")) {
                        userInfo.Device_owner = JSONParser.getInt(subJsonObject, "device_owner");
                    }

                    if (JSONParser.checkValue(subJsonObject, "shared_mail")) {
                        userInfo.Share_email = JSONParser.getValue(subJsonObject, "shared_mail");
                    }

                    if (JSONParser.checkValue(subJsonObject, "share_nickname")) {
                        userInfo.Share_name = JSONParser.getValue(subJsonObject, "share_nickname");
                    }

                    if (JSONParser.checkValue(subJsonObject, "share_note")) {
                        userInfo.Share_note = JSONParser.getValue(subJsonObject, "share_note");
                    }

                    if (JSONParser.checkValue(subJsonObject, "device")) {
                        userInfo.Device_uid = JSONParser.getValue(subJsonObject, "device");
                    }

                    // Index n follows the server's array order, so record positions match the
                    // reply.
                    parsedList[n] = userInfo;
                }

                userInfoList = parsedList;


            }
        } catch (JSONException e) {
            // Parse errors are only printed; the caller still gets the empty array.
            e.printStackTrace();
        }


        return userInfoList;
    }

    /**
     * Fills the record that addUser sends; call this before addUser.
     */
    public void setUser(String email, String name, String note, String uuid)
    {
        userInfo.Share_email = email;
        userInfo.Share_name = name;
        userInfo.Share_note = note;
        userInfo.Device_uid = uuid;

    }

    /**
     * Only sets Status on the shared record.
     */
    public void setState(int state)
    {
        userInfo.Status = state;
    }


}
