/*
 * Registers this phone with a TPNS push server and maps camera UIDs to it, using HTTP GET requests
 * whose query strings are assembled here. A caller picks a constructor, optionally sets an
 * OnTPNSCallback, then starts the thread. run() chooses a request from command and operation, and
 * builds it for the os=android form or the alternate form based on the mSupportBaidu preference.
 * Each request is sent asynchronously through OkHttp, so run() returns before any reply arrives.
 * Replies are reported by broadcasts and the callback, and several failures schedule a retry after
 * a seven second sleep.
 */
package com.evlanex.koda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.evlanex.koda.Push_Class.DatabaseManager;
import com.evlanex.koda.Push_Class.IOTC_GCM_IntentService;
import com.evlanex.koda.TUTK_Class.DeviceInfo;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The thread is single-use: all parameters are set by one of the four constructors and read once
 * in run(), while response handling continues later on OkHttp's callback threads.
 */
public class ThreadTPNS extends Thread{

	/**
	 * Must be non-null before start(), because run() reads SharedPreferences through it and
	 * getDeviceId() uses it for system services.
	 */
	public Context context = null;
	/**
	 * command 1 selects a UID mapping request chosen by operation (one of the MAPPING_ values),
	 * and command 2 registers the client itself; other values make run() do nothing.
	 */
	public int command = 0;
	public int operation = 0;
	public String deviceUid = "";
	public String alias = "";
	public Activity activity = null;
	public String baseUrl = "https://push.iotcplatform.com:7380/tpns?";
	public String userId;
	public String channelId;

	/**
	 * Only MAPPING_REG_ALL sends this list; the first constructor replaces it with the caller's
	 * list, so no copy is made.
	 */
	public List<DeviceInfo> deviceList = new ArrayList<>();
	public List<DeviceInfo> pendingList = new ArrayList<>();
	/**
	 * Static and overwritten at the start of every run(), so the last started thread decides which
	 * URL form the retries in other threads' callbacks see.
	 */
	public static boolean mSupportBaidu;

	/**
	 * These are the indexes stored per UID in the "Interval" preferences, not seconds;
	 * getIntervalSeconds() turns them into seconds.
	 */
	public static final int INTERVAL_NO_LIMIT = 0;
	public static final int INTERVAL_1_MIN = 1;
	public static final int INTERVAL_3_MIN = 2;
	public static final int INTERVAL_5_MIN = 3;
	public static final int INTERVAL_10_MIN = 4;
	public static final int INTERVAL_30_MIN = 5;
	public static final int INTERVAL_OFF = 6;

	public static final int MAPPING_UNREG = 1;
	public static final int MAPPING_REG = 2;
	public static final int MAPPING_UNREG_ALL = 3;
	public static final int MAPPING_REG_ALL = 4;
	public static final int MAPPING_CLEAN = 5;

	/**
	 * Only syncKpnsHttp() reports to this callback, so mapping and unmapping of a single UID never
	 * call Complete or Fail.
	 */
	public OnTPNSCallback callback = null;

	public static interface OnTPNSCallback {
		public void Fail(String msg);
		public void Complete();
	}

	@Override
	public void run() {
        // MODE_MULTI_PROCESS makes the read reflect the latest value even if another process
        // changed the setting.
        SharedPreferences settings = context.getSharedPreferences("Push Setting", Context.MODE_MULTI_PROCESS);
		mSupportBaidu = settings.getBoolean("settings", false);
		try{
			// An operation outside the MAPPING_ values under command 1 falls through both switches
			// and sends nothing.
			switch (command) {
				case 1:
					switch (operation) {
                        // Failure of this request is not reported to the caller; instead
                        // unMappKpnsDevice() records the UID through AddRemoveList().
                        case MAPPING_UNREG:// 取消註冊UID推播
							if (mSupportBaidu)
								unMappKpnsDevice(baseUrl + "cmd=unreg_mapping&appid=YOUR_BAIDU_APP_ID&uid=" + deviceUid + "&udid=" + DatabaseManager.uid_Produce(activity) + "&os=baidu", deviceUid);
	                        else
	                          	unMappKpnsDevice(baseUrl + "cmd=unreg_mapping&appid=" + DatabaseManager.s_Package_name + "&uid=" + deviceUid + "&udid=" + getDeviceId() + "&os=android", deviceUid);
							break;
                        // pendingList is cleared first, so the map sent is the encoding of an
                        // empty list and the server drops every UID mapped to this phone.
                        case MAPPING_UNREG_ALL: // 清空所有推播UID
                            if (mSupportBaidu) {
                                pendingList.clear();
                                syncKpnsHttp(baseUrl + "cmd=mapsync&appid=YOUR_BAIDU_APP_ID&udid=" + DatabaseManager.uid_Produce(context) + "&os=baidu&map=" + encodeDeviceMap(pendingList));
							} else {
							    pendingList.clear();
								syncKpnsHttp(baseUrl + "cmd=mapsync&appid=" + DatabaseManager.s_Package_name + "&udid=" + getDeviceId() + "&os=android&map=" + encodeDeviceMap(pendingList));
                            }
							break;
                        case MAPPING_REG:// 註冊當前UID推播
							// For example, a stored index 3 gives interval=300 in the query, and a
							// UID with no stored index gives interval=0.
							int interval = getIntervalSeconds(deviceUid);
							if (mSupportBaidu)
								mapKpnsDevice(baseUrl + "cmd=reg_mapping&appid=YOUR_BAIDU_APP_ID&uid="
										+ deviceUid + "&udid=" + DatabaseManager.uid_Produce(context) + "&os=baidu&interval=" + interval + "&alias=" + URLEncoder.encode(alias), deviceUid);
                            else
                                mapKpnsDevice(baseUrl + "cmd=reg_mapping&appid=" + DatabaseManager.s_Package_name + "&uid=" + deviceUid + "&udid=" + getDeviceId() + "&os=android&interval=" + interval + "&alias=" + URLEncoder.encode(alias) +
                                        "&payload_info=eyJ0aXRsZSI6eyVteVRpdGxlJX19IA==&format=e2Rldl9uYW1lfSB7ZXZlbnRfdHlwZX0=", deviceUid);
                            break;
                        case MAPPING_REG_ALL:// 註冊清單UID推播
                            if (mSupportBaidu)
                                syncKpnsHttp(baseUrl + "cmd=mapsync&appid=YOUR_BAIDU_APP_ID&udid=" + DatabaseManager.uid_Produce(context) + "&os=baidu&map=" + encodeDeviceMap(deviceList));
                            else
                                syncKpnsHttp(baseUrl + "cmd=mapsync&appid=" + DatabaseManager.s_Package_name + "&udid=" + getDeviceId() + "&os=android&map=" + encodeDeviceMap(deviceList));
							break;
                        // Unlike the other operations this one ignores mSupportBaidu and always
                        // uses the os=android form with a fixed map value; syncKpnsHttp() resends
                        // exactly this request on failure when the main device list cannot be
                        // used.
                        case MAPPING_CLEAN:
                            syncKpnsHttp(baseUrl + "cmd=mapsync&appid=" + DatabaseManager.s_Package_name + "&udid=" + getDeviceId() + "&os=android&map=W10=");
                            break;
                    }
					break;
                case 2:// 註冊用戶端推播
                    // For example, zh with country CN becomes zh_CN and zh with TW becomes zh_TW,
                    // while zh with any other country and all other languages are sent unchanged.
                    String language = Locale.getDefault().getLanguage();// 回傳:代號
                    if (language.equals("zh")) {
                        String country = Locale.getDefault().getCountry();// 回傳:地區名稱
                        if (country.equals("CN"))
                            language = "zh_CN";
                        else if (country.equals("TW"))
                            language = "zh_TW";
                    }

                    // The sleeps space out the registration and the following mapsync on this
                    // thread; regKpnsClient() also starts its own mapsync after a response, so the
                    // server can receive two map syncs.
                    if (mSupportBaidu) {
                        Thread.sleep(1500);
                        regKpnsClient(baseUrl + "cmd=reg_client&appid=YOUR_BAIDU_APP_ID&dev=0&udid=" + DatabaseManager.uid_Produce(context) + "&os=baidu&token=" + userId + "@" + channelId + "&lang=" + language + "&osver=" + DatabaseManager.get_osSver() + "&appver=" + DatabaseManager.get_appver(context) + "&model=" + DatabaseManager.get_model());
                        Thread.sleep(1500);
                        syncKpnsHttp(baseUrl + "cmd=mapsync&appid=YOUR_BAIDU_APP_ID&udid=" + DatabaseManager.uid_Produce(context) + "&os=baidu&map=" + encodeDeviceMap(MainActivity.DeviceList));
                    } else { // FCM 註冊推播
                        // The udid sent here must be the one later mapping requests use, so all
                        // android-form URLs take it from getDeviceId().
                        String deviceId = getDeviceId();
                        regKpnsClient(baseUrl + "cmd=reg_client&token=" + DatabaseManager.s_FCM_token + "&appid=" + DatabaseManager.s_Package_name + "&dev=0&udid=" + deviceId + "&os=android&lang=" + language + "&osver=" + DatabaseManager.get_osSver() + "&appver=" + DatabaseManager.get_appver(context) + "&model=" + DatabaseManager.get_model());
                        Thread.sleep(1500);
                    }
					break;
			}
		}catch(Exception e){
			// Exceptions thrown while building or enqueueing a request end up here;
			// AddRemoveList() acts only for MAPPING_UNREG, so other operations just log.
			Log.e("SmartHome", "ThreadTPNS - run -> error" + e.toString());
			AddRemoveList();
		}
	}

    /**
     * 註冊UID推播
     */
	public void mapKpnsDevice(String url, final String regUid) { // 註冊UID推播
		// A new OkHttpClient is created per request; enqueue() returns at once and the Callback
		// runs on an OkHttp thread.
		OkHttpClient okHttpClient = new OkHttpClient();
		Request request = new Request.Builder().url(url).build();
		Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // A network failure is broadcast with an empty result, so receivers tell it apart
                // from an HTTP status such as "200".
                final Intent intent = new Intent("mappReceiver");
                intent.putExtra("result", "");
                intent.putExtra("resultUID", regUid);
                // Sending through the activity when there is one matches the Activity constructor;
                // the other constructors leave activity null and use context.
                if (activity != null)
                    activity.sendBroadcast(intent);
	            else
		            context.sendBroadcast(intent);
            }
            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                final String result = String.valueOf(response.code());// 註冊結果
                final Intent intent = new Intent("mappReceiver");
                intent.putExtra("result", result);
                intent.putExtra("resultUID", regUid);
	            if (activity != null)
		            activity.sendBroadcast(intent);
	            else
	            	context.sendBroadcast(intent);
                response.message();
                response.close();
            }
        });
	}

	/**
	 * 註銷UID推播
	 */
	public void unMappKpnsDevice(String url, final String unregUid) { // 註銷UID推播

		// Unmapping reports nothing back; a failed unmap is only remembered locally.
		OkHttpClient okHttpClient = new OkHttpClient();
		Request request = new Request.Builder().url(url).build();
		Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(@NotNull Call call, @NotNull IOException e) {
				// The UID is stored in the remove list so the unmap can be attempted again later
				// by code that reads that list.
				AddRemoveList();
            }

			@Override
			public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
				String result = String.valueOf(response.code());
				// Any status other than 200, including other 2xx codes, is treated like a failure
				// and records the UID.
				if (response.code() != 200)
					AddRemoveList();
				response.close();
			}
		});
	}

	/**
	 * 註冊用戶端推播，成功後同步裝置清單；失敗時 7 秒後重試
	 */
	public void regKpnsClient(final String url) { // 註冊用戶端推播
		OkHttpClient okHttpClient = new OkHttpClient();
		Request request = new Request.Builder().url(url).build();
		Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(@NotNull Call call, @NotNull IOException e) {
				try {
					// The retry has no limit: it sleeps on the OkHttp callback thread and
					// re-enqueues the same URL, so registration repeats every seven seconds until
					// some response arrives.
					Thread.sleep(7000);
					regKpnsClient(url);
				} catch (InterruptedException ex) { ex.printStackTrace(); }
			}

			@Override
			public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
				// The status is broadcast as "regReceiver" whatever its value, so a 500 reply
				// still ends the retry loop and still triggers the map sync below.
				final String result = String.valueOf(response.code());
				final Intent intent = new Intent("regReceiver");
				intent.putExtra("result", result);
				context.sendBroadcast(intent);
				response.message();
				// The map sync always uses the os=android form and the current
				// MainActivity.DeviceList, even when run() registered with the alternate form.
				if (MainActivity.DeviceList != null) {
					String deviceId = getDeviceId();
					StringBuilder sb = new StringBuilder();
					sb.append(baseUrl);
					sb.append("cmd=mapsync&appid=");
					sb.append(DatabaseManager.s_Package_name);
					sb.append("&udid=");
					sb.append(deviceId);
					sb.append("&os=android&map=");
					String mapUrl = sb.toString() + encodeDeviceMap(MainActivity.DeviceList);
					syncKpnsHttp(mapUrl);
				}
			}
		});
	}

	/**
	 * 同步對應整個清單的推播
	 */
	public void syncKpnsHttp(final String url) { // 同步對應整個清單的推播
		// Used by mapping of whole lists; its outcome goes both to a "mapsync" broadcast and to
		// the optional callback.
		OkHttpClient okHttpClient = new OkHttpClient();
		Request request = new Request.Builder().url(url).build();
		Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(@NotNull Call call, @NotNull IOException e) {
				// The callback hears about every failed attempt, including ones followed by an
				// automatic retry, so Fail can be called more than once.
				if (callback != null) callback.Fail(e.toString());

				// When the main device list exists and MainActivity.hasInternet is set, the retry
				// sends that list rather than the original URL, so a failed MAPPING_UNREG_ALL can
				// be followed by a sync of the full list.
				if (MainActivity.DeviceList != null && MainActivity.hasInternet) {
					try {
						Thread.sleep(7000);
						String deviceId = getDeviceId();
						StringBuilder sb = new StringBuilder();
						sb.append(baseUrl);
						sb.append("cmd=mapsync&appid=");
						sb.append(DatabaseManager.s_Package_name);
						sb.append("&udid=");
						sb.append(deviceId);
						sb.append("&os=android&map=");
						String newUrl = sb.toString() + encodeDeviceMap(MainActivity.DeviceList);

						syncKpnsHttp(newUrl);
					} catch (InterruptedException ex) { ex.printStackTrace(); }
				} else {
					// Otherwise only MAPPING_CLEAN is retried; a failed MAPPING_REG_ALL or
					// MAPPING_UNREG_ALL without internet is reported once and dropped.
					int currentOp = operation;
					if (currentOp == MAPPING_CLEAN) {
						try {
							Thread.sleep(7000);
							String deviceId = getDeviceId();
							StringBuilder sb = new StringBuilder();
							sb.append(baseUrl);
							sb.append("cmd=mapsync&appid=");
							sb.append(DatabaseManager.s_Package_name);
							sb.append("&udid=");
							sb.append(deviceId);
							String newUrl = sb.toString() + "&os=android&map=W10=";

							syncKpnsHttp(newUrl);
						} catch (InterruptedException ex) { ex.printStackTrace(); }
					}
				}
			}

			@Override
			public void onResponse(@NotNull Call call, final @NotNull Response response) throws IOException {
				// The status code as text, for example "200"; contains("200") is then true only
				// for exactly that code because codes are three digits.
				final String result = String.valueOf(response.code());
				final Intent intent = new Intent("mapsync");
				intent.putExtra("result", result);
				context.sendBroadcast(intent);

				if (callback != null) {
					if (result.contains("200"))
						callback.Complete();
					else
						callback.Fail("");
				}
				response.message();
				response.close();
			}
		});
	}

	/**
	 * 將裝置清單轉成 JSON，經 Base64 與 URL 編碼後回傳
	 */
	public final String encodeDeviceMap(List<DeviceInfo> dList) {
        // Each DeviceInfo becomes an object with its UID, interval in seconds, NickName as alias
        // and a fixed format string, in list order; an empty list yields an empty JSON array.
        JSONArray URLarray = new JSONArray();
		for (DeviceInfo info : dList) {
			JSONObject json = new JSONObject();
			try {
				json.put("uid", info.UID);
				json.put("interval", getIntervalSeconds(info.UID));
				json.put("alias", info.NickName);
				json.put("format", "e2Rldl9uYW1lfSB7ZXZlbnRfdHlwZX0=");
			} catch (JSONException e) { e.printStackTrace(); }
			URLarray.put(json);
		}
        final String arrStr = URLarray.toString();
        // Base64.DEFAULT wraps long output with newline characters; the URL encoding below turns
        // them into %0A so they survive in the query string.
        final String urlString = new String(Base64.encode(arrStr.getBytes(), Base64.DEFAULT));
        // This single-argument URLEncoder.encode uses the platform default charset, and it also
        // encodes the +, / and = that Base64 can produce.
        final String encodedUrlStr = URLEncoder.encode(urlString);
        return encodedUrlStr;
    }

	/**
	 * 取得推播時間間隔（秒）
	 */
	public final int getIntervalSeconds(String uid) {
		// Keys are UIDs; a missing key returns -1, which falls into the default branch.
		SharedPreferences settings = context.getSharedPreferences("Interval", Context.MODE_PRIVATE);
		int interval = settings.getInt(uid, -1);
		// For example, a stored index 2 (INTERVAL_3_MIN) returns 180, and -1, INTERVAL_OFF (6) and
		// any unknown index all return 0.
		switch (interval) {
			case INTERVAL_1_MIN:
				interval = 60;
				break;
			case INTERVAL_3_MIN:
				interval = 180;
				break;
			case INTERVAL_5_MIN:
				interval = 300;
				break;
			case INTERVAL_10_MIN:
				interval = 600;
				break;
			case INTERVAL_30_MIN:
				interval = 1800;
				break;
			case INTERVAL_NO_LIMIT:
			default:
				interval = 0;
				break;
		}
		return interval;
	}

	@SuppressLint("HardwareIds")
	public final String getDeviceId() {
		String mac = "";
		// The identifier source depends on API level: below 26 it comes from
		// DatabaseManager.uid_Produce(), from 29 up it is ANDROID_ID, and from 26 to 28 it is the
		// wlan0 hardware address.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// Build.VERSION_CODES.O == 26
			if (Build.VERSION.SDK_INT >= 29) { // Build.VERSION_CODES.Q == 29
				mac = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} else {
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				// With Wi-Fi off, mac stays "" and the dialog only asks the user to enable it.
				// Without an activity no dialog can be shown, so mac is returned as "".
				if (!wifi.isWifiEnabled()) {
					if (activity == null)
						return mac;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The static field keeps a single dialog on screen even when several
							// threads reach this point; the button handler clears it again so a
							// later call can show a new one.
							if (MainActivity.wifiSettingDialog == null) {
								final AlertDialog.Builder builder = new AlertDialog.Builder(context);
								MainActivity.wifiSettingDialog = builder.create();
								builder.setTitle(context.getString(R.string.attention))
										.setMessage(context.getString(R.string.enable_wifi_power))
										.setCancelable(false)
										.setNegativeButton(context.getString(R.string.autoPairing_wifi_setting), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
												activity.startActivityForResult(intent, 294);
												MainActivity.wifiSettingDialog.dismiss();
												MainActivity.wifiSettingDialog = null;
											}
										});
								MainActivity.wifiSettingDialog = builder.show();
							}
						}
					});
				} else {
					// This address from WifiManager is used only if enumerating network interfaces
					// throws.
					String wifiMac = wifi.getConnectionInfo().getMacAddress();
					try {
						// Interfaces without a hardware address are skipped, and the loop stops at
						// the first interface named wlan0; if there is none, mac stays "".
						for (Enumeration<NetworkInterface> nwi = NetworkInterface.getNetworkInterfaces(); nwi.hasMoreElements(); ) {
							NetworkInterface ni = nwi.nextElement();
							byte[] mac_bytes = ni.getHardwareAddress();
							if (mac_bytes != null && mac_bytes.length != 0) {
								StringBuilder sb = new StringBuilder();
								for (byte mac_byte : mac_bytes) {
									// Each byte becomes two uppercase hex digits with no
									// separator, for example 10 gives "0A" and -6 gives "FA".
									sb.append(String.format("%02X", mac_byte));
								}

								if (sb.length() > 0)
									sb.deleteCharAt(sb.length() - 1);

								String mac_temp = sb.toString();
								if (TextUtils.equals(ni.getName(), "wlan0")) {
									mac = mac_temp;
									break;
								}
							}
						}
					} catch (SocketException e) {
						e.printStackTrace();
						mac = wifiMac;
					}
				}
			}
		} else {
			// The same generator is used as the udid in the alternate URL form built in run().
			mac = DatabaseManager.uid_Produce(context);
		}
		return mac;
	}

	public void AddRemoveList() {
		// Only an unregister of a single UID is recorded; for every other operation this method
		// does nothing, so it can be called from any failure path.
		if (operation == MAPPING_UNREG)
			try {
				if (context != null)
					new DatabaseManager(context).add_remove_list(deviceUid);
				else
					new DatabaseManager(activity).add_remove_list(deviceUid);
			} catch (Exception e) {
				Log.e("SmartHome", "ThreadTPNS - AddRemoveList -> error" + e.toString());
			}
	}

	public void setOnTPNSCallback(OnTPNSCallback callback) {
		this.callback = callback;
	}

	/**
	 * Targets a whole list; deviceUid stays "" and alias stays "" because no single UID is
	 * involved.
	 */
	public ThreadTPNS(Context c, List<DeviceInfo> deviceList, int operation) { // 以 deviceList 作為推播清單
		this.deviceList.clear();
		this.deviceList = deviceList;
		this.context = c;
		userId = IOTC_GCM_IntentService.user_id;
		channelId = IOTC_GCM_IntentService.channel_id;
		String fcmToken = DatabaseManager.s_FCM_token;// FCM推播
		command = 1;
		this.operation = operation;
		deviceUid = "";
	}

	/**
	 * activity stays null here, so mapping results are broadcast through the given context.
	 */
	public ThreadTPNS(Context c, String uid, int operation, String alias){ // 以 uid、alias 作為目標
		this.context = c;
		userId = IOTC_GCM_IntentService.user_id;
		channelId = IOTC_GCM_IntentService.channel_id;
		String fcmToken = DatabaseManager.s_FCM_token;// FCM推播
		command = 1;
		this.operation = operation;
		deviceUid = uid;
		this.alias = alias;
	}

	/**
	 * activity doubles as the context and is required later for the Wi-Fi dialog in getDeviceId().
	 */
	public ThreadTPNS(Activity a, String uid, int operation){ // 以 uid 作為目標
		this.activity = a;
		this.context = a;
		userId = IOTC_GCM_IntentService.user_id;
		channelId = IOTC_GCM_IntentService.channel_id;
		String fcmToken = DatabaseManager.s_FCM_token;// FCM推播
		command = 1;
		this.operation = operation;
		deviceUid = uid;
	}

	/**
	 * Sets command 2, so run() registers this client instead of mapping UIDs; userId and channelId
	 * are sent only in the alternate form's token parameter.
	 */
	public ThreadTPNS(Activity a, String userId, String channelId){// 註冊用戶端推播
		this.activity = a;
		this.context = a;
		this.userId = userId;
		this.channelId = channelId;
		String fcmToken = DatabaseManager.s_FCM_token;// FCM推播
		command = 2;
		operation = 0;
	}

}
