/*
 * Drives the setup screen that gets the phone onto a camera's own Wi-Fi network, finds the camera
 * on that LAN through the IOTC SDK, connects to it and lets the user give it a name before moving
 * on to SelectWifiViewActivity. When the phone is already on a network whose SSID contains the
 * device marker, LanSearchThread starts a Timer that polls Camera.SearchLAN; otherwise startSearch
 * registers WifiScanReceiver, which adds and joins the matching open network and then starts the
 * same LAN search. A found UID is handed to ConnectCameraRunnable, and the IOTC callbacks then
 * switch the screen to the naming step and send a device info request whose reply
 * FirmwareVersionHandler turns into the static fwVersion. The static wifiManager, networkId and
 * myCamera, plus two Handlers and two Timers, are shared by every step, and quitAutoPairing or
 * cancelAutoPairing stops them in a fixed order before the network is removed.
 */
package com.evlanex.koda.Add_Device;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.avioctrldefine.int32_t;
import com.evlanex.koda.AVIOCTRLDEFs_KODA;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;
import com.evlanex.koda.TUTK_Class.MyCamera;

import app.display.DefaultConfigs;
import app.device.setup.ConnectCameraRunnable;
import app.device.setup.DismissDialogClickListener;
import app.device.setup.LocationSettingsDialogRunnable;
import app.device.setup.LogUtil;
import app.device.setup.NoNetworkDialogRunnable;
import app.device.setup.OpenNextScreenRunnable;
import app.device.setup.SearchTimeoutRunnable;
import app.device.setup.SetTextClickListener;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AutoPairingActivity extends AppCompatActivity implements IRegisterIOTCListener {
    /**
     * Tag and prefix shared by the Log.e and LogUtil.appendAndLog calls in this class, so every
     * message from this screen carries the same prefix under one tag.
     */
    public String logTag = "SmartHome", logPrefix = "AutoPairingActivity - ";
    public TextView titleText, currentSsidText;
    public ImageButton backButton, cancelButton;
    public Button nextButton;
    public LinearLayout deviceNameLayout;
    public LinearLayout autoPairingLayout;
    public EditText deviceNameEdit;
    public View loadingLayout;
    public AlertDialog deviceNameDialog, gpsDialog;
    public AnimationDrawable loadingAnimation;
    public TextView loadingTitle;
    /**
     * Both Handlers are created in onCreate on the main thread, so whatever is posted to them runs
     * on the UI thread. scanHandler holds the scan retries, the wait-for-Wi-Fi poll and delayed
     * search restarts, and removeScanCallbacks clears all of it at once. timeoutHandler holds the
     * 30-second SearchTimeoutRunnable and is cleared wholesale by removeTimeoutCallbacks.
     */
    public Handler scanHandler, timeoutHandler;
    /**
     * Filled by WifiScanReceiver from the latest scan; scanResultCount is just its size at that
     * moment.
     */
    public List<ScanResult> scanResults;
    /**
     * searchCount counts LAN search ticks that found nothing and is reset to 0 whenever a new
     * search timer is created.
     */
    public int scanResultCount, searchCount = 0;
    public WifiScanReceiver wifiScanReceiver;
    /**
     * Static, so it is shared with the static helpers and outlives this instance; every use site
     * fills it lazily from the application context when it is still null.
     */
    public static WifiManager wifiManager;
    /**
     * A non-null lanSearchTimer marks a LAN search in progress, and LanSearchThread refuses to
     * schedule a second one while it is set. wifiCheckTimer polls the SSID after the user returns
     * from the system Wi-Fi picker.
     */
    public Timer lanSearchTimer, wifiCheckTimer;
    /**
     * Id of the device network, set when WifiScanReceiver adds it or when startSearch finds it
     * among saved networks. Quit, cancel and disableWifiManager remove this id, so a stale value
     * removes whatever network it points at.
     */
    public static int networkId;
    /**
     * Set once SelectWifiViewActivity returns RESULT_OK; from then on enableWifiAndSearch no
     * longer starts a search when Wi-Fi is already on.
     */
    public boolean pairingDone = false;
    /**
     * devicePassword goes with the found UID to ConnectCameraRunnable. uid keeps the last UID
     * found on the LAN so receiveChannelInfo can look up a saved password for it.
     */
    public String devicePassword = "kodalm01", uid;
    /**
     * Created during construction on the main thread, it serves two roles: delayed connect and LAN
     * search runnables, and IOCtrl messages forwarded by receiveIOCtrlData.
     */
    public Handler messageHandler = new FirmwareVersionHandler();
    /**
     * Number of SSID checks made by the current wifiCheckTimer; the poll gives up when it reaches
     * 20.
     */
    public int wifiCheckCount;
    /**
     * Dotted firmware version decoded from the device info reply; static, so it outlives this
     * instance.
     */
    public static String fwVersion;
    public AlertDialog.Builder dialogBuilder = null;

    /**
     * On a connectivity change with an active network it rebinds the process to Wi-Fi through
     * checkAndChangeNetwork. When Wi-Fi is turned off it drops the process binding so sockets fall
     * back to the system default network.
     */
    public BroadcastReceiver networkChangeListener = new BroadcastReceiver() {
        @RequiresApi(api = VERSION_CODES.M)
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager.getActiveNetworkInfo() != null) {
                    checkAndChangeNetwork();
                }
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // A missing extra reads as 0, which is WIFI_STATE_DISABLING rather than
                // WIFI_STATE_DISABLED (1), so it does not trigger the unbind below.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    // Passing null clears any earlier binding; API 23 and up use
                    // bindProcessToNetwork, older levels use the deprecated static setter.
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (VERSION.SDK_INT >= VERSION_CODES.M) {
                        connectivityManager.bindProcessToNetwork(null);
                    } else {
                        ConnectivityManager.setProcessDefaultNetwork(null);
                    }
                }
            }
        }
    };
    /**
     * Re-posts itself on scanHandler every second until Wi-Fi reports enabled, then runs
     * startSearch. It has no retry limit and only stops by succeeding or when removeScanCallbacks
     * clears scanHandler. With a null wifiManager the chain ends without rescheduling.
     */
    public Runnable waitWifiEnabledRunnable = new Runnable() {
        @Override
        public void run() {
            if (wifiManager != null) {
                if(wifiManager.isWifiEnabled()){
                    startSearch();
                }else{
                    scanHandler.postDelayed(waitWifiEnabledRunnable, 1000);
                }

            }
        }
    };

    /**
     * Forgets the saved device network by networkId and drops the current Wi-Fi link. It does
     * nothing if wifiManager was never obtained.
     */
    public static void disableWifiManager(){
        if (wifiManager != null){
            wifiManager.removeNetwork(networkId);
            wifiManager.disconnect();
        }
    }

    /**
     * The single camera session this screen drives. The IOTC callbacks compare against it to tell
     * the current camera from stale ones, and it is nulled in onCreate because, as a static, it
     * can still hold an earlier instance's camera.
     */
    public static MyCamera myCamera;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1001:
                boolean b = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                break;
        }
    }

    /**
     * Runs on every resource lookup. When the user's font scale is anything but 1.0 the whole
     * Configuration is replaced with DefaultConfigs.createDefault(), not just the font scale, and
     * the shared Resources object is updated in place before being returned.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        // 強迫所有字型的大小等於 1
        if (config.fontScale != 1.0f) {
            DisplayMetrics metrics = res.getDisplayMetrics();
            config = DefaultConfigs.createDefault();
            res.updateConfiguration(config, metrics);
        }
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on because the scan, connect and LAN search steps can take tens of
        // seconds with no user input.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_auto_pairing);
        // Both location permissions are requested because Wi-Fi scan results and the connected
        // SSID need them from API 23 on. The request code 1001 is the one
        // onRequestPermissionsResult checks, and the older branch does the same request through
        // the compat helpers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
            }
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // 若未取得定位權限...
                // 則向使用者要求定位權限
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
            }
        }
        //取得上一個頁面傳來的頁面名稱
        Intent intent = getIntent();

        String ThisTitle = intent.getStringExtra("title_text");

        // The progress image inside the loading overlay must hold an AnimationDrawable, or the
        // cast below throws ClassCastException.
        loadingLayout = findViewById(R.id.loading_layout);
        ImageView loadingProgressbar = (ImageView) loadingLayout.findViewById(R.id.loading_progressbar);
        loadingAnimation = (AnimationDrawable) loadingProgressbar.getDrawable();
        loadingTitle = (TextView) loadingLayout.findViewById(R.id.loading_title);

        //設定標題用字
        titleText = (TextView) findViewById(R.id.autoPairing_title_text);
        titleText.setText(getString(R.string.autoPairing_title1));

        backButton = (ImageButton) findViewById(R.id.autoPairing_back_button);
        backButton.setOnClickListener(new BackClickListener());
        cancelButton = (ImageButton) findViewById(R.id.autoPairing_cancel_button);
        cancelButton.setOnClickListener(new CancelClickListener());
        // Hidden until startSearch shows it, so a cancel can only be asked for once a search has
        // begun.
        cancelButton.setVisibility(View.INVISIBLE);

        autoPairingLayout = (LinearLayout) findViewById(R.id.autoPairing_layout);

        Button goToWifiSettings = (Button) findViewById(R.id.autoPairing_got_to_wifi_settings);
        goToWifiSettings.setOnClickListener(new WifiSettingsClickListener());
        currentSsidText = (TextView) findViewById(R.id.autoPairing_current_ssid);

        //設定區域按鈕事件處理
        RelativeLayout A_FrontYardLayout = (RelativeLayout) findViewById(R.id.autoPairing_front_yard_layout);
        // All five layouts share one listener class that switches on the clicked view's id.
        A_FrontYardLayout.setOnClickListener(new PlaceLayoutClickListener());
        RelativeLayout A_DrivewayLayout = (RelativeLayout) findViewById(R.id.autoPairing_driveway_layout);
        A_DrivewayLayout.setOnClickListener(new PlaceLayoutClickListener());
        RelativeLayout A_BackYardLayout = (RelativeLayout) findViewById(R.id.autoPairing_backyard_layout);
        A_BackYardLayout.setOnClickListener(new PlaceLayoutClickListener());
        RelativeLayout A_GarageLayout = (RelativeLayout) findViewById(R.id.autoPairing_garage_layout);
        A_GarageLayout.setOnClickListener(new PlaceLayoutClickListener());
        RelativeLayout A_FrontDoorLayout = (RelativeLayout) findViewById(R.id.autoPairing_front_door_layout);
        A_FrontDoorLayout.setOnClickListener(new PlaceLayoutClickListener());

        Button BedRoomBtn = (Button) findViewById(R.id.autoPairing_deck_button);
        // These buttons share PlaceButtonClickListener, which also switches on view id.
        BedRoomBtn.setOnClickListener(new PlaceButtonClickListener());
        Button LivingRoomBtn = (Button) findViewById(R.id.autoPairing_entryway_button);
        LivingRoomBtn.setOnClickListener(new PlaceButtonClickListener());
        Button StudyBtn = (Button) findViewById(R.id.autoPairing_guest_house_button);
        StudyBtn.setOnClickListener(new PlaceButtonClickListener());
        Button OutsideBtn = (Button) findViewById(R.id.autoPairing_outside_button);
        OutsideBtn.setOnClickListener(new PlaceButtonClickListener());
        Button PatioBtn = (Button) findViewById(R.id.autoPairing_patio_button);
        PatioBtn.setOnClickListener(new PlaceButtonClickListener());
        Button StreetBtn = (Button) findViewById(R.id.autoPairing_street_button);
        StreetBtn.setOnClickListener(new PlaceButtonClickListener());
        Button ShedBtn = (Button) findViewById(R.id.autoPairing_shed_button);
        ShedBtn.setOnClickListener(new PlaceButtonClickListener());
        Button SideDoorBtn = (Button) findViewById(R.id.autoPairing_side_door_button);
        SideDoorBtn.setOnClickListener(new PlaceButtonClickListener());
        Button CustomBtn = (Button) findViewById(R.id.autoPairing_custom_button);
        CustomBtn.setOnClickListener(new PlaceButtonClickListener());

        nextButton = (Button) findViewById(R.id.autoPairing_next);
        nextButton.setOnClickListener(new NextClickListener());
        // The Next button and the name area stay hidden until receiveChannelInfo sees channel 0
        // connected.
        nextButton.setVisibility(View.INVISIBLE);
        deviceNameLayout = (LinearLayout) findViewById(R.id.setDeviceName_Layout);
        deviceNameLayout.setVisibility(View.INVISIBLE);
        deviceNameEdit = (EditText) findViewById(R.id.setDeviceName_edit);
        // TYPE_NULL stops the soft keyboard from opening; the name is entered through the dialog
        // that DeviceNameTouchListener opens.
        deviceNameEdit.setInputType(InputType.TYPE_NULL);
        deviceNameEdit.setOnTouchListener(new DeviceNameTouchListener());
        // Clears the static camera left over from any earlier instance so the session callbacks
        // start from a known state.
        myCamera = null;
        scanHandler = new Handler();
        wifiScanReceiver = new WifiScanReceiver();

        timeoutHandler = new Handler();

        getCurrentSsid();
        getIpAddress();
        //Wifi檢查
        if (getCurrentSsid().contains("KODA-LM")) {
            // With a SIM and mobile data on, from API 24 on, the system default route may be
            // cellular, so checkAndChangeNetwork binds the process to a Wi-Fi network before the
            // LAN search.
            if (isAndroidNougat() && hasSimCard() && isMobileDataEnabled()) {
                checkAndChangeNetwork();
            }
            startLoadingLayout(getString(R.string.searching));
            new LanSearchThread().start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returning true consumes the touch, so the field never takes focus and every touch goes to
     * showDeviceNameTxt instead.
     */
    public class DeviceNameTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            switch (id) {
                case R.id.setDeviceName_edit:
                    showDeviceNameTxt(AutoPairingActivity.this);
                    return true;
            }
            return false;
        }
    }

    /**
     * Disables both buttons first, so repeated taps cannot start a second teardown while the one
     * started by cancelAutoPairing is still running.
     */
    public class CancelClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            backButton.setEnabled(false);
            v.setEnabled(false);
            cancelAutoPairing(AutoPairingActivity.this);
        }
    }

    /**
     * An empty name reopens the name prompt. Otherwise the process binding is released, the
     * listener is removed so IOTC callbacks stop reaching this screen while the next one runs, and
     * request code 99 brings the result back to onActivityResult.
     */
    public class NextClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (deviceNameEdit.getText().length() == 0) {
                showDeviceNameTxt(AutoPairingActivity.this);
            } else {
                //判斷如果系統版本為AndroidN就執行此方法
                if (isAndroidNougat()){
                    unbindProcessNetwork();
                }

                // onActivityResult registers the listener again when the next screen returns
                // RESULT_OK.
                myCamera.unregisterIOTCListener(AutoPairingActivity.this);
                Intent intent = new Intent(AutoPairingActivity.this, SelectWifiViewActivity.class);
                intent.putExtra("title_text", getString(R.string.selectWifi_title2));
                intent.putExtra("device_name", deviceNameEdit.getText().toString());

                AutoPairingActivity.this.startActivityForResult(intent, 99);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    /**
     * Clears the name field first, so a cancelled prompt leaves it empty and Next asks again. The
     * dialog is only built and shown while deviceNameDialog is still null. OK is handled by
     * SetTextClickListener with the dialog's own EditText, Cancel by DismissDialogClickListener,
     * and setCancelable(false) keeps the back key from closing it.
     */
    public static void showDeviceNameTxt(AutoPairingActivity activity) {
        activity.deviceNameEdit.setText("");
        if (activity.deviceNameDialog == null) {
            activity.deviceNameDialog = (new AlertDialog.Builder(activity)).create();
            activity.deviceNameDialog.setCancelable(false);
            LayoutInflater cInflater = activity.deviceNameDialog.getLayoutInflater();
            View cview = cInflater.inflate(R.layout.light_cam_modify_name_dialog, null);

            EditText EditTxt = (EditText) cview.findViewById(R.id.deviceName_editText);

            Button ok = (Button) cview.findViewById(R.id.deviceName_ok);
            ok.setOnClickListener(new SetTextClickListener(activity, EditTxt));

            Button cancel = (Button) cview.findViewById(R.id.deviceName_cancel);
            cancel.setOnClickListener(new DismissDialogClickListener(activity));

            activity.deviceNameDialog.setView(cview);
            activity.deviceNameDialog.show();
        }
    }

    // 去掉地點名稱的第一個字元
    public static String removeFirstChar(AutoPairingActivity activity, String text) {
        // Drops the character at index 0, so a resource string such as "xDeck" becomes "Deck". An
        // empty string throws StringIndexOutOfBoundsException, because begin index 1 is past its
        // length of 0.
        return text.substring(1, text.length());
    }

    public static void removeTimeoutCallbacks(AutoPairingActivity activity) {
        // Removes every pending callback and message on timeoutHandler, which includes a queued
        // SearchTimeoutRunnable.
        activity.timeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The thread itself only schedules a Timer; the search runs on the Timer's own thread. If
     * lanSearchTimer is already set, the new thread ends without scheduling anything, so starting
     * it again while a search runs has no effect.
     */
    public class LanSearchThread extends Thread {
        @Override
        public void run() {
            if (lanSearchTimer == null) {
                lanSearchTimer = new Timer();
                searchCount = 0;
                // Clears the 30-second timeout posted by startSearch or the reconnect dialog, so
                // it cannot fire while the LAN search is running.
                timeoutHandler.removeCallbacksAndMessages(null);
                TimerTask task = new TimerTask() {
                    public void run() {
                        getCurrentSsid();
                        getIpAddress();

                        // The label update is posted to the UI thread because TimerTask.run
                        // executes on the Timer's background thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String curWiFiName = getCurrentSsid();
                                currentSsidText.setText(curWiFiName);
                            }
                        });

                        // Blocks this tick while the SDK looks for devices on the local network; a
                        // null or empty array means none answered.
                        final st_LanSearchInfo[] info = Camera.SearchLAN();//search LAN information

                        if (info != null && info.length > 0) {
                            for (st_LanSearchInfo element : info) {
                                // Converts the UID bytes with the platform charset; trim removes
                                // every character up to U+0020, including NUL padding after the
                                // UID.
                                String UID = (new String(element.UID).trim());
                                if (UID != null) {
                                    // Stops the timer on the first device found, so no later tick
                                    // handles a second one.
                                    if (lanSearchTimer != null) {
                                        lanSearchTimer.cancel();
                                        lanSearchTimer = null;
                                    }

                                    // 檢查Wifi名稱是否包含 "KODA-LM01"
                                    if (!getCurrentSsid().contains("KODA-LM01")){
                                        LogUtil.appendAndLog(new StringBuilder(), logPrefix,
                                                "ThreadLanSearch -> 1.wifi ssid is not contains KODA-LM01", logTag);
                                        // This check uses a longer literal than the one in
                                        // onCreate and startSearch, so an SSID can pass those and
                                        // fail here. In that case, one second later, the saved
                                        // network is removed and startSearch begins again from the
                                        // current SSID.
                                        scanHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                boolean removeNet = wifiManager.removeNetwork(networkId);
                                                Log.e(logTag, logPrefix + "ThreadLanSearch -> remove wifi ssid:" + removeNet);

                                                startSearch();
                                                LogUtil.appendAndLog(new StringBuilder(), logPrefix,
                                                        "ThreadLanSearch -> 2.wifi ssid is not contains KODA-LM01", logTag);

                                            }
                                        }, 1000);
                                        // Leaves this tick; the timer was already cancelled above,
                                        // so nothing else runs until startSearch starts over.
                                        return;
                                    }else {
                                        // Stops pending scan retries and keeps the UID for the
                                        // password lookup in receiveChannelInfo.
                                        removeScanCallbacks();
                                        String pwd = devicePassword;
                                        uid = UID;

                                        // Dropping the old camera's listener and reference means
                                        // receiveSessionInfo, which sees myCamera as null, tears
                                        // down any session still reporting from that earlier
                                        // camera.
                                        if (myCamera != null) {
                                            myCamera.unregisterIOTCListener(AutoPairingActivity.this);
                                            myCamera = null;
                                        }

                                        // The socket is reinitialised first and the connect is
                                        // delayed 1.5 s on messageHandler; break means only the
                                        // first device in the array is used.
                                        reInitSocketForAndroidNougat();
                                        messageHandler.postDelayed(new ConnectCameraRunnable(AutoPairingActivity.this, UID, pwd), 1500);
                                        break;
                                    }
                                }
                            }
                        } else {
                            getCurrentSsid();
                            getIpAddress();

                            // The first tick runs 3 s after scheduling and later ones every
                            // second, so tick n runs near 3 + (n - 1) seconds. searchCount first
                            // exceeds 30 on tick 31, about 33 s in, which ends the search with the
                            // no-network dialog unless the activity is already destroyed.
                            searchCount++;
                            if (searchCount > 30) {
                                if (lanSearchTimer != null) {
                                    lanSearchTimer.cancel();
                                    lanSearchTimer = null;
                                }
                                searchCount = 0;

                                // The spinner is hidden and both receivers are unregistered before
                                // the dialog is shown. Since searchCount was just reset to 0, the
                                // check for more than 5 below does not run on this tick.
                                stopLoadingLayout();
                                if(!isDestroyed()) {
                                    unRegisterWifiScanReceiver();
                                    runOnUiThread(new NoNetworkDialogRunnable(AutoPairingActivity.this));
                                }
                            }

                            // From the sixth empty tick, about 8 s in, a null result calls
                            // Camera.init() again. If the SSID has also lost the longer literal,
                            // the search stops and the device network is removed, and Wi-Fi is
                            // turned off then handed to enableWifiAndSearch one second later to
                            // turn it back on and search again.
                            if (searchCount > 5) {
                                if (info == null) {
                                    Camera.init();
                                }

                                if (!getCurrentSsid().contains("KODA-LM01")){
                                    LogUtil.appendAndLog(new StringBuilder(), logPrefix,
                                            "ThreadLanSearch -> 1.wifi ssid is not contains KODA-LM01", logTag);

                                    if (lanSearchTimer != null) {
                                        lanSearchTimer.cancel();
                                        lanSearchTimer = null;
                                    }

                                    if (wifiManager == null) {
                                        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                                    }

                                    boolean removeNet = wifiManager.removeNetwork(networkId);
                                    Log.e(logTag, logPrefix + "ThreadLanSearch -> remove wifi ssid:" + removeNet);
                                    wifiManager.setWifiEnabled(false);

                                    scanHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            LogUtil.appendAndLog(new StringBuilder(), logPrefix,
                                                    "ThreadLanSearch -> 2.wifi ssid is not contains KODA-LM01", logTag);

                                            enableWifiAndSearch(AutoPairingActivity.this);
                                        }
                                    }, 1000);
                                    return;
                                }
                            }
                        }

                        // Checked at the end of each tick that did not return early; once the
                        // activity is destroyed this task and its timer are cancelled, so the
                        // background search does not outlive the screen.
                        if(AutoPairingActivity.this.isDestroyed()){
                            cancel();
                            if (lanSearchTimer != null) {
                                lanSearchTimer.cancel();
                                lanSearchTimer = null;
                            }
                            LogUtil.appendAndLog(new StringBuilder(), logPrefix,
                                    "stop ThreadLanSearch, AutoPairingActivity is Destroyed", logTag);
                        }
                    }
                };

                // Timer.schedule with a period uses fixed delay: the first run is after 3000 ms,
                // then each run starts 1000 ms after the previous one was due.
                lanSearchTimer.schedule(task, 3000, 1000);
            }
        }
    }

    /**
     * Asks the system for a Wi-Fi transport network and, when one becomes available, binds the
     * whole process to it, so sockets including the IOTC ones go over Wi-Fi even when the default
     * route is cellular. It returns early when there is no active network at all.
     */
    public final void checkAndChangeNetwork() {
        //判斷沒有當前使用wifi連線時的網路狀態
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() == null) {
            LogUtil.appendAndLog(new StringBuilder(), logPrefix,
                    "checkAndChangeNetwork -> connectivityManager.getActiveNetworkInfo() is null", logTag);
            return;
        }
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            connectivityManager.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() { // 该回调用于接收匹配网络的状态更改

                @Override
                public void onAvailable(@NonNull Network network) {
                    super.onAvailable(network);
                    try {
                        if (VERSION.SDK_INT >= VERSION_CODES.M) {
                            connectivityManager.bindProcessToNetwork(network);
                        } else {
                            ConnectivityManager.setProcessDefaultNetwork(network);
                        }
                    } catch (IllegalStateException e) {
                        Log.e(logTag, logPrefix + "checkAndChangeNetwork -> NetworkCallback.onAvailable fail:" + e.getLocalizedMessage());
                    }
                    // Unregistering inside onAvailable makes the request one-shot; later network
                    // changes need another call, which networkChangeListener and the search paths
                    // make.
                    connectivityManager.unregisterNetworkCallback(this);
                    connectivityManager.getActiveNetworkInfo().getTypeName();
                }
            });
        }
    }

    /**
     * Releases the binding made by checkAndChangeNetwork, but only on API 23 and up; on API 21 and
     * 22 this does nothing, and it also returns early when there is no active network.
     */
    public final void unbindProcessNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() == null) {
            return;
        }

        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {

            if (VERSION.SDK_INT >= VERSION_CODES.M) {
                connectivityManager.bindProcessToNetwork(null);
            }
        }
    }

    public final boolean isAndroidNougat() {
        // API level 24 is Android 7.0, so this is true for that level and every later one.
        return (VERSION.SDK_INT >= 24);
    }

    public final boolean hasSimCard() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Every SIM state except SIM_STATE_ABSENT, including unknown or locked, counts as having a
        // SIM.
        return (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT);
    }

    /**
     * Reads the hidden getMobileDataEnabled method on the runtime ConnectivityManager class
     * through reflection. If any step throws, the stack trace is printed and the default true is
     * returned, so callers then treat mobile data as on and go ahead with the network binding.
     */
    public final boolean isMobileDataEnabled() {
        boolean mobileDataEnabled = true;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Class cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            mobileDataEnabled = (Boolean) method.invoke(cm);
        } catch (Exception e) {
            // Some problem accessible private API
            e.printStackTrace();
        }
        return mobileDataEnabled;
    }

    public final String getIpAddress() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();

        String ip = String.format("%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
        return ip;
    }

    /**
     * Returns the SSID as the system reports it: in double quotes for a UTF-8 name, or the
     * placeholder "<unknown ssid>" when not connected or when location permission is missing. That
     * placeholder makes every marker check in this class fail.
     */
    public final String getCurrentSsid() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        String ssid = connectionInfo.getSSID();
        return ssid;
    }

    /**
     * Runs on API 23 and up, before each new camera connection attempt, so the SDK's sockets are
     * recreated on the network currently in use.
     */
    public final void reInitSocketForAndroidNougat() {
        //判斷開始拿取firmware版本時，開始進行Socket IOCtrl傳值準備
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            IOTCAPIs.IOTC_ReInitSocket(0);
            LogUtil.appendAndLog(new StringBuilder(), logPrefix,
                    "reInitSocketForAndroidNougat -> do IOTC_ReInitSocket", logTag);
        }
    }

    /**
     * Registered by startSearch and run on the main thread for each broadcast. Without a matching
     * scan result it asks for a new scan after one second and stays registered, so the next
     * SCAN_RESULTS broadcast brings it back. On a match it unregisters, adds and joins the
     * network, then starts the LAN search 3 s later.
     */
    public class WifiScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wifiManager == null) {
                wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            }

            scanResults = wifiManager.getScanResults();
            scanResultCount = scanResults.size();
            String ssid = "";
            Boolean matchSSID = false;
            for (int i = 0; i < scanResultCount; i++) {
                // The first scan result whose SSID contains the marker is taken. ScanResult.SSID
                // has no quotes, which is why quotes are added below.
                if (scanResults.get(i).SSID.toString().contains("KODA-LM")) {
                    ssid = scanResults.get(i).SSID.toString();
                    matchSSID = true;
                    break;
                }
            }
            if (!matchSSID) {
                scanHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wifiManager.startScan();
                        LogUtil.appendAndLog(new StringBuilder(), logPrefix,
                                "WifiScanReceiver -> 2.ssid not found, try to rescan...", logTag);
                    }
                }, 1000);
                return;
            }

            // Unregistering before joining keeps the connectivity broadcasts caused by this join
            // from running the receiver again.
            removeScanCallbacks();
            unRegisterWifiScanReceiver();

            // All bitsets are cleared and key management set to NONE, which makes an open network;
            // TKIP and CCMP are both allowed, and hiddenSSID makes the phone probe for the name
            // directly.
            WifiConfiguration config = new WifiConfiguration();
            config.allowedAuthAlgorithms.clear();
            config.allowedGroupCiphers.clear();
            config.allowedKeyManagement.clear();
            config.allowedPairwiseCiphers.clear();
            config.allowedProtocols.clear();

            config.SSID = "\"" + ssid + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            config.status = WifiConfiguration.Status.ENABLED;

            // addNetwork returns the new network id, or -1 if the system refuses the
            // configuration; on success saveConfiguration stores it.
            int createResult = wifiManager.addNetwork(config);
            if (createResult >= 0) {
                wifiManager.saveConfiguration();
            }
            else {
                wifiManager.enableNetwork(createResult, true);
            }

            if (createResult >= 0) {
                // The id is found again by an exact match on the quoted SSID and kept in networkId
                // so quit and cancel can remove the network later.
                for (final WifiConfiguration conf : wifiManager.getConfiguredNetworks()) {
                    if (conf.SSID == null)
                        continue;
                    if (conf.SSID.equals("\"" + ssid + "\"")) {
                        networkId = conf.networkId;

                        // From API 24 on, Wi-Fi is turned off and on one second apart before
                        // enableNetwork and reconnect. The second argument of enableNetwork asks
                        // the system to disable other saved networks so the phone joins this one.
                        if (isAndroidNougat()) {
                            wifiManager.setWifiEnabled(false);
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    wifiManager.setWifiEnabled(true);

                                    boolean enableNet = wifiManager.enableNetwork(conf.networkId, true);
                                    wifiManager.reconnect();
                                    if (isAndroidNougat() && hasSimCard() && isMobileDataEnabled()) {
                                        checkAndChangeNetwork();
                                    }
                                }
                            }, 1000);
                        }else{
                            boolean enableNet = wifiManager.enableNetwork(conf.networkId, true);
                            wifiManager.reconnect();
                            if (isAndroidNougat() && hasSimCard() && isMobileDataEnabled()) {
                                checkAndChangeNetwork();
                            }
                        }

                        break;
                    }
                }

                // The LAN search starts 3 s after the join request whether or not a matching saved
                // entry was found, which gives the phone time to associate and get an address.
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new LanSearchThread().start();
                    }
                }, 3000);
            } else {
                // On a refused configuration the pending timeout is cleared and the user is sent
                // to the system Wi-Fi picker; the result comes back under the same request code
                // the settings button uses, which starts the SSID poll.
                Log.e(logTag, logPrefix + "WifiScanReceiver -> fail createResult:" + createResult);

                removeTimeoutCallbacks(AutoPairingActivity.this);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder alert_show_mobile_data_on = new AlertDialog.Builder(AutoPairingActivity.this);
                        alert_show_mobile_data_on.setTitle(getString(R.string.warning)).setMessage(getString(R.string.autoPairing_connection_refused)).setCancelable(false).setNegativeButton(getString(R.string.autoPairing_wifi_setting), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                                startActivityForResult(intent, 0x126);
                            }
                        });

                        alert_show_mobile_data_on.show();
                    }
                });
            }
        }
    }

    //9.0以上版本直接打開WiFi設置頁
    public class WifiSettingsClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            //判斷自動配對第一頁手機系統是否是andriod版本9.0以上
            if (Build.VERSION.SDK_INT >= 28) {
                if (loadingLayout.getVisibility() == View.INVISIBLE) {
                    //android 9.0以上原生wifi設定畫面(連線設定並回到原應用程式)
                    Intent wifi = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                    startActivityForResult(wifi, 0x126);
                }
            }else{
                enableWifiAndSearch(AutoPairingActivity.this);
            }
        }
    }

    /**
     * Turns Wi-Fi on when it is off and starts the one-second poll that calls startSearch once it
     * is up. When Wi-Fi is already on it searches right away, unless pairingDone is set, in which
     * case it does nothing.
     */
    public static void enableWifiAndSearch(AutoPairingActivity activity){
        if (wifiManager == null) {
            wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(WIFI_SERVICE);
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            activity.scanHandler.post(activity.waitWifiEnabledRunnable);
        }else if(!activity.pairingDone){
            activity.startSearch();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The SSID label is refreshed only before a camera exists, so after a trip to system
        // settings it shows the network the phone is now on.
        if (myCamera == null) {
            String curWiFiName = getCurrentSsid();
            currentSsidText.setText(curWiFiName);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters both receivers and clears scanHandler; the LAN search timer stops itself on
        // its next tick through its isDestroyed check.
        unRegisterWifiScanReceiver();
        super.onDestroy();
    }

    /**
     * The view changes are posted with runOnUiThread, so Timer threads and IOTC callbacks can call
     * this directly.
     */
    public void startLoadingLayout(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
                loadingAnimation.start();
                loadingTitle.setText(title);
                loadingTitle.setVisibility(View.VISIBLE);
            }
        });
    }

    public void stopLoadingLayout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.INVISIBLE);
                loadingAnimation.stop();
                loadingTitle.setVisibility(View.INVISIBLE);
            }
        });
    }

    public class PlaceLayoutClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {
                case R.id.autoPairing_front_yard_layout:
                    // These layouts put the full resource string in the field, while
                    // PlaceButtonClickListener drops the first character of its strings.
                    deviceNameEdit.setText(getString(R.string.autoPairing_place_front_yard));
                    break;
                case R.id.autoPairing_driveway_layout:
                    deviceNameEdit.setText(getString(R.string.autoPairing_place_driveway));
                    break;
                case R.id.autoPairing_backyard_layout:
                    deviceNameEdit.setText(getString(R.string.autoPairing_place_backyard));
                    break;
                case R.id.autoPairing_garage_layout:
                    deviceNameEdit.setText(getString(R.string.autoPairing_place_garage));
                    break;
                case R.id.autoPairing_front_door_layout:
                    deviceNameEdit.setText(getString(R.string.autoPairing_place_front_door));
                    break;
            }
        }
    }

    /**
     * Each button's resource string loses its first character through removeFirstChar. The custom
     * button opens the name dialog instead and leaves buttonText empty, and an empty buttonText
     * leaves the field as it was.
     */
    public class PlaceButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            String buttonText = "";
            switch (id) {
                case R.id.autoPairing_deck_button:
                    buttonText = removeFirstChar(AutoPairingActivity.this, getString(R.string.autoPairing_place_deck));
                    break;
                case R.id.autoPairing_entryway_button:
                    buttonText = removeFirstChar(AutoPairingActivity.this, getString(R.string.autoPairing_place_entryway));
                    break;
                case R.id.autoPairing_guest_house_button:
                    buttonText = removeFirstChar(AutoPairingActivity.this, getString(R.string.autoPairing_place_guest_house));
                    break;
                case R.id.autoPairing_outside_button:
                    buttonText = removeFirstChar(AutoPairingActivity.this, getString(R.string.autoPairing_place_outside));
                    break;
                case R.id.autoPairing_patio_button:
                    buttonText = removeFirstChar(AutoPairingActivity.this, getString(R.string.autoPairing_place_patio));
                    break;
                case R.id.autoPairing_street_button:
                    buttonText = removeFirstChar(AutoPairingActivity.this, getString(R.string.autoPairing_place_street));
                    break;
                case R.id.autoPairing_shed_button:
                    buttonText = removeFirstChar(AutoPairingActivity.this, getString(R.string.autoPairing_place_shed));
                    break;
                case R.id.autoPairing_side_door_button:
                    buttonText = removeFirstChar(AutoPairingActivity.this, getString(R.string.autoPairing_place_side_door));
                    break;
                case R.id.autoPairing_custom_button:
                    buttonText = "";
                    showDeviceNameTxt(AutoPairingActivity.this);
                    break;
            }
            if (buttonText.length() > 0) {
                deviceNameEdit.setText(buttonText);
                deviceNameEdit.setSelection(buttonText.length());//指針移到文字末端
            }
        }
    }

    /**
     * Stops channel 0, disconnects and removes this listener, but keeps the myCamera reference;
     * callers null it themselves when they need to.
     */
    public final void disconnectCamera() {
        if (myCamera != null) {
            myCamera.stop(0);
            myCamera.disconnect();
            myCamera.unregisterIOTCListener(this);
        }
    }

    public final void removeScanCallbacks() {
        // Removes every pending callback on scanHandler: the wait-for-Wi-Fi poll, scan retries and
        // delayed search restarts.
        scanHandler.removeCallbacksAndMessages(null);
    }

    /**
     * unregisterReceiver throws when a receiver is not registered; each call has its own try
     * block, so a failure on the first receiver still lets the second be unregistered, and
     * repeated calls just log.
     */
    public final void unRegisterWifiScanReceiver() {
        removeScanCallbacks();

        try {
            if (wifiScanReceiver != null) {
                unregisterReceiver(wifiScanReceiver);
            }
        } catch (Exception e) {
            LogUtil.appendAndLog(new StringBuilder(), logPrefix,
                    "unRegisterWifiScanReceiver -> wifiScanReceiver is already unregistered", logTag);
        }

        try {
            if (networkChangeListener != null) {
                unregisterReceiver(networkChangeListener);
            }
        } catch (Exception e) {
            LogUtil.appendAndLog(new StringBuilder(), logPrefix,
                    "unRegisterWifiScanReceiver -> mNetworkChangeListener is already unregistered", logTag);
        }
    }

    /**
     * Request 99 is the return from SelectWifiViewActivity, and RESULT_OK marks pairing done and
     * brings back the listener dropped by the Next button. Request 0x126 is the return from the
     * system Wi-Fi picker and starts polling the SSID.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 99) {
            if (resultCode == RESULT_OK) {
                pairingDone = true;

                if (myCamera != null) {
                    myCamera.registerIOTCListener(this);
                }
                stopLoadingLayout();
            }
        } else if(requestCode == 0x126){
            getCurrentSsid();
            getIpAddress();
            startLoadingLayout(getString(R.string.searching));
            // A cancelled Timer cannot take new tasks, so any earlier one is cancelled and
            // replaced with a new Timer before scheduling.
            if (wifiCheckTimer == null) {
                wifiCheckTimer = new Timer();
            } else {
                wifiCheckTimer.cancel();
                wifiCheckTimer.purge();
                wifiCheckTimer = new Timer();
            }
            wifiCheckCount = 0;
            TimerTask task = new TimerTask() {
                public void run() {
                    // Checks run 100 ms after scheduling and then every 500 ms. The count reaches
                    // 20 on the twenty-first run, about 100 + 20 × 500 = 10,100 ms in, when the
                    // spinner stops and the connection-failed dialog appears.
                    if (wifiCheckCount == 20) {
                        stopLoadingLayout();
                        wifiCheckTimer.cancel();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder alert_show = new AlertDialog.Builder(AutoPairingActivity.this);
                                alert_show.setTitle(getString(R.string.warning)).setMessage(getString(R.string.autoPairing_koda_connected_fail)).setCancelable(false).setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                AlertDialog dialog = alert_show.show();
                                dialog.setCanceledOnTouchOutside(false);
                            }
                        });
                        return;
                    }

                    String curWiFiName = getCurrentSsid();
                    // Once the SSID shows the marker, the network is bound to Wi-Fi where needed,
                    // the poll stops and the LAN search begins; the count still goes up once, but
                    // the timer never runs again.
                    if (curWiFiName.contains("KODA-LM")) {
                        if (isAndroidNougat() && hasSimCard() && isMobileDataEnabled()) {
                            checkAndChangeNetwork();
                        }
                        wifiCheckTimer.cancel();

                        new LanSearchThread().start();
                    }

                    wifiCheckCount++;
                }
            };

            try {
                // schedule throws IllegalStateException if the timer was cancelled in the
                // meantime; that is only logged.
                wifiCheckTimer.schedule(task, 100, 500);
            } catch (IllegalStateException e) {
                Log.e(logTag, logPrefix + "onActivityResult -> e:" + e);
            }
        }
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        // While no current camera is set, any camera still reporting session state is stopped,
        // disconnected and detached, which closes sessions left over from earlier attempts;
        // resultCode is not looked at.
        if (myCamera == null) {
            camera.stop(0);
            camera.disconnect();
            camera.unregisterIOTCListener(this);
        }
    }

    /**
     * Runs on an IOTC callback thread. When channel 0 is connected and the name area is still
     * hidden, the screen switches to the naming step, which makes the area visible and so happens
     * only once. The reply to the request sent there comes back through receiveIOCtrlData.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        if (camera.isChannelConnected(0)) {
            if (deviceNameLayout.getVisibility() == View.INVISIBLE) {
                //讀取Camera Firmware 版本
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        autoPairingLayout.setVisibility(View.INVISIBLE);
                        titleText.setText(getString(R.string.autoPairing_new_title2));
                        deviceNameLayout.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.VISIBLE);
                        stopLoadingLayout();
                        backButton.setVisibility(View.INVISIBLE);
                        // 816: 裝置資訊請求
                        myCamera.sendIOCtrl(0, 816,
                                AVIOCTRLDEFs_KODA.SMsgAVIoctrlDeviceInfoReq.parseContent());
                    }
                });
            }
        } else {
            // For result code 5 the camera is disconnected and uid is looked up in
            // MainActivity.CameraList. With a saved entry it reconnects after 1.5 s using that
            // entry's password; without one it shows an error whose OK button quits the screen.
            if (resultCode == 5) {
                disconnectCamera();
                String PWD = "";
                boolean PwFlag = false;
                for (int i = 0; i < MainActivity.CameraList.size(); i++) {
                    if (MainActivity.CameraList.get(i).getUID().equals(uid)) {
                        PwFlag = true;
                        PWD = MainActivity.CameraList.get(i).getPassword();
                        break;
                    }
                }

                final String final_PWD = PWD;
                if (PwFlag)
                {
                    // Dropping the old reference first means receiveSessionInfo tears down that
                    // camera if it reports again before the new one is created.
                    if (myCamera != null) {
                        myCamera.unregisterIOTCListener(this);
                        myCamera = null;
                    }
                    reInitSocketForAndroidNougat();
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            myCamera = new MyCamera(AutoPairingActivity.this, "Camera", uid, "admin", final_PWD);
                            myCamera.registerIOTCListener(AutoPairingActivity.this);
                            myCamera.connect(uid);
                            myCamera.start(0, "admin", final_PWD);
                        }
                    }, 1500);

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alert_show = new AlertDialog.Builder(AutoPairingActivity.this);
                            alert_show.setTitle(getString(R.string.warning));
                            alert_show.setMessage(getString(R.string.autoPairing_error_password_return));
                            alert_show.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    quitAutoPairing();
                                    dialog.dismiss();
                                }
                            });
                            alert_show.setCancelable(false);
                            AlertDialog alert = alert_show.show();
                            alert.setCanceledOnTouchOutside(false);
                        }
                    });
                }
            } else if (resultCode == 6) {
                disconnectCamera();
                if (myCamera != null) {
                    myCamera.unregisterIOTCListener(this);
                    myCamera = null;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder alert_show = new AlertDialog.Builder(AutoPairingActivity.this);
                        alert_show.setTitle(getString(R.string.connection_timeout)).setMessage(getString(R.string.autoPairing_turn_off_4g_message)).setCancelable(false).setNegativeButton(getString(R.string.reconnect), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                timeoutHandler.postDelayed(new SearchTimeoutRunnable(AutoPairingActivity.this), 30000);
                                startSearch();
                            }
                        }).setPositiveButton(getString(R.string.autoPairing_wifi_setting), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                                startActivity(intent);
                            }
                        });
                        AlertDialog alert = alert_show.show();
                        alert.setCanceledOnTouchOutside(false);
                    }
                });
            }
        }
    }

    /**
     * IOCtrl payloads are forwarded only for the current camera, with the IOCtrl type as msg.what,
     * so FirmwareVersionHandler can switch on it on the main thread.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
        if (myCamera == camera) {
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);
            bundle.putByteArray("data", data);
            Message msg = messageHandler.obtainMessage();
            msg.what = type;
            msg.setData(bundle);
            messageHandler.sendMessage(msg);
        }

    }

    public void receiveFrameData(Camera camera, int avChannel, Bitmap bitmap) {

    }

    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] frameData, int frameSize, int frameNo, byte[] frameInfo, boolean keyFrame, int codecId) {
    }

    /**
     * Back is honoured only while the back button is visible and enabled, so it is ignored from
     * the naming step on; super is not called, so the key never finishes the screen another way.
     */
    @Override
    public void onBackPressed() {
        if (backButton.getVisibility() == View.VISIBLE) {
            if(backButton.isEnabled()) {
                quitAutoPairing();
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Re-enables the back button that CancelClickListener disabled, then sends one of two
        // broadcasts depending on MainActivity.isRestartApp.
        backButton.setEnabled(true);
        if (MainActivity.isRestartApp) {
            Intent intentMainActivity = new Intent("returnLoginActivity");
            sendBroadcast(intentMainActivity);
        } else {
            sendBroadcast(new Intent("stopCountdownAppFinishTimer"));
        }
    }

    //按下返回鍵後，Reconnect相關程式都要中斷必須退出
    public final void quitAutoPairing() {
        // Pending handler work and both timers are stopped first, so nothing can restart a search
        // or a connection while the camera and network are being torn down.
        messageHandler.removeCallbacksAndMessages(null);
        timeoutHandler.removeCallbacksAndMessages(null);
        if (wifiCheckTimer != null) {
            wifiCheckTimer.cancel();
            wifiCheckTimer.purge();
            wifiCheckTimer = null;
        }

        if (lanSearchTimer != null) {
            lanSearchTimer.cancel();
            lanSearchTimer.purge();
            lanSearchTimer = null;
        }

        disconnectCamera();

        // disconnectCamera keeps the reference, so it is cleared here.
        if (myCamera != null) {
            myCamera = null;
        }

        if (wifiManager != null) {
            // Removes the device network by its stored id and drops the Wi-Fi link, so the phone
            // is free to rejoin its usual network.
            boolean removeNet = wifiManager.removeNetwork(networkId);
            Log.e(logTag, logPrefix + "back -> remove wifi ssid:" + removeNet);
            wifiManager.disconnect();
        }

        if (isAndroidNougat()) {
            unbindProcessNetwork();
        }
        unRegisterWifiScanReceiver();

        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Does the same teardown as quitAutoPairing but keeps the screen open under a stopping
     * spinner, then posts OpenNextScreenRunnable after 3 s. The Handler is made on the calling
     * thread, which for CancelClickListener is the main thread.
     */
    public static void cancelAutoPairing(AutoPairingActivity activity) {
        activity.startLoadingLayout(activity.getString(R.string.stopping));
        activity.messageHandler.removeCallbacksAndMessages(null);
        removeTimeoutCallbacks(activity);

        if (activity.wifiCheckTimer != null) {
            activity.wifiCheckTimer.cancel();
            activity.wifiCheckTimer.purge();
            activity.wifiCheckTimer = null;
        }

        if (activity.lanSearchTimer != null) {
            activity.lanSearchTimer.cancel();
            activity.lanSearchTimer.purge();
            activity.lanSearchTimer = null;
        }

        activity.disconnectCamera();

        if (myCamera != null) {
            myCamera = null;
        }

        if (wifiManager != null) {
            boolean removeNet = wifiManager.removeNetwork(networkId);
            Log.e(activity.logTag, activity.logPrefix + "cancelAutoPairing -> remove wifi ssid:" + removeNet);
            wifiManager.disconnect();
        }
        if (activity.isAndroidNougat()) {
            activity.unbindProcessNetwork();
        }
        activity.unRegisterWifiScanReceiver();

        Handler h = new Handler();
        h.postDelayed(new OpenNextScreenRunnable(activity), 3000);
    }

    public class BackClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            quitAutoPairing();
        }
    }

    /**
     * Shows the cancel button and spinner, then branches on the current SSID. On the device
     * network it records the saved network id and goes straight to the LAN search; otherwise it
     * prompts for location services if needed, registers the scan receiver, starts a scan after
     * 500 ms and arms a 30-second timeout.
     */
    public final void startSearch() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelButton.setVisibility(View.VISIBLE);
                titleText.setText(getString(R.string.autoPairing_new_title1));
            }
        });

        startLoadingLayout(getString(R.string.searching));

        String ssid = getCurrentSsid();
        if (ssid.contains("KODA-LM")) {
            if (isAndroidNougat() && hasSimCard() && isMobileDataEnabled()) {
                checkAndChangeNetwork();
            }

            //try to get systems Wifi Name that was connected
            if (wifiManager == null) {
                wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            }
            List<WifiConfiguration> WifiList = wifiManager.getConfiguredNetworks();

            Iterator iter2 = WifiList.iterator();

            while (iter2.hasNext()) {
                WifiConfiguration myconfig = (WifiConfiguration) iter2.next();
                if (myconfig.SSID == null)
                    continue;
                // Saved SSIDs and getSSID both carry quotes, so this matches the current entry
                // exactly or any saved name that contains it; the first match sets networkId.
                if (myconfig.SSID.toString().contains(ssid)) {
                    networkId = myconfig.networkId;
                    break;
                }
            }

            // Clears scan retries and unregisters both receivers, so a late scan broadcast cannot
            // start a second join while the LAN search runs.
            removeScanCallbacks();
            unRegisterWifiScanReceiver();

            new LanSearchThread().start();
        } else {
            // Scan results need location services on. The prompt is posted only while
            // gpsDialog is still null.
            if (!android.provider.Settings.Secure.isLocationProviderEnabled(getContentResolver(), android.location.LocationManager.GPS_PROVIDER)) {
                if (gpsDialog == null) {
                    runOnUiThread(new LocationSettingsDialogRunnable(this));
                }
            }
            // The receiver is run for the picker, scan result and connectivity change actions
            // alike, and each one re-reads the scan results; unRegisterWifiScanReceiver removes
            // it.
            IntentFilter btS_intent = new IntentFilter();
            btS_intent.addAction("android.net.wifi.PICK_WIFI_NETWORK");
            btS_intent.addAction("android.net.wifi.SCAN_RESULTS");
            btS_intent.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(wifiScanReceiver, btS_intent);

            scanHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    wifiManager.startScan();
                }
            }, 500);

            // The timeout is cleared when LanSearchThread starts its timer, or by quit, cancel and
            // the failed add-network path.
            timeoutHandler.postDelayed(new SearchTimeoutRunnable(this), 30000);
        }
    }

    /**
     * Handles the IOCtrl messages forwarded by receiveIOCtrlData on the main thread; runnables
     * posted to messageHandler run directly and never reach handleMessage. Only the device info
     * reply, type 817, is handled here.
     */
    public class FirmwareVersionHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("data");

            St_SInfo session = new St_SInfo();
            if (myCamera != null) {
                int ret = IOTCAPIs.IOTC_Session_Check(myCamera.getMSID(), session);
            }

            switch (msg.what) {
                //讀取Firmware 版本
                case 817:
                    byte[] byRecord = new byte[16];
                    System.arraycopy(data, 0, byRecord, 0, 16);
                    // The version is read as a 32-bit value at byte offset 32, so shorter payloads
                    // fail here.
                    int fw_version = int32_t.toInteger(data, 32);
                    byte buf_fw_version[] = new byte[4];
                    // The version is split from the most significant byte down, so 0x01020304
                    // gives bytes 1, 2, 3 and 4.
                    buf_fw_version[0] = (byte) (( 0xFF000000 & fw_version ) >>> 24);
                    buf_fw_version[1] = (byte) (( 0x00FF0000 & fw_version ) >>> 16);
                    buf_fw_version[2] = (byte) (( 0x0000FF00 & fw_version ) >>> 8);
                    buf_fw_version[3] = (byte) (( 0X000000FF) & fw_version);
                    StringBuffer sb = new StringBuffer();
                    sb.append(buf_fw_version[0] & 0xFF).append('.');
                    sb.append(buf_fw_version[1] & 0xFF).append('.');
                    sb.append(buf_fw_version[2] & 0xFF).append('.');
                    sb.append(buf_fw_version[3] & 0xFF);
                    fwVersion = sb.toString();
                    break;
            }
        }
    }
}
