/*
 * Client for device records on a web service. Each request method sends a GET, PUT, POST or DELETE
 * through the shared HttpHelper and reports the outcome through a callback interface. JSON replies
 * become Dev objects: parseDevice handles single-device replies and parseDeviceList handles list
 * replies. parseDeviceList uses parseShareFields and parseOwnerFields for the nested share and
 * permission keys. Results arrive in OkHttp callbacks, so every write to the working Dev is
 * guarded by this Device's lock, and so are the reads that build request bodies.
 */
package com.tutk.pelnoza.v3.device;

import com.tutk.pelnoza.v3.HttpHelper;
import com.tutk.pelnoza.v3.JSONParser;
import com.tutk.pelnoza.v3.util.AddDeviceResult;

import java.io.IOException;
import java.util.Iterator;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Device {

    /**
     * All five request methods go through this helper. It is public and can be replaced after
     * construction, and each call uses whichever instance is here when it runs.
     */
    public HttpHelper httpHelper = null;
    /**
     * Working state shared by all requests. setDev fills it before addDevice or updateDevice, and
     * queryDevice and updateDevice replace it with the parsed reply when parsing succeeds. Reads
     * and writes here synchronize on this Device.
     */
    public volatile Dev currentDevice = new Dev();

    public Device() {
        this.httpHelper = new HttpHelper();
    }

    /**
     * Plain mutable record for one device. It is an inner class, so creating one needs an owning
     * Device (owner.new Dev()). Fields a reply lacks keep their defaults: -1 for the share and
     * owner type fields and ShareState, and 0 or an empty string for the rest.
     */
    public class Dev {
        public int ID = 0;
        public String UUID = "";
        public String Info = "";
        public int DeviceType = 0;
        public String Nickname = "";
        public int Channel = 0;
        public String UserName = "";
        public String Password = "";
        public String ColorTag = "";
        public String ApSSID = "";
        public String ApPwd = "";
        public int OTAStatus = 0;
        public int OwnerLiveViewType = -1;
        public int OwnerPlaybackType = -1;
        public int OwnerNotifyType = -1;
        public int OwnerAlldayType = -1;
        public long OwnerStartDate = 0;
        public long OwnerStartTime = 0;
        public long OwnerEndDate = 0;
        public long OwnerEndTime = 0;
        public String OwnerRepeat = "";
        public String OwnerScheduleType = "";
        public boolean IsShareDevie = false;
        public int ShareID = 0;
        public int ShareOwner = 0;
        public int ShareState = -1;
        public String ShareMail = "";
        public String ShareName = "";
        public String ShareNote = "";
        public String ShareDevice = "";
        public int ShareContractType = -1;
        public String RecordKeepDays = "";
        public int ShareLiveViewType = -1;
        public int SharePlaybackType = -1;
        public int ShareNotifyType = -1;
        public int ShareAlldayType = -1;
        public int ShareChannel = 0;
        public String ShareUid = "";
        public String ShareAccount = "";
        public String ShareNickName = "";
        public String SharePassword = "";
        public String ShareApSsid = "";
        public String ShareApPwd = "";
        public String ShareThumbnail = "";
        public String ShareStartDate = "";
        public String ShareStartTime = "";
        public String ShareUserName = "";
        public String ShareColor = "";
        public String ShareRepeat = "";
        public String ShareEndTime = "";
        public String ShareEndDate = "";
        public String ShareScheduleType = "";

        public Dev() {}
    }

    /**
     * Callback for single-device calls. OnDev may receive null when a reply could not be parsed.
     * OnFail gets -1 for a transport failure and the HTTP status otherwise.
     */
    public interface OnDeviceResp {
        void OnDev(Dev d, int code);
        void OnFail(String err, int code);
    }
    /**
     * Callback for list calls. Here transport failures are reported with code 404, the same value
     * an HTTP 404 would give, and OnDevs can receive an empty array.
     */
    public interface OnDevicesResp {
        void OnDevs(Dev[] deves, int code);
        void OnFail(String err, int code);
    }

    /**
     * Builds one Dev per element of the reply's result array. The owner is needed to instantiate
     * the inner Dev class and to reach the field helpers, hence the null check. A failed code
     * check, an empty array and any JSONException all yield an empty array, never null. An
     * exception midway discards entries already parsed: if element 3 of 5 makes getJSONObject
     * throw, the result has length 0, not 2.
     */
    public static Dev[] parseDeviceList(Device owner, String json) {
        Objects.requireNonNull(owner);

        Dev[] devs;

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (JSONParser.checkValue(jsonObject, "code")) {
                // getJSONArray throws if result is absent or not an array, and the catch then
                // returns an empty array.
                JSONArray result = jsonObject.getJSONArray("result");
                if (result.length() > 0) {
                    devs = new Dev[result.length()];

                    for (int i = 0; i < result.length(); i++) {
                        // The loop reuses jsonObject, so from here on it points at the current
                        // entry, not the whole reply.
                        jsonObject = result.getJSONObject(i);

                        Dev device = owner.new Dev();

                        if (JSONParser.checkValue(jsonObject, "uuid"))
                            device.UUID = JSONParser.getValue(jsonObject, "uuid");
                        // In list replies the top-level id is the share record's id and goes to
                        // ShareID. Dev.ID is set nowhere in this class.
                        if (JSONParser.checkValue(jsonObject, "id"))
                            device.ShareID = JSONParser.getInt(jsonObject, "id");
                        if (JSONParser.checkValue(jsonObject, "device_owner"))
                            device.ShareOwner = JSONParser.getInt(jsonObject, "device_owner");
                        if (JSONParser.checkValue(jsonObject, "state"))
                            device.ShareState = JSONParser.getInt(jsonObject, "state");
                        if (JSONParser.checkValue(jsonObject, "shared_mail"))
                            device.ShareMail = JSONParser.getValue(jsonObject, "shared_mail");
                        if (JSONParser.checkValue(jsonObject, "share_nickname"))
                            device.ShareName = JSONParser.getValue(jsonObject, "share_nickname");
                        if (JSONParser.checkValue(jsonObject, "share_note"))
                            device.ShareNote = JSONParser.getValue(jsonObject, "share_note");

                        if (JSONParser.checkValue(jsonObject, "contract")) {
                            JSONObject contract = jsonObject.getJSONObject("contract");
                            if (JSONParser.checkValue(contract, "contract_type"))
                                device.ShareContractType = JSONParser.getInt(contract, "contract_type");
                            if (JSONParser.checkValue(contract, "record_keep_days"))
                                device.RecordKeepDays = JSONParser.getValue(contract, "record_keep_days");
                        }

                        // A nested device object marks the entry as shared, and its keys fill the
                        // Share* fields.
                        if (JSONParser.checkValue(jsonObject, "device")) {
                            JSONObject shareDev = jsonObject.getJSONObject("device");
                            owner.parseShareFields(device, shareDev);
                        }

                        // Info keeps the info value as text via getValue, and then the same key is
                        // read as an object. getJSONObject throws if info is not an object, which
                        // empties the whole list.
                        if (JSONParser.checkValue(jsonObject, "info")) {
                            device.Info = JSONParser.getValue(jsonObject, "info");
                            JSONObject info = jsonObject.getJSONObject("info");
                            if (JSONParser.checkValue(info, "nickname"))
                                device.Nickname = JSONParser.getValue(info, "nickname");
                            if (JSONParser.checkValue(info, "channel"))
                                device.Channel = JSONParser.getInt(info, "channel");
                            if (JSONParser.checkValue(info, "username"))
                                device.UserName = JSONParser.getValue(info, "username");
                            if (JSONParser.checkValue(info, "password"))
                                device.Password = JSONParser.getValue(info, "password");
                            if (JSONParser.checkValue(info, "color_tag"))
                                device.ColorTag = JSONParser.getValue(info, "color_tag");
                            if (JSONParser.checkValue(info, "ap_ssid"))
                                device.ApSSID = JSONParser.getValue(info, "ap_ssid");
                            if (JSONParser.checkValue(info, "ap_ssid_pwd"))
                                device.ApPwd = JSONParser.getValue(info, "ap_ssid_pwd");
                            if (JSONParser.checkValue(info, "device_type"))
                                device.DeviceType = JSONParser.getInt(info, "device_type");
                            if (JSONParser.checkValue(info, "ota_status"))
                                device.OTAStatus = JSONParser.getInt(info, "ota_status");
                            // The owner's permissions and schedule live inside info, under the
                            // same key names that parseShareFields reads from the device object.
                            owner.parseOwnerFields(device, info);
                        }

                        devs[i] = device;
                    }
                } else
                    devs = new Dev[0];
            } else
                devs = new Dev[0];
        } catch (JSONException e) {
            devs = new Dev[0];
            e.printStackTrace();
        }

        return devs;
    }

    /**
     * Copies recognised keys of a shared device's object into the Share* fields by walking its
     * keys, so key order does not matter and unknown keys are skipped. device_type is the one key
     * that lands in a non-share field, where it overwrites DeviceType. Unreadable values become an
     * empty string or -1 through the helpers below instead of throwing. Returns the same Dev it
     * was given.
     */
    public final Dev parseShareFields(Dev device, JSONObject shareDev) {

        // Set before the loop, so even an empty device object marks the entry as shared.
        device.IsShareDevie = true;
        Iterator<String> keys = shareDev.keys();
        while(keys.hasNext() ) {
            String key = keys.next();
            switch (key) {
                case "uuid":
                    device.ShareUid = getString(shareDev, key);
                    break;
                case "device_type":
                    device.DeviceType = getInt(shareDev, key);
                    break;
                case "username":
                    device.ShareUserName = getString(shareDev, key);
                    break;
                case "password":
                    device.SharePassword = getString(shareDev, key);
                    break;
                case "nickname":
                    device.ShareNickName = getString(shareDev, key);
                    break;
                case "account":
                    device.ShareAccount = getString(shareDev, key);
                    break;
                case "channel":
                    device.ShareChannel = getInt(shareDev, key);
                    break;
                case "share_can_liveview":
                    device.ShareLiveViewType = getInt(shareDev, key);
                    break;
                case "share_can_playback":
                    device.SharePlaybackType = getInt(shareDev, key);
                    break;
                case "share_is_allday":
                    device.ShareAlldayType = getInt(shareDev, key);
                    break;
                case "share_can_pushnotify":
                    device.ShareNotifyType = getInt(shareDev, key);
                    break;
                case "share_start_date":
                    device.ShareStartDate = getString(shareDev, key);
                    break;
                case "share_end_date":
                    device.ShareEndDate = getString(shareDev, key);
                    break;
                case "share_start_time":
                    device.ShareStartTime = getString(shareDev, key);
                    break;
                case "share_end_time":
                    device.ShareEndTime = getString(shareDev, key);
                    break;
                case "color_tag":
                    device.ShareColor = getString(shareDev, key);
                    break;
                case "share_repeat":
                    device.ShareRepeat = getString(shareDev, key);
                    break;
                case "share_schedule_type":
                    device.ShareScheduleType = getString(shareDev, key);
                    break;
                case "thumbnail":
                    device.ShareThumbnail = getString(shareDev, key);
                    break;
            }
        }

        return device;
    }

    /**
     * Lenient read: any JSONException, including a missing key, gives an empty string instead of
     * aborting the surrounding parse.
     */
    public final String getString(JSONObject object, String key) {
        try {
            return object.getString(key);
        }
        catch (JSONException e) {
            return "";
        }
    }

    /**
     * Lenient read that returns -1 on JSONException. Several Dev type fields also default to -1,
     * so a bad value looks the same as an absent one.
     */
    public final int getInt(JSONObject object, String key) {
        try {
            return object.getInt(key);
        }
        catch (JSONException e) {
            return -1;
        }
    }

    /**
     * Same fallback for longs. The Owner date and time fields default to 0, so after parsing, 0
     * means the key was absent and -1 means it was present but unreadable.
     */
    public final long getLong(JSONObject object, String key) {
        try {
            return object.getLong(key);
        }
        catch (JSONException e) {
            return -1;
        }
    }

    /**
     * Reads the owner's own permission and schedule settings into the Owner* fields. Unlike
     * parseShareFields, it reads dates and times as longs and leaves IsShareDevie untouched.
     * Unrecognised keys are ignored, and the same Dev is returned.
     */
    public final Dev parseOwnerFields(Dev device, JSONObject shareDev) {

        Iterator<String> keys = shareDev.keys();
        while(keys.hasNext() ) {
            String key = keys.next();
            switch (key) {
                case "share_can_liveview":
                    device.OwnerLiveViewType = getInt(shareDev, key);
                    break;
                case "share_can_playback":
                    device.OwnerPlaybackType = getInt(shareDev, key);
                    break;
                case "share_is_allday":
                    device.OwnerAlldayType = getInt(shareDev, key);
                    break;
                case "share_can_pushnotify":
                    device.OwnerNotifyType = getInt(shareDev, key);
                    break;
                case "share_start_date":
                    device.OwnerStartDate = getLong(shareDev, key);
                    break;
                case "share_end_date":
                    device.OwnerEndDate = getLong(shareDev, key);
                    break;
                case "share_start_time":
                    device.OwnerStartTime = getLong(shareDev, key);
                    break;
                case "share_end_time":
                    device.OwnerEndTime = getLong(shareDev, key);
                    break;
                case "share_repeat":
                    device.OwnerRepeat = getString(shareDev, key);
                    break;
                case "share_schedule_type":
                    device.OwnerScheduleType = getString(shareDev, key);
                    break;
            }
        }

        return device;
    }

    /**
     * Parses a single-device reply, whose result is an object rather than an array. Returns null
     * when the code check fails or on any JSONException. Only uuid, device_type and the basic info
     * fields are read, so the share and owner fields keep their defaults.
     */
    public static Dev parseDevice(Device owner, String json) {
        Objects.requireNonNull(owner);

        Dev dev;

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (JSONParser.checkValue(jsonObject, "code")) {
                // If result is missing or not an object, this throws and the method returns null.
                jsonObject = jsonObject.getJSONObject("result");

                Dev device = owner.new Dev();

                if (JSONParser.checkValue(jsonObject, "uuid"))
                    device.UUID = JSONParser.getValue(jsonObject, "uuid");
                if (JSONParser.checkValue(jsonObject, "device_type"))
                    device.DeviceType = JSONParser.getInt(jsonObject, "device_type");

                if (JSONParser.checkValue(jsonObject, "info")) {
                    device.Info = JSONParser.getValue(jsonObject, "info");
                    JSONObject info = jsonObject.getJSONObject("info");
                    if (JSONParser.checkValue(info, "nickname"))
                        device.Nickname = JSONParser.getValue(info, "nickname");
                    if (JSONParser.checkValue(info, "channel"))
                        device.Channel = JSONParser.getInt(info, "channel");
                    if (JSONParser.checkValue(info, "username"))
                        device.UserName = JSONParser.getValue(info, "username");
                    if (JSONParser.checkValue(info, "password"))
                        device.Password = JSONParser.getValue(info, "password");
                    if (JSONParser.checkValue(info, "color_tag"))
                        device.ColorTag = JSONParser.getValue(info, "color_tag");
                }

                dev = device;

            } else {
                dev = null;
            }
        } catch (JSONException e) {
            dev = null;
            e.printStackTrace();
        }

        return dev;
    }

    /**
     * GETs one device. A transport failure reports -1, and an empty body reports the HTTP status.
     * Otherwise OnDev receives the parse result, possibly null, with the code taken from the JSON
     * whatever the HTTP status was.
     */
    public void queryDevice(String targetUrl, String headerApiKey, final OnDeviceResp onDeviceResp) {

        httpHelper.doHttpGet(targetUrl, headerApiKey, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onDeviceResp.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // OkHttp's string() reads the whole body and closes it, so it can be called only
                // once per response.
                String json = response.body().string();

                if (json == null) {
                    onDeviceResp.OnFail("resp == null", response.code());
                } else if (json.length() == 0) {
                    onDeviceResp.OnFail("resp == 0", response.code());
                } else {
                    // Replaces currentDevice only when parsing succeeds, so a bad reply keeps
                    // the previous state.
                    Dev parsed = parseDevice(Device.this, json);
                    // Parsing runs outside the lock; only the reference swap is guarded.
                    synchronized (Device.this) {
                        if (parsed != null)
                            currentDevice = parsed;
                    }
                    // parsed is the same object now held in currentDevice, so a later setDev
                    // changes what this callback received.
                    onDeviceResp.OnDev(parsed, JSONParser.parseCode(json));
                }
            }
        });
    }

    /**
     * PUTs only the info text of currentDevice; uuid and device_type are not sent. Reply handling
     * matches queryDevice, including replacing currentDevice when the reply parses.
     */
    public void updateDevice(String targetUrl, String headerApiKey, final OnDeviceResp onDeviceResp) {

        FormBody.Builder formBuilder = new FormBody.Builder();
        // Dev's fields are not volatile, so reading under the lock that setDev writes under makes
        // its latest info visible on this thread.
        synchronized (this) {
            formBuilder.add("info", currentDevice.Info);
        }

        httpHelper.doHttpPut(targetUrl, headerApiKey, formBuilder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onDeviceResp.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String json = response.body().string();

                if (json == null) {
                    onDeviceResp.OnFail("resp == null", response.code());
                } else if (json.length() == 0) {
                    onDeviceResp.OnFail("resp == 0", response.code());
                } else {
                    Dev parsed = parseDevice(Device.this, json);
                    synchronized (Device.this) {
                        if (parsed != null)
                            currentDevice = parsed;
                    }
                    onDeviceResp.OnDev(parsed, JSONParser.parseCode(json));
                }
            }
        });
    }

    /**
     * Sends a DELETE and maps the status. 204 is success, and OnDev then gets currentDevice as it
     * stands, not a parsed reply. 401, 403, 404 and 500 get fixed messages, and any other status,
     * 200 included, is reported as a failure.
     */
    public void deleteDevice(final String targetUrl, final String headerApiKey, final OnDeviceResp onDeviceResp) {

        httpHelper.doHttpDelete(targetUrl, headerApiKey, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onDeviceResp.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read and discarded; reading it to the end closes it.
                response.body().string();

                switch (response.code()) {
                    case 204:
                        onDeviceResp.OnDev(currentDevice, response.code());
                        break;
                    case 401:
                        onDeviceResp.OnFail("Unauthorized", response.code());
                        break;
                    case 403:
                        onDeviceResp.OnFail("Forbidden", response.code());
                        break;
                    case 404:
                        onDeviceResp.OnFail("Not Found", response.code());
                        break;
                    case 500:
                        onDeviceResp.OnFail("Server Error", response.code());
                        break;
                    default:
                        onDeviceResp.OnFail("resp == null", response.code());
                }
            }
        });
    }

    /**
     * GETs the device list. Only HTTP 200 with a JSON code of 1 reaches OnDevs, always with code
     * 200. A 200 reply with any other JSON code fails with the JSON message.
     */
    public void listDevices(final String targetUrl, final String headerApiKey, final OnDevicesResp onDevicesResp) {

        httpHelper.doHttpGet(targetUrl, headerApiKey, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                onDevicesResp.OnFail("[onFailure]" + e.getMessage(), 404);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                int code = response.code();
                if (code == 200) {
                    String json = response.body().string();
                    // An empty 200 body fails with that empty string as the message.
                    if (json == null || json.length() <= 0) {
                        onDevicesResp.OnFail(json, code);
                        return;
                    }

                    if (JSONParser.parseCode(json) == 1) {
                        Dev[] devices = parseDeviceList(Device.this, json);
                        onDevicesResp.OnDevs(devices, 200);
                    } else {
                        String msg = JSONParser.parseMessage(json);
                        onDevicesResp.OnFail(msg, response.code());
                    }

                } else {
                    // For any status other than 200, the raw body text becomes the error string.
                    onDevicesResp.OnFail(response.body().string(), code);
                }
            }
        });
    }

    /**
     * Request and reply handling are identical to listDevices. Shared entries are recognised by
     * parseDeviceList from their nested device object, not by anything in this method.
     */
    public void queryShareDevice(final String targetUrl, final String headerApiKey, final OnDevicesResp onDevicesResp) {

        httpHelper.doHttpGet(targetUrl, headerApiKey, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                onDevicesResp.OnFail("[onFailure]" + e.getMessage(), 404);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                int code = response.code();
                String json = null;
                if (code == 200) {
                    json = response.body().string();
                    if (json == null || json.length() <= 0) {
                        onDevicesResp.OnFail(json, code);
                        return;
                    }

                    if (JSONParser.parseCode(json) == 1) {
                        Dev[] devices = parseDeviceList(Device.this, json);
                        onDevicesResp.OnDevs(devices, 200);
                    } else {
                        String msg = JSONParser.parseMessage(json);
                        onDevicesResp.OnFail(msg, response.code());
                    }

                } else {
                    onDevicesResp.OnFail(response.body().string(), code);
                }
            }
        });
    }

    /**
     * POSTs uuid, info and device_type from currentDevice, so setDev must run first or the
     * defaults (empty strings and 0) are sent. Only HTTP 201 counts as success: the callback
     * parses the body and is then passed to its own doResult. Other statuses report the JSON error
     * value with the message.
     */
    public void addDevice(String targetUrl, String headerApiKey, AddDeviceResult callback) {

        FormBody.Builder formBuilder = new FormBody.Builder();
        // All three fields are read in one locked block, so they come from a single setDev call,
        // never a mix of two.
        synchronized (this) {
            formBuilder.add("uuid", currentDevice.UUID);
            formBuilder.add("info", currentDevice.Info);
            formBuilder.add("device_type", Integer.toString(currentDevice.DeviceType));
        }

        httpHelper.doHttpPost(targetUrl, headerApiKey, formBuilder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures use 404 as the code, as in the list calls.
                callback.doFailed("[onFailure]" + e.getMessage(), 404);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                String json = response.body().string();
                // The message is parsed for every reply but used only on failure.
                String message = JSONParser.parseMessage(json);
                if (code == 201) {
                    callback.parse(json, 201);
                    callback.doResult(callback);
                } else {
                    int error = JSONParser.parseError(json);
                    callback.doFailed(message,error);
                }
            }
        });
    }

    /**
     * Writes into whichever Dev is currently held rather than a fresh one. If a query or update
     * has replaced currentDevice, these three values go into that parsed object and its other
     * fields remain.
     */
    public void setDev(String uuid, String info, int device_type) {
        synchronized (this) {
            currentDevice.UUID = uuid;
            currentDevice.Info = info;
            currentDevice.DeviceType = device_type;
        }
    }
}
