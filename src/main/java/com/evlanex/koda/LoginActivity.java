/*
 * Runs the startup login flow. It requests storage, audio, location and phone-state permissions,
 * resets the stored push UID, and then shows the hosted login page, refreshes an aged token, or
 * goes straight to the device list. The login page runs in a WebView: when it navigates to a
 * domain URL that is not a login or logout entry point, shouldOverrideUrlLoading treats it as the
 * OAuth callback and passes it to pelnozaMethed.login.getToken, whose success stores the user and
 * tokens and calls enterApp. Separately, checkNetwork probes a web address on a Timer thread and
 * posts the result to MainHandler on the main looper. messageDialog, the processing indicator, is
 * shown at start and dismissed by whichever path finishes.
 */
package com.evlanex.koda;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Task;
import com.tutk.pelnoza.v3.Settings;
import com.tutk.vsaas.v3.login.Login;
import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;
import com.evlanex.koda.Push_Class.PushUIDDatabase;
import com.evlanex.koda.TUTK_Class.MessageDialog;

import app.display.DefaultConfigs;
import app.display.LoginResultHandler;
import app.listeners.DialogButtonListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import runnables.AddGroupingViewPusher;
import runnables.LoginRedirectRunnable;

import callbacks.AppSetIdListener;

import tasks.MainScreenRunnable;

public class LoginActivity extends AppCompatActivity
{
    public MessageDialog messageDialog;
    public ImageView splashImage;
    public MainHandler handler;
    public WebView webView;

    /**
     * Set from the "logout" intent extra. When true, onCreate runs the logout redirect instead of
     * the token checks.
     */
    public boolean logout = false;

    public PelnozaMethed pelnozaMethed;
    public Settings pelnozaSettings;

    public String token = "";
    /**
     * Created lazily by checkNetwork and cancelled in onDestroy.
     */
    public Timer timer;

    public String domain = "";
    public String vendor = "";

    /**
     * Written and read on the Timer thread during each network probe.
     */
    public HttpURLConnection connection = null;
    public static final int defaultValue = 0;

    @Override
    public Resources getResources()
    {
        Resources res = super.getResources();

        // As in the other activities, the font scale is replaced only when it differs from 1.
        if (res.getConfiguration().fontScale != 1)
        {
            Configuration newConfig = DefaultConfigs.createDefault();
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }

        return res;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // These fields are reset before any setup so that checkNetwork creates a new Timer for
        // this instance.
        timer = null;
        pelnozaMethed = null;

        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_login);

        System.gc();

        // 取得存取儲存裝置權限
        int permission_write_file = ContextCompat.checkSelfPermission(LoginActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 取得錄音權限
        int permission_record_audio = ContextCompat.checkSelfPermission(LoginActivity.this,
                Manifest.permission.RECORD_AUDIO);
        // 取得定位權限
        int permission_coarse_location = ContextCompat.checkSelfPermission(LoginActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int permission_fine_location = ContextCompat.checkSelfPermission(LoginActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // 取得手機狀態權限
        int permission_phone_state = ContextCompat.checkSelfPermission(LoginActivity.this,
                Manifest.permission.READ_PHONE_STATE);

        // If any one of the five checked permissions is missing, all six are requested, including
        // read storage, which is not among the checks. Both branches use request code 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // 如果沒有存取儲存裝置權限 || 沒有錄音權限 || 沒有定位權限 || 沒有裝置狀態權限
            if(permission_write_file != PackageManager.PERMISSION_GRANTED || permission_record_audio != PackageManager.PERMISSION_GRANTED
                    || permission_coarse_location != PackageManager.PERMISSION_GRANTED || permission_fine_location != PackageManager.PERMISSION_GRANTED
                    || permission_phone_state != PackageManager.PERMISSION_GRANTED)
            {
                // 取得權限
                requestPermissions(
                        new String[]
                                {
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.READ_PHONE_STATE
                                },
                        100);
            }
        }
        else
        {
            // 如果沒有存取儲存裝置權限 || 沒有錄音權限 || 沒有定位權限 || 沒有裝置狀態權限
            if(permission_write_file != PackageManager.PERMISSION_GRANTED || permission_record_audio != PackageManager.PERMISSION_GRANTED
                    || permission_coarse_location != PackageManager.PERMISSION_GRANTED || permission_fine_location != PackageManager.PERMISSION_GRANTED
                    || permission_phone_state != PackageManager.PERMISSION_GRANTED)
            {
                // 取得權限
                ActivityCompat.requestPermissions(LoginActivity.this,
                        new String[]
                                {
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.READ_PHONE_STATE
                                },
                        100);
            }
        }

        splashImage = findViewById(R.id.splash_image);

        // Domain and vendor come from the "PelnoZa" preferences, with defaults when unset. The
        // vendor value also picks the OpenAM login paths below.
        SharedPreferences pelnoza = getSharedPreferences("PelnoZa", Context.MODE_MULTI_PROCESS);
        domain = pelnoza.getString("PelnozaDomain", "https://pelnoza-gateway.kalayservice.com");
        vendor = pelnoza.getString("PelnozaVendor", "YOUR_VENDOR_ID");
        // The cast requires the Application class to be PelnozaMethed. init(domain) must run before
        // pelnozaMethed.login is used below.
        pelnozaMethed = (PelnozaMethed) this.getApplication();
        pelnozaMethed.init(domain);

        // 清除資料庫中的推播UID
        PushUIDDatabase db = new PushUIDDatabase(this, "pushUIDItem", null, 1);
        if (db.count() == 0)
        {
            // 資料庫沒有 -> 新增資料
            String clearUID = "";
            db.addPushUID(clearUID);
        }
        else
        {
            // 資料庫有 -> 取代資料
            String clearUID = "";
            db.updatePushUID(clearUID);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // Both extras default when absent: logout to false and token to an empty string.
            logout = extras.getBoolean("logout", false);
            token = extras.getString("token", "");

            // 取得推播的裝置UID
            Intent notificationIntent = getIntent();
            String eventType = notificationIntent.getStringExtra("event_type");
            // Event type "1" stores the device UID from the notification and cancels the
            // notification whose id is that UID's hashCode; a notification posted under another id
            // stays visible.
            if (eventType != null && eventType.equalsIgnoreCase("1"))
            {
                String index = notificationIntent.getStringExtra("dev_uid");
                db.updatePushUID(index);

                // 清除該裝置的推播通知
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.cancel(index.hashCode());
            }
        }

        // The indicator stays up until the page finishes loading, the network handler runs, or a
        // token is obtained.
        messageDialog = new MessageDialog(this);
        if (!messageDialog.isShowing())
        {
            messageDialog.tvTips.setText(getString(R.string.processing));
            messageDialog.show();
        }

        // Settings receives the same domain and vendor that were read from preferences, and the
        // callback check and redirect URLs below read them back from it.
        pelnozaSettings = new Settings(this);
        pelnozaSettings.setDomain(domain);
        pelnozaSettings.setVendor(vendor);

        // Bound to the main looper so that results posted from the Timer thread are handled on the
        // UI thread.
        handler = new MainHandler(Looper.getMainLooper());
        webView = findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The WebView stays hidden until MainHandler receives HAVE_NETWORK.
        webView.setVisibility(View.GONE);
        webView.setWebViewClient(new LoginRequest()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // When any page finishes, the indicator is dismissed and the splash image is
                // hidden.
                if (messageDialog.isShowing()) messageDialog.dismiss();
                splashImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // The URL counts as the OAuth callback only if it starts with domain, equals none
                // of the four template strings, and contains neither vendor-specific login path.
                // For example, with domain D and vendor V,
                // D+"/oauth/login/?vendor_id=V&pelnoza_appcb=1" is not a callback, while another D
                // path carrying a code is one.
                boolean isCallBack = true;
                isCallBack = url.equals(domain+"/oauth/logout/?token=%s&next=%s")? false:isCallBack;
                isCallBack = url.equals(domain+"/oauth/openam/logout/?token=%s&next=%s")? false:isCallBack;
                isCallBack = url.equals(domain+"/oauth/login/?vendor_id=%s")? false:isCallBack;
                isCallBack = url.equals(domain+"/oauth/openam/login/?vendor_id=%s")? false:isCallBack;
                isCallBack = url.startsWith(domain)? isCallBack:false;
                isCallBack = url.contains(domain+String.format("/oauth/login/?vendor_id=%s&pelnoza_appcb=1", pelnozaSettings.getVendor()))? false:isCallBack;
                isCallBack = url.contains(domain+String.format("/oauth/openam/login/?vendor_id=%s&pelnoza_appcb=1", pelnozaSettings.getVendor()))? false:isCallBack;
                if(isCallBack)
                {
                    if (!messageDialog.isShowing())
                    {
                        messageDialog.tvTips.setText(getString(R.string.processing));
                        messageDialog.show();
                    }

                    // The OpenAM token path is chosen only when the vendor equals that fixed
                    // vendor id.
                    boolean isOpenAM = vendor.equals("YOUR_OPENAM_VENDOR_ID");
                    // getToken receives both the raw callback URL and its Base64 encoding.
                    pelnozaMethed.login.getToken(url, new String(Base64.encode(url.getBytes(), Base64.DEFAULT)), isOpenAM, new LoginCallback() {
                        @Override
                        public void OnFail(String tag, int errorCode)
                        {
                            // A 401 starts a ThreadTPNS with MAPPING_CLEAN, clears all WebView
                            // cookies, and ends the process. A 500 runs AddGroupingViewPusher with
                            // the URL on the UI thread. Any other code does nothing here.
                            if (errorCode == 401)
                            {

                                new ThreadTPNS(LoginActivity.this, "", ThreadTPNS.MAPPING_CLEAN).start();

                                CookieManager cookieManager = CookieManager.getInstance();
                                cookieManager.removeAllCookie();
                                System.exit(0);
                            }
                            else if(errorCode == 500)
                            {
                                runOnUiThread(new AddGroupingViewPusher(this,url));
                            }
                        }
                        @Override
                        public void OnSuccess(Login.User user, int vendor) {
                            if (messageDialog.isShowing()) messageDialog.dismiss();
                            // The user and both tokens are stored before enterApp, so the next
                            // screen sees them.
                            pelnozaMethed.login.setUser(user);
                            pelnozaSettings.setToken(user.Token, user.RefreshToken);
                            enterApp();
                        }
                    });
                }

                // The default WebViewClient result lets the WebView keep loading the URL while the
                // token request runs.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // On logout, the login path for the vendor is built, prefixed with the domain and
        // URL-encoded, passed to AddGroupingViewPusher, and a ThreadTPNS with MAPPING_CLEAN is
        // started.
        if (logout)
        {
            String redirectUrl = "";
            if (vendor.equals("YOUR_OPENAM_VENDOR_ID")){
                redirectUrl = String.format("/oauth/openam/login/?vendor_id=%s&pelnoza_appcb=1", vendor);
            }else {
                redirectUrl = String.format("/oauth/login/?vendor_id=%s&pelnoza_appcb=1", vendor);
            }
            redirectUrl = URLEncoder.encode(pelnozaSettings.getDomain()+redirectUrl);
            String.format(pelnozaSettings.getDomain()+"/oauth/logout/?token=%s&next=%s",
                    token, redirectUrl);
            runOnUiThread(new AddGroupingViewPusher(this, redirectUrl));
            new ThreadTPNS(LoginActivity.this, "", ThreadTPNS.MAPPING_CLEAN).start();
        }
        else
        {
            // A token time of 0 means none is stored, and the login page is shown. Otherwise
            // tokenTime becomes the seconds elapsed since the stored millisecond time. For
            // example, a stored 5,000,000 ms gives 5,000 s; at a current time of 13,000 s, that is
            // 8,000 s elapsed.
            long timeExp = pelnozaSettings.getTokenTime();
            long nowTime = System.currentTimeMillis() / 1000;
            long tokenTime  = timeExp / 1000;
            if (timeExp != 0)
            {
                long z = System.currentTimeMillis() / 1000;
                tokenTime = z - tokenTime;
                String redirectUrl = "";
                if (vendor.equals("YOUR_OPENAM_VENDOR_ID")){
                    redirectUrl = String.format("/oauth/openam/login/?vendor_id=%s&pelnoza_appcb=1", vendor);

                }else {
                    redirectUrl = String.format("/oauth/login/?vendor_id=%s&pelnoza_appcb=1", vendor);
                }
                // More than 7,200 seconds (two hours) triggers a refresh, so the 8,000 s example
                // refreshes, while 3,000 s would enter the app directly.
                if (tokenTime>60*60*2)
                {
                    // The client credentials and saved refresh token must be set on login before
                    // refreshToken is called. LoginResultHandler is given this activity and the
                    // redirect path.
                    pelnozaMethed.login.setClientID("YOUR_CLIENT_ID");
                    pelnozaMethed.login.setClientSecret("YOUR_CLIENT_SECRET");
                    pelnozaMethed.login.setRefreshToekn(pelnozaMethed.getRefreshToken());

                    pelnozaMethed.login.refreshToken(new LoginResultHandler(this, redirectUrl));
                }
                else
                {
                    enterApp();
                }
            }
            else
            {
                String redirectUrl = "";
                if (vendor.equals("YOUR_OPENAM_VENDOR_ID")){
                    redirectUrl = String.format("/oauth/openam/login/?vendor_id=%s&pelnoza_appcb=1", vendor);
                }else {
                    redirectUrl = String.format("/oauth/login/?vendor_id=%s&pelnoza_appcb=1", vendor);
                }
                pelnozaSettings.getDomain();

                // With no stored token, LoginRedirectRunnable receives the relative login path,
                // not the encoded full URL used in the logout branch.
                runOnUiThread(new LoginRedirectRunnable(this, redirectUrl));
            }
        }

        // Network probing starts whichever branch ran above.
        checkNetwork();

        // 設定獲取AppSetID
        AppSetIdClient client = AppSet.getClient(getApplicationContext());
        // The App Set ID is fetched asynchronously, and AppSetIdListener receives it on success.
        Task<AppSetIdInfo> task = client.getAppSetIdInfo();
        // 新增監聽
        task.addOnSuccessListener(new AppSetIdListener(LoginActivity.this));
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // Cancelling the timer drops any probe still pending. Messages already posted are guarded
        // by the isDestroyed checks in MainHandler.
        if (timer != null)
        {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key first steps back through the WebView history and leaves the activity only
        // when there is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed()
    {
        if (webView.canGoBack())
        {
            webView.goBack();
        }

        super.onBackPressed();
    }

    public void checkNetwork()
    {
        // One Timer per activity is reused across repeated probes.
        if(timer == null)
        {
            timer = new Timer();
        }

        // The probe reports network only when the final response is HTTP 200, following redirects.
        // Any exception or other status gives NOT_NETWORK.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    URL url = new URL("https://www.apple.com/");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setReadTimeout(10000);
                    connection.setConnectTimeout(10000);
                    connection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.71 Safari/537.36");
                    connection.setInstanceFollowRedirects(true);

                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK)
                    {
                        result = true;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The connection is closed whether the request succeeded or threw.
                    if (connection != null)
                        connection.disconnect();
                }

                if(result == false)
                {
                    Message message = handler.obtainMessage();
                    message.what = MainHandler.NOT_NETWORK;
                    handler.sendMessage(message);
                    Log.e("SmartHome", "LoginActivity - checkNetwork -> NOT_NETWORK");
                }
                else
                {
                    Message message = handler.obtainMessage();
                    message.what = MainHandler.HAVE_NETWORK;
                    handler.sendMessage(message);
                }
            }
        };

        // Each schedule runs the probe once after 1 second. Only HAVE_NETWORK schedules the next
        // one, so probing repeats while online and stops after the first failure.
        timer.schedule(task,1000);
    }

    public class MainHandler extends Handler
    {
        private static final int NOT_NETWORK = 0;
        private static final int HAVE_NETWORK = 1;

        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what)
            {
                // The no-network dialog is shown only if the activity still exists; the WebView is
                // hidden in either case.
                case NOT_NETWORK:
                {
                    // 顯示無網路對話框
                    if (!isDestroyed())
                    {
                        Dialog dialog = new Dialog(LoginActivity.this);
                        dialog.setContentView(R.layout.ok_dialog);
                        TextView tvText = (TextView) dialog.findViewById(R.id.tvText);
                        tvText.setText(getApplicationContext().getString(R.string.txt_no_network));
                        Button btnSingle = (Button) dialog.findViewById(R.id.btnSingle);
                        btnSingle.setOnClickListener(new DialogButtonListener(LoginActivity.this, dialog));
                        dialog.show();
                    }
                    webView.setVisibility(View.GONE);
                }
                break;

                case HAVE_NETWORK:
                {
                    // Returning here also skips the indicator dismissal at the end of this method.
                    if (isDestroyed())
                    {
                        // 此activity 已經消失，不需再後續動作
                        return;
                    }
                    webView.setVisibility(View.VISIBLE);
                    // Re-arms the one-shot probe, keeping the online check running.
                    checkNetwork();

                }
                break;
            }

            // Both outcomes dismiss the processing indicator.
            if (messageDialog.isShowing()) messageDialog.dismiss();
        }
    }

    /** The login page's WebViewClient; a LoginCallback receives the token request it starts. */
    public class LoginRequest extends WebViewClient
    {
        /**
         * LoginCallback is an inner class of LoginRequest, so it can only be created inside a
         * LoginRequest instance, as the anonymous client set in onCreate does.
         */
        public final LoginActivity activity = LoginActivity.this;

        public abstract class LoginCallback implements Login.OnLogin
        {
            public final LoginRequest parent = LoginRequest.this;
        }
    }

    public final void enterApp()
    {
        // The indicator is dismissed first because enterApp can be reached from the token callback
        // as well as from onCreate.
        if (messageDialog.isShowing()) messageDialog.dismiss();

        Intent intent = new Intent(LoginActivity.this, LightCamViewActivity.class);
        startActivity(intent);

        finish();

        // The posted MainScreenRunnable runs on the main looper after this call returns, which is
        // after the next activity has been started and finish requested.
        handler.post(new MainScreenRunnable(this));
    }
}
