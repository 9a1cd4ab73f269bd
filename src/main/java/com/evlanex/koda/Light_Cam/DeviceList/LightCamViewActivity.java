/*
 * Shows a tabbed screen for Light Cam devices, with a device list, a grouping tab and a motion
 * tab, plus a left slide menu, a loading overlay, and IOTC callbacks that open live view once a
 * camera's channel connects. A "DeviceListReload" broadcast rebuilds UID-keyed maps from
 * MainActivity.CameraList and the UID database. loadCloudEvents and loadArchivedEvents then call
 * each other, moving currentCameraIndex forward one camera per server round trip until it passes
 * the last camera. The resulting names, event times and photo paths feed
 * LightCamDeviceListAdapter, and updateScreenshotMap turns the newer of each camera's cloud and
 * local last photo into bitmaps for the grouping views. Touch, tab and button handlers check the
 * overlay's visibility, so startLoadingLayout and stopLoadingLayout also decide when the user may
 * interact.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.core.widget.SlideMenu;
import com.tutk.pelnoza.v3.archiveslist.ArchivesList;
import com.tutk.pelnoza.v3.eventrecording.EventRecording;
import com.evlanex.koda.Add_Device.AddDeviceActivity;
import com.evlanex.koda.Add_Device.PreInstallActivity;
import com.evlanex.koda.Light_Cam.GalleryClass.GridViewGalleryActivity;
import com.evlanex.koda.Light_Cam.Grouping.AddGroupingClass;
import com.evlanex.koda.Light_Cam.Grouping.FourSplitLiveViewActivity;
import com.evlanex.koda.Light_Cam.Grouping.GroupingInformation;
import com.evlanex.koda.Light_Cam.Grouping.GroupingViewClass;
import com.evlanex.koda.Light_Cam.Grouping.TwoSplitLiveViewActivity;
import com.evlanex.koda.Light_Cam.Motion.MotionViewClass;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.Push_Class.PushUIDDatabase;
import com.evlanex.koda.R;
import com.evlanex.koda.SavePhotoVideo_Class.SaveLastPhotoClass;
import com.evlanex.koda.SlideMenuClickEventClass;
import com.evlanex.koda.TUTK_Class.MessageDialog;
import com.evlanex.koda.TUTK_Class.MyCamera;
import com.evlanex.koda.ThreadTPNS;
import com.evlanex.koda.UIDDatabase;
import com.evlanex.koda.UIDInformation;
import com.evlanex.koda.PelnozaMethed;

import app.listeners.MotionViewInitTask;
import app.listeners.OtaVersionCheckTask;
import app.listeners.LogoutTask;
import app.listeners.LightCamFadeOutListener;
import app.display.DefaultConfigs;
import runnables.AddGroupingViewPusher;
import app.tasks.BitmapSaver;
import app.util.DateFormatUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

/**
 * Only receiveSessionInfo and receiveChannelInfo act on IOTC events; the frame and IO control
 * callbacks at the end are left empty.
 */
public class LightCamViewActivity extends MainActivity implements IRegisterIOTCListener {
    public SlideMenu slideMenu2;
    public ImageButton slideMenuButton2;

    public TextView accountNicknameText2;
    public TextView accountEmailText2;

    public LinearLayout subscriptionPlanLayout2;
    public TextView subscriptionPlanText2;

    public LinearLayout accountInformationLayout2;
    public TextView accountInformationText2;

    public LinearLayout testWifiSpeedLayout;
    public TextView testWifiSpeedText;

    public LinearLayout helpLayout2;
    public TextView helpText2;

    public LinearLayout logoutLayout2;
    public TextView logoutText2;

    public SlideMenuClickEventClass slideMenuClickEvent2;
    public MessageDialog messageDialog2;

    public LinearLayout deviceListTab;
    public LinearLayout groupingTab;
    public ListView groupingListView;
    public GroupingViewClass groupingView;
    public View addGroupingView;
    public AddGroupingClass addGroupingClass;
    public LinearLayout motionTab;
    public ListView motionListView;
    public ListView deviceListView;
    public MotionViewClass motionView;

    public ImageButton lightCamRightButton;
    public View loadingLayout;
    public TextView loadingTitle;
    public AnimationDrawable loadingAnimation;

    /**
     * Per-camera maps keyed by UID. productNameMap holds the product name from the UID database,
     * or "" when none is stored. The photo maps hold the last saved photo path and the name
     * getFileNameFromPath derives from it.
     */
    public Map<String, String> productNameMap = null;
    public Map<String, String> cloudPhotoPathMap = null;
    public Map<String, String> cloudPhotoNameMap = null;
    public Map<String, String> localPhotoPathMap = null;
    public Map<String, String> localPhotoNameMap = null;
    /**
     * Created lazily by refreshDeviceList or connectToPushCamera and set back to null on every
     * DeviceListReload, so the next refresh builds and attaches a fresh adapter.
     */
    public LightCamDeviceListAdapter deviceListAdapter;

    /**
     * Cursor for the loadCloudEvents/loadArchivedEvents chain. It is reset to 0 on each reload and
     * raised by one each time a camera's events have been handled.
     */
    public int currentCameraIndex;
    /**
     * Snapshot of CameraList's size taken at the last non-empty reload; the event chain stops once
     * currentCameraIndex reaches it.
     */
    public int cameraCount;
    /**
     * Both session and channel callbacks remove its pending messages and null it, so a queued
     * timeout cannot fire after the connection outcome is known.
     */
    public Handler connectTimeout;
    /**
     * Last status passed to receiveSessionInfo; it is forwarded to live view as "conn_status".
     */
    public int connectionStatus;
    public String productName;
    public UIDDatabase uidDatabase2;
    public SaveLastPhotoClass lastPhotoSaver;
    public long mEveTime;
    public String mUID;
    public static final String DOWNLOAD_PERMISSION_KEY = "downloadPermissionKey";
    /**
     * Cleared by loadCloudEvents whenever it finds a usable network.
     */
    public static boolean networkDialogPending;
    /**
     * Tag values for lightCamRightButton, read by RightButtonClickListener: 0 opens add-device, 1
     * opens the add-grouping page and 2 cancels a camera connection in progress.
     */
    public final int HIDDEN_RIGHT_BUTTON = 0;
    public final int OPEN_GROUPING_ADD_PAGE = 1;
    public final int START_CONNECT_CAMERA = 2;
    /**
     * Set when receiveChannelInfo starts live view and reset in onResume. While it is true,
     * connectToPushCamera discards a stored push UID instead of connecting.
     */
    public boolean liveViewOpened;
    /**
     * Once the first request with the generic loading text sets it, later requests with that text
     * are ignored until onCreate sets it back to false.
     */
    public static boolean firstLoading;
    public PushUIDDatabase pushUIDDatabase;
    public static String otaVersion = "0";
    public static String otaStatus = "";
    public static String helpCenterUrl;
    /**
     * Camera whose connected channel 0 makes receiveChannelInfo open live view; shared statically
     * so the adapter and this activity see the same instance.
     */
    @SuppressWarnings("StaticFieldLeak")
    public static MyCamera camera;
    /**
     * UID to bitmap of the newer last photo, or null when neither cloud nor local wins. It is
     * filled by updateScreenshotMap and handed to the grouping views.
     */
    public static Map<String, Bitmap> screenshotMap;

    /**
     * Clears every cookie in the WebView cookie store that this app's web views share.
     */
    public static void deleteCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * Main-thread handler that stopLoadingLayout uses for its 500 ms delayed hide.
     */
    public final Handler mainHandler = new Handler();

    /**
     * Builds the views, registers the reload receiver and creates the databases, but loads no
     * device data itself; loading starts only when a "DeviceListReload" broadcast arrives.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_light_cam_view);
        // When either storage permission is missing, both are requested together with request code
        // 100. API 23 and later call the framework method directly, older versions go through
        // ActivityCompat.
        int writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= 23) {
            if (writeStoragePermission != PackageManager.PERMISSION_GRANTED || readStoragePermission != PackageManager.PERMISSION_GRANTED)
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else {
            if (writeStoragePermission != PackageManager.PERMISSION_GRANTED || readStoragePermission != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
        slideMenuButton2 = findViewById(R.id.lightCam_slide_menu);
        slideMenuButton2.setOnClickListener(new ToggleSlideMenuClickListener());
        slideMenu2 = new SlideMenu(this);
        slideMenu2.setLeftBehindContentView(R.layout.slide_menu);
        lightCamRightButton = (ImageButton) findViewById(R.id.lightCam_right_button);
        // Starts hidden with tag 0, which RightButtonClickListener treats as the add-device
        // action.
        lightCamRightButton.setTag(0);
        lightCamRightButton.setOnClickListener(new RightButtonClickListener());
        lightCamRightButton.setVisibility(View.INVISIBLE);
        deviceListView = (ListView) findViewById(R.id.lightCam_deviceListView);
        // ListTouchListener swallows touches on the list while the loading overlay is shown.
        deviceListView.setOnTouchListener(new ListTouchListener());
        deviceListTab = (LinearLayout) findViewById(R.id.lightCam_tab_deviceList);
        deviceListTab.setOnClickListener(new TabClickListener());
        groupingTab = (LinearLayout) findViewById(R.id.lightCam_tab_grouping);
        groupingTab.setOnClickListener(new TabClickListener());
        groupingListView = (ListView) findViewById(R.id.lightCam_groupingListView);
        groupingView = new GroupingViewClass(this, this, groupingListView);
        addGroupingView = findViewById(R.id.light_cam_add_groupingView);
        motionListView = (ListView) findViewById(R.id.lightCam_motionListView);
        motionListView.setOnTouchListener(new ListTouchListener());
        motionTab = (LinearLayout) findViewById(R.id.lightCam_tab_motion);
        motionTab.setOnClickListener(new TabClickListener());
        // UID database "uid.db", version 1. Its row count gates product-name and photo-path
        // loading, and its per-UID records supply product names.
        uidDatabase2 = new UIDDatabase(LightCamViewActivity.this, "uid.db", null, 1);
        lastPhotoSaver = new SaveLastPhotoClass(this);
        // Reset so that the first generic loading request on this instance shows the overlay.
        firstLoading = false;
        loadingLayout = findViewById(R.id.loading_layout);
        ImageView imageView = loadingLayout.findViewById(R.id.loading_progressbar);
        // The progress image's drawable must be an AnimationDrawable, because start and stop are
        // called on it directly.
        loadingAnimation = (AnimationDrawable) imageView.getDrawable();
        loadingTitle = loadingLayout.findViewById(R.id.loading_title);
        //register broadcast
        IntentFilter filter = new IntentFilter();
        filter.addAction("DeviceListReload");
        //for MainActivity push
        filter.addAction("Receive_Push_From_MainActivity");
        filter.addAction("LastPhotoAmdTimestampMapReload");
        registerReceiver(reloadReceiver, filter);
        // mApp must be set before any reload runs, because both event loaders call mApp.vs3Method
        // and mApp.getToken().
        mApp = (PelnozaMethed) getApplication();
        currentCameraIndex = 0;
        pushUIDDatabase = new PushUIDDatabase(LightCamViewActivity.this, "pushUIDItem", null, 1);
        // The OTA version check runs on its own thread, so onCreate does not wait for it.
        new Thread(new OtaVersionCheckTask(this)).start();
        //set slide menu listener
        slideMenuButton2 = findViewById(R.id.lightCam_slide_menu);
        slideMenuButton2.setOnClickListener(new ToggleSlideMenuClickListener());
        slideMenu2 = new SlideMenu(this);
        slideMenu2.setLeftBehindContentView(R.layout.slide_menu);

        slideMenu2 = new SlideMenu(this);
        slideMenu2.setLeftBehindContentView(R.layout.slide_menu);
        accountNicknameText2 = (TextView) findViewById(R.id.slide_account_nickname);
        accountEmailText2 = (TextView) findViewById(R.id.slide_account_email);
        subscriptionPlanLayout2 = findViewById(R.id.slide_subscription_plan);
        subscriptionPlanLayout2.setOnTouchListener(new SlideMenuTouchListener());
        subscriptionPlanLayout2.setOnClickListener(new SlideMenuClickListener());
        subscriptionPlanText2 = (TextView) findViewById(R.id.slide_subscription_plan_text);

        accountInformationLayout2 = findViewById(R.id.slide_account_information);
        accountInformationLayout2.setOnTouchListener(new SlideMenuTouchListener());
        accountInformationLayout2.setOnClickListener(new SlideMenuClickListener());
        accountInformationText2 = (TextView) findViewById(R.id.slide_account_information_text);
        //test wifi speed layout
        testWifiSpeedLayout = findViewById(R.id.slide_test_wifi_speed);
        testWifiSpeedLayout.setOnTouchListener(new SlideMenuTouchListener());
        testWifiSpeedLayout.setOnClickListener(new SlideMenuClickListener());
        testWifiSpeedText = (TextView) findViewById(R.id.slide_test_wifi_speed_text);

        helpLayout2 = findViewById(R.id.slide_help);
        helpLayout2.setOnTouchListener(new SlideMenuTouchListener());
        helpLayout2.setOnClickListener(new SlideMenuClickListener());
        helpText2 = (TextView) findViewById(R.id.slide_help_text);

        logoutLayout2 = findViewById(R.id.slide_logout);
        logoutLayout2.setOnTouchListener(new SlideMenuTouchListener());
        logoutLayout2.setOnClickListener(new SlideMenuClickListener());
        logoutText2 = (TextView) findViewById(R.id.slide_logout_text);
        TextView appVersion = findViewById(R.id.app_version);
        slideMenuClickEvent2 = new SlideMenuClickEventClass(LightCamViewActivity.this, slideMenu2);
        // The version label combines a localized prefix with versionName; if the package lookup
        // fails, the label keeps its layout text.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            appVersion.setText(getString(R.string.live_view_device_setting_firmware_version) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The click handler gets the SlideMenu instance that slideMenu2 holds at this point, which
        // is the last one created above.
        slideMenuClickEvent2 = new SlideMenuClickEventClass(LightCamViewActivity.this, slideMenu2);
        messageDialog2 = new MessageDialog(LightCamViewActivity.this);
    }

    /**
     * Clears the stored push UID, so a later instance does not connect to a camera from a push
     * that this one already received.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(reloadReceiver);
        pushUIDDatabase.updatePushUID("");
    }

    /**
     * cloudEventsMap holds each UID's first page of event recordings: a page of exactly 20 is
     * stored as returned, and a shorter one is stored as a copy. pagedEventsMap holds the archive
     * entries that fill up a short page, or the whole archive list when a camera has no cloud
     * entry.
     */
    public final HashMap<String, ArrayList> cloudEventsMap = new HashMap<>();
    public HashMap<String, ArrayList> pagedEventsMap = new HashMap<>();
    /**
     * UID to the latest event time as "yyyy-MM-dd HH:mm:ss" in GMT, falling back to the cloud
     * photo name or "". Its size equal to CameraList's size means every camera has been processed.
     */
    public Map<String, String> cameraEventTimeMap;
    public ArrayList<String> cameraNames;
    /**
     * Handles the three actions registered in onCreate. It runs on the main thread, so the UI and
     * map updates here are not racing other handlers.
     */
    public final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Full reload: the account texts are refreshed, the per-UID state is rebuilt for the
            // current CameraList, and the event chain is started from the first camera.
            if (action != null && action.equals("DeviceListReload")) {
                accountNicknameText2.setText(USER_NICKNAME);
                accountEmailText2.setText(USER_EMAIL);
                productName = intent.getStringExtra("product_name");
                deviceListAdapter = null;
                if (MainActivity.CameraList != null) {
                    if (MainActivity.CameraList.size() > 0) {
                        cameraCount = MainActivity.CameraList.size();
                        currentCameraIndex = 0;
                        if (cameraNames == null) cameraNames = new ArrayList<>();
                        else cameraNames.clear();
                        // cameraNames follows CameraList order, so adapter row i matches
                        // CameraList entry i.
                        for (int i = 0; i < cameraCount; i++) {
                            String name = MainActivity.CameraList.get(i).getName();
                            cameraNames.add(name);
                        }

                        if (cameraEventTimeMap == null) cameraEventTimeMap = new HashMap<>();
                        else cameraEventTimeMap.clear();
                        if (cloudEventsMap == null) pagedEventsMap = new HashMap<>();
                        if (pagedEventsMap == null) pagedEventsMap = new HashMap<>();
                        // The order matters. loadCloudPhotoPaths looks up productNameMap, and the
                        // event callbacks read cloudPhotoNameMap and productNameMap through
                        // downloadLastPhoto, so all three are filled before loadCloudEvents
                        // starts.
                        loadProductNames();
                        loadCloudPhotoPaths();
                        loadLocalPhotoPaths();
                        loadCloudEvents();
                    } else if (MainActivity.CameraList.size() == 0) {
                        Log.e("SmartHome", "LightCamViewActivity - initCameraListContentReload -> MainActivity.CameraList.size() is 0");
                        currentCameraIndex = 0;
                        if (cameraNames == null) cameraNames = new ArrayList<>();
                        else cameraNames.clear();
                        if (cameraEventTimeMap == null) cameraEventTimeMap = new HashMap<>();
                        else cameraEventTimeMap.clear();
                        refreshDeviceList();
                        stopLoadingLayout();
                    }
                }
                // After every reload, a stored push UID is matched against the freshly loaded
                // CameraList and, if it is found, connected.
                connectToPushCamera(LightCamViewActivity.this);
            } else if (action != null && action.equals("Receive_Push_From_MainActivity")) {
                connectToPushCamera(LightCamViewActivity.this);
            } else if (action != null && action.equals("LastPhotoAmdTimestampMapReload")) {
                loadLocalPhotoPaths();
                if (cameraNames != null && deviceListAdapter != null) {
                    deviceListAdapter.updateInformation(cameraNames, cameraEventTimeMap, localPhotoPathMap, localPhotoNameMap, cloudPhotoPathMap, productNameMap);
                }
            }
        }
    };

    /**
     * Downloads one event image and stores it as the camera's last cloud photo. uid, timestamp and
     * productName must be set before execute, as downloadLastPhoto does.
     */
    public class DownloadLastPhotoTask extends AsyncTask<String, Integer, Bitmap> {
        public String uid;
        public String timestamp;
        public String productName;

        @Override
        public void onPostExecute(Bitmap result) {
            // A null bitmap, from an IO error or undecodable data, is only logged and no file is
            // written.
            if (result == null) {
                Log.e("SmartHome", "LightCamViewActivity - DownloadImage -> result is null");
            } else {
                // The file name comes from the UID, product name and event time string, plus
                // ".jpg". BitmapSaver gets the opened stream and writes on a separate thread, so
                // the main thread does not wait on compression.
                String photoPath = lastPhotoSaver.lastPhotoFromCloud(uid, productName, timestamp) + ".jpg";
                File file = new File(photoPath);

                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    BitmapSaver bitmapSaver = new BitmapSaver(LightCamViewActivity.this, result, fos);
                    new Thread(bitmapSaver).start();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public Bitmap doInBackground(String... params) {
            // params[0] is the image URL. It must be HTTPS, because the connection is cast to
            // HttpsURLConnection.
            String urlString = params[0];
            Bitmap bitmap = null;

            try {
                URL url = new URL(urlString);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                // decodeStream returns null for data that is not an image, which onPostExecute
                // then logs.
                bitmap = BitmapFactory.decodeStream(is);
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }
    }

    /**
     * Request code 0 comes from playPelnoZaCloudVideoByStartTimeFromMotion; other request codes
     * are ignored here.
     */
    @Override
    @SuppressWarnings("BusyWait")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // On RESULT_OK the motion view reloads its cloud records, if the motion tab has been
            // built.
            if (resultCode == RESULT_OK) {
                if (motionView != null) {
                    motionView.loadCloudRecord();
                }
            }
            // Result code 204 shows the motion loading text and polls until the event chain
            // finishes, then rebuilds the motion view.
            if (resultCode == 204) {
                startLoadingLayout(getString(R.string.light_cam_loading_motion_event));
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        // A timer thread can outlive the activity, so it cancels itself instead of
                        // touching destroyed views.
                        if (isDestroyed()) {
                            timer.cancel();
                            return;
                        }
                        int layoutStatus = loadingLayout.getVisibility();
                        int eventTimeSize = cameraEventTimeMap.size();
                        // Polling starts after 2 s and repeats every 500 ms. It ends once loading
                        // is hidden and every camera has an event time, or once the activity is
                        // destroyed.
                        if (layoutStatus == View.INVISIBLE && eventTimeSize == CameraList.size()) {
                            timer.cancel();
                            // TimerTask runs on the timer thread, so the motion view is rebuilt
                            // through runOnUiThread.
                            runOnUiThread(new MotionViewInitTask(LightCamViewActivity.this));
                        }
                    }
                };
                timer.schedule(task, 2000, 500); //delay 2s, repeat every 500ms
            }
        }
    }

    //send broadcast to login activity to quit
    @Override
    public void quit() {
        stopOnGoingNotification();
        setResult(RESULT_OK);
        finish();
    }

    public PelnozaMethed mApp = null;
    public long startTime = 0;
    public long stopTime = 0;
    /**
     * Handles one camera per call. It queries the server for currentCameraIndex, and the callbacks
     * move the index forward and call this method again, so the cameras are processed one after
     * another rather than in parallel.
     */
    public final void loadCloudEvents() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // Usable only with an active, connected and available network that is not the camera's own
        // Wi-Fi (see isConnectedToKodaDevice).
        boolean canConnect = netInfo != null && netInfo.isConnected() && !isConnectedToKodaDevice() && netInfo.isAvailable();
        if (canConnect) {
            if (networkDialogPending) networkDialogPending = false;
        } else {
            stopLoadingLayout();
            return;
        }
        // Because of the firstLoading guard, only the first call in the chain shows the overlay;
        // the repeated calls for later cameras do not restart it.
        startLoadingLayout(getString(R.string.loading));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The window runs from thirty days before now until now. startTime and stopTime are fields
        // because loadArchivedEvents sends the same window for the same camera.
        calendar.add(Calendar.DAY_OF_MONTH, -30); //minus thirty days
        startTime = calendar.getTimeInMillis(); //get start time
        stopTime = System.currentTimeMillis(); //get stop time
        SimpleDateFormat cv = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        cv.setTimeZone(TimeZone.getDefault());
        String startDate = cv.format(startTime);
        String stopDate = cv.format(stopTime);

        final String uid;
        // Single-element array so the value can be read inside the anonymous callback; it is
        // passed as false.
        final boolean[] isST = {false};

        // The end of the chain. The list is refreshed and the overlay hidden only when every
        // camera has an event time; otherwise nothing more happens here.
        if (currentCameraIndex >= cameraCount || CameraList.size() <= 0) {
            if (cameraEventTimeMap != null && cameraEventTimeMap.size() == CameraList.size()) {
                refreshDeviceList();
                stopLoadingLayout();
            }
            return;
        }
        uid = MainActivity.CameraList.get(currentCameraIndex).getUID();

        // Cameras with a subscriptionMap entry ask for event recordings first. The others go
        // straight to archives, whose callback moves the index forward.
        Boolean isPADCam = MainActivity.subscriptionMap.containsKey(uid);
        if (!isPADCam) loadArchivedEvents(uid);
        else
            mApp.vs3Method.listEventRecordings(mApp.getToken(), uid, startTime, stopTime, isST[0], new EventRecording.OnRecordingsResp() {
                @Override
                public void OnRecordings(EventRecording.Recording i, int s) {
                    int count = i.EventList.size();
                    // An empty recording list falls back to the cloud photo name, or "" so the
                    // camera still counts toward completion, and then asks for archives of the
                    // same UID.
                    if (i.EventList.size() == 0) {
                        String currentTimeStamp = cloudPhotoNameMap.get(uid);
                        if (currentTimeStamp != null) cameraEventTimeMap.put(uid, currentTimeStamp);
                        else cameraEventTimeMap.put(uid, "");
                        loadArchivedEvents(uid);
                    }else if(i.EventList.size() > 0){
                        boolean readNextPage = false;
                        // A full page of 20 is kept as is and archives are skipped, so this
                        // callback moves the index forward itself. A shorter page sets
                        // readNextPage, leaving the advance to loadArchivedEvents. For example, 12
                        // recordings leave room for up to 8 archive entries.
                        if(i.EventList.size() == 20) {
                            cloudEventsMap.put(uid, i.EventList);
                            readNextPage = false;
                        } else {
                            // The entries are copied into a new list, so the stored list is not
                            // the same object as i.EventList.
                            ArrayList newEventList = new ArrayList();
                            for(int t = 0; t < i.EventList.size(); t++) newEventList.add(i.EventList.get(t));
                            cloudEventsMap.put(uid, newEventList);

                            loadArchivedEvents(uid);
                            readNextPage = true;
                        }
                        // Only the first entry is used (note the break): its start time, formatted
                        // in GMT, becomes the camera's event time, and its screenshot is the
                        // download candidate.
                        for(EventRecording.RecordingData data : i.EventList) {
                            Calendar startTime_formatter = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
                            startTime_formatter.setTimeInMillis(data.StartTime);
                            SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String cloudTimeString = DateFormatUtil.format(dtf, startTime_formatter);
                            cameraEventTimeMap.put(uid, cloudTimeString);
                            String lastCloudPhotoTime = cloudPhotoNameMap.get(uid);
                            // Downloads when the stored cloud photo name is "" or differs from
                            // this time. A null name, meaning the UID has no product name, means
                            // no download.
                            if (lastCloudPhotoTime != null && (lastCloudPhotoTime.length() == 0 || !lastCloudPhotoTime.equals(cloudTimeString)))
                                downloadLastPhoto(LightCamViewActivity.this, uid, data.Screenshot, cloudTimeString);
                            break;
                        }
                        int currentCamIndex = currentCameraIndex;
                        int camCount = cameraCount;
                        if(!readNextPage){
                            if (currentCamIndex < camCount) currentCameraIndex = ++currentCamIndex;
                            // Recursion continues with the next camera; the end-of-list check at
                            // the top of loadCloudEvents stops it.
                            if (camCount > 0) loadCloudEvents();
                        }
                    }
                    int reloadListSize = cameraNames.size();
                    int cameraSize = cameraEventTimeMap.size();
                }

                @Override
                public void OnFail(String s, int i) {
                    Log.e("SmartHome", "LightCamViewActivity - getCloudEvent -> Cloud...fail s:" + s + " i:" + i);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            stopLoadingLayout();
                        }
                    });
                    if (i == 401) {
                        Intent intent = new Intent("ForceLogout");
                        sendBroadcast(intent);
                    } else if (i == 500) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(LightCamViewActivity.this);
                                builder.setTitle(R.string.notice);
                                builder.setMessage(R.string.server_maintenance);
                                builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setCancelable(false);
                                AlertDialog alertDialog = builder.show();
                                alertDialog.setCanceledOnTouchOutside(false);
                            }
                        });
                    }
                }
            });
    }

    /**
     * Fetches archived events for one UID over the same window. When it succeeds, it always moves
     * currentCameraIndex forward and calls loadCloudEvents again, which keeps the chain going for
     * cameras without a plan and for short recording pages.
     */
    public final void loadArchivedEvents(String uid){
        startLoadingLayout(getString(R.string.loading));
        mApp.vs3Method.listEventArchived(mApp.getToken(), uid, startTime, stopTime, new ArchivesList.OnArchivesResp() {
            @Override
            public void OnArchives(ArchivesList.Archives archives, int s) {
                boolean isUpdate = false;
                int count = archives.EventList.size();
                // Count is checked before the list. A nonzero Count with an empty EventList
                // records nothing for this UID and only advances the index. A camera with a plan
                // keeps the time its recordings gave.
                if(archives.Count == 0 && !MainActivity.subscriptionMap.containsKey(uid)){
                    String currentTimeStamp = cloudPhotoNameMap.get(uid);
                    if (currentTimeStamp != null) cameraEventTimeMap.put(uid, currentTimeStamp);
                    else cameraEventTimeMap.put(uid, "");

                } else if(archives.EventList.size() > 0){

                    // Three cases: a cloud page with entries is topped up to 20 from the archives;
                    // an empty cloud page is replaced by the archive list; and a UID with no cloud
                    // entry puts the whole archive list in pagedEventsMap.
                    if(cloudEventsMap.get(uid) != null){
                        if(cloudEventsMap.get(uid).size() != 0) {
                            //cloud events fill the page up to 20
                            int readCount = 20 - cloudEventsMap.get(uid).size();
                            // For example, 15 cloud events give readCount 5, so at most 5 archive
                            // entries are copied. isUpdate stays false, so the time that the
                            // recordings set is kept.
                            ArrayList newEventList = new ArrayList();
                            for (int t = 0; t < readCount && t < archives.EventList.size(); t++)
                                newEventList.add(archives.EventList.get(t));
                            pagedEventsMap.put(uid, newEventList);
                        }else {
                            //no paging, read all ArchiveList
                            cloudEventsMap.put(uid, archives.EventList);
                            isUpdate = true;
                        }
                    }else {
                        pagedEventsMap.put(uid, archives.EventList);
                        isUpdate = true;
                    }

                    //if readNextPage does not need update cloudEventsMap / cameraEventTimeMap
                    if(isUpdate){
                        count = archives.EventList.size();
                        // As with recordings, only the first archive entry sets the event time;
                        // its Thumbnail URL is the download candidate.
                        for(ArchivesList.ArchivesData data : archives.EventList) {
                            Calendar startTime_formatter = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
                            startTime_formatter.setTimeInMillis(data.StartTime);
                            SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String cloudTimeString = DateFormatUtil.format(dtf, startTime_formatter);
                            cameraEventTimeMap.put(uid, cloudTimeString);
                            String lastCloudPhotoTime = cloudPhotoNameMap.get(uid);
                            if (lastCloudPhotoTime != null && (lastCloudPhotoTime.length() == 0 || !lastCloudPhotoTime.equals(cloudTimeString)))
                                downloadLastPhoto(LightCamViewActivity.this, uid, data.Thumbnail, cloudTimeString);
                            break;
                        }
                    }
                }
                // Runs after every success branch, including a nonzero Count with an empty list,
                // so the chain never stalls on one UID.
                int currentCamIndex = currentCameraIndex;
                int camCount = cameraCount;
                if (currentCamIndex < camCount)
                    currentCameraIndex = ++currentCamIndex;
                if (camCount > 0) {
                    loadCloudEvents();
                }
            }

            @Override
            public void OnFail(String s, int i) {
                Log.e("SmartHome", "LightCamViewActivity - getArchiveEvent -> Archive...fail s:" + s + " i:" + i);
                runOnUiThread(new Runnable() {
                    public void run() {
                        stopLoadingLayout();
                    }
                });
                if (i == 401) {
                    Intent intent = new Intent("ForceLogout");
                    sendBroadcast(intent);
                } else if (i == 500) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(LightCamViewActivity.this);
                            builder.setTitle(R.string.notice);
                            builder.setMessage(R.string.server_maintenance);
                            builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(false);
                            AlertDialog alertDialog = builder.show();
                            alertDialog.setCanceledOnTouchOutside(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Safe to call from the server callbacks' threads, because all view work is posted to the UI
     * thread. It creates and attaches the adapter on first use, then pushes the current names,
     * times and photo maps into it.
     */
    public final void refreshDeviceList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (deviceListView == null)
                    deviceListView = (ListView) findViewById(R.id.lightCam_deviceListView);
                // screenshotMap is created here if missing, so later updateScreenshotMap calls
                // have a map to fill.
                if (screenshotMap == null) screenshotMap = new HashMap<>();
                if (cameraNames != null) {
                    if (deviceListAdapter == null) {
                        Log.e("SmartHome", "LightCamViewActivity - initDeviceListComponent -> listViewAdapter is null");
                        deviceListAdapter = new LightCamDeviceListAdapter(LightCamViewActivity.this);
                        deviceListView.setAdapter(deviceListAdapter);
                    }
                    deviceListAdapter.updateInformation(cameraNames, cameraEventTimeMap, localPhotoPathMap, localPhotoNameMap, cloudPhotoPathMap, productNameMap);
                } else {
                    Log.e("SmartHome", "LightCamViewActivity - initDeviceListComponent -> deviceNameArray is null");
                }
            }
        });
    }

    /**
     * Fills product names only when the UID database has rows; otherwise the map stays empty and
     * every later per-UID lookup returns null. Entries are never removed, so UIDs that left
     * CameraList keep their old names.
     */
    public final void loadProductNames() {
        if (productNameMap == null) productNameMap = new HashMap<>();
        int cameraCount = uidDatabase2.count();
        if (cameraCount > 0) {
            for (int i = 0; i < MainActivity.CameraList.size(); i++) {
                String uid = MainActivity.CameraList.get(i).getUID();
                UIDInformation information = uidDatabase2.queryUIDInformation(uid);
                if (information != null) productNameMap.put(uid, information.ProductName);
                else productNameMap.put(uid, "");
            }
        }
        int reloadListSize = productNameMap.size();
    }

    //load the cloud stored photo path
    public final void loadCloudPhotoPaths() {
        // productNameMap must already be loaded, because its get is called without a null check.
        // The path and name maps get entries only for UIDs that have a non-empty product name.
        if (cloudPhotoPathMap == null) cloudPhotoPathMap = new HashMap<>();
        if (cloudPhotoNameMap == null) cloudPhotoNameMap = new HashMap<>();
        for (int i = 0; i < CameraList.size(); i++) {
            String uid = CameraList.get(i).getUID();
            //find product name by uid
            String productName = productNameMap.get(uid);
            if (productName != null && productName.length() > 0) {
                int cameraCount = uidDatabase2.count();
                if (cameraCount > 0) {
                    String path = lastPhotoSaver.getCloudPhotoFormFolder(productName, uid);
                    cloudPhotoPathMap.put(uid, path);
                    String name = getFileNameFromPath(path);
                    cloudPhotoNameMap.put(uid, name);
                }
            }
        }
        int photoPathSize = cloudPhotoPathMap.size();
        int photoNameSize = cloudPhotoNameMap.size();
    }

    /**
     * Walks back from the last character to the last '/', dropping every '.', 'j', 'p' and 'g'
     * along the way. For example "/a/b/cam12.jpg" gives "cam12". Null gives "", and index 0 is
     * never examined.
     */
    public final String getFileNameFromPath(String path) {
        if (path == null) return "";
        String result = "";
        int i = path.length() - 1;
        while (i > 0) {
            char word = path.charAt(i);
            if (word == '/') { //stop at the last '/'
                break; //end find
            } else if (word != '.' && word != 'j' && word != 'p' && word != 'g')
                result = String.format("%s%s", String.valueOf(word), result);
            i--;
        }
        return result;
    }

    /**
     * Loads product names first if they are missing, because a "LastPhotoAmdTimestampMapReload"
     * can arrive before any full reload.
     */
    public final void loadLocalPhotoPaths() {
        //format data holder
        if (localPhotoPathMap == null) localPhotoPathMap = new HashMap<>();
        if (localPhotoNameMap == null) localPhotoNameMap = new HashMap<>();
        if (productNameMap == null) loadProductNames();
        //read local photo
        for (int i = 0; i < MainActivity.CameraList.size(); i++) {
            String uid = MainActivity.CameraList.get(i).getUID();
            //find product name by uid
            String productName = productNameMap.get(uid);
            if (productName != null && productName.length() > 0) {
                int cameraCount = uidDatabase2.count();
                if (cameraCount > 0) {
                    String path = lastPhotoSaver.getPhotoFromFolder(productName, uid);
                    localPhotoPathMap.put(uid, path);
                    String name = getFileNameFromPath(path);
                    localPhotoNameMap.put(uid, name);
                }
            } else {
                // A UID without a product name gets the placeholder "date" and no path.
                // updateScreenshotMap's digits-only check turns that into 0.
                localPhotoNameMap.put(uid, "date");
            }
        }
        int photoPathSize = localPhotoPathMap.size(); //file data
        int photoNameSize = localPhotoNameMap.size(); //time data
    }

    /**
     * For each camera, this picks the newer of the cloud and local last photo by comparing their
     * names as numbers and decodes that file into screenshotMap. It needs cloudPhotoNameMap to be
     * loaded.
     */
    public final void updateScreenshotMap() {
        if (CameraList == null || CameraList.size() <= 0) return;
        for (int i = 0; i < MainActivity.CameraList.size(); i++) {
            String uid = MainActivity.CameraList.get(i).getUID();
            String cloudDate = cloudPhotoNameMap.get(uid);
            String cloudTimeStamp = "";
            long cloudDateNum = 0;
            if (cloudDate != null)
                cloudTimeStamp = cloudDate.replace("-", "").replace(" ", "").replace(":", "");
            if (cloudTimeStamp.length() > 0)
                cloudDateNum = Long.parseLong(cloudTimeStamp);

            String localDate = localPhotoNameMap.get(uid);
            String localTimeStamp = "";
            long localDateNum = 0;
            if (localDate != null)
                localTimeStamp = localDate.replace("-", "").replace(" ", "").replace(":", "");
            // The local name must be all digits before it is parsed, while the cloud name is
            // parsed whenever it is non-empty.
            if (localTimeStamp.matches("\\d+"))
                localDateNum = Long.parseLong(localTimeStamp);

            Bitmap bitmap = null;
            // Equal numbers, including both being 0, store null; a missing file also gives null
            // from decodeFile.
            if (cloudDateNum > localDateNum) bitmap = BitmapFactory.decodeFile(cloudPhotoPathMap.get(uid));
            else if (cloudDateNum < localDateNum) bitmap = BitmapFactory.decodeFile(localPhotoPathMap.get(uid));
            if(screenshotMap != null) screenshotMap.put(uid, bitmap);
        }
    }

    /**
     * Returning true consumes the touch. Both lists are blocked while the overlay is visible or
     * fading out, and free once it is INVISIBLE. Any other view is always blocked.
     */
    public class ListTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.lightCam_deviceListView: {
                    return loadingLayout.getVisibility() != View.INVISIBLE;
                }
                case R.id.lightCam_motionListView: {
                    if (loadingLayout.getVisibility() == View.INVISIBLE) {
                        return false;
                    } else {
                        return true;
                    }
                }
                default: {
                    return true;
                }
            }
        }
    }

    /**
     * Actions are chosen in order: an open add-grouping page is closed first whatever the tag is,
     * then tags 1 and 2 are handled, and any other tag, including 0, starts add-device.
     */
    public class RightButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            int rightButtonTag = (int) v.getTag();
            if (addGroupingView.getVisibility() == View.VISIBLE) {
                if (addGroupingClass != null) addGroupingClass.hideKeyboard(LightCamViewActivity.this);
                hiddenAddGroupingView();
            } else if (rightButtonTag == 1) {
                pushAddGroupingView(null);
            } else if (rightButtonTag == 2) {
                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    // With an adapter, cancelling goes through its stopConnection; without one,
                    // only the overlay is hidden. Either way the button is then reset to tag 0 and
                    // hidden.
                    if (deviceListAdapter != null) deviceListAdapter.stopConnection();
                    else stopLoadingLayout();
                }
                recoverRightButtonImageAndTag();
            } else {
                startAddDeviceActivity();
            }
        }
    }

    /**
     * useBy becomes the task's timestamp, which names the saved file. productName is null for a
     * UID that productNameMap lacks. Needs an inner-class instance, hence activity.new.
     */
    public static void downloadLastPhoto(LightCamViewActivity activity, String uid, String fileURL, String useBy) {
        String productName = activity.productNameMap.get(uid);
        DownloadLastPhotoTask downloadLastPhoto = activity. new DownloadLastPhotoTask();
        downloadLastPhoto.uid = uid;
        downloadLastPhoto.productName = productName;
        downloadLastPhoto.timestamp = useBy;
        downloadLastPhoto.execute(fileURL);
    }

    /**
     * Gives pressed and released feedback on the menu rows. It returns false so the same touch
     * still reaches SlideMenuClickListener.
     */
    public class SlideMenuTouchListener implements OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    switch (v.getId()) {
                        case R.id.slide_subscription_plan: {
                            slideMenuClickEvent2.onTouchActionDownEvent(subscriptionPlanLayout2, subscriptionPlanText2);
                            break;
                        }
                        case R.id.slide_account_information: {
                            slideMenuClickEvent2.onTouchActionDownEvent(accountInformationLayout2, accountInformationText2);
                            break;
                        }
                        //when press wifi speedtest
                        case R.id.slide_test_wifi_speed: {
                            slideMenuClickEvent2.onTouchActionDownEvent(testWifiSpeedLayout, testWifiSpeedText);
                            break;
                        }
                        case R.id.slide_help: {
                            slideMenuClickEvent2.onTouchActionDownEvent(helpLayout2, helpText2);
                            break;
                        }
                        case R.id.slide_logout: {
                            // The logout text is set only while the dialog is hidden, so pressing
                            // again during logout does not change it.
                            if (!messageDialog2.isShowing()) {
                                messageDialog2.tvTips.setText(R.string.logout);
                            }
                            slideMenuClickEvent2.onTouchActionDownEvent(logoutLayout2, logoutText2);
                            break;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    switch (v.getId()) {
                        case R.id.slide_subscription_plan: {
                            slideMenuClickEvent2.onTouchActionUpEvent(subscriptionPlanLayout2, subscriptionPlanText2);
                            break;
                        }
                        case R.id.slide_account_information: {
                            slideMenuClickEvent2.onTouchActionUpEvent(accountInformationLayout2, accountInformationText2);
                            break;
                        }
                        //when press wifi speedtest
                        case R.id.slide_test_wifi_speed: {
                            slideMenuClickEvent2.onTouchActionUpEvent(testWifiSpeedLayout, testWifiSpeedText);
                            break;
                        }
                        case R.id.slide_help: {
                            slideMenuClickEvent2.onTouchActionUpEvent(helpLayout2, helpText2);
                            break;
                        }
                        case R.id.slide_logout: {
                            slideMenuClickEvent2.onTouchActionUpEvent(logoutLayout2, logoutText2);
                            break;
                        }
                    }
                    break;
                }
            }
            return false;
        }
    }

    /**
     * Each row opens its destination through slideMenuClickEvent2, then calls onClickEvent with
     * its layout and text.
     */
    public class SlideMenuClickListener implements OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.slide_subscription_plan: {
                    slideMenuClickEvent2.pushSubscriptionWebView();
                    slideMenuClickEvent2.onClickEvent(subscriptionPlanLayout2, subscriptionPlanText2);
                    break;
                }
                //when select wifi test button
                case R.id.slide_test_wifi_speed: {
                    //open wifi speed test website
                    slideMenuClickEvent2.openTestWifiSpeedWebSite();
                    slideMenuClickEvent2.onClickEvent(testWifiSpeedLayout, testWifiSpeedText);
                    break;
                }
                case R.id.slide_account_information: {
                    slideMenuClickEvent2.pushAccountInformationList();
                    slideMenuClickEvent2.onClickEvent(accountInformationLayout2, accountInformationText2);
                    break;
                }
                case R.id.slide_help: {
                    slideMenuClickEvent2.pushHelpGuideList();
                    slideMenuClickEvent2.onClickEvent(helpLayout2, helpText2);
                    break;
                }
                case R.id.slide_logout: {
                    // Logout closes the drawer, shows the dialog, starts ThreadTPNS with
                    // MAPPING_CLEAN, and runs LogoutTask 3 s later on this thread's looper, giving
                    // the mapping clean-up time to start first.
                    if (!slideMenu2.isClosed()) slideMenu2.closeLeftSideSmooth();
                    if (messageDialog2 != null && !messageDialog2.isShowing()) messageDialog2.show();
                    new ThreadTPNS(LightCamViewActivity.this, "", ThreadTPNS.MAPPING_CLEAN).start();
                    new Handler().postDelayed(new LogoutTask(LightCamViewActivity.this), 3000);
                    //recover
                    slideMenuClickEvent2.onClickEvent(logoutLayout2, logoutText2);
                    break;
                }
            }
        }
    }

    public class ToggleSlideMenuClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The behind padding is the button's global right plus left edge. For example, a
            // button spanning 16 to 136 px gives 152.
            Rect frame = new Rect();
            slideMenuButton2.getGlobalVisibleRect(frame);
            slideMenu2.setBehindPadding(frame.right + frame.left);
            slideMenu2.toggleLeftDrawer();
        }
    }

    /**
     * Tab changes are refused while the overlay is visible. Otherwise the chosen list is shown,
     * the others are hidden, and the tab backgrounds are recoloured.
     */
    public class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                Log.e("SmartHome", "LightCamViewActivity - tabChangeOnClick -> loading....tap return");
                return;
            }
            // Called on the UI thread, so runOnUiThread runs at once and sets tag 0 first; the
            // grouping branch then overwrites it with OPEN_GROUPING_ADD_PAGE.
            recoverRightButtonImageAndTag();
            switch (v.getId()) {
                case R.id.lightCam_tab_deviceList: {
                    deviceListView.setVisibility(View.VISIBLE);
                    deviceListTab.setBackgroundColor(getResources().getColor(R.color.KODA_Background));
                    groupingListView.setVisibility(View.INVISIBLE);
                    groupingTab.setBackgroundColor(getResources().getColor(R.color.KODA_ItemColor));
                    addGroupingView.setVisibility(View.INVISIBLE);
                    motionListView.setVisibility(View.INVISIBLE);
                    motionTab.setBackgroundColor(getResources().getColor(R.color.KODA_ItemColor));
                    break;
                }
                case R.id.lightCam_tab_grouping: {
                    deviceListView.setVisibility(View.INVISIBLE);
                    deviceListTab.setBackgroundColor(getResources().getColor(R.color.KODA_ItemColor));
                    motionListView.setVisibility(View.INVISIBLE);
                    motionTab.setBackgroundColor(getResources().getColor(R.color.KODA_ItemColor));
                    // The grouping data is queried only when the list was not already showing, so
                    // repeated taps on the grouping tab do nothing.
                    boolean shouldLoad = groupingListView.getVisibility() != View.VISIBLE;
                    if (shouldLoad) {
                        groupingListView.setVisibility(View.VISIBLE);
                        initGroupingListComponent();
                        lightCamRightButton.setTag(OPEN_GROUPING_ADD_PAGE);
                        groupingTab.setBackgroundColor(getResources().getColor(R.color.KODA_Background));
                    }
                    break;
                }
                case R.id.lightCam_tab_motion: {
                    deviceListView.setVisibility(View.INVISIBLE);
                    deviceListTab.setBackgroundColor(getResources().getColor(R.color.KODA_ItemColor));
                    groupingListView.setVisibility(View.INVISIBLE);
                    groupingTab.setBackgroundColor(getResources().getColor(R.color.KODA_ItemColor));
                    addGroupingView.setVisibility(View.INVISIBLE);
                    // The motion view is built only when its list is hidden and cameras exist.
                    // With no cameras, only the tab colour changes and the list stays hidden.
                    if (motionListView.getVisibility() == View.INVISIBLE) {
                        if (MainActivity.CameraList != null && MainActivity.CameraList.size() > 0) {
                            startLoadingLayout(getString(R.string.light_cam_loading_motion_event));
                            runOnUiThread(new MotionViewInitTask(LightCamViewActivity.this));
                            motionListView.setVisibility(View.VISIBLE);
                        }
                        motionTab.setBackgroundColor(getResources().getColor(R.color.KODA_Background));
                    }
                    break;
                }
            }
        }
    }

    /**
     * The selection is cleared and the grouping view gets a fresh screenshotMap before it queries
     * its groups, so the thumbnails reflect the newest photos.
     */
    public void initGroupingListComponent() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (groupingListView == null)
                    groupingListView = (ListView) findViewById(R.id.lightCam_groupingListView);
                if (groupingView == null)
                    groupingView = new GroupingViewClass(LightCamViewActivity.this, LightCamViewActivity.this, groupingListView);
                updateScreenshotMap();
                groupingView.groupSelect.clear();
                groupingView.lastPhotoMap = screenshotMap;
                groupingView.productName = productName;
                groupingView.queryGroupResult();
            }
        });
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void pushAddGroupingView(final GroupingInformation groupSelect) {
        // screenshotMap is refreshed synchronously before the pusher is posted, so the add page
        // reads current bitmaps.
        updateScreenshotMap();
        runOnUiThread(new AddGroupingViewPusher(this, groupSelect));
    }

    /**
     * Needs groupingView and addGroupingClass to be set, since both are used without null checks.
     * The page shrinks on X over 300 ms, LightCamFadeOutListener receives the reverse animator,
     * and the grouping list is reloaded.
     */
    public void hiddenAddGroupingView() {
        groupingView.isEditing = false;
        lightCamRightButton.setVisibility(View.INVISIBLE);
        ObjectAnimator closeToScaleX = ObjectAnimator.ofFloat(addGroupingView, "scaleX", 1, 0);
        final ObjectAnimator openScaleX = ObjectAnimator.ofFloat(addGroupingView, "scaleX", 0, 1);
        closeToScaleX.setInterpolator(new DecelerateInterpolator());
        openScaleX.setInterpolator(new AccelerateDecelerateInterpolator());
        closeToScaleX.addListener(new LightCamFadeOutListener(LightCamViewActivity.this, addGroupingView, openScaleX));
        closeToScaleX.setDuration(300);
        closeToScaleX.start();
        addGroupingClass.cleanUI();
        initGroupingListComponent();
    }

    /**
     * Posted to the UI thread so server and IOTC callbacks can call it; it hides the button and
     * resets its tag to 0.
     */
    public void recoverRightButtonImageAndTag() {
        runOnUiThread(new Runnable() {
            public void run() {
                lightCamRightButton.setVisibility(View.INVISIBLE);
                lightCamRightButton.setTag(HIDDEN_RIGHT_BUTTON);
            }
        });
    }

    @Override
    public void stopOnGoingNotification() {
        NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.cancelAll();
    }

    /**
     * Does nothing once the activity is destroyed. Pressing OK dismisses the no-network dialog and
     * runs loadCloudEvents again.
     */
    @Override
    public void showDlg() {
        if (isDestroyed()) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dlg = new Dialog(LightCamViewActivity.this);
                dlg.setContentView(R.layout.ok_dialog);
                dlg.setCanceledOnTouchOutside(false);
                TextView tv = dlg.findViewById(R.id.tvText);
                tv.setText(getApplicationContext().getString(R.string.txt_no_network));
                Button btnOK = (Button) dlg.findViewById(R.id.btnSingle);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                        loadCloudEvents();
                    }
                });
                dlg.show();
            }
        });
    }

    /**
     * With cameras already present, "add_device" = "LightCamViewActivity" is saved before
     * AddDeviceActivity opens; with none, PreInstallActivity opens instead.
     */
    public void startAddDeviceActivity() {
        stopLoadingLayout();
        if (CameraList != null && CameraList.size() > 0) {
            SharedPreferences addDevice = getSharedPreferences("add_device", MODE_PRIVATE);
            Editor editor = addDevice.edit();
            editor.putString("add_device", "LightCamViewActivity");
            editor.apply();
            Intent intent = new Intent(LightCamViewActivity.this, AddDeviceActivity.class);
            intent.putExtra("title_text", getString(R.string.selectWifi_title2));
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            startActivity(new Intent(LightCamViewActivity.this, PreInstallActivity.class));
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Only the generic loading text is limited by firstLoading; any other text, such as the
     * connecting or motion text, always shows the overlay.
     */
    public void startLoadingLayout(final String text) {
        if(text.equalsIgnoreCase(getString(R.string.loading))) {
            if(firstLoading) return;
            else if(!firstLoading) firstLoading = true;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
                loadingAnimation.start();
                loadingTitle.setText(text);
                loadingTitle.setVisibility(View.VISIBLE);
                loadingLayout.setClickable(false);
            }
        });
    }

    /**
     * The hide is delayed by 500 ms, so handlers that check for INVISIBLE keep blocking input
     * until then.
     */
    public void stopLoadingLayout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.INVISIBLE);
                        loadingAnimation.stop();
                        loadingTitle.setVisibility(View.INVISIBLE);
                    }
                }, 500);
            }
        });
    }

    /**
     * Back resets the last product selection to none and finishes with a right-slide transition;
     * the key is still passed to super afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(lastProductSelectDatabase != null) lastProductSelectDatabase.updateLastProductSelect(PRODUCT_SELECT_NONE);
                stopLoadingLayout();
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The result of the storage request from onCreate is not acted on, so the screen works the
     * same whether or not permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * On restart, either the return-to-login flow or a stop of the finish countdown is broadcast,
     * depending on MainActivity.isRestartApp.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        //when restarting the app, return to LoginActivity
        if (MainActivity.isRestartApp) sendBroadcast(new Intent("returnLoginActivity"));
        else sendBroadcast(new Intent("stopCountdownAppFinishTimer"));
    }

    /**
     * The goCloudEvent, goGallery and goSettingList methods pass the same extras, "camera_uid" and
     * "device_model", and differ only in the target activity.
     */
    public void goCloudEvent(String Uid, String productID){
        Intent intent = new Intent(LightCamViewActivity.this, EventListActivity.class);
        Bundle args = new Bundle();
        args.putString("camera_uid", Uid);
        args.putString("device_model", productID);
        intent.putExtras(args);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    public void goGallery(String Uid, String productID){
        Intent intent = new Intent(LightCamViewActivity.this, GridViewGalleryActivity.class);
        Bundle args = new Bundle();
        args.putString("camera_uid", Uid);
        args.putString("device_model", productID);
        intent.putExtras(args);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    public void goSettingList(String Uid, String productID){
        Intent intent = new Intent(LightCamViewActivity.this, SettingListActivity.class);
        Bundle args = new Bundle();
        args.putString("camera_uid", Uid);
        args.putString("device_model", productID);
        intent.putExtras(args);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        liveViewOpened = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns without opening anything while connected to a camera's own Wi-Fi.
     */
    public void presentSplitLiveView(GroupingInformation groupSelectItem) {
        GroupingInformation groupSelect = groupSelectItem;

        //if connected to a KODA device, don't start live view
        if(isConnectedToKodaDevice()) return;

        // Counts the slots that are not "none". For example, first and third set give 2, so
        // TwoSplit opens; 0 to 3 cameras open TwoSplit and 4 open FourSplit.
        int groupCameraCount = groupSelect.FirstCamera.equals("none") ? 0 : 1;
        if (!groupSelect.SecondCamera.equals("none")) groupCameraCount += 1;
        if (!groupSelect.ThirdCamera.equals("none")) groupCameraCount += 1;
        if (!groupSelect.FourthCamera.equals("none")) groupCameraCount += 1;

        Bundle args = new Bundle();
        if (groupCameraCount <= 3) {
            Intent intent = new Intent();
            intent.setClass(LightCamViewActivity.this, TwoSplitLiveViewActivity.class);
            args.putSerializable("GroupingInformation", groupSelect);
            intent.putExtras(args);
            startActivity(intent);
        }else if (groupCameraCount == 4) {
            Intent intent = new Intent();
            intent.setClass(LightCamViewActivity.this, FourSplitLiveViewActivity.class);
            args.putSerializable("GroupingInformation", groupSelect);
            intent.putExtras(args);
            startActivity(intent);
        }
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * True when the current Wi-Fi SSID contains "KODA-LM01". getSSID may wrap the name in quotes,
     * which contains still matches.
     */
    public final boolean isConnectedToKodaDevice() {
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        String name = wifiInfo.getSSID();
        boolean moNames = name.contains("KODA-LM01");
        return moNames;
    }

    /**
     * Whenever fontScale is not 1, the configuration is replaced with
     * DefaultConfigs.createDefault() before the resources are returned, including for layout
     * inflation.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1) {
            resources.updateConfiguration(DefaultConfigs.createDefault(), resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * Opens the player for result with request code 0, so onActivityResult can reload the motion
     * data or poll when playback returns.
     */
    public void playPelnoZaCloudVideoByStartTimeFromMotion(EventInfo eventInfo, String local, String uid, String productName) {
        EventInfo recEvent = eventInfo;
        String localPath = local;
        String videoUid = uid;
        String model = productName;
        Bundle mBundle = new Bundle();
        Intent i = new Intent();
        long player_event_time = recEvent.HlsEvenTime;
        mBundle.putLong("event_time", player_event_time);
        mBundle.putInt("event_id", recEvent.EventID);
        EventInfo firstInfo = motionView.firstArchiveMap.get(videoUid);
        if (firstInfo != null) {
            // Compares 14-digit GMT strings as numbers. An event at or before the camera's first
            // archive event is flagged as an archive; without a first archive entry, no flag is
            // sent.
            boolean isArchive = Long.valueOf(formatTimestamp(player_event_time)) <= Long.valueOf(formatTimestamp(firstInfo.HlsEvenTime));
            mBundle.putBoolean("archive", isArchive);
        }
        // A null local path means cloud playback, with model and download permission. Otherwise
        // the player gets the local file path. Both get the UID, with which the player streams an
        // empty local file instead.
        mBundle.putString("dev_uid", videoUid);
        if (localPath == null) {
            mBundle.putInt("event_type", recEvent.EventType);
            mBundle.putString("dev_model", model);
            mBundle.putBoolean(DOWNLOAD_PERMISSION_KEY, true);
        } else {
            mBundle.putString("LocalPlayback", "LocalPlayback");
            mBundle.putString("video_path", localPath);
        }
        i.setClass(LightCamViewActivity.this, FNPlayerActivity.class);
        i.putExtras(mBundle);
        startActivityForResult(i, 0);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Formats in GMT as yyyyMMddHHmmss, so Long.valueOf of two results orders them the same way as
     * their times.
     */
    public final String formatTimestamp(long timestamp) {
        Calendar startTime_formatter = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        startTime_formatter.setTimeInMillis(timestamp);
        SimpleDateFormat dtf = new SimpleDateFormat("yyyyMMddHHmmss");
        return DateFormatUtil.format(dtf, startTime_formatter);
    }

    /**
     * Does nothing unless a push UID is stored. While live view is open, it discards the UID.
     * Otherwise it finds the matching camera, case-insensitively, starts connecting through the
     * adapter and clears the UID; if no camera matches, the UID stays stored for the next reload.
     */
    public static void connectToPushCamera(LightCamViewActivity activity) {
        LightCamViewActivity LightCamViewActivity = activity;
        String pushUID = LightCamViewActivity.pushUIDDatabase.queryPushUID();
        if (pushUID.length() > 0) {
            LightCamViewActivity.sendBroadcast(new Intent("stopCountdownAppFinishTimer"));
            if (LightCamViewActivity.liveViewOpened) {
                LightCamViewActivity.pushUIDDatabase.updatePushUID("");
            } else if (MainActivity.CameraList != null) {
                for (int i = 0; i < MainActivity.CameraList.size(); i++) {
                    String uid = MainActivity.CameraList.get(i).getUID();
                    if (pushUID.equalsIgnoreCase(uid)) {
                        String cameraName = MainActivity.CameraList.get(i).getName();
                        // The account comes from MainActivity.DeviceList at the same index, so
                        // DeviceList must follow CameraList's order.
                        String userAccount = MainActivity.DeviceList.get(i).View_Account;
                        String password = MainActivity.CameraList.get(i).getPassword();
                        if (LightCamViewActivity.deviceListAdapter == null) {
                            LightCamViewActivity.deviceListAdapter = new LightCamDeviceListAdapter(LightCamViewActivity);
                            if (LightCamViewActivity.deviceListView == null)
                                LightCamViewActivity.deviceListView = (ListView) LightCamViewActivity.findViewById(R.id.lightCam_deviceListView);
                            LightCamViewActivity.deviceListView.setAdapter(LightCamViewActivity.deviceListAdapter);
                        }
                        // The connecting text bypasses the firstLoading guard, so the overlay
                        // always appears here and blocks taps until a session or channel callback
                        // hides it.
                        LightCamViewActivity.startLoadingLayout(LightCamViewActivity.getString(R.string.connstus_connecting));
                        LightCamViewActivity.deviceListAdapter.startConnectCamera(cameraName, uid, userAccount, password);
                        LightCamViewActivity.pushUIDDatabase.updatePushUID("");
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void receiveFrameData(Camera camera, int i, Bitmap bitmap) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int i, byte[] bytes, int i2, int i3, byte[] bytes1, boolean b, int i4) {
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int i, int i2, byte[] bytes) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int i, long l, int i2, int i3, int i4, int i5) {
    }

    /**
     * Status 11 cancels any connection timeout, stops and disconnects the camera, and shows a
     * warning dialog that cannot be cancelled. Other statuses are only recorded in
     * connectionStatus.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int status) {//session info

        connectionStatus = status;
        if (connectionStatus == 11) {
            if (connectTimeout != null) {
                connectTimeout.removeCallbacksAndMessages(null);
                connectTimeout = null;
            }
            stopLoadingLayout();
            camera.stop(0);
            camera.disconnect();
            runOnUiThread(new Runnable() {
                public void run() {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(LightCamViewActivity.this);
                    builder.setTitle(getString(R.string.warning));
                    builder.setMessage(getString(R.string.connection_session_max));
                    builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    androidx.appcompat.app.AlertDialog alert = builder.show();
                    alert.setCanceledOnTouchOutside(false);
                    recoverRightButtonImageAndTag();
                }
            });
        }
    }

    /**
     * Acts only once channel 0 is connected. The listener is unregistered before live view starts,
     * so this activity receives no further callbacks from that camera. Setting liveViewOpened
     * keeps push handling from starting a second connection.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int i, int i2) {
        if (camera.isChannelConnected(0)) {
            stopLoadingLayout();
            recoverRightButtonImageAndTag();
            if(connectTimeout != null){
                connectTimeout.removeCallbacksAndMessages(null);
                connectTimeout = null;
            }
            if (LightCamViewActivity.camera != null) {
                LightCamViewActivity.camera.unregisterIOTCListener(this);
                Bundle mBundle = new Bundle();
                mBundle.putString("dev_uid", LightCamViewActivity.camera.getUID()); //put device uid data
                mBundle.putString("dev_uuid", LightCamViewActivity.camera.getUUID()); //put device uuid data
                mBundle.putInt("camera_channel", 0); //put channel data
                mBundle.putInt("conn_status", connectionStatus);
                mBundle.putString("dev_name", LightCamViewActivity.camera.getName()); //put device name data
                Intent liveView = new Intent();
                liveView.putExtras(mBundle);
                liveView.setClass(this, LiveViewActivity.class); // setup LiveView activity
                startActivity(liveView);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                liveViewOpened = true;
            } else {
                Log.e("SmartHome", "LightCamViewActivity - startLiveViewActivity -> camera is null");
            }
        }
    }
}
