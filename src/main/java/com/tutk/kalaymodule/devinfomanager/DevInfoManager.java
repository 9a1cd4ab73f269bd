/*
 * Manages device records either in a local SQLite table, with each push interval kept separately
 * in preferences keyed by UID, or through a cloud account whose credentials are checked before
 * each remote call. Most public methods validate their arguments on the calling thread and
 * otherwise start a new thread running a task that works on the shared dbHelper and preferences.
 * Results come back through notifyError or notifyDeviceList, which call the callback on yet
 * another thread, so even an immediate validation error arrives asynchronously. The constructor
 * chosen fixes the mode and decides whether dbHelper exists.
 */
package com.tutk.kalaymodule.devinfomanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Patterns;

import com.tutk.kalaymodule.error.ErrorsCallback;
import com.tutk.log.Log;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import pelnoza.devices.DevInfoDeleteTask;
import pelnoza.devices.DevInfoFetchTask;
import pelnoza.devices.DevInfoUpdateTask;

/**
 * <h1>DevInfoManager</h1>
 * manage device's info from local database or cloud account
 */
public class DevInfoManager {

    /**
     * type of connection mode
     * LOCAL : using local database
     * REMOTE: using cloud account
     */
    public enum ConnectionMode {LOCAL, REMOTE};

    /**
     * Set only by the constructors. Add, remove, query and nickname update switch on it to choose
     * a local task or a remote one.
     */
    public ConnectionMode mode;
    /**
     * When this is null, most operations report -10001 before doing any work, and the constructors
     * then leave dbHelper and preferences unset.
     */
    public Context context;
    /**
     * Created only by the local-mode constructor when the context is non-null; the remote-mode
     * constructor leaves it null. The AP SSID and AP password updates and the local-list methods
     * use it without checking the mode.
     */
    public DevInfoDbHelper dbHelper;
    /**
     * Holds one int per device, keyed by the UID string, for the push interval. The device table
     * has no column for it, so add, query and interval update all read or write it here.
     */
    public SharedPreferences preferences;

    /**
     * cloud account
     */
    public String serverUrl = "";
    /**
     * The empty defaults fail validateCredentials: an empty email does not match the email pattern
     * and an empty password fails the length check. Remote operations therefore need the remote
     * constructor or a direct assignment first.
     */
    public String email = "";
    public String password = "";

    /**
     * construct {@link DevInfoManager} instance by using local database
     * @param appContext
     *  Global information about an application environment.
     */
    public DevInfoManager(Context appContext){
        context = appContext;
        mode = ConnectionMode.LOCAL;
        if(appContext!=null){
            // Constructing the helper does not open the database file; that happens when a task
            // first calls getReadableDatabase or getWritableDatabase.
            dbHelper = new DevInfoDbHelper(appContext);
            preferences = appContext.
                    getSharedPreferences("com.tutk.kalay.cameramodule.Interval", Context.MODE_PRIVATE);
        }
    }

    /**
     * construct {@link DevInfoManager} instance by using cloud account
     * @param appContext
     *  Global information about an application environment.
     * @param account
     *  account to connection
     * @param psw
     *  password of account
     * @param devServerUrl
     *  host server to connection
     */
    public DevInfoManager(Context appContext,String account,String psw,String devServerUrl,String ticket,String siteID){
        context = appContext;
        mode = ConnectionMode.REMOTE;
        if(appContext!=null){
            preferences = appContext.
                    getSharedPreferences("com.tutk.kalay.cameramodule.Interval", Context.MODE_PRIVATE);
        }
        // Stored exactly as given. They are checked only when an operation calls
        // validateCredentials.
        email = account;
        password = psw;
        serverUrl = devServerUrl;
    }

    /**
     * validate input [account, password, serverUrl]
     */
    public final int validateCredentials() {
        if (email == null || Patterns.EMAIL_ADDRESS.matcher(email).matches() == false) {
            return -10007;
        } else if (password == null || password.length() == 0) {
            return -10008;
        } else if (serverUrl == null || Patterns.WEB_URL.matcher(serverUrl).matches() == false) {
            return -10011;
        }

        return 0;
    }

    /**
     * request token from server to login cloud account
     * @param manager
     * @return the token, null on a failed request, or an error string
     */
    public static String requestToken(DevInfoManager manager) {
        // Stays null unless the status is 200 and the body parses as JSON with a "token" key. Null
        // therefore covers both a non-200 status and a malformed body.
        String token = null;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            // The path is appended directly to serverUrl, so a serverUrl that ends in a slash
            // produces a double slash.
            HttpPost httpPost = new HttpPost(manager.serverUrl + "/token-auth/");

            List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
            nvps.add(new BasicNameValuePair("email", manager.email));
            nvps.add(new BasicNameValuePair("password", manager.password));
            // The credentials are sent as a UTF-8 form body with the fields email and password.
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                JSONObject responseJson = null;
                String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
                try {
                    responseJson = new JSONObject(responseBody);
                    token = responseJson.getString("token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // An unresolved host returns a fixed marker string instead of null, and any other
            // exception returns a different marker. Callers must compare the result against both
            // strings before using it as a token.
            return "PelnoZa_API_ERR_NO_NETWORK";
        } catch (Exception e) {
            e.printStackTrace();
            return "PelnoZa_API_ERR";
        } finally {
            // Runs on every path, including the returns inside the catch blocks, so the client's
            // connections are always shut down.
            httpClient.getConnectionManager().shutdown();
        }

        return token;
    }

    /**
     * notify error code of callback to report result
     * @param callback
     * @param requestId
     * @param error
     *  error code
     */
    public final void notifyError(final ErrorsCallback callback, final int requestId, final int error) {
        // A null callback drops the result silently. Each call starts its own thread, so the
        // callback never runs on the caller's thread, and two results posted back to back may
        // arrive in either order.
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callback.getErrors(requestId, error);
                }
            }).start();
        }
    }

    /**
     * notify device list to callback to report result
     * @param callback
     * @param requestId
     * @param list
     */
    public final void notifyDeviceList(final DevInfoManagerCallback callback, final int requestId, final ArrayList<DevInfo> list) {
        // Uses the same threading as notifyError. Every caller here passes a status code (0 or an
        // error) as the int for getDevList, with a null list on failure.
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callback.getDevList(requestId, list);
                }
            }).start();
        }
    }

    /**
     * add a deviceInfo(nickname, uid, password, apSsid, apPwd, pushInterval) to local database or cloud account
     *
     * @param devInfo
     *  device's information
     * @param requestId
     * @param callback
     */
    public void addDevice(DevInfo devInfo, int requestId, ErrorsCallback callback) {
        // All checks run on the calling thread, in order, before any task starts. For example, a
        // 19-character UID reports -10002 even when the password is also empty.
        if (context == null) {
            notifyError(callback, requestId, -10001);
            return;
        } else if (devInfo == null) {
            notifyError(callback, requestId, -10013);
            return;
        }

        String uid = devInfo.getDevUID();
        String pwd = devInfo.getDevPwd();
        String apSsid = devInfo.getDevApSSID();
        String apPwd = devInfo.getDevApPassword();
        // A null nickname becomes "", so neither the stored column nor the remote task receives
        // null. AP SSID and AP password are passed on as they are, null included.
        String nickname = devInfo.getDevNickname() == null ? "" : devInfo.getDevNickname();
        int pushInterval = devInfo.getDevPushInterval();

        // The UID must be exactly 20 characters, matching dev_uid VARCHAR(20). A push interval of
        // 0 is accepted; only negative values are rejected.
        if (uid == null || uid.length() != 20) {
            notifyError(callback, requestId, -10002);
            return;
        } else if (pwd == null || pwd.length() == 0) {
            notifyError(callback, requestId, -10003);
            return;
        } else if (pushInterval < 0) {
            notifyError(callback, requestId, -10014);
            return;
        }

        switch (mode) {
            case LOCAL:
                new Thread(new DevInfoAddTask(this, uid, callback, requestId, nickname, pwd, apSsid, apPwd, pushInterval)).start();
                break;

            case REMOTE:
                // Credentials are checked on the calling thread, so a malformed email reports
                // -10007 without starting the remote task.
                int resultCode = validateCredentials();
                if (resultCode != 0) {
                    notifyError(callback, requestId, resultCode);
                    return;
                }

                new Thread(new pelnoza.devices.DevInfoAddTask(this, callback, requestId, uid, pwd, nickname, apSsid, apPwd, pushInterval)).start();
                break;
        }
    }

    /**
     * add a list of deviceInfo to database
     * @param list
     * @param requestId
     * @param callback
     */
    public void addDevicesToLocal(final ArrayList<DevInfo> list, final int requestId, final ErrorsCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so the catch block can close whichever of the two was
                // opened before a failure.
                SQLiteDatabase db = null;
                Cursor cursor = null;
                try {
                    db = dbHelper.getReadableDatabase();
                    db.acquireReference();
                    for (DevInfo devInfo : list) {
                        // The table is queried again for every list entry, so a UID inserted
                        // earlier from the same list counts as a duplicate. A list that holds one
                        // UID twice inserts only the first entry.
                        cursor = db.query("device", new String[]{"dev_uid"}, null, null, null, null, "_id");
                        String uid = devInfo.getDevUID();
                        String pwd = devInfo.getDevPwd();
                        String nickname = devInfo.getDevNickname();
                        String apSsid = devInfo.getDevApSSID();
                        String apPwd = devInfo.getDevApPassword();
                        int devPushInterval = devInfo.getDevPushInterval();

                        boolean duplicated = false;
                        while (cursor.moveToNext()) {
                            // A null UID never matches, so such entries are inserted. Unlike
                            // addDevice, no UID length, password or interval checks run here.
                            if (uid != null && uid.equals(cursor.getString(0))) {
                                duplicated = true;
                                break;
                            }
                        }
                        cursor.close();
                        // Duplicates are skipped silently and the call still ends with result 0.
                        // The nickname is stored as given, null included.
                        if (!duplicated) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("dev_nickname", nickname);
                            contentValues.put("dev_uid", uid);
                            contentValues.put("dev_pwd", pwd);
                            contentValues.put("dev_ap_ssid", apSsid);
                            contentValues.put("dev_ap_pwd", apPwd);
                            // No transaction wraps the loop, so rows inserted before a failure
                            // stay in the table while the callback receives -60001.
                            db.insertOrThrow("device", null, contentValues);
                            preferences.edit().putInt(uid, devPushInterval).commit();
                        }
                    }
                    db.close();
                    notifyError(callback, requestId, 0);
                } catch (Exception e) {
                    Log.i("DevInfoManager", e.getMessage());
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (db != null) {
                        db.close();
                    }
                    notifyError(callback, requestId, -60001);
                }
            }
        }).start();
    }

    /**
     * reset all deviceInfo's data from database
     * @param requestId
     * @param callback
     */
    public void clearFromLocal(final int requestId, final ErrorsCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    db.acquireReference();
                    // A null where clause removes every row of the device table. The push
                    // intervals stored in preferences under each UID are left in place.
                    db.delete("device", null, null);
                    db.close();
                    notifyError(callback, requestId, 0);
                } catch (Exception e) {
                    Log.i("DevInfoManager", e.getMessage());
                    notifyError(callback, requestId, -60001);
                }
            }
        }).start();
    }

    /**
     * remove a deviceInfo from local database or cloud account
     * @param devInfo
     * @param requestId
     * @param callback
     */
    public void removeDevice(DevInfo devInfo, int requestId, ErrorsCallback callback) {
        // Uses the same checks and order as addDevice, minus the password and interval checks,
        // before choosing a local or remote delete task.
        if (context == null) {
            notifyError(callback, requestId, -10001);
            return;
        } else if (devInfo == null) {
            notifyError(callback, requestId, -10013);
            return;
        } else if (devInfo.getDevUID() == null || devInfo.getDevUID().length() != 20) {
            notifyError(callback, requestId, -10002);
            return;
        }

        switch (mode) {
            case LOCAL:
                new Thread(new DevInfoRemoveTask(this, devInfo, callback, requestId)).start();
                break;
            case REMOTE:
                int resultCode = validateCredentials();
                if (resultCode != 0) {
                    notifyError(callback, requestId, resultCode);
                    return;
                }

                new Thread(new DevInfoDeleteTask(this, callback, requestId, devInfo)).start();
                break;
        }
    }

    /**
     * query all deviceInfo from local database or cloud account
     * @param callback
     */
    public void queryDevList(DevInfoManagerCallback callback) {
        // With no context, the callback receives -10001 and a null list, and no thread runs a
        // query.
        if (context == null) {
            notifyDeviceList(callback, -10001, null);
            return;
        }

        switch (mode) {
            case LOCAL:
                new Thread(new DevInfoQueryTask(this, callback)).start();
                break;
            case REMOTE:
                int resultCode = validateCredentials();
                if (resultCode != 0) {
                    // A credential failure is reported the same way, as the validation code with a
                    // null list.
                    notifyDeviceList(callback, resultCode, null);
                    return;
                }

                new Thread(new DevInfoFetchTask(this, callback)).start();
                break;
        }
    }

    /**
     * change the nickname for the deviceInfo
     * @param devInfo
     * @param nickname
     *  new nickname
     * @param region
     * @param requestId
     * @param callback
     */
    public void updateDevNickname(DevInfo devInfo, String nickname, String region,
                                  int requestId, ErrorsCallback callback) {
        if (context == null) {
            notifyError(callback, requestId, -10001);
            return;
        } else if (devInfo == null) {
            notifyError(callback, requestId, -10013);
            return;
        } else if (devInfo.getDevUID() == null || devInfo.getDevUID().length() != 20) {
            notifyError(callback, requestId, -10002);
            return;
        }

        // A null nickname is turned into "" before either task receives it.
        nickname = nickname == null ? "" : nickname;
        switch (mode) {
            case LOCAL:
                new Thread(new DevInfoNicknameTask(this, nickname, devInfo, callback, requestId)).start();
                break;
            case REMOTE:
                int resultCode = validateCredentials();
                if (resultCode != 0) {
                    notifyError(callback, requestId, resultCode);
                    return;
                }
                // Only the remote task receives region; the local nickname task takes no region.
                new Thread(new DevInfoUpdateTask(this, callback, requestId, devInfo, nickname, region)).start();
                break;
        }
    }

    /**
     * update p2p's password for the deviceInfo
     * @param devInfo
     * @param pwd
     *  new p2p's password
     * @param requestId
     * @param callback
     */
    public void updateDevPassword(DevInfo devInfo, String pwd,
                                  int requestId, ErrorsCallback callback) {
        // The mode is checked first, so in REMOTE mode this reports -50001 even when context or
        // devInfo is null. Only the local table's dev_pwd column is ever updated.
        if (!mode.equals(ConnectionMode.LOCAL)) {
            notifyError(callback, requestId, -50001);
            return;
        } else if (context == null) {
            notifyError(callback, requestId, -10001);
            return;
        } else if (devInfo == null) {
            notifyError(callback, requestId, -10013);
            return;
        } else if (devInfo.getDevUID() == null || devInfo.getDevUID().length() != 20) {
            notifyError(callback, requestId, -10002);
            return;
        } else if (pwd == null || pwd.length() == 0) {
            // An empty password reports -10004 here, while addDevice reports -10003 for the same
            // case.
            notifyError(callback, requestId, -10004);
            return;
        }

        new Thread(new DevInfoPasswordTask(this, pwd, devInfo, callback, requestId)).start();
    }

    /**
     * change the wifi's ssid for the deviceInfo
     * @param devInfo
     * @param apssid
     *  new ssid
     * @param requestId
     * @param callback
     */
    public void updateDevApSSID(DevInfo devInfo, String apssid, String regionId,
                                int requestId, ErrorsCallback callback) {
        if (context == null) {
            notifyError(callback, requestId, -10001);
            return;
        } else if (devInfo == null) {
            notifyError(callback, requestId, -10013);
            return;
        } else if (devInfo.getDevUID() == null || devInfo.getDevUID().length() != 20) {
            notifyError(callback, requestId, -10002);
            return;
        }

        // A null SSID is stored as "". Unlike the nickname update, this always starts the local
        // database task, in either mode and without a credential check.
        apssid = apssid == null ? "" : apssid;
        new Thread(new DevInfoApSsidTask(this, apssid, devInfo, callback, requestId)).start();
    }

    /**
     * change the wifi's password for the deviceInfo
     * @param devInfo
     * @param appwd
     *  new ssid's password
     * @param requestId
     * @param callback
     */
    public void updateDevApPwd(DevInfo devInfo, String appwd, String regionId,
                               int requestId, ErrorsCallback callback) {
        if (context == null) {
            notifyError(callback, requestId, -10001);
            return;
        } else if (devInfo == null) {
            notifyError(callback, requestId, -10013);
            return;
        } else if (devInfo.getDevUID() == null || devInfo.getDevUID().length() != 20) {
            notifyError(callback, requestId, -10002);
            return;
        }

        // A null AP password is stored as "". As with the SSID update, this always starts the
        // local database task, whatever the mode.
        appwd = appwd == null ? "" : appwd;
        new Thread(new DevInfoApPasswordTask(this, appwd, devInfo, callback, requestId)).start();
    }

    /**
     * change device's push notification interval in local database for the deviceInfo
     * @param devInfo
     * @param pushInterval
     *  new push notification interval
     * @param requestId
     * @param callback
     */
    public void updateDevPushInterval(DevInfo devInfo, final int pushInterval,
                                      final int requestId, final ErrorsCallback callback) {
        if (context == null) {
            notifyError(callback, requestId, -10001);
            return;
        } else if (devInfo == null) {
            notifyError(callback, requestId, -10013);
            return;
        } else if (devInfo.getDevUID() == null || devInfo.getDevUID().length() != 20) {
            notifyError(callback, requestId, -10002);
            return;
        } else if (pushInterval < 0) {
            notifyError(callback, requestId, -10014);
            return;
        }

        final DevInfo targetInfo = devInfo;
        // Only preferences and the in-memory DevInfo change, with no database row or remote call,
        // so this behaves the same in both modes. commit() writes synchronously on this worker
        // thread before the callback receives 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                preferences.edit().putInt(targetInfo.getDevUID(), pushInterval).commit();
                targetInfo.setDevPushInterval(pushInterval);
                notifyError(callback, requestId, 0);
            }
        }).start();
    }

    /**
     * Android SqliteOpenHelper for {@link DevInfoManager}
     */
    public class DevInfoDbHelper extends SQLiteOpenHelper {

        public DevInfoDbHelper(Context context) {
            // Opens the database file at schema version 1. onCreate runs only when that file does
            // not exist yet.
            super(context, "CameraModule.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // dev_uid has no unique constraint, so only the duplicate scans in DevInfoAddTask and
            // addDevicesToLocal keep UIDs distinct. Push intervals are kept in preferences, not in
            // this table.
            db.execSQL("CREATE TABLE device(" +
                    "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    "dev_nickname NVARCHAR(30) NULL, " +
                    "dev_uid VARCHAR(20) NULL, " +
                    "dev_pwd VARCHAR(30) NULL," +
                    "dev_ap_ssid VARCHAR(20) NULL," +
                    "dev_ap_pwd VARCHAR(30) NULL" +
                    ");"
            );
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int i, int i1) {

        }

    }
}
