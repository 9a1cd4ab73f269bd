/*
 * Runs the step where the user types the password for a Wi-Fi network chosen on an earlier screen,
 * and the camera is told to join that network. After a length check, a set-Wi-Fi IOCtrl goes to
 * mCamera. Its reply, like every IOCtrl from the two watched cameras, passes from the SDK callback
 * to DeviceMessageHandler on the main thread. In the pairing flow, a Timer then polls an HTTPS
 * request until the phone has internet, builds newCamera and connects to it. When channel 0 comes
 * up, receiveChannelInfo updates or adds the device on the server and sends the device account
 * password, and the camera's reply opens live view or a forced firmware upgrade. One 60-second
 * timeout Handler guards each waiting phase.
 */
package com.evlanex.koda.Add_Device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.avioctrldefine.AVIOCTRLDEFs;
import com.tutk.avioctrldefine.int32_t;
import com.tutk.pelnoza.v3.device.Device;
import com.tutk.pelnoza.v3.util.AddDeviceResult;
import com.evlanex.koda.AVIOCTRLDEFs_KODA;
import com.evlanex.koda.Light_Cam.DeviceList.LightCamFWForceUpgradeActivity;
import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;
import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;
import com.evlanex.koda.Light_Cam.DeviceList.SettingListActivity;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;
import com.evlanex.koda.TUTK_Class.AppInfo;
import com.evlanex.koda.TUTK_Class.MyCamera;
import com.evlanex.koda.PelnozaMethed;
import app.display.DefaultConfigs;
import app.device.setup.LogUtil;
import app.device.setup.WifiPasswordErrorDialogRunnable;
import app.device.setup.ConnectNewCameraRunnable;
import app.device.setup.MessageDialogRunnable;
import app.device.setup.WifiTimeoutRunnable;
import app.dispatch.StringBuilders;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the camera SDK listener. Only receiveIOCtrlData, receiveChannelInfo and
 * receiveSessionInfo do any work.
 */
public class EnterWifiPasswordActivity extends AppCompatActivity implements IRegisterIOTCListener {

    /**
     * Selects the flow. Equal to selectWifi_title2 means pairing; equal to
     * live_view_device_setting_change_wifi means changing the Wi-Fi of a known device. It must be
     * present in the intent, because onCreate calls equals on it.
     */
    public String titleText;
    public String deviceName;
    /**
     * Computed in the set-Wi-Fi reply handler by matching mCamera's UID against
     * MainActivity.CameraList. It decides which password newCamera connects with, whether the
     * server record is updated or added, and whether generatedPassword is stored on newCamera.
     */
    public boolean isDeviceInList;
    /**
     * Used as the connection password for a camera not yet in the list, as the password sent with
     * addDevice, and as the prefix of generatedPassword.
     */
    public String defaultPassword = "kodalm01";
    /**
     * Built in the addDevice result as defaultPassword plus four random letters or digits, so it
     * is always four characters longer. It goes to the server first, then to the camera, and is
     * stored on newCamera once the camera confirms.
     */
    public String generatedPassword;

    public TextView titleView, loadingTitle,wifiNoticeView,currentSsidText;
    public EditText passwordEdit;
    public ImageButton backButton, CancelButton, secureButton;
    public Button setButton;
    public RelativeLayout settingLayout;
    public View loadingLayout;
    public AnimationDrawable loadingAnimation;

    /**
     * Static, so it outlives this activity instance. startConnectionCheck builds it when it is
     * null or holds a different UID or name, and closeActivity only unregisters the listener, so
     * a later visit for the same device reuses the same object.
     */
    public static MyCamera newCamera;
    /**
     * Camera handed over from the previous screen and chosen by titleText in onCreate; it receives
     * the set-Wi-Fi request. It stays null for any other title.
     */
    public MyCamera mCamera;
    /**
     * Records the current phase: Checking_Phone while the phone's connectivity is polled,
     * Connecting_to_LightCam once the camera connection starts.
     */
    public String pairingStatus;
    /**
     * Created during field initialisation, so it is bound to the thread that constructs the
     * activity, which is the main thread. SDK replies and the delayed camera steps all pass
     * through it.
     */
    public Handler messageHandler = new DeviceMessageHandler();
    /**
     * Last session result code from receiveSessionInfo. It is forwarded as conn_status to the
     * screen opened after pairing.
     */
    public int connStatus;
    public String logTag = "SmartHome";
    public String logPrefix = "EnterWifiPasswordActivity - ";
    /**
     * At most one timeout is pending at a time. startConnectTimeout and onActivityResult create it
     * only when this field is null, and cancelConnectTimeout nulls it so the next phase can arm
     * its own.
     */
    public Handler connectTimeout;

    /**
     * Non-null while a connectivity poll is scheduled. It also acts as the guard that stops
     * startConnectionCheck from scheduling a second poll.
     */
    public Timer timer;
    /**
     * Shared by successive polls in isConnectedWifi and disconnected in its finally block.
     */
    public HttpURLConnection httpURLConnection = null;
    /**
     * Counts failed polls. It is reset when a poll starts and again when the poll gives up.
     */
    public int retryCount = 0;

    public PelnozaMethed pelnozaMethed =null;

    /**
     * Runs on every resource lookup, so whenever the font scale differs from 1.0 the configuration
     * from DefaultConfigs.createDefault() is applied before the Resources are returned.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // 固定字體大小，不跟隨系統字體縮放
        if (resources.getConfiguration().fontScale != 1.0F) {
            resources.updateConfiguration(DefaultConfigs.createDefault(), resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * Reads title_text and device_name and binds the views. It then takes mCamera from the
     * previous screen's static field according to titleText and registers for that camera's
     * callbacks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 禁止螢幕休眠
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_enter_wifi_password);

        Intent intent = getIntent();
        titleText = intent.getStringExtra("title_text");
        deviceName = intent.getStringExtra("device_name");

        loadingLayout = findViewById(R.id.loading_layout);
        // The loading image's drawable must be an AnimationDrawable, or this cast throws.
        loadingAnimation = (AnimationDrawable) ((ImageView) loadingLayout
                .findViewById(R.id.loading_progressbar)).getDrawable();
        loadingTitle = loadingLayout.findViewById(R.id.loading_title);

        titleView = findViewById(R.id.enterWifiPassword_title);
        titleView.setText(titleText);
        backButton = findViewById(R.id.enterWifiPassword_back);
        backButton.setOnClickListener(new BackClickListener());
        CancelButton = findViewById(R.id.enterWifiPassword_cancel);
        CancelButton.setOnClickListener(new CancelClickListener());
        passwordEdit = findViewById(R.id.enterWifiPassword_edit);
        secureButton = findViewById(R.id.enterWifiPassword_secure);
        secureButton.setOnClickListener(new PasswordToggleListener());
        setButton = findViewById(R.id.enterWifiPassword_set);
        setButton.setOnClickListener(new SetPasswordClickListener());

        settingLayout = findViewById(R.id.enterWifiPassword_setting_layout);
        // The post-set-up panel and the Wi-Fi notice start hidden. The set-Wi-Fi reply shows
        // settingLayout in the pairing flow.
        settingLayout.setVisibility(View.INVISIBLE);
        wifiNoticeView = findViewById(R.id.enterWifiPassword_wifi_notice);
        wifiNoticeView.setVisibility(View.INVISIBLE);
        currentSsidText = findViewById(R.id.enterWifiPassword_current_ssid);

        Button gotoWifiView= findViewById(R.id.enterWifiPassword_goto_wifi_settings);
        gotoWifiView.setOnClickListener(new WifiSettingsClickListener());


        // Pairing flow: take AutoPairingActivity's camera and show the new title. Change-Wi-Fi
        // flow: take SettingListActivity's camera and hide Cancel so the user cannot leave the
        // known device half set up from here.
        if (titleText.equals(getString(R.string.selectWifi_title2))) {
            mCamera = AutoPairingActivity.myCamera;
            titleView.setText(getString(R.string.selectWifi_new_title2));
        } else if (titleText.equals(getString(R.string.live_view_device_setting_change_wifi))){
            mCamera = SettingListActivity.mCamera;
            CancelButton.setVisibility(View.INVISIBLE);
        }

        // Registration is needed before any request is sent, or the set-Wi-Fi reply would never
        // reach receiveIOCtrlData.
        if (mCamera != null) {
            mCamera.registerIOTCListener(this);
        }
    }

    /**
     * Tears down in this order: loader, polling and timeouts, listeners, then finish. That way no
     * timer tick, delayed runnable or SDK callback reaches the activity after it leaves. newCamera
     * is static and outlives this screen, so it is only unregistered here, not disconnected.
     */
    public final void closeActivity() {
        stopLoadingLayout();
        stopConnectionCheck();
        if (mCamera != null) {
            mCamera.unregisterIOTCListener(this);
        }

        if (newCamera != null) {
            newCamera.unregisterIOTCListener(this);
        }

        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through closeActivity so the same teardown runs as for the back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            closeActivity();

        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onRestart() {
        super.onRestart();
        // On return from the background, broadcasts returnLoginActivity when
        // MainActivity.isRestartApp is set, and stopCountdownAppFinishTimer otherwise.
        if (MainActivity.isRestartApp) {
            Intent intent = new Intent("returnLoginActivity");
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent("stopCountdownAppFinishTimer");
            sendBroadcast(intent);
        }

    }


    /**
     * Polls until the phone reaches the internet, then starts connecting to the camera over that
     * network. The steps are loader step 1, a once-a-second HTTP check on a Timer thread, and on
     * success a one-second pause followed by the camera set-up on messageHandler.
     */
    public final void startConnectionCheck() {

        // A second call while a poll is running does nothing, so repeated triggers cannot stack
        // timers.
        if (timer == null) {

            startLoadingLayout(getString(R.string.enterWifiPassword_connecting_step1));
            retryCount = 0;
            timer = new Timer();
            // Runs on the Timer's own thread, first after 500 ms and then every 1000 ms. Each run
            // waits for isConnectedWifi, which can take up to 10 s to connect plus 10 s to read,
            // so a slow network widens the gap between ticks.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    int result = isConnectedWifi(newCamera);
                    getIpAddress2();
                    String ipAddress = getSsid();
                    // Views may only be changed on the UI thread, so the SSID shown in
                    // currentSsidText is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            currentSsidText.setText(ipAddress);
                        }
                    });
                    if (result == 1) {
                        // stopConnectionCheck may have nulled the timer while this poll was in
                        // flight. In that case the success is dropped instead of starting the
                        // camera connection.
                        if (timer == null) {
                            return;
                        }
                        // The phone is online, so the Checking_Phone timeout and the poll end
                        // here. The camera step starts one second later on messageHandler's
                        // thread, where views can be touched.
                        cancelConnectTimeout();
                        timer.cancel();
                        timer = null;

                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startLoadingLayout(getString(R.string.enterWifiPassword_connecting_step2));
                                pairingStatus = "Connecting_to_LightCam";

                                settingLayout.setVisibility(View.INVISIBLE);
                                String uid = mCamera.getUID();
                                String password;
                                // A device already in the list keeps the password mCamera holds; a
                                // new device connects with defaultPassword.
                                if (isDeviceInList) {
                                    password = mCamera.getPassword();
                                } else {
                                    password = defaultPassword;
                                }
                                // The static newCamera is reused only when both UID and name
                                // match. For example, pairing a different UID after an earlier
                                // visit builds a fresh MyCamera with user admin.
                                if (newCamera == null || !Objects.equals(uid, newCamera.getUID())
                                        || !Objects.equals(deviceName, newCamera.getName())) {
                                    newCamera = new MyCamera(EnterWifiPasswordActivity.this, deviceName, uid,
                                            "admin" ,password);
                                }

                                int version = Build.VERSION.SDK_INT;
                                // Action to perform when Android 7.0 Nougat is detected
                                if (version >= Build.VERSION_CODES.N) {
                                    IOTCAPIs.IOTC_ReInitSocket(0);

                                    LogUtil.appendAndLog(
                                            new StringBuilder(),
                                            logPrefix,
                                            "reInitSocketForAndroidNougat -> do IOTC_ReInitSocket",
                                            logTag);
                                }

                                // The connection itself waits 5 seconds inside
                                // ConnectNewCameraRunnable. The 60-second timeout starts now, so
                                // the delay, the connect and the channel set-up all share that
                                // window.
                                messageHandler.postDelayed(
                                        new ConnectNewCameraRunnable(EnterWifiPasswordActivity.this, uid, password), 5000);

                                startConnectTimeout(EnterWifiPasswordActivity.this, getString(R.string.connection_timeout));
                            }
                        }, 1000);

                    } else {
                        // Every poll that does not get HTTP 200 counts. The 31st failure raises
                        // retryCount to 31, which cancels the timer and resets the counter; after
                        // that, any pending 60-second timeout is what reports the failure.
                        retryCount = retryCount + 1;
                        if (retryCount > 30) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            retryCount = 0;
                        }
                    }
                }
            };
            // Fixed-delay scheduling: each run is timed from when the previous one actually ran.
            timer.schedule(task,500, 1000);
        }
    }

    /**
     * Returns 1 only when a GET to a fixed public HTTPS address answers with status 200, following
     * redirects. Any other status, a MalformedURLException, or an IOException such as a 10-second
     * timeout gives 0.
     */
    private int  isConnectedWifi (MyCamera Camera){

        try {
            URL blogURL = new URL("https://www.apple.com/");//傳送請求
            httpURLConnection = (HttpURLConnection) blogURL.openConnection();
            httpURLConnection.setReadTimeout(10000);

            httpURLConnection.setConnectTimeout(10000);

            httpURLConnection .addRequestProperty("User-Agent","Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.71 Safari/537.36");
            httpURLConnection.setInstanceFollowRedirects(true);

            int state = httpURLConnection.getResponseCode();
            if(state==200) {

                return 1;
            } else {

                return 0;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // The connection is released whether the request returned or threw.
            if(httpURLConnection!=null)
                httpURLConnection.disconnect();
        }
        return 0;
    }

    // 取得目前裝置連接的IP address
    public final String getIpAddress2() {
        WifiManager wifi = (WifiManager) getApplicationContext()
                .getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifi.getConnectionInfo();


        int ip = wifiInfo.getIpAddress();


        String ipString = String.format(
                "%d.%d.%d.%d",
                (ip & 0xff),
                (ip >> 8 & 0xff),
                (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));

        return ipString;


    }

    /**
     * Returns the SSID exactly as WifiInfo reports it, which for UTF-8 names is wrapped in double
     * quotes.
     */
    public final String getSsid() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        return wifiInfo.getSSID();

    }

    /**
     * Removes every pending message on the timeout Handler and nulls the field. Nulling it is what
     * lets startConnectTimeout arm a new timeout later. With nothing pending it does nothing.
     */
    public final void cancelConnectTimeout() {

        if (connectTimeout != null) {
            connectTimeout.removeCallbacksAndMessages(null);
            connectTimeout = null;
        }
    }

    /**
     * Stops the connectivity polling, its timeout and any pending camera message.
     */
    private void stopConnectionCheck() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        cancelConnectTimeout();
        // Clearing messageHandler also drops a queued ConnectNewCameraRunnable and any IOCtrl
        // replies not yet handled.
        messageHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Toggles masking by comparing the button's current drawable with the two eye icons through
     * their constant states. The open eye switches to masked input and the closed icon; the closed
     * eye switches to plain input and the open icon. Any other drawable leaves both unchanged.
     */
    public class PasswordToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Drawable nowState = secureButton.getDrawable();
            if (nowState.getConstantState().equals(
                    getResources().getDrawable(R.drawable.koda_baseline_remove_redeye).getConstantState())) {
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                secureButton.setImageDrawable(getResources().getDrawable(R.drawable.koda_baseline_remove_redeye_close));
            } else if (nowState.getConstantState().equals(
                    getResources().getDrawable(R.drawable.koda_baseline_remove_redeye_close).getConstantState())) {
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                secureButton.setImageDrawable(getResources().getDrawable(R.drawable.koda_baseline_remove_redeye));
            }
        }
    }
    public class WifiSettingsClickListener implements View.OnClickListener {
        @Override

        public void onClick(View v) {
            // Opens the system Wi-Fi picker. Request code 294 is what onActivityResult matches
            // when the user comes back.
            Intent gotoSettingsIntent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
            startActivityForResult(gotoSettingsIntent, 294);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the Wi-Fi picker restarts the connectivity poll, whatever the
        // resultCode. A 60-second timeout is armed only if none is pending.
        if(requestCode ==294){
            String ssid = getSsid();
            String ip = getIpAddress2();
            pairingStatus = "Checking_Phone";
            startConnectionCheck();
            final String timeoutMessage = getString(R.string.connection_timeout);
            if (connectTimeout == null) {
                connectTimeout = new Handler();
                connectTimeout.postDelayed(new WifiTimeoutRunnable(EnterWifiPasswordActivity.this, timeoutMessage), 60000);
            }
        }
    }

    public class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden before finish so it does not stay over the previous screen.
            hideKeyboard(EnterWifiPasswordActivity.this, EnterWifiPasswordActivity.this);
            closeActivity();
        }
    }

    public class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Disabled at once so repeated taps during the 3-second delay cannot start a second
            // teardown.
            v.setEnabled(false);
            stopConnectionCheck();
            if (mCamera != null) {
                // Both cameras are stopped, disconnected and unregistered. Unlike closeActivity,
                // this also drops the camera connections.
                mCamera.stop(0);
                mCamera.disconnect();
                mCamera.unregisterIOTCListener(EnterWifiPasswordActivity.this);
            }

            if (newCamera != null) {
                newCamera.stop(0);
                newCamera.disconnect();
                newCamera.unregisterIOTCListener(EnterWifiPasswordActivity.this);
            }
            hideKeyboard(EnterWifiPasswordActivity.this, EnterWifiPasswordActivity.this);
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopLoadingLayout();
                    Intent intent;

                    // The add_device preference names the screen the add flow started from.
                    // MainActivity returns there; any other value, including the empty default,
                    // opens LightCamViewActivity.
                    SharedPreferences intentSource = getSharedPreferences("add_device", Context.MODE_PRIVATE);
                    String groupData = intentSource.getString("add_device", "");
                    if (groupData.equals("MainActivity")) {
                        intent = new Intent(EnterWifiPasswordActivity.this, MainActivity.class);
                    } else {
                        intent = new Intent(EnterWifiPasswordActivity.this, LightCamViewActivity.class);
                    }
                    // The task is cleared so the whole add-device stack is removed and the target
                    // becomes the new root.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }, 3000);
        }
    }

    public class SetPasswordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Wi-Fi passwords must be 8 to 32 characters inclusive. For example, 7 characters
            // shows the too-short message and 33 the too-long one.
            if (passwordEdit.length() > 32) {
                Toast.makeText(EnterWifiPasswordActivity.this, getText(R.string.enterWifiPassword_password_longer), Toast.LENGTH_SHORT).show();
            } else if (passwordEdit.length() < 8) {
                Toast.makeText(EnterWifiPasswordActivity.this, getText(R.string.enterWifiPassword_password_less), Toast.LENGTH_SHORT).show();
            } else {
                startLoadingLayout(getString(R.string.enterWifiPassword_set_wifi));
                hideKeyboard(EnterWifiPasswordActivity.this, EnterWifiPasswordActivity.this);

                // SelectWifiViewActivity.selectWifi must already hold the access point picked
                // earlier; its ssid, mode and enctype are sent along with the typed password.
                final AVIOCTRLDEFs.SWifiAp item = SelectWifiViewActivity.selectWifi;
                if (mCamera != null) {
                    // getBytes() encodes the typed password with the platform's default charset.
                    mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                            AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
                            AVIOCTRLDEFs_KODA.SMsgAVIoctrlSetWifiReq.parseContent(item.ssid, passwordEdit.getText().toString().getBytes(), item.mode, item.enctype));
                }

                final String timeoutMessage = "commandTimeout";
                // The commandTimeout type is handed to WifiTimeoutRunnable to say that the camera
                // never answered the set-Wi-Fi request.
                startConnectTimeout(EnterWifiPasswordActivity.this, timeoutMessage);
                // Stays disabled until the reply arrives; a failing result enables it again in
                // DeviceMessageHandler.
                setButton.setEnabled(false);
            }
        }
    }

    /**
     * Posts a WifiTimeoutRunnable 60 s ahead, carrying timeoutType, only when no timeout is
     * pending. A second call while one is armed is ignored, so the first timeout type wins until
     * cancelConnectTimeout runs.
     */
    public static void startConnectTimeout(EnterWifiPasswordActivity context, String timeoutType) {

        if (context.connectTimeout == null) {

            context.connectTimeout = new Handler();
            context.connectTimeout.postDelayed(new WifiTimeoutRunnable(context, timeoutType), 60000);
        }
    }

    /**
     * 顯示錯誤訊息
     *
     * @param context
     * @param message
     */
    public static void showErrorDialog(final EnterWifiPasswordActivity context, final String message, final String title, final String button) {

        // Hiding the loader is posted before the destroyed check, so it runs in either case. The
        // dialog and the timeout cancellation happen only while the activity is alive.
        context.stopLoadingLayout();

        if (context.isDestroyed()) {
            return;
        }

        context.runOnUiThread(new WifiPasswordErrorDialogRunnable(context, message, title, button));
        context.cancelConnectTimeout();
    }

    /**
     * 顯示錯誤訊息
     *
     * @param activity
     * @param message
     */
    public static void showErrorToast(final EnterWifiPasswordActivity activity, final String message) {

        // Posts a MessageDialogRunnable with the message to the UI thread unless the activity is
        // destroyed. Unlike showErrorDialog, it neither hides the loader nor cancels the timeout.
        if (activity.isDestroyed()) {
            return;
        }

        activity.runOnUiThread(new MessageDialogRunnable(activity, message));
    }

    /**
     * Every caller in this class passes the activity itself for both arguments.
     */
    public static void hideKeyboard(EnterWifiPasswordActivity context, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Posts to the UI thread, so the Timer thread and SDK callbacks can call it directly. Calling
     * it while the loader is already shown only replaces the title.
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

    /**
     * Also posted to the UI thread, so it can run from SDK callbacks.
     */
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

    /**
     * Video frames play no part on this screen, so the frame callbacks are empty.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameType,
            byte[] frameInfo, boolean isIframe, int codecId) {
    }

    /**
     * Called on an SDK thread. Replies from mCamera or newCamera are copied into a Message whose
     * what is the IOCtrl type, with the channel and payload in a Bundle, and handed to
     * DeviceMessageHandler on the main thread. Replies from other cameras are ignored.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, final int type, byte[] data) {

        if (camera == mCamera || camera == newCamera) {
            Bundle bundle = new Bundle();
            bundle.putInt("sessionChannel", avChannel);
            bundle.putByteArray("data", data);

            Message message = messageHandler.obtainMessage();
            message.what = type;
            message.setData(bundle);

            messageHandler.sendMessage(message);
        }
    }

    /**
     * Acts only once channel 0 of the calling camera is connected. It then cancels the timeout
     * and, if newCamera exists, registers the device on the server and finally sends the device
     * account password over IOCtrl. The camera's answer arrives as type 2637 in
     * DeviceMessageHandler.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

        camera.isChannelConnected(0);
        boolean channelIsOn = camera.isChannelConnected(0);
        if (channelIsOn) {

            cancelConnectTimeout();

            if(pelnozaMethed==null){
                // Needs the app's Application class to be PelnozaMethed; it is cast once and cached.
                pelnozaMethed = (PelnozaMethed) getApplication();
            }
            if (newCamera != null) {
                // Known device: only the server nickname is updated. The password sent to the
                // camera is the one stored for this UID in MainActivity.CameraList.
                if (isDeviceInList) {
                    runOnUiThread(new Runnable() {
                        public void run() {

                            loadingTitle.setText(getString(R.string.enterWifiPassword_update_device_name));
                        }
                    });

                    JSONObject nicknameJson = new JSONObject();
                    try {
                        nicknameJson.put(AppInfo.DEV_NICKNAME, deviceName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    pelnozaMethed.vs3Method.updateDevice(pelnozaMethed.getToken(), newCamera.getUID(), nicknameJson.toString(), new Device.OnDeviceResp(){
                        @Override
                        public void OnDev(Device.Dev Dev, int Code) {
                            cancelConnectTimeout();

                            String index = "admin";

                            String adminPassword = "";
                            // Looks up the stored password for newCamera's UID. If no entry
                            // matches, adminPassword stays empty and an empty password is sent.
                            for (int i = 0; i < MainActivity.CameraList.size(); i++) {
                                if (newCamera.getUID().equals(MainActivity.CameraList.get(i).mUID)) {
                                    adminPassword = MainActivity.CameraList.get(i).getPassword();
                                    break;
                                }
                            }



                            // 設定裝置密碼
                            newCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                                    2636,
                                    AVIOCTRLDEFs_KODA.SMsgAVIoctrlSetDeviceAccPwdReq.parseContent(index, adminPassword));

                            // Sent right after the account-password request, before the camera has
                            // answered it.
                            Intent intent = new Intent("MainActivityLoadDevice");
                            sendBroadcast(intent);


                        }

                        @Override
                        public void OnFail(String error, int errorCode) {
                            StringBuilder builder = new StringBuilder();
                            StringBuilders.appendAll(builder, logPrefix, "updateDevice -> OnFail s:", error, " i:");
                            Log.e(logTag, builder.append(errorCode).toString());

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    stopLoadingLayout();
                                }
                            });
                            cancelConnectTimeout();

                            if(errorCode==401){
                                Intent intent = new Intent("ForceLogout");
                                sendBroadcast(intent);
                            }else if(error.contains("Not granted UID")){

                                showErrorDialog(EnterWifiPasswordActivity.this,getString(R.string.uid_number_is_not_granted),getString(R.string._return),null);
                            }
                        }
                    });

                } else {
                    // New device: bind the UID on the server with nickname, channel 0, user admin
                    // and defaultPassword. Then replace that password with a generated one.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            loadingTitle.setText(getString(R.string.enterWifiPassword_uid_binding));
                        }
                    });

                    JSONObject deviceJson = new JSONObject();
                    try {
                        deviceJson.put("nickname", deviceName);
                        deviceJson.put("channel", "0");
                        deviceJson.put("username", "admin");
                        deviceJson.put("password", defaultPassword);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    pelnozaMethed.vs3Method.addDevice(pelnozaMethed.getToken(), newCamera.getUID(), deviceJson.toString(), 1, new AddDeviceResult() {
                        @Override
                        public void onResult(AddDeviceResult addDeviceResult) {

                            // For example, four draws from the 62-character alphabet such as a, B,
                            // 3 and x append aB3x to defaultPassword. Each character comes from
                            // SecureRandom.
                            generatedPassword = defaultPassword;
                            SecureRandom rnd = new SecureRandom();
                            StringBuilder sb = new StringBuilder();
                            String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
                            for (int i = 0; i < 4; i++) {
                                sb.append(chars.charAt(rnd.nextInt(chars.length())));
                            }
                            generatedPassword += sb.toString();

                            JSONObject passwordJson = new JSONObject();
                            try {
                                passwordJson.put("password", generatedPassword);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The server record gets the new password first; the camera is told
                            // afterwards through the account-password IOCtrl.
                            pelnozaMethed.vs3Method.updateDevice(pelnozaMethed.getToken(), newCamera.getUID(), passwordJson.toString(), new Device.OnDeviceResp() {
                                @Override
                                public void OnDev(Device.Dev Dev, int Code) {
                                    cancelConnectTimeout();

                                    // 設定裝置密碼
                                    newCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                                            2636,
                                            AVIOCTRLDEFs_KODA.SMsgAVIoctrlSetDeviceAccPwdReq.parseContent("admin", generatedPassword));

                                    // Fires once the request to the camera has been sent. Pairing
                                    // finishes only when the camera's 2637 reply reports success.
                                    Intent intent = new Intent("MainActivityLoadDevice");
                                    sendBroadcast(intent);

                                }

                                @Override
                                public void OnFail(String error, int errorCode) {

                                    StringBuilder builder = new StringBuilder();
                                    StringBuilders.appendAll(builder, logPrefix,
                                            "receiveChannelInfo -> updateDevice -> fail:", error, " i:");
                                    Log.e(logTag, builder.append(errorCode).toString());

                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            stopLoadingLayout();
                                        }
                                    });
                                    cancelConnectTimeout();

                                    if(errorCode==401){
                                        Intent intent = new Intent("ForceLogout");
                                        sendBroadcast(intent);
                                    }else if(error.contains("Not granted UID")){

                                        showErrorDialog(EnterWifiPasswordActivity.this,getString(R.string.uid_number_is_not_granted),getString(R.string._return),null);
                                    }

                                }
                            });



                        }
                        @Override
                        public void onFailed(String s, int i) {


                            StringBuilder builder = new StringBuilder();
                            StringBuilders.appendAll(builder, logPrefix, "addDevice -> fail:", s, " i:");
                            Log.e(logTag, builder.append(i).toString());

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    stopLoadingLayout();
                                }
                            });

                            switch (i) {
                                case 404:
                                    showErrorToast(EnterWifiPasswordActivity.this, getString(R.string.enterWifiPassword_server_timeout));
                                    break;

                                case 4006:
                                    showErrorToast(EnterWifiPasswordActivity.this, getString(R.string.enterWifiPassword_uid_password_error));
                                    break;

                                case 4001:
                                    showErrorToast(EnterWifiPasswordActivity.this, getString(R.string.enterWifiPassword_uid_be_used));
                                    break;

                                case 4002:
                                    showErrorToast(EnterWifiPasswordActivity.this, getString(R.string.enterWifiPassword_uid_invalid));
                                    break;

                                case 5002:
                                    showErrorToast(EnterWifiPasswordActivity.this, getString(R.string.enterWifiPassword_uid_connect_error));
                                    break;

                                case 5003:
                                    showErrorToast(EnterWifiPasswordActivity.this, getString(R.string.enterWifiPassword_server_add_error));
                                    break;
                            }
                            // Cancelled after the message is posted so the timeout cannot show a
                            // second message on top of it.
                            cancelConnectTimeout();

                            if(i==401){
                                Intent intent = new Intent("ForceLogout");
                                sendBroadcast(intent);
                            }else if(s.contains("Not granted UID")){

                                showErrorDialog(EnterWifiPasswordActivity.this,getString(R.string.uid_number_is_not_granted),getString(R.string._return),null);
                            }
                        }
                    });

                }
            }
        }
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        // Only the result code is kept; it is sent to the next screen as conn_status.
        connStatus = resultCode;
        boolean sessionIsOn = camera.isSessionConnected();

    }

    /**
     * Runs on the main thread and branches on the IOCtrl type stored in msg.what. The set-Wi-Fi
     * reply either ends the change-Wi-Fi flow or starts the phone check for pairing. The 2637
     * reply ends pairing.
     */
    public class DeviceMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("data");
            switch (msg.what) {
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP: {

                    // The reply payload is read as one integer by int32_t.toInteger, and 0 counts
                    // as success.
                    int result = int32_t.toInteger(data);

                    stopLoadingLayout();
                    cancelConnectTimeout();

                    if (result == 0) {
                        // Change-Wi-Fi flow: a dialog that cannot be cancelled reuses the
                        // firmware-finished layout, with its title hidden and a change-Wi-Fi
                        // message shown instead.
                        if (titleText.equals(getString(R.string.live_view_device_setting_change_wifi))) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(EnterWifiPasswordActivity.this);
                            builder.setCancelable(false);
                            final AlertDialog dialog = builder.create();
                            LayoutInflater layoutInflater = dialog.getLayoutInflater();
                            View view = layoutInflater.inflate(R.layout.light_cam_download_fw_finish_dialog, null);
                            TextView downloadTitle = view.findViewById(R.id.download_title);
                            downloadTitle.setVisibility(View.GONE);
                            TextView downloadMessage = view.findViewById(R.id.download_message);
                            downloadMessage.setText(R.string.live_view_device_setting_change_wifi_finish);
                            Button downloadOk = view.findViewById(R.id.download_ok);
                            downloadOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // OK drops this screen's camera and SettingListActivity's
                                    // static reference, so the next screen starts without the old
                                    // connection, then opens LightCamViewActivity.
                                    mCamera.stop(0);
                                    mCamera.disconnect();
                                    mCamera.unregisterIOTCListener(EnterWifiPasswordActivity.this);
                                    mCamera = null;
                                    if (SettingListActivity.mCamera != null){
                                        SettingListActivity.mCamera = null;
                                    }
                                    dialog.dismiss();
                                    Intent intent = new Intent(EnterWifiPasswordActivity.this, LightCamViewActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                }
                            });
                            dialog.setView(view);
                            dialog.show();

                        } else if (titleText.equals(getString(R.string.selectWifi_title2))) {
                            // Pairing flow: hide Set and Back so the user cannot resend or leave
                            // while the phone reconnects, and show the set-up panel.
                            setButton.setVisibility(View.INVISIBLE);
                            backButton.setVisibility(View.INVISIBLE);
                            settingLayout.setVisibility(View.VISIBLE);
                            wifiNoticeView.setVisibility(View.INVISIBLE);

                            // Called before polling starts, ahead of the phone's connectivity
                            // check.
                            AutoPairingActivity.disableWifiManager();
                            isDeviceInList = false;
                            // Matches mCamera's UID against the saved camera list; this flag then
                            // steers the password and the server call used later.
                            for (int i = 0; i < MainActivity.CameraList.size(); i++) {
                                if (MainActivity.CameraList.get(i).getUID().equals(mCamera.getUID())) {
                                    isDeviceInList = true;
                                    break;
                                }
                            }

                            pairingStatus = "Checking_Phone";
                            // Starts the connectivity poll and arms the 60-second connection
                            // timeout, which is ignored if one is already pending.
                            startConnectionCheck();

                            final String timeoutMessage = getString(R.string.connection_timeout);
                            startConnectTimeout(EnterWifiPasswordActivity.this, timeoutMessage);

                        }
                    } else {
                        // A non-zero result keeps the user on this screen with Set enabled again
                        // so another password can be tried.
                        setButton.setEnabled(true);
                        Toast.makeText(EnterWifiPasswordActivity.this, getString(R.string.enterWifiPassword_set_wifi_fail), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

                // 設定裝置密碼的回應
                case 2637: {

                    // Reply to the account-password request sent from receiveChannelInfo. Non-zero
                    // results are ignored here, which leaves the pending timeout to act.
                    int result = int32_t.toInteger(data);

                    // Only a result of 0 moves on. After the broadcast a new camera's stored password
                    // is updated, the cameras are released and the next screen opens with the
                    // device's details.
                    if (result == 0) {

                        Intent intent = new Intent("DeviceListReload");
                        sendBroadcast(intent);

                        // Only a newly added device changes password. A known device keeps the
                        // password it already had.
                        if (!isDeviceInList) newCamera.setPassword(generatedPassword);

                        cancelConnectTimeout();
                        stopLoadingLayout();

                        // mCamera is fully released, but the static newCamera is only unregistered
                        // so the next screen can reuse the same connection.
                        if (mCamera != null) {
                            mCamera.stop(0);
                            mCamera.disconnect();
                            mCamera.unregisterIOTCListener(EnterWifiPasswordActivity.this);
                        }

                        if (newCamera != null) {
                            newCamera.unregisterIOTCListener(EnterWifiPasswordActivity.this);
                        }

                        // The next screen receives the UID, UUID, channel 0, the last session
                        // result and the device name.
                        Bundle bundle_new = new Bundle();
                        bundle_new.putString("PAIRING_SUCCESS", "PAIRING_SUCCESS");
                        bundle_new.putString("dev_uid", newCamera.getUID());
                        bundle_new.putString("dev_uuid", newCamera.getUUID());
                        bundle_new.putInt("camera_channel", 0);
                        bundle_new.putInt("conn_status", connStatus);
                        bundle_new.putString("dev_name", newCamera.getName());


                        Intent nextIntent = new Intent();
                        nextIntent.putExtras(bundle_new);

                        // A positive compareVersions result between
                        // LightCamViewActivity.otaVersion and AutoPairingActivity.fwVersion,
                        // together with an otaStatus of HIGH (any case), sends the user to the
                        // forced firmware upgrade. Every other case opens LiveViewActivity.
                        if (LiveViewActivity.compareVersions(LightCamViewActivity.otaVersion, AutoPairingActivity.fwVersion) > 0) {
                            if (LightCamViewActivity.otaStatus.equalsIgnoreCase("HIGH")) {
                                nextIntent.setClass(EnterWifiPasswordActivity.this, LightCamFWForceUpgradeActivity.class);
                            } else {
                                nextIntent.setClass(EnterWifiPasswordActivity.this, LiveViewActivity.class);
                            }
                        } else {
                            nextIntent.setClass(EnterWifiPasswordActivity.this, LiveViewActivity.class);
                        }

                        startActivity(nextIntent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
                break;
            }
        }
    }

}
