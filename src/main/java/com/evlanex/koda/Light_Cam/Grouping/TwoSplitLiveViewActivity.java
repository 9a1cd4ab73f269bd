/*
 * Shows the live video of the cameras in one grouping as stacked panels, each with its own sound
 * button, record button and play button, where the play button opens the single-camera view.
 * onCreate matches the grouping's UIDs against MainActivity.CameraList to fill static camera
 * slots, lays out each panel's software or hardware monitor, and connects each camera with this
 * activity as its listener. Connection, frame and decoder callbacks then hide the loading spinners
 * and resize the surfaces, using size fields that all panels share. Leaving the screen disconnects
 * every camera on a background thread. Opening the single view only stops the shows, and
 * onActivityResult restarts them when that view returns under request code 222.
 */
package com.evlanex.koda.Light_Cam.Grouping;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.avioctrldefine.AVIOCTRLDEFs;
import com.evlanex.koda.AVIOCTRLDEFs_KODA;
import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;
import com.evlanex.koda.SavePhotoVideo_Class.SavePhotoVideoFromLocalClass;
import com.evlanex.koda.TUTK_Class.MyCamera;

import app.display.DefaultConfigs;
import app.live.CameraOneRecordThread;
import app.live.CameraThreeRecordThread;
import app.live.CameraTwoRecordThread;
import app.live.ExitRunnable;
import app.live.RecordStopUiRunnable;
import app.live.VolumeStopUiRunnable;
import app.live.VolumeUpdateTask;

import java.io.File;
import java.util.Timer;

/**
 * Implements the camera, decoder and IOTC listener interfaces so that each MyCamera and hardware
 * monitor can call straight back into this activity. Most members are public or static because the
 * helper runnables, timer tasks and record threads from app.live are built with the activity
 * itself as an argument.
 */
public class TwoSplitLiveViewActivity extends AppCompatActivity implements CameraListener, MediaCodecListener, IRegisterIOTCListener {

    public String logTag = "SmartHome";
    public String logPrefix = "TwoSplitLiveViewActivity - ";

    /**
     * Static camera slots, one per panel, read by the static helpers below through identity checks
     * such as camera == mCamera1. onCreate resets all three to null before matching, so a slot
     * whose UID is not in CameraList stays null, and the null checks throughout the class depend
     * on that.
     */
    public static MyCamera mCamera1;
    public static MyCamera mCamera2;
    public static MyCamera mCamera3;

    /**
     * Software-rendering monitors, one per panel. They are used while isUnavailable is true, and
     * adjustSurfaceSize then treats them as SurfaceViews.
     */
    public IMonitor softMonitor1 = null;
    public IMonitor softMonitor2 = null;
    public IMonitor softMonitor3 = null;

    /**
     * Hardware-decoder monitors, used while isUnavailable is false. layoutMonitor makes this
     * activity their MediaCodecListener, and receiveFrameDataForMediaCodec reads the video size
     * from them when they are MediaCodecMonitor instances.
     */
    public IMonitor hardMonitor1 = null;
    public IMonitor hardMonitor2 = null;
    public IMonitor hardMonitor3 = null;

    /**
     * The tag of the panel whose sound or recording is active, or 0 for none. The two click
     * listeners compare a button's tag with these values to decide whether a press means stop or
     * start.
     */
    public int selectedSoundIndex = 0;
    public int selectedRecordIndex = 0;

    /**
     * Set to true when a panel's sound is switched on. startRecording reads these flags and, when
     * one is false, calls startListening with false for that camera before it starts recording.
     */
    public boolean soundEnabled1 = false;
    public boolean recording1 = false;

    public boolean soundEnabled2 = false;
    public boolean recording2 = false;

    public boolean soundEnabled3 = false;
    public boolean recording3 = false;

    /**
     * One timer shared by all panels. startVolume creates it only while it is null, and stopVolume
     * cancels it and clears it, so at most one VolumeUpdateTask is scheduled at a time. volumeTick
     * starts at -1 for each new timer.
     */
    public Timer volumeTimer;
    public int volumeTick;

    /**
     * Passed to videoPathFromLocal together with the camera UID to build each recording's file
     * path.
     */
    public String videoPathPrefix = "LM01";

    public RelativeLayout softMonitorLayout1;
    public RelativeLayout hardMonitorLayout1;
    public RelativeLayout softMonitorLayout2;
    public RelativeLayout hardMonitorLayout2;
    public RelativeLayout softMonitorLayout3;
    public RelativeLayout hardMonitorLayout3;

    public ImageButton videoSoundButton1;
    public ImageButton videoSoundButton2;
    public ImageButton videoSoundButton3;

    public ImageButton videoRecordButton1;
    public ImageButton videoRecordButton2;
    public ImageButton videoRecordButton3;

    /**
     * Counts the grouping UIDs that matched CameraList entries in onCreate. A value of 3 gates
     * every branch that touches the third panel, its camera, its monitors and its timers.
     */
    public int cameraCount = 0;

    /**
     * Per-panel record timers. stopRecording works out which panel's counters to reset by
     * comparing the timer it is given with these fields by reference.
     */
    public Timer recordTimer1;
    public Timer recordTimer2;
    public Timer recordTimer3;

    public TextView videoName1;
    public TextView videoName2;
    public TextView videoName3;

    public TextView recordTimeText1;
    public TextView recordTimeText2;
    public TextView recordTimeText3;
    /**
     * Elapsed recording time for each panel, split into seconds and minutes. Both are set to 0
     * when a recording starts from RecordClickListener and when stopRecording cancels that panel's
     * timer.
     */
    public int recordSecond1;
    public int recordMinute1;
    public int recordSecond2;
    public int recordMinute2;
    public int recordSecond3;
    public int recordMinute3;

    /**
     * Spinners started in onCreate. hideLoading stops and hides them once the panel's channel
     * connects or its first frame arrives.
     */
    public ImageView loadingImage1;
    public AnimationDrawable loadingAnimation1;

    public ImageView loadingImage2;
    public AnimationDrawable loadingAnimation2;

    public ImageView loadingImage3;
    public AnimationDrawable loadingAnimation3;

    /**
     * Selects software rendering when true, both for the monitor branch in layoutMonitor and as
     * the third argument of startShow. Unavailable() stores it as "unavailable" in codecPrefs.
     */
    public boolean isUnavailable = false;

    /**
     * Size of the most recently decoded frame. The fields are shared by all panels and overwritten
     * by whichever panel delivered a frame last. adjustSurfaceSize does nothing while either one
     * is 0.
     */
    public int videoHeight;
    public int videoWidth;
    /**
     * The measured container height from the latest layoutMonitor poll to succeed.
     * adjustSurfaceSize uses it to cap the surface height, and each panel's poll overwrites it.
     */
    public int monitorHeight;
    /**
     * Records whether receiveFrameData has sized the panel at least once. This forces a first
     * resize even when the shared video size already equals the new bitmap's size.
     */
    private boolean panelSized1 = false, panelSized2 = false, panelSized3 = false;

    /**
     * Private "CodecSettings" preferences. They hold the "unavailable" flag, which onCreate reads
     * and Unavailable() writes.
     */
    public SharedPreferences codecPrefs;

    /**
     * The last resultCode from receiveSessionInfo for each camera. startLiveViewActivity passes it
     * to the single view as "conn_status"; until the callback arrives it is 0.
     */
    public int sessionInfo1;
    public int sessionInfo2;
    public int sessionInfo3;

    /**
     * Created when the activity is constructed, so it posts to that thread's looper. All the
     * delays and UI posts in this class go through it.
     */
    public Handler uiHandler = new Handler();

    /**
     * Set to 1, 2 or 3 for the pressed play button. It is reset to -1 at the start of each click,
     * so an unknown id opens no single view.
     */
    public int playClickedIndex = -1;

    /**
     * The container of the third panel. onCreate makes it visible only when cameraCount is 3.
     */
    public LinearLayout monitorLayout3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while the streams are showing, and clears fullscreen so the status
        // bar stays visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_two_split_live_view);

        // All the buttons are wired before any camera is known. Each listener checks its camera
        // slot at click time instead.
        ImageButton backBtn =  this.findViewById(R.id.two_split_view_back);
        backBtn.setOnClickListener(new BackClickListener());

        monitorLayout3 = (LinearLayout) findViewById(R.id.MonitorLayout3);

        videoName1 =  this.findViewById(R.id.videoName1);
        videoName2 =  this.findViewById(R.id.videoName2);
        videoName3 =  this.findViewById(R.id.videoName3);

        videoSoundButton1 = this.findViewById(R.id.videoSound1);
        videoSoundButton1.setOnClickListener(new VolumeClickListener());

        videoSoundButton2 = this.findViewById(R.id.videoSound2);
        videoSoundButton2.setOnClickListener(new VolumeClickListener());

        videoSoundButton3 = this.findViewById(R.id.videoSound3);
        videoSoundButton3.setOnClickListener(new VolumeClickListener());

        videoRecordButton1 = this.findViewById(R.id.videoRecord1);
        videoRecordButton1.setOnClickListener(new RecordClickListener());

        videoRecordButton2 = this.findViewById(R.id.videoRecord2);
        videoRecordButton2.setOnClickListener(new RecordClickListener());

        videoRecordButton3 = this.findViewById(R.id.videoRecord3);
        videoRecordButton3.setOnClickListener(new RecordClickListener());

        recordTimeText1 =  this.findViewById(R.id.video_record_text1);
        recordTimeText2 =  this.findViewById(R.id.video_record_text2);
        recordTimeText3 =  this.findViewById(R.id.video_record_text3);

        loadingImage1 = this.findViewById(R.id.img_progressbar1);
        // Casting getDrawable() requires each spinner image in the layout to carry an animation
        // drawable; any other drawable type throws ClassCastException here.
        loadingAnimation1 = (AnimationDrawable) loadingImage1.getDrawable();

        loadingImage2 = this.findViewById(R.id.img_progressbar2);
        loadingAnimation2 = (AnimationDrawable) loadingImage2.getDrawable();

        loadingImage3 = this.findViewById(R.id.img_progressbar3);
        loadingAnimation3 = (AnimationDrawable) loadingImage3.getDrawable();


        final Intent intent = getIntent();
        // GroupingInfo and its FirstCamera, SecondCamera and ThirdCamera are dereferenced for
        // every listed camera, so none of them may be null. The slots are cleared first, so an
        // empty CameraList leaves every slot null.
        GroupingInformation GroupingInfo = (GroupingInformation) intent.getSerializableExtra("GroupingInformation");
        // Each CameraList entry is compared with all three grouping UIDs. One entry can therefore
        // fill more than one slot, and a UID that appears twice in the list fills its slot again
        // and is counted twice. Each match builds a new MyCamera with the user "admin" and the
        // password stored in the list.
        int camera_num = MainActivity.CameraList.size();
        String LoadUID = "";
        mCamera1 = mCamera2 = mCamera3 = null;
        for(int i1 =0; i1< camera_num; i1++){
            String LoadDevName1 = MainActivity.CameraList.get(i1).getName();
            LoadUID = MainActivity.CameraList.get(i1).getUID();
            String LoadPwd1 = MainActivity.CameraList.get(i1).getPassword();

            if(GroupingInfo.FirstCamera.equals(LoadUID)){
                TwoSplitLiveViewActivity.mCamera1 = new MyCamera(this, LoadDevName1, LoadUID, "admin", LoadPwd1);
                String UserId = TwoSplitLiveViewActivity.mCamera1.getName();
                String UUiD = TwoSplitLiveViewActivity.mCamera1.getUID();
                videoName1.setText(TwoSplitLiveViewActivity.mCamera1.getName());
                cameraCount++;
            }
            if(GroupingInfo.SecondCamera.equals(LoadUID)){
                TwoSplitLiveViewActivity.mCamera2 = new MyCamera(this, LoadDevName1, LoadUID, "admin", LoadPwd1);
                String UserId = TwoSplitLiveViewActivity.mCamera2.getName();
                String UUiD = TwoSplitLiveViewActivity.mCamera2.getUID();
                videoName2.setText(TwoSplitLiveViewActivity.mCamera2.getName());
                cameraCount++;
            }
            if(GroupingInfo.ThirdCamera.equals(LoadUID)){
                TwoSplitLiveViewActivity.mCamera3 = new MyCamera(this, LoadDevName1, LoadUID, "admin", LoadPwd1);
                String UserId = TwoSplitLiveViewActivity.mCamera3.getName();
                String UUiD = TwoSplitLiveViewActivity.mCamera3.getUID();
                videoName3.setText(TwoSplitLiveViewActivity.mCamera3.getName());
                cameraCount++;
            }
        }

        // Reads the stored decoder flag, which defaults to false when the key is absent.
        this.codecPrefs = this.getSharedPreferences("CodecSettings", MODE_PRIVATE);
        if (this.codecPrefs != null) {
            this.isUnavailable = this.codecPrefs.getBoolean("unavailable", false);
        }

        // The flag is set to true whatever the preference held. From here on, onCreate lays out
        // and attaches the software monitors, and startConnect passes true to startShow.
        this.isUnavailable = true;

        AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        // Puts the audio mode back to normal before any camera audio starts.
        audioManager.setMode(AudioManager.MODE_NORMAL);

        //======================================================
        // Setup camera 1.
        //======================================================
        softMonitorLayout1 = (RelativeLayout) findViewById(R.id.softMonitorLayout1);
        // Panel 1 setup. layoutMonitor returns early when mCamera1 is null and the attach below is
        // guarded as well, so a missing camera leaves the panel unconfigured while its spinner
        // still starts.
        hardMonitorLayout1 = (RelativeLayout) findViewById(R.id.hardMonitorLayout1);

        softMonitor1 = (IMonitor) this.findViewById(R.id.softMonitor1);
        hardMonitor1 = (IMonitor) this.findViewById(R.id.hardMonitor1);

        if (this.isUnavailable) {
            // layoutMonitor already attaches the camera on channel 0, so the attach call below
            // repeats that attachment on the same monitor.
            this.layoutMonitor(true, softMonitorLayout1, hardMonitorLayout1, softMonitor1, hardMonitor1, mCamera1);

            if (softMonitor1 != null) {
                if (mCamera1 != null) {
                    this.softMonitor1.attachCamera(mCamera1, 0);
                }
            }
        } else {
            this.layoutMonitor(false, softMonitorLayout1, hardMonitorLayout1, softMonitor1, hardMonitor1, mCamera1);

            if (hardMonitor1 != null) {
                if (mCamera1 != null) {
                    this.hardMonitor1.attachCamera(mCamera1, 0);
                }
            }
        }

        // startConnect logs a null camera and returns, so this call is reached even when slot 1 is
        // empty.
        this.startConnect(mCamera1);

        loadingImage1.setVisibility(View.VISIBLE);
        loadingAnimation1.start();

        //======================================================
        // Setup camera 2.
        //======================================================
        softMonitorLayout2 = (RelativeLayout) findViewById(R.id.softMonitorLayout2);
        hardMonitorLayout2 = (RelativeLayout) findViewById(R.id.hardMonitorLayout2);

        softMonitor2 = (IMonitor) this.findViewById(R.id.softMonitor2);
        hardMonitor2 = (IMonitor) this.findViewById(R.id.hardMonitor2);

        if (this.isUnavailable) {
            this.layoutMonitor(true, softMonitorLayout2, hardMonitorLayout2, softMonitor2, hardMonitor2, mCamera2);

            if (softMonitor2 != null) {
                if (mCamera2 != null) {
                    this.softMonitor2.attachCamera(mCamera2, 0);
                }
            }
        } else {
            this.layoutMonitor(false, softMonitorLayout2, hardMonitorLayout2, softMonitor2, hardMonitor2, mCamera2);

            if (hardMonitor2 != null) {
                if (mCamera2 != null) {
                    this.hardMonitor2.attachCamera(mCamera2, 0);
                }
            }
        }

        this.startConnect(mCamera2);

        loadingImage2.setVisibility(View.VISIBLE);
        loadingAnimation2.start();

        // All three play buttons are wired, including the third one when its panel stays hidden.
        Button play1 = this.findViewById(R.id.MonitorLayout1_playButton);
        play1.setOnClickListener(new PlayClickListener());

        Button play2 = this.findViewById(R.id.MonitorLayout2_playButton);
        play2.setOnClickListener(new PlayClickListener());

        Button play3 = this.findViewById(R.id.MonitorLayout3_playButton);
        play3.setOnClickListener(new PlayClickListener());

        // The third panel is set up only when three matches were counted. Otherwise its monitor
        // and layout fields stay null, which is why later code for the third panel also checks
        // cameraCount.
        if (cameraCount == 3) {
            //======================================================
            // Setup camera 3.
            //======================================================
            monitorLayout3.setVisibility(View.VISIBLE);
            softMonitorLayout3 = (RelativeLayout) findViewById(R.id.softMonitorLayout3);
            hardMonitorLayout3 = (RelativeLayout) findViewById(R.id.hardMonitorLayout3);

            softMonitor3 = (IMonitor) this.findViewById(R.id.softMonitor3);
            hardMonitor3 = (IMonitor) this.findViewById(R.id.hardMonitor3);

            if (this.isUnavailable) {
                this.layoutMonitor(true, softMonitorLayout3, hardMonitorLayout3, softMonitor3, hardMonitor3, mCamera3);

                if (softMonitor3 != null) {
                    if (mCamera3 != null) {
                        this.softMonitor3.attachCamera(mCamera3, 0);
                    }
                }
            } else {
                this.layoutMonitor(false, softMonitorLayout3, hardMonitorLayout3, softMonitor3, hardMonitor3, mCamera3);

                if (hardMonitor3 != null) {
                    if (mCamera3 != null) {
                        this.hardMonitor3.attachCamera(mCamera3, 0);
                    }
                }
            }

            this.startConnect(mCamera3);

            loadingImage3.setVisibility(View.VISIBLE);
            loadingAnimation3.start();

        }
    }

    /**
     * Tears down one camera completely. Speaking, listening and echo cancelling stop first, then
     * the video show on channel 0, then the connection, and only after that are the monitors
     * detached. A null camera is logged and skipped. disconnectCameras calls this method from a
     * background thread, which is why it takes the activity as a parameter.
     */
    public static void stopConnect(TwoSplitLiveViewActivity activity, MyCamera mCamera, IMonitor softMonitor, IMonitor hardMonitor) {
        if (mCamera == null) {
            Log.e(activity.logTag, activity.logPrefix + "stopConnect -> camera is null");

            return;
        }

        mCamera.stopSpeaking(0);
        mCamera.stopListening(0);
        mCamera.stopAcousticEchoCanceler();

        mCamera.stopShow(0);
        mCamera.disconnect();

        if (softMonitor != null) {
            softMonitor.deattachCamera();
        }

        if (hardMonitor != null) {
            hardMonitor.deattachCamera();
        }

        mCamera.getName();
    }

    /**
     * Registers this activity before connecting, so callbacks raised during the connection reach
     * it. It then connects by UID, starts channel 0 as "admin" with the stored password, starts
     * the show with isUnavailable deciding the rendering path, and asks for the audio output
     * format. A null camera is logged and ignored.
     */
    public final void startConnect(MyCamera mCamera) {
        if (mCamera == null) {
            Log.e(logTag, logPrefix + "startConnect -> camera is null");

            return;
        }

        mCamera.getName();
        mCamera.getUID();

        mCamera.registerIOTCListener(this);
        mCamera.connect(mCamera.getUID());
        mCamera.start(0, "admin", mCamera.getPassword());

        mCamera.startShow(0, true, this.isUnavailable);
        mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ,
                AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
    }

    /**
     * Runs the same exit sequence as onBackPressed.
     */
    public class BackClickListener implements View.OnClickListener {
        public BackClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The runnable is only posted here, so it runs after this handler returns. By then
            // disconnectCameras has started its teardown thread and finish() has been called.
            uiHandler.post(new ExitRunnable(TwoSplitLiveViewActivity.this));

            disconnectCameras();

            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * Resumes a camera that is still connected. It does everything startConnect does except
     * connect, which matches stopLiveView, since stopLiveView leaves the connection open.
     * onActivityResult calls it when the single view returns.
     */
    public static void startLiveView(TwoSplitLiveViewActivity activity, MyCamera camera) {
        if (camera == null) {
            Log.e(activity.logTag, activity.logPrefix + "startLiveView -> camera is null");

            return;
        }

        camera.getName();
        camera.getUID();

        camera.registerIOTCListener(activity);
        camera.start(0, "admin", camera.getPassword());

        camera.startShow(0, true, activity.isUnavailable);
        camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ,
                AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
    }

    /**
     * Stops the camera's audio and its show on channel 0, but keeps the connection and the monitor
     * attachments. This lets startLiveView resume the camera later without reconnecting.
     */
    public static void stopLiveView(TwoSplitLiveViewActivity activity, MyCamera camera) {
        if (camera == null) {
            Log.e(activity.logTag, activity.logPrefix + "stopLiveView -> camera is null");

            return;
        }

        camera.stopSpeaking(0);
        camera.stopListening(0);
        camera.stopAcousticEchoCanceler();

        camera.stopShow(0);

        camera.getName();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; the activity disconnects, finishes itself and sets
        // its own slide-out transition.
        uiHandler.post(new ExitRunnable(this));

        disconnectCameras();

        finish();

        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Resources getResources() {
        // Runs on every getResources call. Resetting to the default configuration happens only
        // while the current font scale differs from 1.
        Resources res = super.getResources();

        // keep the layout independent of the system font scale
        if (res.getConfiguration().fontScale != 1) {
            res.updateConfiguration(DefaultConfigs.createDefault(), res.getDisplayMetrics());
        }

        return res;
    }

    /**
     * Shows one of the panel's two containers and fits the chosen monitor to the screen: parent
     * holds the software monitor and child holds the hardware one. A null camera returns before
     * any view is touched. The surface width is set straight away; the height waits for the
     * container to be measured, and then adjustSurfaceSize runs, which in turn returns early until
     * a frame has supplied the video size.
     */
    public final void layoutMonitor(boolean software, RelativeLayout parent, RelativeLayout child, IMonitor softMonitor, IMonitor hardMonitor, MyCamera camera) {
        if (camera == null) {
            return;
        }

        String camera_name = camera.getName();
        String camera_uid = camera.getUID();

        if (software) {
            // Zoom is limited to a factor of 3, dithering follows the camera's mEnableDither flag,
            // and the software monitor gets a white background.
            softMonitor.setMaxZoom(3);
            softMonitor.enableDither(camera.mEnableDither);
            softMonitor.setMonitorBackgroundColor(Color.WHITE);
            softMonitor.attachCamera(camera, 0);

            parent.setVisibility(View.VISIBLE);
            child.setVisibility(View.GONE);

            // The surface width becomes the full display width in pixels. The height is set by the
            // posted runnable below.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            int swidth = size.x;

            final SurfaceView surface = (SurfaceView) softMonitor;
            surface.getLayoutParams().width = swidth;

            // wait until the layout has been measured
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // A measured height of 0 means the container has not been laid out yet, so the
                    // runnable posts itself again after 200 ms and keeps doing so until the height
                    // is nonzero. On success, monitorHeight takes this panel's height, which
                    // replaces the height stored by any earlier panel.
                    if (parent.getMeasuredHeight() != 0) {
                        monitorHeight = parent.getMeasuredHeight();

                        surface.getLayoutParams().height = parent.getMeasuredHeight();
                        surface.setLayoutParams(surface.getLayoutParams());

                        adjustSurfaceSize(parent, child, softMonitor, hardMonitor);
                    } else {
                        uiHandler.postDelayed(this, 200);
                    }
                }
            };

            uiHandler.post(runnable);
        } else {
            hardMonitor.setMaxZoom(3);
            hardMonitor.enableDither(camera.mEnableDither);

            hardMonitor.attachCamera(camera, 0);

            parent.setVisibility(View.GONE);
            child.setVisibility(View.VISIBLE);

            // Clears frames already queued in the hardware monitor and makes this activity its
            // MediaCodecListener, so decoder events such as Unavailable reach this class.
            hardMonitor.cleanFrameQueue();
            hardMonitor.setMediaCodecListener(this);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            int swidth = size.x;

            final SurfaceView surface = (SurfaceView) hardMonitor;
            surface.getLayoutParams().width = swidth;

            // wait until the layout has been measured
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (child.getMeasuredHeight() != 0) {

                        monitorHeight = child.getMeasuredHeight();

                        surface.getLayoutParams().height = child.getMeasuredHeight();
                        surface.setLayoutParams(surface.getLayoutParams());

                        adjustSurfaceSize(parent, child, softMonitor, hardMonitor);
                    } else {
                        uiHandler.postDelayed(this, 200);
                    }
                }
            };

            uiHandler.post(runnable);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 222 with RESULT_OK restarts the streams. That request code comes from
        // startLiveViewActivity; any other result leaves the shows that PlayClickListener stopped
        // in their stopped state.
        if (requestCode == 222) {
            if (resultCode == Activity.RESULT_OK) {
                // The thread only schedules work on uiHandler, so startLiveView itself runs on the
                // handler's thread. Panels 1 and 2 restart after 500 ms and panel 3 after 2500 ms,
                // and startLiveView logs and skips any null slot.
                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startLiveView(TwoSplitLiveViewActivity.this, mCamera1);
                                startLiveView(TwoSplitLiveViewActivity.this, mCamera2);
                            }

                        }, 500);

                        if (cameraCount == 3) {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startLiveView(TwoSplitLiveViewActivity.this, mCamera3);
                                }

                            }, 2500);
                        }

                    }

                });

                t.start();
            }
        }
    }

    public class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reset before the id is resolved, so a view id that is not one of the three play
            // buttons leaves -1. In that case the streams below are still stopped, but no single
            // view is opened.
            playClickedIndex = -1;

            uiHandler.post(new ExitRunnable(TwoSplitLiveViewActivity.this));

            //======================================================
            // Get the selected button id.
            //======================================================
            int id = v.getId();

            switch (id) {
                case R.id.MonitorLayout1_playButton:
                    playClickedIndex = 1;
                    break;

                case R.id.MonitorLayout2_playButton:
                    playClickedIndex = 2;
                    break;

                case R.id.MonitorLayout3_playButton:
                    playClickedIndex = 3;
                    break;
            }

            // A null camera slot is skipped. Unregistering first stops this activity
            // from receiving callbacks while the single view is in front.
            if (mCamera1 != null) {
                mCamera1.unregisterIOTCListener(TwoSplitLiveViewActivity.this);
            }
            if (mCamera2 != null) {
                mCamera2.unregisterIOTCListener(TwoSplitLiveViewActivity.this);
            }

            if (cameraCount == 3) {
                mCamera3.unregisterIOTCListener(TwoSplitLiveViewActivity.this);
            }

            // stopLiveView runs on AsyncTask's default executor, off the main thread. It runs
            // alongside the launch of the single view below, which is not made to wait for it.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    stopLiveView(TwoSplitLiveViewActivity.this, mCamera1);
                    stopLiveView(TwoSplitLiveViewActivity.this, mCamera2);

                    if (cameraCount == 3) {
                        stopLiveView(TwoSplitLiveViewActivity.this, mCamera3);
                    }
                }
            });

            // The clicked camera's last session code is handed to the single view.
            // startLiveViewActivity also ignores a null camera.
            switch (playClickedIndex) {
                case 1:
                    startLiveViewActivity(TwoSplitLiveViewActivity.this, mCamera1, sessionInfo1);
                    break;

                case 2:
                    startLiveViewActivity(TwoSplitLiveViewActivity.this, mCamera2, sessionInfo2);
                    break;

                case 3:
                    startLiveViewActivity(TwoSplitLiveViewActivity.this, mCamera3, sessionInfo3);
                    break;
            }
        }
    }

    /**
     * mCamera1 and mCamera2 may be null. Listeners are removed on the calling thread,
     * and the full stopConnect teardown then runs on a new thread.
     */
    public final void disconnectCameras() {
        if (mCamera1 != null) {
            mCamera1.unregisterIOTCListener(TwoSplitLiveViewActivity.this);
        }
        if (mCamera2 != null) {
            mCamera2.unregisterIOTCListener(TwoSplitLiveViewActivity.this);
        }

        if (cameraCount == 3) {
            mCamera3.unregisterIOTCListener(TwoSplitLiveViewActivity.this);
        }

        // A single thread stops panels 1, 2 and, when three cameras were counted, panel 3, in that
        // order. Callers go on to finish() without waiting for the thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                stopConnect(TwoSplitLiveViewActivity.this, mCamera1, softMonitor1, hardMonitor1);
                stopConnect(TwoSplitLiveViewActivity.this, mCamera2, softMonitor2, hardMonitor2);

                if (cameraCount == 3) {
                    stopConnect(TwoSplitLiveViewActivity.this, mCamera3, softMonitor3, hardMonitor3);
                }
            }
        });

        t.start();
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // The broadcast action depends on MainActivity.isRestartApp. Only receivers registered for
        // "returnLoginActivity" or "stopCountdownAppFinishTimer" elsewhere in the app act on these
        // intents.
        if (MainActivity.isRestartApp) {
            Intent bintent_iview_activity = new Intent("returnLoginActivity");
            this.sendBroadcast(bintent_iview_activity);
        } else {
            Intent bintent = new Intent("stopCountdownAppFinishTimer");
            this.sendBroadcast(bintent);
        }
    }

    /**
     * Switches every panel to software rendering once, and returns at once when the flag is
     * already set. commit() writes the preference synchronously, so the flag is stored before the
     * monitors are detached. The monitors of panels 1 and 2 are detached, and panel 3's are
     * detached when three cameras were counted.
     */
    @Override
    public void Unavailable() {
        if (this.isUnavailable) {
            return;
        }

        this.isUnavailable = true;

        if (this.codecPrefs != null) {
            this.codecPrefs.edit().putBoolean("unavailable", this.isUnavailable).commit();
        }

        if (softMonitor1 != null) {
            softMonitor1.deattachCamera();
        }

        if (hardMonitor1 != null) {
            hardMonitor1.deattachCamera();
        }

        if (softMonitor2 != null) {
            softMonitor2.deattachCamera();
        }

        if (hardMonitor2 != null) {
            hardMonitor2.deattachCamera();
        }

        if (cameraCount == 3) {
            if (softMonitor3 != null) {
                softMonitor3.deattachCamera();
            }

            if (hardMonitor3 != null) {
                hardMonitor3.deattachCamera();
            }
        }

        // The streams are restarted only in portrait. In landscape the monitors stay detached, and
        // the cameras are neither stopped nor restarted here.
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // On the main thread, each present camera stops listening and stops its show at once.
            // After 500 ms it restarts the show with software rendering (third argument true), is
            // laid out again through layoutMonitor, and is sent message type 816 with a
            // device-info request payload.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCamera1 != null) {
                        mCamera1.stopListening(0);
                        mCamera1.stopShow(0);

                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mCamera1.startShow(0, true, true);

                                layoutMonitor(true, softMonitorLayout1, hardMonitorLayout1, softMonitor1, hardMonitor1, mCamera1);

                                mCamera1.sendIOCtrl(0, 816, AVIOCTRLDEFs_KODA.SMsgAVIoctrlDeviceInfoReq.parseContent());
                            }

                        }, 500);
                    }

                    if (mCamera2 != null) {
                        mCamera2.stopListening(0);
                        mCamera2.stopShow(0);

                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mCamera2.startShow(0, true, true);

                                layoutMonitor(true, softMonitorLayout2, hardMonitorLayout2, softMonitor2, hardMonitor2, mCamera2);

                                mCamera2.sendIOCtrl(0, 816, AVIOCTRLDEFs_KODA.SMsgAVIoctrlDeviceInfoReq.parseContent());
                            }

                        }, 500);
                    }

                    if (cameraCount == 3) {
                        if (mCamera3 != null) {
                            mCamera3.stopListening(0);
                            mCamera3.stopShow(0);

                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mCamera3.startShow(0, true, true);

                                    layoutMonitor(true, softMonitorLayout3, hardMonitorLayout3, softMonitor3, hardMonitor3, mCamera3);

                                    mCamera3.sendIOCtrl(0, 816, AVIOCTRLDEFs_KODA.SMsgAVIoctrlDeviceInfoReq.parseContent());
                                }

                            }, 500);
                        }
                    }
                }
            });

        }
    }

    /**
     * Fits the rendering surface to the video's aspect ratio at full screen width. It returns
     * until the video size and monitorHeight are all nonzero, so it is safely a no-op before the
     * first frame or the first measurement.
     */
    public final void adjustSurfaceSize(RelativeLayout parent, RelativeLayout child, IMonitor softMonitor, IMonitor hardMonitor) {

        if (this.videoHeight == 0) {
            return;
        }

        if (this.videoWidth == 0) {
            return;
        }

        if (this.monitorHeight == 0) {
            return;
        }

        // The display size decides orientation: a height at least as large as the width is handled
        // as portrait.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int swidth = size.x;
        int sheight = size.y;

        SurfaceView surface = null;

        // The surface is chosen by the current isUnavailable flag, not by which monitor the caller
        // laid out. On the hardware path the decoder is also told that its surface changed.
        if (isUnavailable) {
            surface = (SurfaceView) softMonitor;
        } else {
            surface = (SurfaceView) hardMonitor;
            if (hardMonitor != null) {
                hardMonitor.callSurfaceChange();
            }
        }

        if (surface == null) {
            return;
        }

        if (child == null) {
            return;
        }

        if (parent == null) {
            return;
        }

        // Only portrait or square displays get new sizes. In landscape the current layout params
        // are kept and only re-applied below.
        if (sheight >= swidth) {
            surface.getLayoutParams().width = swidth;
            // The width is the screen width, and the height keeps the video's ratio. The product
            // is computed in int before the float division. For example, with a 1080 px screen and
            // 1920x1080 video, 1080*1080/1920 = 607.5, so the height becomes 607. If monitorHeight
            // were 500, the check below would cut it to 500.
            surface.getLayoutParams().height = (int) ((float) (swidth * this.videoHeight) / this.videoWidth);

            if (this.monitorHeight < surface.getLayoutParams().height) {
                surface.getLayoutParams().height = this.monitorHeight;
            }

            if (this.isUnavailable) {
                // The visible container takes the surface's final size, so no space is left around
                // the video inside the panel.
                parent.getLayoutParams().width = surface.getLayoutParams().width;
                parent.getLayoutParams().height = surface.getLayoutParams().height;
            } else {
                child.getLayoutParams().width = surface.getLayoutParams().width;
                child.getLayoutParams().height = surface.getLayoutParams().height;
            }
        }

        // setLayoutParams goes through runOnUiThread, so the layout change runs on the main thread
        // whichever thread delivered the frame that triggered it.
        final SurfaceView target = surface;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                target.setLayoutParams(target.getLayoutParams());
            }
        });
    }

    @Override
    public void zoomSurface(float delta) {
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int FrameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
    }

    /**
     * Cameras are matched by reference. The stored codes are read only when a play button is
     * pressed.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

        if (camera == mCamera1) {
            sessionInfo1 = resultCode;
        }

        if (camera == mCamera2) {
            sessionInfo2 = resultCode;
        }

        if (cameraCount == 3) {
            if (camera == mCamera3) {
                sessionInfo3 = resultCode;
            }
        }
    }

    /**
     * The callback's own arguments are ignored. Every call re-checks channel 0 of each present
     * camera, and hideLoading does nothing for a spinner that has already stopped, so repeated
     * calls only affect panels that are still loading.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        if (mCamera1 != null) {
            if (mCamera1.isChannelConnected(0)) {
                hideLoading(loadingImage1, loadingAnimation1);
            }
        }

        if (mCamera2 != null) {
            if (mCamera2.isChannelConnected(0)) {
                hideLoading(loadingImage2, loadingAnimation2);
            }
        }

        if (cameraCount == 3) {
            if (mCamera3 != null) {
                if (mCamera3.isChannelConnected(0)) {
                    hideLoading(loadingImage3, loadingAnimation3);
                }
            }
        }
    }

    @Override
    public void OnSnapshotComplete() {
    }

    @Override
    public void monitorIsReady() {
    }

    /**
     * isRunning is checked on the calling thread, while stopping the animation and hiding the
     * image are posted to the main thread. A null image or animation ends the call without any
     * change.
     */
    public final void hideLoading(final ImageView loading, final AnimationDrawable loadingAnimation) {
        if (loading == null) {
            return;
        }

        if (loadingAnimation == null) {
            return;
        }

        if (loadingAnimation.isRunning()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingAnimation.stop();
                    loading.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Software-decoded frame for one panel. The loading animation is hidden on the first frame,
     * and the surface is resized on the panel's first frame and whenever the bitmap size differs
     * from the stored size.
     */
    @Override
    public void receiveFrameData(Camera mCamera, int avChannel, Bitmap bmp) {
        // A frame counts for a panel only when it comes from that slot's camera on channel 0.
        // hideLoading acts only on the first such frame, because the spinner is no longer running
        // afterwards.
        if ((mCamera1 == mCamera) && (avChannel == 0)) {
            hideLoading(loadingImage1, loadingAnimation1);

            // The comparison uses the shared size fields. For example, if panel 1 sends 640x360
            // frames and panel 2 sends 1280x720 frames, each alternation changes the stored size,
            // so every frame triggers adjustSurfaceSize for its panel.
            if (bmp.getWidth() != videoWidth || bmp.getHeight() != videoHeight || !panelSized1) {
                videoWidth = bmp.getWidth();
                videoHeight = bmp.getHeight();
                panelSized1 = true;

                adjustSurfaceSize(softMonitorLayout1, hardMonitorLayout1, softMonitor1, hardMonitor1);
            }
        }

        if ((mCamera2 == mCamera) && (avChannel == 0)) {
            hideLoading(loadingImage2, loadingAnimation2);

            if (bmp.getWidth() != videoWidth || bmp.getHeight() != videoHeight || !panelSized2) {
                videoWidth = bmp.getWidth();
                videoHeight = bmp.getHeight();
                panelSized2 = true;

                adjustSurfaceSize(softMonitorLayout2, hardMonitorLayout2, softMonitor2, hardMonitor2);
            }
        }

        if (cameraCount == 3) {
            if ((mCamera3 == mCamera) && (avChannel == 0)) {
                hideLoading(loadingImage3, loadingAnimation3);

                if (bmp.getWidth() != videoWidth || bmp.getHeight() != videoHeight || !panelSized3) {
                    videoWidth = bmp.getWidth();
                    videoHeight = bmp.getHeight();
                    panelSized3 = true;

                    adjustSurfaceSize(softMonitorLayout3, hardMonitorLayout3, softMonitor3, hardMonitor3);
                }
            }
        }
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera mCamera, int avChannel, byte[] buf, int length, int frameNumber, byte[] frameInfo, boolean isIFrame, int codecId) {
        // The else-if chain handles at most one panel per frame. The exact getClass() equality
        // excludes any subclass of MediaCodecMonitor. The size is read from the decoder, not from
        // the buffer, and the surface is adjusted on every frame, with no check for a change.
        if ((mCamera1 == mCamera) && (avChannel == 0)) {
            if (hardMonitor1 != null) {
                if (hardMonitor1.getClass().equals(MediaCodecMonitor.class)) {
                    this.videoWidth = ((MediaCodecMonitor) hardMonitor1).getVideoWidth();
                    this.videoHeight = ((MediaCodecMonitor) hardMonitor1).getVideoHeight();

                    adjustSurfaceSize(softMonitorLayout1, hardMonitorLayout1, softMonitor1, hardMonitor1);

                    hideLoading(loadingImage1, loadingAnimation1);
                }
            }
        } else if ((mCamera2 == mCamera) && (avChannel == 0)) {
            if (hardMonitor2 != null) {
                if (hardMonitor2.getClass().equals(MediaCodecMonitor.class)) {
                    this.videoWidth = ((MediaCodecMonitor) hardMonitor2).getVideoWidth();
                    this.videoHeight = ((MediaCodecMonitor) hardMonitor2).getVideoHeight();

                    adjustSurfaceSize(softMonitorLayout2, hardMonitorLayout2, softMonitor2, hardMonitor2);

                    hideLoading(loadingImage2, loadingAnimation2);
                }
            }
        } else if (cameraCount == 3) {
            if ((mCamera3 == mCamera) && (avChannel == 0)) {
                if (hardMonitor3 != null) {
                    if (hardMonitor3.getClass().equals(MediaCodecMonitor.class)) {
                        this.videoWidth = ((MediaCodecMonitor) hardMonitor3).getVideoWidth();
                        this.videoHeight = ((MediaCodecMonitor) hardMonitor3).getVideoHeight();

                        adjustSurfaceSize(softMonitorLayout3, hardMonitorLayout3, softMonitor3, hardMonitor3);

                        hideLoading(loadingImage3, loadingAnimation3);
                    }
                }
            }
        }
    }

    /**
     * A null camera returns before the shared timer is touched. Otherwise the timer is cancelled
     * and cleared, the tick count is reset, the camera's startListening is called with false, and
     * the icon reset is posted to the UI thread. The soundEnabled argument is not read.
     */
    public static void stopVolume(TwoSplitLiveViewActivity activity, MyCamera camera, ImageButton button, boolean soundEnabled) {
        if (camera == null) {
            return;
        }

        if (activity.volumeTimer != null) {
            activity.volumeTimer.cancel();
            activity.volumeTimer = null;
        }

        activity.volumeTick = 0;

        camera.startListening(0, false);

        activity.uiHandler.post(new VolumeStopUiRunnable(activity, button));
    }

    /**
     * There is no null check, so callers must pass a present camera; VolumeClickListener checks
     * its own slot first. The icon changes on the calling thread. The first VolumeUpdateTask runs
     * at once and then every 1000 ms, but only when no timer exists, which the preceding
     * stopVolume calls make sure of.
     */
    public static void startVolume(TwoSplitLiveViewActivity activity, MyCamera camera, ImageButton button) {
        camera.startListening(0, true);

        button.setImageDrawable(activity.getResources().getDrawable(R.drawable.baseline_volume_2_white_24));

        if (activity.volumeTimer == null) {
            activity.volumeTimer = new Timer();
            activity.volumeTick = -1;

            VolumeUpdateTask timerTask = new VolumeUpdateTask(activity, button);
            activity.volumeTimer.schedule(timerTask, 0, 1000);
        }
    }

    /**
     * Stops recording on one camera and resets its time label. It does nothing when the camera is
     * null, and only posts the UI reset when the recording flag passed in is false.
     */
    public static void stopRecording(TwoSplitLiveViewActivity activity, MyCamera camera, ImageButton button, TextView text, Timer timer, boolean recording) {
        if (camera == null) {
            return;
        }

        if (!recording) {
            activity.uiHandler.post(new RecordStopUiRunnable(activity, button, text));
            return;
        }

        // The recording stops on the camera first. The label is then reset on the calling thread,
        // before the UI reset is posted.
        camera.stopRecording();

        text.setText("00:00");

        // A null timer skips every counter reset. Otherwise the timer is matched by reference to
        // one panel's field, and only that panel's timer is cancelled and its seconds and minutes
        // set to 0.
        if (timer != null) {
            if (timer == activity.recordTimer1) {
                if (activity.recordTimer1 != null) {
                    activity.recordTimer1.cancel();
                }

                activity.recordTimer1 = null;
                activity.recordSecond1 = 0;
                activity.recordMinute1 = 0;
            }

            if (timer == activity.recordTimer2) {
                if (activity.recordTimer2 != null) {
                    activity.recordTimer2.cancel();
                }

                activity.recordTimer2 = null;
                activity.recordSecond2 = 0;
                activity.recordMinute2 = 0;
            }

            if (activity.cameraCount == 3) {
                if (timer == activity.recordTimer3) {
                    if (activity.recordTimer3 != null) {
                        activity.recordTimer3.cancel();
                    }

                    activity.recordTimer3 = null;
                    activity.recordSecond3 = 0;
                    activity.recordMinute3 = 0;
                }
            }
        }

        activity.uiHandler.post(new RecordStopUiRunnable(activity, button, text));
    }

    public static void startRecording(TwoSplitLiveViewActivity activity, MyCamera camera) {
        /*
         * check record free space
         */
        File sdcard_file = Environment.getExternalStorageDirectory();
        // Free space is computed in megabytes with long arithmetic. For example, 100000 available
        // blocks of 4096 bytes is 409600000 bytes, which is 390 MB and passes the check. Anything
        // at or below 300 MB shows a toast and starts nothing.
        StatFs statFs = new StatFs(sdcard_file.getPath());
        long blockSize = statFs.getBlockSize();
        long freeBlocks = statFs.getAvailableBlocks();
        long free_space = freeBlocks * blockSize / 1024 / 1024;

        if (free_space <= 300) {
            Toast.makeText(activity, R.string.live_view_storage_space_fail, Toast.LENGTH_SHORT).show();

            return;
        }

        // Recording starts only for this codec id; any other value is just logged. The caller has
        // already switched the icon and shown the time label by this point.
        if (camera.codec_ID_for_recording == 78) {
            SavePhotoVideoFromLocalClass savePhotoVideoClass = new SavePhotoVideoFromLocalClass(activity);

            // Being static, the method finds the panel by comparing with the static slots. A
            // camera that is in no slot does nothing. The panel's recording flag is set before its
            // record thread starts.
            if (camera == mCamera1) {
                String videoPath = savePhotoVideoClass.videoPathFromLocal(mCamera1.getUID(), activity.videoPathPrefix);
                activity.recording1 = true;

                // When the panel's sound is off, listening is started with false, the same
                // argument stopVolume uses.
                if (!activity.soundEnabled1) {
                    mCamera1.startListening(0, activity.soundEnabled1);
                }

                new CameraOneRecordThread(activity, videoPath).start();
            } else if (camera == mCamera2) {
                String videoPath = savePhotoVideoClass.videoPathFromLocal(mCamera2.getUID(), activity.videoPathPrefix);
                activity.recording2 = true;

                if (!activity.soundEnabled2) {
                    mCamera2.startListening(0, activity.soundEnabled2);
                }

                new CameraTwoRecordThread(activity, videoPath).start();
            } else if (camera == mCamera3) {
                String videoPath = savePhotoVideoClass.videoPathFromLocal(mCamera3.getUID(), activity.videoPathPrefix);
                activity.recording3 = true;

                if (!activity.soundEnabled3) {
                    mCamera3.startListening(0, activity.soundEnabled3);
                }

                new CameraThreeRecordThread(activity, videoPath).start();
            }

        } else {
            Log.e(activity.logTag, activity.logPrefix + "startRecord -> media codec error.");
        }
    }

    /**
     * Packs the camera's identity, channel 0, the session code and the name into the bundle for
     * LiveViewActivity. A null camera is logged and nothing is launched.
     */
    public static void startLiveViewActivity(TwoSplitLiveViewActivity activity, MyCamera camera, int sessionInfo) {
        if (camera == null) {
            Log.e(activity.logTag, activity.logPrefix + "startLiveViewActivity -> camera is null");

            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("dev_uid", camera.getUID());
        bundle.putString("dev_uuid", camera.getUUID());
        bundle.putInt("camera_channel", 0);
        bundle.putInt("conn_status", sessionInfo);
        bundle.putString("dev_name", camera.getName());

        // GROUP_SINGLE_LIVE_VIEW tells the single view which slot it came from. A camera that
        // matches no slot leaves the key out.
        if (camera == mCamera1) {
            bundle.putString("GROUP_SINGLE_LIVE_VIEW", "TwoSplit_1");
        } else if (camera == mCamera2) {
            bundle.putString("GROUP_SINGLE_LIVE_VIEW", "TwoSplit_2");
        } else if (camera == mCamera3) {
            bundle.putString("GROUP_SINGLE_LIVE_VIEW", "TwoSplit_3");
        }

        Intent myIntent = new Intent();
        myIntent.putExtras(bundle);
        myIntent.setClass(activity, LiveViewActivity.class);
        // Request code 222 is the one onActivityResult checks before it restarts the streams.
        activity.startActivityForResult(myIntent, 222);

        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public class RecordClickListener implements View.OnClickListener {
        public RecordClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The tag identifies the panel. String.valueOf turns a missing tag into "null", and
            // parseInt then throws NumberFormatException, so every record button needs a numeric
            // tag.
            int selectedIndex = Integer.parseInt(String.valueOf(v.getTag()));

            //======================================================
            // Get the selected button id.
            //======================================================
            int id = v.getId();

            switch (id) {
                case R.id.videoRecord1:
                    // A missing or unconnected camera returns straight away, which also skips the
                    // update of selectedRecordIndex at the end.
                    if (mCamera1 == null) {
                        return;
                    }

                    if (!mCamera1.isChannelConnected(0)) {
                        return;
                    }

                    // A tag equal to selectedRecordIndex means this panel is the one recording, so
                    // the press stops it. Otherwise any other panel that is recording is stopped
                    // first, the counters are reset, and recording starts 500 ms later on the
                    // handler.
                    if (selectedIndex == selectedRecordIndex) {
                        stopRecording(TwoSplitLiveViewActivity.this, mCamera1, videoRecordButton1, recordTimeText1, recordTimer1, recording1);
                    } else {
                        if (recording2) {
                            stopRecording(TwoSplitLiveViewActivity.this, mCamera2, videoRecordButton2, recordTimeText2, recordTimer2, recording2);
                        }

                        if (cameraCount == 3) {
                            if (recording3) {
                                stopRecording(TwoSplitLiveViewActivity.this, mCamera3, videoRecordButton3, recordTimeText3, recordTimer3, recording3);
                            }
                        }

                        recordSecond1 = 0;
                        recordMinute1 = 0;
                        recordTimeText1.setText("00:00");

                        Runnable runnable = new Runnable() {

                            @Override
                            public void run() {
                                videoRecordButton1.setImageDrawable(getResources().getDrawable(R.drawable.baseline_videocam_white_24));
                                recordTimeText1.setVisibility(View.VISIBLE);

                                startRecording(TwoSplitLiveViewActivity.this, mCamera1);
                            }

                        };

                        uiHandler.postDelayed(runnable, 500);

                    }
                    break;

                case R.id.videoRecord2:
                    if (mCamera2 == null) {
                        return;
                    }

                    if (!mCamera2.isChannelConnected(0)) {
                        return;
                    }

                    if (selectedIndex == selectedRecordIndex) {
                        stopRecording(TwoSplitLiveViewActivity.this, mCamera2, videoRecordButton2, recordTimeText2, recordTimer2, recording2);
                    } else {
                        if (recording1) {
                            stopRecording(TwoSplitLiveViewActivity.this, mCamera1, videoRecordButton1, recordTimeText1, recordTimer1, recording1);
                        }

                        if (cameraCount == 3) {
                            if (recording3) {
                                stopRecording(TwoSplitLiveViewActivity.this, mCamera3, videoRecordButton3, recordTimeText3, recordTimer3, recording3);
                            }
                        }

                        recordSecond2 = 0;
                        recordMinute2 = 0;
                        recordTimeText2.setText("00:00");

                        Runnable runnable = new Runnable() {

                            @Override
                            public void run() {
                                videoRecordButton2.setImageDrawable(getResources().getDrawable(R.drawable.baseline_videocam_white_24));
                                recordTimeText2.setVisibility(View.VISIBLE);

                                startRecording(TwoSplitLiveViewActivity.this, mCamera2);
                            }

                        };

                        uiHandler.postDelayed(runnable, 500);
                    }
                    break;

                case R.id.videoRecord3:
                    if (mCamera3 == null) {
                        return;
                    }

                    if (!mCamera3.isChannelConnected(0)) {
                        return;
                    }

                    if (selectedIndex == selectedRecordIndex) {
                        stopRecording(TwoSplitLiveViewActivity.this, mCamera3, videoRecordButton3, recordTimeText3, recordTimer3, recording3);
                    } else {
                        if (recording1) {
                            stopRecording(TwoSplitLiveViewActivity.this, mCamera1, videoRecordButton1, recordTimeText1, recordTimer1, recording1);
                        }

                        if (recording2) {
                            stopRecording(TwoSplitLiveViewActivity.this, mCamera2, videoRecordButton2, recordTimeText2, recordTimer2, recording2);
                        }

                        recordSecond3 = 0;
                        recordMinute3 = 0;
                        recordTimeText3.setText("00:00");

                        Runnable runnable = new Runnable() {

                            @Override
                            public void run() {
                                videoRecordButton3.setImageDrawable(getResources().getDrawable(R.drawable.baseline_videocam_white_24));
                                recordTimeText3.setVisibility(View.VISIBLE);

                                startRecording(TwoSplitLiveViewActivity.this, mCamera3);
                            }

                        };

                        uiHandler.postDelayed(runnable, 500);
                    }
                    break;
            }

            // Toggles the selection. With tags 1 and 2, for example: a press on panel 1 from 0
            // stores 1, a second press on panel 1 stores 0, and a press on panel 2 while 1 is
            // stored stores 2. The update happens even when startRecording later refuses to record
            // for lack of space or an unexpected codec.
            if (selectedIndex == selectedRecordIndex) {
                selectedRecordIndex = 0;
            } else {
                selectedRecordIndex = selectedIndex;
            }
        }
    }

    public class VolumeClickListener implements View.OnClickListener {
        public VolumeClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The same numeric tag rule as the record buttons applies here.
            int selectedIndex = Integer.parseInt(String.valueOf(v.getTag()));

            //======================================================
            // Get the selected button id.
            //======================================================
            int id = v.getId();

            switch (id) {
                case R.id.videoSound1:
                    if (mCamera1 == null) {
                        return;
                    }

                    if (!mCamera1.isChannelConnected(0)) {
                        return;
                    }

                    // The other panels are stopped without checking whether their sound is on.
                    // stopVolume returns at once for a null slot, so this also covers a missing
                    // camera.
                    if (selectedIndex == selectedSoundIndex) {
                        stopVolume(TwoSplitLiveViewActivity.this, mCamera1, videoSoundButton1, soundEnabled1);
                    } else {
                        stopVolume(TwoSplitLiveViewActivity.this, mCamera2, videoSoundButton2, soundEnabled2);

                        if (cameraCount == 3) {
                            stopVolume(TwoSplitLiveViewActivity.this, mCamera3, videoSoundButton3, soundEnabled3);
                        }

                        // The flag is set before startVolume, and stopVolume leaves it unchanged.
                        soundEnabled1 = true;
                        startVolume(TwoSplitLiveViewActivity.this, mCamera1, videoSoundButton1);
                    }

                    break;

                case R.id.videoSound2:
                    if (mCamera2 == null) {
                        return;
                    }

                    if (!mCamera2.isChannelConnected(0)) {
                        return;
                    }

                    if (selectedIndex == selectedSoundIndex) {
                        stopVolume(TwoSplitLiveViewActivity.this, mCamera2, videoSoundButton2, soundEnabled2);
                    } else {
                        stopVolume(TwoSplitLiveViewActivity.this, mCamera1, videoSoundButton1, soundEnabled1);

                        if (cameraCount == 3) {
                            stopVolume(TwoSplitLiveViewActivity.this, mCamera3, videoSoundButton3, soundEnabled3);
                        }

                        soundEnabled2 = true;
                        startVolume(TwoSplitLiveViewActivity.this, mCamera2, videoSoundButton2);
                    }

                    break;

                case R.id.videoSound3:
                    if (mCamera3 == null) {
                        return;
                    }

                    if (!mCamera3.isChannelConnected(0)) {
                        return;
                    }

                    if (selectedIndex == selectedSoundIndex) {
                        stopVolume(TwoSplitLiveViewActivity.this, mCamera3, videoSoundButton3, soundEnabled3);
                    } else {
                        stopVolume(TwoSplitLiveViewActivity.this, mCamera1, videoSoundButton1, soundEnabled1);
                        stopVolume(TwoSplitLiveViewActivity.this, mCamera2, videoSoundButton2, soundEnabled2);

                        soundEnabled3 = true;
                        startVolume(TwoSplitLiveViewActivity.this, mCamera3, videoSoundButton3);
                    }

                    break;
            }

            // Same toggle as for recording. A tag equal to the stored one clears the selection to
            // 0; any other tag becomes the new selection. The early returns above skip this
            // update.
            if (selectedIndex == selectedSoundIndex) {
                selectedSoundIndex = 0;
            } else {
                selectedSoundIndex = selectedIndex;
            }
        }
    }

    /**
     * Only the superclass behaviour runs here. The streams are restarted in onActivityResult, not
     * on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
