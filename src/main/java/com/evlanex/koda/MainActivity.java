/*
 * The app's main screen. It asks for storage, audio and location permissions, builds the product
 * list and the slide menu, and registers the broadcast receivers that drive the rest of its work.
 * Each onResume reads the push, last-product and push-UID databases, may request an ad, and then
 * schedules a network probe on a shared timer. When the probe first succeeds it looks up the
 * account and posts message 2 to MainHandler, which asks for device bindings, runs loadDevice and
 * starts the polling timer. loadDevice rebuilds the static CameraList and DeviceList from the
 * server, records UIDs in uid.db and trims cloud media. Broadcasts and handler message 4 lead to
 * logout, restart or a timed finish while the app is in the background.
 */
package com.evlanex.koda;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tutk.IOTC.Camera;
import com.tutk.core.widget.SlideMenu;
import com.tutk.pelnoza.v3.device.Device;
import com.evlanex.koda.Add_Device.AddDeviceActivity;
import android.text.TextUtils;
import com.evlanex.koda.JPush_Class.JPushDatabase;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.evlanex.koda.JPush_Class.MyReceiver;
import com.evlanex.koda.Push_Class.DatabaseManager;
import com.evlanex.koda.Push_Class.PushUIDDatabase;
import com.evlanex.koda.SavePhotoVideo_Class.SavePhotoVideoFromCloudClass;
import com.evlanex.koda.TUTK_Class.DeviceInfo;
import com.evlanex.koda.TUTK_Class.MessageDialog;
import com.evlanex.koda.TUTK_Class.MyCamera;

import app.display.AutoProductSelectTask;
import app.display.DefaultConfigs;
import app.display.DismissDialogClickListener;
import app.display.ForegroundCheckTask;
import app.display.JPushAdErrorListener;
import app.display.LogoutRunnable;
import app.display.OpenUrlClickListener;
import app.display.RegisterReceiverRunnable;
import app.display.RestartAppRunnable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

/**
 * Much of the state is kept in static fields (device lists, timers, databases, the application
 * object), so it is shared with other classes and outlives one instance of the activity.
 */
public class MainActivity extends AppCompatActivity {
	/**
	 * The action that JPushMessageReceiver filters on when registerMessageReceiver attaches it
	 * through LocalBroadcastManager.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * onCreate sets this to the guest email, and startCheckNetwork asks for account details only
	 * while it still equals that guest value.
	 */
	public static String USER_EMAIL = null;
	public static String USER_NICKNAME = null;
	public static String PRODUCT_SELECT_NONE = "NONE";
	public static String PRODUCT_SELECT_LIGHTCAM = "LIGHT_CAM";
	public SlideMenu slideMenu;
	public ImageView lightCamBackground;
	public LinearLayout subscriptionPlanLayout, accountInformationLayout, wifiSpeedLayout, logoutLayout, helpLayout;
	public TextView accountNicknameText, accountEmailText, subscriptionPlanText, accountInformationText, wifiSpeedText, helpText, logoutText;
	/**
	 * Filled by loadDevice in the same order as CameraList, so index i of each list describes the
	 * same device.
	 */
	public static List<DeviceInfo> DeviceList;
	public static List<MyCamera> CameraList;
	public MainHandler handler;
	/**
	 * pollTimer is created once by message 2 and cancelled in onDestroy. appFinishTimer is
	 * non-null only while a background-finish countdown is pending.
	 */
	public Timer pollTimer, appFinishTimer = null;
	public String selectedProduct;
	public UIDDatabase uidDatabase;
	public SlideMenuClickEventClass slideMenuClickEvent;
	/**
	 * accountChecked limits the account lookup and message 2 to the first successful network
	 * probe. lightCamEntering blocks repeat entries into openLightCam until onResume clears it.
	 */
	public boolean subscriptionPending = false, accountChecked = false, lightCamEntering = false;
	/**
	 * Set false when loadDevice starts and true once either server callback runs. If mApp or its
	 * vs3Method is missing, it stays false.
	 */
	public static boolean loadDeviceFinish;
	public Dialog adDialog, noNetworkDialog;
	public String jpushMessage, savedText;
	public static LastProductSelectDatabase lastProductSelectDatabase;
	public static PelnozaMethed mApp;
	/**
	 * Shared by every probe task. They all run one after another on the single networkCheckTimer
	 * thread, so two probes never use this field at the same time.
	 */
	public HttpURLConnection networkConnection = null;
	public static Map<String, Integer> subscriptionMap;
	/**
	 * Static and created once, so every activity instance schedules its probes on the same
	 * background thread.
	 */
	public static Timer networkCheckTimer;
	public static boolean hasInternet = false;
	public final MyReceiver myReceiver = new MyReceiver();
	public MessageDialog messageDialog;
	public static boolean isRestartApp = false;
	/**
	 * Closed and cleared by wifiStateReceiver as soon as Wi-Fi reports that it is enabled.
	 */
	public static AlertDialog wifiSettingDialog;
	/**
	 * Created lazily the first time onResume has a push message, then reused for later ad requests
	 * until onDestroy stops it.
	 */
	private RequestQueue adRequestQueue;

	public ImageButton slideMenuButton;

	/**
	 * 清除所有Cookie
	 */
	public static void deleteCookie() {
		// CookieManager is the process-wide WebView cookie store, so this removes the cookies of
		// every WebView in the app.
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}
	/**
	 * 儲存Uid
	 */
	public static void saveUid(MainActivity mainActivity, String model, String dataUID, String dataAccessCode) {
		// Opens uid.db on the first call and keeps it in the activity's uidDatabase field. Callers in
		// this file pass the device UUID as model and a product code as dataUID, so rows are
		// looked up by the UUID.
		if (mainActivity.uidDatabase == null) {
			mainActivity.uidDatabase = new UIDDatabase(mainActivity, "uid.db", null, 1);
		}
		// An empty table skips the duplicate lookup and adds the row at once.
		int countUIDList = mainActivity.uidDatabase.count();
		// 新增
		if (countUIDList == 0) {
			// The rest of the row uses fixed default column values, with the access code as the
			// last column.
			mainActivity.uidDatabase.add(dataUID, model, "ssid", "timezone", "", 2, 2, 2, 1, 0, 1, 1, "none", dataAccessCode);
		} else {
			boolean checkSameUID = false;
			for (int i = 0; i < mainActivity.uidDatabase.count(); i++) {
				// Rows are found by model, which holds the device UUID here, so a UUID that
				// already has a row is not added a second time.
				if (mainActivity.uidDatabase.queryUIDInformation(model) != null) {
					checkSameUID = true;
				}
			}
			// 新增
			if (!checkSameUID) {
				mainActivity.uidDatabase.add(dataUID, model, "ssid", "timezone", "", 2, 2, 2, 1, 0, 1, 1, "none", dataAccessCode);
			}
			// 拿出來使用
			mainActivity.uidDatabase.queryUIDInformation(model);
		}
	}

	/**
	 * Compares uid with the DeviceList UID at each position below CameraList.size() and returns
	 * true on the first match. An empty CameraList returns false without reading DeviceList.
	 */
	public boolean checkSameCam(String uid) {
		if (CameraList.size() > 0) {
			for (int i = 0; i < CameraList.size(); i++) {
				if (uid.equals(DeviceList.get(i).UID)) {
					return true;
				}
			}
		} else {
			return false;
		}

		return false;
	}

	/**
	 * An order-sensitive comparison. [A,B] against [A,B] gives true, [A,B] against [B,A] gives
	 * false, and lists of different sizes give false. TextUtils.equals treats two null UIDs as
	 * equal.
	 */
	private static boolean sameCameraUIDs(List<MyCamera> a, List<MyCamera> b) {
		if (a.size() != b.size()) {
			return false;
		}
		for (int k = 0; k < a.size(); k++) {
			if (!TextUtils.equals(a.get(k).mUID, b.get(k).mUID)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Deletes depth-first, so a directory is removed only after its children. The first child that
	 * fails stops the walk and returns false, which leaves the remaining entries in place. A null
	 * path, or one that is neither a file nor a directory, returns false.
	 */
	public final boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					Log.e("SmartHome", "MainActivity - deleteDir -> 4.dir.delete fail");
					return false;
				}
			}

			Log.e("SmartHome", "MainActivity - deleteDir -> 1.dir.delete");
			return dir.delete();

		} else if (dir != null && dir.isFile()) {
			Log.e("SmartHome", "MainActivity - deleteDir -> 2.dir.delete");
			return dir.delete();
		} else {
			Log.e("SmartHome", "MainActivity - deleteDir -> 3.dir.delete false...dir is null or dir.isDirectory error");
			return false;
		}
	}

	/**
	 * Runs at most once per resume, because onResume resets lightCamEntering. The loading dialog
	 * is dismissed before the broadcast, so it does not sit over the next screen.
	 */
	public final void openLightCam() {
		if (lightCamEntering) {
			Log.e("SmartHome", "MainActivity - intoLightCam -> return");
			return;
		}
		lightCamEntering = true;

		if (messageDialog.isShowing()) {
			messageDialog.dismiss();
		}

		// Announces the chosen product to any receiver registered for DeviceListReload. This
		// method starts no activity itself.
		Intent intentLightCam = new Intent("DeviceListReload");
		intentLightCam.putExtra("product_name", PRODUCT_SELECT_LIGHTCAM);
		sendBroadcast(intentLightCam);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//防止螢幕休眠
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_main);

		//Android 6.0動態請求權限
		int permissionCheckWrite = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int permissionCheckAudio = ContextCompat.checkSelfPermission(this,
				Manifest.permission.RECORD_AUDIO);
		int permissionCheckCoarseLocation = ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION);

		// Both API branches ask for the same four permissions under request code 100. The request
		// is made only when at least one of the three checked permissions is missing.
		if (Build.VERSION.SDK_INT >= 23) {
			if (permissionCheckWrite != PackageManager.PERMISSION_GRANTED ||
					permissionCheckAudio != PackageManager.PERMISSION_GRANTED ||
					permissionCheckCoarseLocation != PackageManager.PERMISSION_GRANTED) {

				MainActivity.this.requestPermissions(new String[]{
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.RECORD_AUDIO,
								Manifest.permission.ACCESS_COARSE_LOCATION
						},
						100);

			}
		} else if (Build.VERSION.SDK_INT < 23) {
			if (permissionCheckWrite != PackageManager.PERMISSION_GRANTED ||
					permissionCheckAudio != PackageManager.PERMISSION_GRANTED ||
					permissionCheckCoarseLocation != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(MainActivity.this, new String[]{
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.RECORD_AUDIO,
								Manifest.permission.ACCESS_COARSE_LOCATION
						},
						100);
			}
		}

		//  初始化
		Camera.init();

		slideMenuButton = (ImageButton) findViewById(R.id.slide_menu_button);
		slideMenuButton.setOnClickListener(new SlideMenuToggleListener());

		ImageButton mPartnerActionAddDevice = (ImageButton) findViewById(R.id.mainlist_add_device);
		mPartnerActionAddDevice.setOnClickListener(new AddDeviceClickListener());

		// Each tappable row gets a touch listener that draws the pressed look and a click listener
		// that performs the action. The touch listener returns false, so the click still fires.
		LinearLayout lightcamLayout = (LinearLayout) this.findViewById(R.id.mainlist_lightcam_layout);
		lightcamLayout.setOnTouchListener(new MenuTouchListener());
		lightcamLayout.setOnClickListener(new MenuClickListener());
		LinearLayout doorbellLayout = (LinearLayout) this.findViewById(R.id.mainlist_doorbell_layout);
		doorbellLayout.setOnTouchListener(new MenuTouchListener());
		doorbellLayout.setOnClickListener(new MenuClickListener());
		LinearLayout smartplugLayout = (LinearLayout) this.findViewById(R.id.mainlist_smartplug_layout);
		smartplugLayout.setOnTouchListener(new MenuTouchListener());
		smartplugLayout.setOnClickListener(new MenuClickListener());

		lightCamBackground = (ImageView) this.findViewById(R.id.mainlist_lightcam_bg);

		// The slide_* views found below belong to the slide_menu layout, so they are looked up
		// only after that layout is set here.
		slideMenu = new SlideMenu(this);
		slideMenu.setLeftBehindContentView(R.layout.slide_menu);

		accountNicknameText = (TextView) findViewById(R.id.slide_account_nickname);
		accountEmailText = (TextView) findViewById(R.id.slide_account_email);
		subscriptionPlanLayout = (LinearLayout) this.findViewById(R.id.slide_subscription_plan);
		subscriptionPlanLayout.setOnTouchListener(new MenuTouchListener());
		subscriptionPlanLayout.setOnClickListener(new MenuClickListener());
		subscriptionPlanText = (TextView) findViewById(R.id.slide_subscription_plan_text);
		accountInformationLayout = (LinearLayout) this.findViewById(R.id.slide_account_information);
		accountInformationLayout.setOnTouchListener(new MenuTouchListener());
		accountInformationLayout.setOnClickListener(new MenuClickListener());
		accountInformationText = (TextView) findViewById(R.id.slide_account_information_text);
		wifiSpeedLayout = (LinearLayout) this.findViewById(R.id.slide_test_wifi_speed);
		wifiSpeedLayout.setOnTouchListener(new MenuTouchListener());
		wifiSpeedLayout.setOnClickListener(new MenuClickListener());
		wifiSpeedText = (TextView) findViewById(R.id.slide_test_wifi_speed_text);
		helpLayout = (LinearLayout) this.findViewById(R.id.slide_help);
		helpLayout.setOnTouchListener(new MenuTouchListener());
		helpLayout.setOnClickListener(new MenuClickListener());
		helpText = (TextView) findViewById(R.id.slide_help_text);
		logoutLayout = (LinearLayout) this.findViewById(R.id.slide_logout);
		logoutLayout.setOnTouchListener(new MenuTouchListener());
		logoutLayout.setOnClickListener(new MenuClickListener());
		logoutText = (TextView) findViewById(R.id.slide_logout_text);

		TextView mAPPVersion = (TextView) this.findViewById(R.id.app_version);

		slideMenuClickEvent = new SlideMenuClickEventClass(this, slideMenu);

		// If the package lookup fails, the version label keeps its layout text.
		String versionName = "";
		PackageManager pkManager = this.getPackageManager();
		try {
			PackageInfo packageInfo = pkManager.getPackageInfo(this.getPackageName(), 0);
			versionName = packageInfo.versionName;
			mAPPVersion.setText(getString(R.string.live_view_device_setting_firmware_version) + " " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		messageDialog = new MessageDialog(this);
		// Bound to the main looper, so timer-thread code can post messages here and have the UI
		// work run on the main thread.
		handler = new MainHandler(Looper.getMainLooper());

		// The main receiver takes these app-defined actions plus screen-off and
		// close-system-dialogs. With RECEIVER_NOT_EXPORTED, broadcasts from other apps cannot
		// reach it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MainActivityLoadDevice");
		intentFilter.addAction("regReceiver");
		intentFilter.addAction("mappReceiver");
		intentFilter.addAction("mapsync");
		intentFilter.addAction("CLOSE_PUSH_DIALOG");
		intentFilter.addAction("pushReceiver");
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction("stopCountdownAppFinishTimer");
		intentFilter.addAction("returnLoginActivity");
		intentFilter.addAction("Receive_Push_Foreground");
		intentFilter.addAction("ForceLogout");
		ContextCompat.registerReceiver(this, mainReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		IntentFilter wifiFilter= new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// Wi-Fi state changes are system broadcasts, so this receiver is registered separately
		// from the not-exported main receiver.
		registerReceiver(wifiStateReceiver, wifiFilter);

		USER_EMAIL = "guest@account.example";
		USER_NICKNAME = "Guest";

		// The loading dialog stays up until loadDevice's callbacks or the no-network handler path
		// dismiss it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!messageDialog.isShowing()) {
					messageDialog.tvTips.setText(getText(R.string.loading));
					messageDialog.show();
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Releases what onCreate set up: the camera library, the main receiver, the poll timer and
		// the ad queue.
		Camera.uninit();
		unregisterReceiver(mainReceiver);

		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
		if (adRequestQueue != null) {
			adRequestQueue.stop();
			adRequestQueue = null;
		}

		if (messageDialog != null) {
			messageDialog.dismiss();
		}

		// If the Wi-Fi receiver was already unregistered, unregisterReceiver throws. The catch
		// only logs it, so teardown can finish.
		try {
			if (wifiStateReceiver != null) {
				unregisterReceiver(wifiStateReceiver);
			}
		} catch (Exception e) {
			Log.e("SmartHome", "MainActivity - onDestroy -> mNetworkChangeListener is already unregistered");
		}

	}

	@Override
	public void onRestart() {
		super.onRestart();

		// A pending restart wins over a plain return. Otherwise, coming back to the foreground
		// cancels the five-minute finish countdown.
		if(isRestartApp) {
			new Handler().postDelayed(new RestartAppRunnable(MainActivity.this), 100);
		} else {
			stopAppFinishTimer();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		//  取得Push資料
		JPushDatabase jpushDatabase = new JPushDatabase(this, "jpushDataItem", null, 1);
		// Seeds the table with an empty message, so the query below returns a string and the
		// length check works.
		if (jpushDatabase.count() == 0) {
			jpushDatabase.addJPushData("");
		}

		jpushMessage = jpushDatabase.queryJPushData();
		Log.e("SmartHome", "MainActivity - onCreate -> jpushMessage:" + jpushMessage);

		// A stored push message triggers a request for the ad JSON. Both the success listener and
		// the error listener get the push database.
		if (jpushMessage.length() > 0) {
			if (adRequestQueue == null) {
				adRequestQueue = Volley.newRequestQueue(this.getApplicationContext());
			}
			RequestQueue mInstance = adRequestQueue;
			JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://functions.example/webApi/api/v1/ad",
				new AdResponseListener(this, jpushDatabase),
				new JPushAdErrorListener(this, jpushDatabase));

			mInstance.add(jsonArrayRequest);

		}

		//  取得last_product_select
		lastProductSelectDatabase = new LastProductSelectDatabase(this, "lastProductSelect.db", null, 1);
		// On the first run the saved selection is NONE.
		if (lastProductSelectDatabase.count() == 0) {
			selectedProduct = PRODUCT_SELECT_NONE;
			lastProductSelectDatabase.addLastProductSelect(selectedProduct);
		} else {
			selectedProduct = lastProductSelectDatabase.queryLastProductSelect();
		}

		//  取得pushUID db資料
		PushUIDDatabase pushUIDDatabase = new PushUIDDatabase(this, "pushUIDItem", null, 1);
		// A pending push UID forces LIGHT_CAM into the saved selection, but only when the saved
		// value is something else.
		if (pushUIDDatabase.queryPushUID().length() > 0 && !selectedProduct.equalsIgnoreCase(PRODUCT_SELECT_LIGHTCAM)) {
			selectedProduct = PRODUCT_SELECT_LIGHTCAM;
			lastProductSelectDatabase.updateLastProductSelect(selectedProduct);
		}

		//  LIGHT_CAM作為主要流程
		selectedProduct = PRODUCT_SELECT_LIGHTCAM;
		lightCamEntering = false;

		//  有Push資料時重設選擇的產品並清除pushUID
		if (jpushMessage != null && jpushMessage.length() > 0) {
			selectedProduct = PRODUCT_SELECT_NONE;
			lastProductSelectDatabase.updateLastProductSelect(selectedProduct);
			pushUIDDatabase.updatePushUID("");
		}

		// Every resume schedules one more probe. The account lookup inside it still happens only
		// once per instance.
		startCheckNetwork();

	}

	/**
	 * Cancels all of the app's notifications before returning RESULT_OK and finishing.
	 */
	public void quit() {
		stopOnGoingNotification();
		setResult(RESULT_OK);
		finish();
	}

	public final BroadcastReceiver mainReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			String broadcostAction = intent.getAction();

			// MainActivityLoadDevice reloads the device list from the server.
			if (broadcostAction.equals("MainActivityLoadDevice")) {
				loadDevice();
			} else if (broadcostAction.equals("regReceiver")) {
				// A result string containing "200" counts as success, and anything else is only
				// logged. Either way, the logout row disabled during token registration is enabled
				// again.
				String msg = intent.getExtras().getString("result");

				if (msg == null || !msg.contains("200")) {
					Log.e("SmartHome", "MainActivity - regReceiver -> msg:" + msg);
				}

				logoutLayout.setEnabled(true);
			} else if (broadcostAction.equals("mapsync")) {
				String msg = intent.getExtras().getString("result");

				if (msg == null || !msg.contains("200")) {
					Log.e("SmartHome", "MainActivity - mapsync -> msg:" + msg);
				}

				logoutLayout.setEnabled(true);

			} else if (broadcostAction.equals("CLOSE_PUSH_DIALOG") ||
					broadcostAction.equals(Intent.ACTION_SCREEN_OFF)) {
				boolean isClosePushDialog = intent.getBooleanExtra("Close_Push_Dialog", false);
					if (!isClosePushDialog) {
						if (appFinishTimer == null) {
							//  五分鐘後檢查，若還是在背景結束APP
							appFinishTimer = new Timer();
							ForegroundCheckTask foregroundCheckTask = new ForegroundCheckTask(MainActivity.this);
							// The delay is 60 * 5000 = 300000 ms. ForegroundCheckTask then runs
							// once on the timer thread.
							appFinishTimer.schedule(foregroundCheckTask, 60 * 5000);

							Log.w("SmartHome", "MainActivity - startCountdownAppFinishTimer");

						}
					}

			} else if (broadcostAction.equals("stopCountdownAppFinishTimer")) {
				stopAppFinishTimer();
			} else if (broadcostAction.equals("returnLoginActivity")) {
				new Handler().postDelayed(new RestartAppRunnable(MainActivity.this), 100);
			} else if (broadcostAction.equals("Receive_Push_Foreground")) {
				if (lastProductSelectDatabase != null) {
					selectedProduct = lastProductSelectDatabase.queryLastProductSelect();
				}
				if (selectedProduct.equalsIgnoreCase(PRODUCT_SELECT_NONE)) {
					selectedProduct = PRODUCT_SELECT_LIGHTCAM;
					startCheckNetwork();
				} else {
					Intent intentMain = new Intent("Receive_Push_From_MainActivity");
					sendBroadcast(intentMain);
				}
			} else if (broadcostAction.equals("ForceLogout")) {
				// ForceLogout uses message 4, the same logout sequence that loadDevice triggers on
				// a non-500 failure.
				Message msgLogout = handler.obtainMessage();
				msgLogout.what = 4;
				handler.sendMessage(msgLogout);
			}

		}

	};

	/**
	 * WiFi開啟後關閉WiFi設定對話框
	 */
	public final BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				// Only the enabled state closes the dialog. The static field is then set to null
				// so the dialog can be built again.
				if(wifiState == WifiManager.WIFI_STATE_ENABLED){
					if(wifiSettingDialog != null){
						wifiSettingDialog.dismiss();
						wifiSettingDialog = null;
					}
				}
			}
		}
	};

	/**
	 * Each call creates and registers a new receiver instance with the local broadcast manager.
	 */
	public void registerMessageReceiver() {
		JPushMessageReceiver messageReceiver = new JPushMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, filter);
	}

	public void showDlg() {

		if(isDestroyed()) {
			return;
		}
		// One dialog instance is reused. It is filled and shown only when it is not already
		// visible, so repeated probe failures do not stack dialogs.
		if (noNetworkDialog == null) {
			noNetworkDialog = new Dialog(this);
		}

		if (!noNetworkDialog.isShowing()) {
			noNetworkDialog.setContentView(R.layout.ok_dialog);
			noNetworkDialog.setCanceledOnTouchOutside(false);
			TextView tv = noNetworkDialog.findViewById(R.id.tvText);
			tv.setText(this.getApplicationContext().getString(R.string.txt_no_network));
			Button button = noNetworkDialog.findViewById(R.id.btnSingle);
			// Retry loop: dismiss, show the processing text, and schedule another probe. A new
			// failure posts message 0 again, which brings this dialog back.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					noNetworkDialog.dismiss();
					MainActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!messageDialog.isShowing()) {
								messageDialog.tvTips.setText(getString(R.string.processing));
								messageDialog.show();
							}
							startCheckNetwork();
						}
					});
				}
			});
			noNetworkDialog.show();
		}
	}

	/**
	 * Asynchronous: listDevices returns at once, and the list swap, UID saving, media trimming and
	 * push registration all happen in OnDevs. Callers that need the result watch loadDeviceFinish.
	 */
	public final void loadDevice() {
		loadDeviceFinish = false;

		if (CameraList == null) {
			CameraList = new ArrayList<MyCamera>();
		}
		if (DeviceList == null) {
			DeviceList = new ArrayList<DeviceInfo>();
		}

		if (mApp != null && mApp.vs3Method != null) {
			mApp.vs3Method.listDevices(mApp.getToken(), new Device.OnDevicesResp() {
				@Override
				public void OnDevs(Device.Dev[] devs, int i) {

					boolean needUpdate = false;

					if (devs.length > 0) {
						List<MyCamera> tmpCamList = new ArrayList<>();
						List<DeviceInfo> tmpDeviceList = new ArrayList<>();

						for (int iCamera = 0; iCamera < devs.length; iCamera++) {
							String nickname = devs[iCamera].Nickname;
							String uuid = devs[iCamera].UUID;
							String userName = devs[iCamera].UserName;
							String userPwd = devs[iCamera].Password;
							String apSsid = devs[iCamera].ApSSID;
							String apPwd = devs[iCamera].ApPwd;
							int type = devs[iCamera].Channel;

							// Each server record becomes one MyCamera plus one DeviceInfo. The
							// DeviceInfo's first field is the camera's UUID.
							MyCamera addMyCamera  = new MyCamera(MainActivity.this, nickname, uuid, userName, userPwd);

							DeviceInfo addDevice = new DeviceInfo(addMyCamera.getUUID(), nickname, uuid, userName, userPwd, 1, 0, type, apSsid, apPwd, null);

							tmpCamList.add(addMyCamera);
							tmpDeviceList.add(addDevice);

							// A password containing kodalm01 saves the device UUID into uid.db
							// with product code LM01 and the password as its access code.
							if (userPwd.contains("kodalm01")) {
								saveUid(MainActivity.this, uuid, "LM01", userPwd);
							} else if (userPwd.contains("kodalm01")) {
								saveUid(MainActivity.this, uuid, "HP001", userPwd);
							}
						}

						int tmpCamListNum = tmpCamList.size();
						int tmpDeviceListNum = tmpDeviceList.size();
						boolean sameCams = sameCameraUIDs(tmpCamList, CameraList);
						// The lists are replaced only when they were empty or the device UIDs
						// changed. The same devices keep the old lists and leave needUpdate false.
						if (CameraList.size() == 0) {
							CameraList = tmpCamList;
							needUpdate = true;
						} else if (!sameCams) {
							CameraList.clear();
							CameraList = tmpCamList;
							needUpdate = true;
						}

						// Example: old UIDs [A,B] and new [A,C] give sameCams false, so both lists
						// are replaced and needUpdate becomes true. New [A,B] keeps both old lists
						// and leaves needUpdate false.
						if (DeviceList.size() == 0) {
							DeviceList = tmpDeviceList;
							needUpdate = true;
						} else if (!sameCams || tmpDeviceList.size() != DeviceList.size()) {
							DeviceList.clear();
							DeviceList = tmpDeviceList;
							needUpdate = true;
						}

						int CameraListNum = CameraList.size();
						int DeviceListNum = DeviceList.size();

					} else {
						//  刪除後清除
						if (CameraList != null) {
							CameraList.clear();
						}
						if (DeviceList != null) {
							DeviceList.clear();
						}

						Log.w("SmartHome", "MainActivity - loadDevice -> Not any device");

						new ThreadTPNS(MainActivity.this, "", ThreadTPNS.MAPPING_CLEAN).start();
					}

					//  檢查雲端照片、影片的數量，過多時刪除
					SavePhotoVideoFromCloudClass savePhotoVideoFromCloudClass = new SavePhotoVideoFromCloudClass(MainActivity.this);
					// uid.db may not be open yet if saveUid never ran in this instance.
					if (uidDatabase == null) {
						uidDatabase = new UIDDatabase(MainActivity.this, "uid.db", null, 1);
					}

					// A camera UID's row in uid.db gives the ProductName that selects the cloud
					// folder; a UID without a row is skipped.
					for (int index = 0; index < CameraList.size(); index++) {
						String lightCamUID = CameraList.get(index).mUID;
						UIDInformation uidInformation = uidDatabase.queryUIDInformation(lightCamUID);
						if (uidInformation == null) {
							continue;
						}
						String productName = uidInformation.ProductName;
						//  影片、照片
						ArrayList<String> photoList = savePhotoVideoFromCloudClass.getAllCloudPhotoFromFolder(lightCamUID, productName);
						if (photoList != null) {
							int photoSize = photoList.size();
							// The count must be above 100 before anything is deleted, and then the
							// first 99 paths in the returned order go. Example: 150 photos leaves
							// 51, and 101 photos leaves 2. A failed delete is only logged.
							if (photoSize > 100) {
								int iDeleteCounts = 0;
								for (iDeleteCounts = 0; iDeleteCounts < 99; iDeleteCounts++) {
									File deletePhoto = new File(photoList.get(iDeleteCounts));
									boolean isDelete = deletePhoto.delete();
									if (!isDelete) {
										Log.e("SmartHome", "MainActivity - startCheckCloudPhotoAndVideoCount -> deletePhoto -> fail");
									}
								}
							}
						}

						ArrayList<String> videoList = savePhotoVideoFromCloudClass.getAllCloudVideoFromFolder(lightCamUID, productName);
						if (videoList != null) {
							int videoSize = videoList.size();
							// Videos follow the same rule as photos: over 100 entries deletes the
							// first 99.
							if (videoSize > 100) {
								int iDeleteCounts = 0;
								for (iDeleteCounts = 0; iDeleteCounts < 99; iDeleteCounts++) {
									File deleteVideo = new File(videoList.get(iDeleteCounts));
									boolean isDelete = deleteVideo.delete();
									if (!isDelete) {
										Log.e("SmartHome", "MainActivity - startCheckCloudPhotoAndVideoCount -> deleteVideo -> fail");
									}
								}
							}
						}
					}

					// Set only after trimming finishes, so code watching loadDeviceFinish sees the
					// final lists.
					loadDeviceFinish = true;

					// Only a changed device set re-registers for push. The token is stored in
					// DatabaseManager.s_FCM_token before the background registration thread
					// starts.
					if (needUpdate) {
						FirebaseMessaging.getInstance().getToken()
								.addOnSuccessListener(new OnSuccessListener() {
									@Override
									public void onSuccess(Object o) {
										String token=(String) o;
                                        // disable logout
                                        logoutLayout.setEnabled(false);
										if (token != null) {
											DatabaseManager.s_FCM_token = token;
											new ThreadTPNS(MainActivity.this, "", "").start();
										}
									}
								});
					}

					// With cameras present, receiver registration waits 3000 ms. With none it runs
					// at once on a new thread.
					int delayMsec = (CameraList.size() > 0 ) ? 3000 : 0;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							new Thread(new RegisterReceiverRunnable(MainActivity.this)).start();
						}
					}, delayMsec);

					if (messageDialog.isShowing()) {
						messageDialog.dismiss();
					}

				}

				@Override
				public void OnFail(String s, int i) {
					loadDeviceFinish = true;
					Log.e("SmartHome", "MainActivity - loadDevice -> fail s:" + s + " i:" + i);

					if (messageDialog.isShowing()) {
						messageDialog.dismiss();
					}

					// A 500 code shows a maintenance notice and keeps the session. Any other
					// failure code logs the user out through message 4.
					if (i == 500) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
								alertDialog.setTitle(R.string.notice);
								alertDialog.setMessage(R.string.server_maintenance);
								alertDialog.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								alertDialog.setCancelable(false);
								AlertDialog dialog = alertDialog.show();
								dialog.setCanceledOnTouchOutside(false);
							}
						});
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 4;
						handler.sendMessage(msg);
					}
				}
			});
		} else {
			Log.e("SmartHome", "MainActivity - checkAccountSubscription -> mApp or mApp.vs3Method is null");
		}

	}

	public void startCheckNetwork() {
		// Each call schedules one task, run once 1000 ms later on the shared timer thread, so the
		// blocking HTTP request stays off the main thread.
		if (networkCheckTimer == null) {
			networkCheckTimer = new Timer();
		};
		TimerTask taskCheckNetwork = new TimerTask() {
			@Override
			public void run() {
				// An external page is fetched with 10-second connect and read timeouts. Only an
				// HTTP 200 counts as connected, and any exception counts as offline.
				String testUrl = "https://www.apple.com/";

				boolean isConnect = false;
				try {
					URL url = new URL(testUrl);
					networkConnection = (HttpURLConnection) url.openConnection();
					networkConnection.setReadTimeout(10000);
					networkConnection.setConnectTimeout(10000);
					networkConnection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.71 Safari/537.36");
					networkConnection.setInstanceFollowRedirects(true);

					int responseCode = networkConnection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						isConnect = true;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (networkConnection != null) {
						networkConnection.disconnect();
					}
				}

				// Offline sends message 0, which shows the retry dialog. Online only sets
				// hasInternet after the first time.
				if (!isConnect) {
					hasInternet = false;
					Message msg = handler.obtainMessage();
					msg.what = 0;
					handler.sendMessage(msg);
					Log.e("SmartHome", "MainActivity - startCheckNetwork -> NOT_NETWORK");
				} else {
					hasInternet = true;
					//  取得Email
					if (!accountChecked) {
						if (mApp == null) {
							mApp = (PelnozaMethed) getApplication();
						}
						if (USER_EMAIL.equalsIgnoreCase("guest@account.example")) {
							if (!isDestroyed()) {
								if (mApp != null && mApp.vs3Method != null) {
									mApp.getToken();
									try {
										mApp.vs3Method.getAccounts(mApp.getToken(), new AccountsResponseListener(MainActivity.this));
									} catch (Exception e) {
									}
								} else {
									sendBroadcast(new Intent("returnLoginActivity"));
								}
							}
						}
						accountChecked = true;
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
					}
					boolean isDeviceListEmpty = accountChecked;

				}
			}
		};
		networkCheckTimer.schedule(taskCheckNetwork, 1000);
	}

	public void stopOnGoingNotification() {
		// Cancels every notification this app has posted.
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	//  停止計時器
	public final void stopAppFinishTimer() {
		// Also clears isRestartApp, so the next onRestart does not restart the app.
		isRestartApp = false;
		if (appFinishTimer != null) {
			appFinishTimer.cancel();
			appFinishTimer = null;
			Log.w("SmartHome", "MainActivity - stopCountdownAppFinishTimer -> cancel countDownTimer");
		}
	}


	//	Handler
	public class MainHandler extends Handler {

		public MainHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					if (messageDialog.isShowing()) {
						messageDialog.dismiss();
					}
					showDlg();
					break;
				case 1:
					startCheckNetwork();
					break;
				case 2:
					// The subscription map is emptied before the binding request, so its listener
					// fills it fresh.
					subscriptionPending = false;
					if (subscriptionMap == null) {
						subscriptionMap = new HashMap<String, Integer>();
					} else {
						subscriptionMap.clear();
					}

					if (mApp != null && mApp.vs3Method != null) {
						mApp.vs3Method.listDeviceBindings(mApp.getToken(), new BindingInfosResponseListener(MainActivity.this));
					} else {
						Log.e("SmartHome", "MainActivity - checkAccountSubscription -> mApp or mApp.vs3Method is null");
					}
					loadDevice();
					// The poll timer starts once per instance: first run after 100 ms, then every
					// 500 ms until onDestroy cancels it.
					if (pollTimer == null) {
						//  建立一個計時器
						pollTimer = new Timer();
						//  開始計時
						AutoProductSelectTask task = new AutoProductSelectTask(MainActivity.this);
						pollTimer.schedule(task, 100, 500);
					}
					break;
				case 3:
					GooglePlayServicesUtil.getErrorDialog(2, MainActivity.this, 2).show();
					break;
				case 4:
					//  登出
					try {
						//  刪除快取資料夾
						File dir = MainActivity.this.getCacheDir();
						deleteDir(dir);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (!slideMenu.isClosed()) {
						slideMenu.closeLeftSideSmooth();
					}
					if (messageDialog != null) {
						if (!messageDialog.isShowing()) {
							if (!isDestroyed()) {
								messageDialog.show();
							}
						}
					}

					new ThreadTPNS(MainActivity.this, "", ThreadTPNS.MAPPING_CLEAN).start();

					handler.postDelayed(new LogoutRunnable(MainActivity.this), 3000);
					break;
			}
		}

	}

	/**
	 * 開關側邊選單
	 */
	public class SlideMenuToggleListener implements Button.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// The drawer's behind padding is the sum of the button's left and right visible edges.
			// Example: a button spanning 20 to 100 gives a padding of 120.
			Rect frame = new Rect();
			slideMenuButton.getGlobalVisibleRect(frame);
			slideMenu.setBehindPadding(frame.right + frame.left);
			slideMenu.toggleLeftDrawer();
		}

	}

	public class AddDeviceClickListener implements Button.OnClickListener {

		@Override
		public void onClick(View v) {
			// The caller name is written under the add_device preference key before
			// AddDeviceActivity opens with a slide-in animation.
			SharedPreferences setting = getSharedPreferences("add_device", MODE_PRIVATE);
			setting.edit().putString("add_device", "MainActivity").apply();

			Intent add_device = new Intent(MainActivity.this, AddDeviceActivity.class);
			add_device.putExtra("title_text", getString(R.string.selectWifi_title2));
			startActivity(add_device);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	public class MenuTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					switch (v.getId()) {
						case R.id.mainlist_lightcam_layout:
							lightCamBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.koda_lightcam_touchover));
							break;
						case R.id.slide_account_information:
							slideMenuClickEvent.onTouchActionDownEvent(accountInformationLayout, accountInformationText);
							break;
						case R.id.slide_subscription_plan:
							slideMenuClickEvent.onTouchActionDownEvent(subscriptionPlanLayout, subscriptionPlanText);
							break;
						case R.id.slide_test_wifi_speed:
							slideMenuClickEvent.onTouchActionDownEvent(wifiSpeedLayout, wifiSpeedText);
							break;
						case R.id.slide_logout:
							// The logout text is put into the loading dialog on press, so the
							// dialog that message 4 shows later reads as logout.
							if (!messageDialog.isShowing()) {
								messageDialog.tvTips.setText(R.string.logout);
							}
							slideMenuClickEvent.onTouchActionDownEvent(logoutLayout, logoutText);
							break;
						case R.id.slide_help:
							slideMenuClickEvent.onTouchActionDownEvent(helpLayout, helpText);
							break;
					}
					break;
				case MotionEvent.ACTION_UP:
					switch (v.getId()) {
						case R.id.mainlist_lightcam_layout:
							lightCamBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.koda_lightcam));
							break;
						case R.id.slide_account_information:
							slideMenuClickEvent.onTouchActionUpEvent(accountInformationLayout, accountInformationText);
							break;
						case R.id.slide_subscription_plan:
							slideMenuClickEvent.onTouchActionUpEvent(subscriptionPlanLayout, subscriptionPlanText);
							break;
						case R.id.slide_test_wifi_speed:
							slideMenuClickEvent.onTouchActionUpEvent(wifiSpeedLayout, wifiSpeedText);
							break;
						case R.id.slide_logout:
							slideMenuClickEvent.onTouchActionUpEvent(logoutLayout, logoutText);
							break;
						case R.id.slide_help:
							slideMenuClickEvent.onTouchActionUpEvent(helpLayout, helpText);
							break;
					}
					break;
			}
			return false;
		}

	}

	public class MenuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// The pressed background is restored and LIGHT_CAM is saved as the last selection
				// after entry is requested.
				case R.id.mainlist_lightcam_layout:
					lightCamBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.koda_lightcam));
					openLightCam();
					lastProductSelectDatabase.updateLastProductSelect(PRODUCT_SELECT_LIGHTCAM);
					break;
				case R.id.slide_account_information:
					// Each slide item runs its action first, then its click styling.
					slideMenuClickEvent.pushAccountInformationList();
					slideMenuClickEvent.onClickEvent(accountInformationLayout, accountInformationText);
					break;
				case R.id.slide_subscription_plan:
					slideMenuClickEvent.pushSubscriptionWebView();
					slideMenuClickEvent.onClickEvent(subscriptionPlanLayout, subscriptionPlanText);
					break;
				case R.id.slide_test_wifi_speed:
					slideMenuClickEvent.openTestWifiSpeedWebSite();
					slideMenuClickEvent.onClickEvent(wifiSpeedLayout, wifiSpeedText);
					break;
				case R.id.slide_logout:
					slideMenuClickEvent.logout();
					slideMenuClickEvent.onClickEvent(logoutLayout, logoutText);
					break;
				case R.id.slide_help:
					slideMenuClickEvent.pushHelpGuideList();
					slideMenuClickEvent.onClickEvent(helpLayout, helpText);
					break;
			}
		}

	}

	/**
	 * 字型縮放非預設值時，改用預設的設定
	 */
	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		// Any font scale other than 1 resets the configuration to DefaultConfigs. Every
		// getResources call, including the touch listeners' drawable lookups, goes through this
		// check.
		if (resources.getConfiguration().fontScale != 1) {//非默认值
			resources.updateConfiguration(DefaultConfigs.createDefault(), resources.getDisplayMetrics());
		}
		return resources;
	}

	public class AdvertDownloadTask extends AsyncTask {
		public String adUrl;

		@Override
		public Object doInBackground(Object[] params) {
			String urlstring = (String) params[0];
			Bitmap bitmap = null;
			URL url = null;
			InputStream is = null;
			HttpsURLConnection connection = null;
			try {
				url = new URL(urlstring);
				connection = (HttpsURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				is = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
			return bitmap;
		}

		@Override
		public void onPostExecute(Object result) {
			Bitmap bitmap = (Bitmap) result;
			if (bitmap == null) {
				Log.e("SmartHome", "MainActivity - DownloadImage -> result is null");
			} else {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
				// The ad dialog is built only once, and its picture opens this ad's link. Later
				// downloads change nothing while adDialog is non-null.
				if (adDialog == null) {
					savedText = adUrl;
					adDialog = new Dialog(MainActivity.this,R.style.DialogTheme);
					View view = getLayoutInflater().inflate(R.layout.advertpager, null);
					View adView = view.findViewById(R.id.ll_advert);
					adView.setBackground(drawable);
					adDialog.setContentView(view);
					adDialog.show();
					adView.setOnClickListener(new OpenUrlClickListener(MainActivity.this));
					WindowManager.LayoutParams attributes = adDialog.getWindow().getAttributes();
					// The dialog is sized to the display's full width and height and centered
					// vertically.
					int width = getWindowManager().getDefaultDisplay().getWidth();
					int height = getWindowManager().getDefaultDisplay().getHeight();
					attributes.width = width;
					attributes.height = height;
					adDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
					adDialog.getWindow().setAttributes(attributes);
					adDialog.setCanceledOnTouchOutside(false);
					ImageButton imageButton = (ImageButton) view.findViewById(R.id.ibt_skip);
					// Only the skip button dismisses the ad, because outside touches are turned
					// off above.
					imageButton.setOnClickListener(new DismissDialogClickListener(MainActivity.this));
				}
			}

		}

	}

	//  JPush
	public class JPushMessageReceiver extends BroadcastReceiver {

		public JPushMessageReceiver() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
					String message = intent.getStringExtra(KEY_MESSAGE);
					String extras = intent.getStringExtra(KEY_EXTRAS);
					TextUtils.isEmpty(extras);
				}
			} catch (Exception e) {

			}
		}


	}

}
