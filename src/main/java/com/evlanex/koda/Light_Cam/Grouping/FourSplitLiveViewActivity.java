/*
 * Shows up to four network cameras side by side, each slot with its own video monitor, loading
 * spinner, sound toggle and record toggle. onCreate matches the group's camera UIDs against
 * MainActivity.CameraList, builds a MyCamera per match, prepares a software or hardware monitor
 * for the slot and starts the connection; the activity is registered as the camera listener, so
 * session, channel and frame callbacks stop the spinners and resize the monitors. Sound and
 * recording are exclusive across slots: choosing one slot stops the others, and selectedSound and
 * selectedRecord hold the chosen slot's tag or 0. A play button stops the split streams and one
 * second later opens LiveViewActivity with request code 444, and a RESULT_OK return restarts the
 * live views; back tears the connections down on two background threads before finishing.
 */
package com.evlanex.koda.Light_Cam.Grouping;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import android.os.Message;
import android.os.StatFs;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.evlanex.koda.TUTK_Class.MessageDialog;
import com.evlanex.koda.TUTK_Class.MyCamera;

import app.device.setup.LogUtil;
import app.display.DefaultConfigs;

import app.live.FourSplitCamera1RecordThread;
import app.live.FourSplitCamera2RecordThread;
import app.live.FourSplitCamera3RecordThread;
import app.live.FourSplitCamera4RecordThread;
import app.live.FourSplitRecordStopUiUpdater;
import app.live.FourSplitVolumeIconCycler;
import app.live.FourSplitVolumeOffIconSetter;
import app.live.FourSplitRecordingUpdater;

import java.io.File;
import java.util.Timer;

/**
 * The same activity instance is registered as listener on several cameras, so every receive
 * callback below has to compare its camera argument with mCamera1..mCamera4 to find the slot it
 * belongs to.
 */
public class FourSplitLiveViewActivity extends AppCompatActivity implements CameraListener, MediaCodecListener, IRegisterIOTCListener {
    /**
     * Passed to LogUtil.appendAndLog by the null-camera guards in the helpers below.
     */
    public String logTag = "SmartHome", logPrefix = "FourSplitLiveViewActivity - ";
    /**
     * Static so the static helpers startRecord and startLiveViewActivity can find a slot by
     * reference comparison; onCreate nulls all four before matching, so a new instance replaces
     * the previous instance's cameras.
     */
    public static MyCamera mCamera1, mCamera2, mCamera3, mCamera4;

    /**
     * Each slot has a software and a hardware monitor layout; setupMonitor makes one of the pair
     * visible and sets the other to GONE.
     */
    public RelativeLayout softMonitorLayout1, hardMonitorLayout1,
                           softMonitorLayout2, hardMonitorLayout2,
                           softMonitorLayout3, hardMonitorLayout3,
                           softMonitorLayout4, hardMonitorLayout4;
    /**
     * Looked up from the layout and cast to IMonitor; stopConnect and Unavailable detach them from
     * their cameras.
     */
    public IMonitor softMonitor1 = null, softMonitor2 = null, softMonitor3 = null, softMonitor4 = null;
    public IMonitor hardMonitor1 = null, hardMonitor2 = null, hardMonitor3 = null, hardMonitor4 = null;
    /**
     * videoWidth and videoHeight hold the last frame size seen from any slot, not per slot;
     * viewHeight is the measured monitor layout height set by setupMonitor, and adjustMonitorSize
     * does nothing while any of the three is 0.
     */
    public int videoWidth, videoHeight, viewHeight;
    /**
     * connStatus1..4 are filled by receiveSessionInfo and handed to LiveViewActivity as
     * conn_status; selectedSound and selectedRecord use 0 for no slot and otherwise hold the
     * tapped button's tag.
     */
    public int connStatus1, connStatus2, connStatus3, connStatus4, selectedSound = 0, selectedRecord = 0;

    public TextView videoNameText1, videoNameText2, videoNameText3, videoNameText4,
                     recordTimeText1, recordTimeText2, recordTimeText3, recordTimeText4;
    public ImageButton soundButton1, soundButton2, soundButton3, soundButton4,
                        recordButton1, recordButton2, recordButton3, recordButton4;
    public ImageView progressBarImage1, progressBarImage2, progressBarImage3, progressBarImage4;
    public AnimationDrawable loadingAnimation1, loadingAnimation2, loadingAnimation3, loadingAnimation4;
    /**
     * recordingN becomes true in startRecord; soundOnN becomes true when that slot's sound button
     * starts audio.
     */
    public boolean soundOn1 = false, recording1 = false, soundOn2 = false, recording2 = false, soundOn3 = false, recording3 = false, soundOn4 = false, recording4 = false;
    /**
     * Passed together with the camera UID to videoPathFromLocal to build the recording file path.
     */
    public String deviceCode = "LM01";
    /**
     * Incremented once per UID match in onCreate; the code treats a count of 4 as meaning slot 4
     * is in use and guards the camera-4 calls with it, while slots 1 to 3 rely on null checks
     * instead.
     */
    public int cameraCount = 0;

    /**
     * One volume timer and counter are shared by all slots: startSound creates the timer only when
     * none exists and stopSound cancels it, so at most one icon cycler runs at a time.
     */
    public int volumeCounter;
    public Timer volumeTimer;

    /**
     * Recording timers and their minute and second counters per slot; resetRecording identifies
     * the slot by comparing the passed timer reference with these fields and then clears them.
     */
    public Timer recordTimer1, recordTimer2, recordTimer3, recordTimer4;
    public int recordMinutes1, recordSeconds1, recordMinutes2, recordSeconds2, recordMinutes3, recordSeconds3, recordMinutes4, recordSeconds4;

    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, the
     * main thread, so runnables posted to mainHandler may touch views; playHandler is created at
     * the end of onCreate.
     */
    public Handler mainHandler = new Handler(), playHandler;
    /**
     * -1 means no play request; PlayClickListener sets 1 to 4 and playHandler reads it one second
     * later to choose the camera to open.
     */
    public int pendingPlayIndex = -1;

    /**
     * true selects the software monitors and is passed as the third startShow argument;
     * Unavailable switches it to true and stores it under "unavailable".
     */
    public boolean isUnavailable = false;
    /**
     * The "CodecSettings" preferences in which the monitor-mode flag is read and saved.
     */
    public SharedPreferences preferences;

    public class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            // The recording updater is posted to the main queue before teardown starts, then
            // finish runs one second later with the right-slide transition; onBackPressed repeats
            // the same three steps.
            mainHandler.post(new FourSplitRecordingUpdater(FourSplitLiveViewActivity.this));
            disconnectCameras();
            // The one-second delay lets the two teardown threads started by disconnectCameras
            // begin stopping the cameras before the activity finishes.
            mainHandler.postDelayed(new Runnable(){ public void run(){
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }}, 1000);
        }
    }

    public class SoundClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            // The button tag is read as an integer, so each sound button needs a numeric tag or
            // parseInt throws NumberFormatException; a tag of 0 would look as if it were already
            // selected, because 0 means no selection.
            int soundTag = Integer.parseInt(String.valueOf(view.getTag()));

            // Each case returns early when its camera was not matched, which also skips the
            // selectedSound update at the end.
            switch (view.getId()) {
                case R.id.videoSound1:
                    if(mCamera1 == null) return;
                    // Tapping the slot that already has sound turns it off; tapping another slot
                    // stops sound on the remaining slots first and then starts this one, so only
                    // one slot plays audio.
                    if(soundTag == selectedSound) { stopSound(FourSplitLiveViewActivity.this, mCamera1, soundButton1, soundOn1); }
                    else {
                        // stopSound returns at once for a null camera, so unmatched slots are
                        // skipped; slot 4 is stopped only when cameraCount is 4.
                        stopSound(FourSplitLiveViewActivity.this, mCamera2, soundButton2, soundOn2);
                        stopSound(FourSplitLiveViewActivity.this, mCamera3, soundButton3, soundOn3);
                        if(cameraCount == 4) { stopSound(FourSplitLiveViewActivity.this, mCamera4, soundButton4, soundOn4); }
                        // The flag is set before startSound so startRecord, which checks it, sees
                        // the slot as audible.
                        soundOn1 = true;
                        startSound(FourSplitLiveViewActivity.this, mCamera1, soundButton1);
                    }
                    break;
                case R.id.videoSound2:
                    if(mCamera2 == null) return;
                    if(soundTag == selectedSound) { stopSound(FourSplitLiveViewActivity.this, mCamera2, soundButton2, soundOn2); }
                    else {
                        stopSound(FourSplitLiveViewActivity.this, mCamera1, soundButton1, soundOn1);
                        stopSound(FourSplitLiveViewActivity.this, mCamera3, soundButton3, soundOn3);
                        if(cameraCount == 4) { stopSound(FourSplitLiveViewActivity.this, mCamera4, soundButton4, soundOn4); }
                        soundOn2 = true;
                        startSound(FourSplitLiveViewActivity.this, mCamera2, soundButton2);
                    }
                    break;
                case R.id.videoSound3:
                    if(mCamera3 == null) return;
                    if(soundTag == selectedSound) { stopSound(FourSplitLiveViewActivity.this, mCamera3, soundButton3, soundOn3); }
                    else {
                        stopSound(FourSplitLiveViewActivity.this, mCamera1, soundButton1, soundOn1);
                        stopSound(FourSplitLiveViewActivity.this, mCamera2, soundButton2, soundOn2);
                        if(cameraCount == 4) { stopSound(FourSplitLiveViewActivity.this, mCamera4, soundButton4, soundOn4); }
                        soundOn3 = true;
                        startSound(FourSplitLiveViewActivity.this, mCamera3, soundButton3);
                    }
                    break;
                case R.id.videoSound4:
                    if(mCamera4 == null) return;
                    if(soundTag == selectedSound) { stopSound(FourSplitLiveViewActivity.this, mCamera4, soundButton4, soundOn4); }
                    else {
                        stopSound(FourSplitLiveViewActivity.this, mCamera1, soundButton1, soundOn1);
                        stopSound(FourSplitLiveViewActivity.this, mCamera2, soundButton2, soundOn2);
                        stopSound(FourSplitLiveViewActivity.this, mCamera3, soundButton3, soundOn3);
                        soundOn4 = true;
                        startSound(FourSplitLiveViewActivity.this, mCamera4, soundButton4);
                    }
                    break;
            }

            // Toggle bookkeeping for the case above: with selectedSound 0, tapping the button
            // tagged 2 makes it 2; tapping the same button again resets it to 0.
            if(soundTag == selectedSound) { selectedSound = 0; }
            else { selectedSound = soundTag; }
        }
    }

    public class RecordClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            // Same tag rules as the sound buttons: numeric tags, 0 reserved for no slot selected.
            int recordTag = Integer.parseInt(String.valueOf(view.getTag()));

            switch (view.getId()) {
                case R.id.videoRecord1:
                    if(mCamera1 == null) return;
                    // Tapping the slot that is already selected for recording stops and resets it
                    // with that slot's button, time text and timer.
                    if(recordTag == selectedRecord) { resetRecording(FourSplitLiveViewActivity.this, mCamera1, recordButton1, recordTimeText1, recordTimer1, recording1); }
                    else {
                        // Other slots that are still recording are reset first, so only one slot
                        // records at a time; slot 4 is considered only when cameraCount is 4.
                        if(recording2) { resetRecording(FourSplitLiveViewActivity.this, mCamera2, recordButton2, recordTimeText2, recordTimer2, recording2); }
                        if(recording3) { resetRecording(FourSplitLiveViewActivity.this, mCamera3, recordButton3, recordTimeText3, recordTimer3, recording3); }
                        if(cameraCount == 4 && recording4) { resetRecording(FourSplitLiveViewActivity.this, mCamera4, recordButton4, recordTimeText4, recordTimer4, recording4); }
                        // The slot's counters restart from zero and the time text shows 00:00
                        // before the delayed start.
                        recordMinutes1 = 0;
                        recordSeconds1 = 0;
                        recordTimeText1.setText("00:00");
                        // After 500 ms on the main thread the record icon is shown, the time text
                        // becomes visible and startRecord runs; startRecord may still decline to
                        // record when storage is low or the codec check fails, while
                        // selectedRecord is updated below regardless.
                        mainHandler.postDelayed(new Runnable(){ public void run(){
                            recordButton1.setImageDrawable(getResources().getDrawable(R.drawable.baseline_videocam_white_24));
                            recordTimeText1.setVisibility(View.VISIBLE);
                            startRecord(FourSplitLiveViewActivity.this, mCamera1);
                        }}, 500);
                    }
                    break;
                case R.id.videoRecord2:
                    if(mCamera2 == null) return;
                    if(recordTag == selectedRecord) { resetRecording(FourSplitLiveViewActivity.this, mCamera2, recordButton2, recordTimeText2, recordTimer2, recording2); }
                    else {
                        if(recording1) { resetRecording(FourSplitLiveViewActivity.this, mCamera1, recordButton1, recordTimeText1, recordTimer1, recording1); }
                        if(recording3) { resetRecording(FourSplitLiveViewActivity.this, mCamera3, recordButton3, recordTimeText3, recordTimer3, recording3); }
                        if(cameraCount == 4 && recording4) { resetRecording(FourSplitLiveViewActivity.this, mCamera4, recordButton4, recordTimeText4, recordTimer4, recording4); }
                        recordMinutes2 = 0;
                        recordSeconds2 = 0;
                        recordTimeText2.setText("00:00");
                        mainHandler.postDelayed(new Runnable(){ public void run(){
                            recordButton2.setImageDrawable(getResources().getDrawable(R.drawable.baseline_videocam_white_24));
                            recordTimeText2.setVisibility(View.VISIBLE);
                            startRecord(FourSplitLiveViewActivity.this, mCamera2);
                        }}, 500);
                    }
                    break;
                case R.id.videoRecord3:
                    if(mCamera3 == null) return;
                    if(recordTag == selectedRecord) { resetRecording(FourSplitLiveViewActivity.this, mCamera3, recordButton3, recordTimeText3, recordTimer3, recording3); }
                    else {
                        if(recording1) { resetRecording(FourSplitLiveViewActivity.this, mCamera1, recordButton1, recordTimeText1, recordTimer1, recording1); }
                        if(recording2) { resetRecording(FourSplitLiveViewActivity.this, mCamera2, recordButton2, recordTimeText2, recordTimer2, recording2); }
                        if(cameraCount == 4 && recording4) { resetRecording(FourSplitLiveViewActivity.this, mCamera4, recordButton4, recordTimeText4, recordTimer4, recording4); }
                        recordMinutes3 = 0;
                        recordSeconds3 = 0;
                        recordTimeText3.setText("00:00");
                        mainHandler.postDelayed(new Runnable(){ public void run(){
                            recordButton3.setImageDrawable(getResources().getDrawable(R.drawable.baseline_videocam_white_24));
                            recordTimeText3.setVisibility(View.VISIBLE);
                            startRecord(FourSplitLiveViewActivity.this, mCamera3);
                        }}, 500);
                    }
                    break;
                case R.id.videoRecord4:
                    if(mCamera4 == null) return;
                    if(recordTag == selectedRecord) { resetRecording(FourSplitLiveViewActivity.this, mCamera4, recordButton4, recordTimeText4, recordTimer4, recording4); }
                    else {
                        if(recording1) { resetRecording(FourSplitLiveViewActivity.this, mCamera1, recordButton1, recordTimeText1, recordTimer1, recording1); }
                        if(recording2) { resetRecording(FourSplitLiveViewActivity.this, mCamera2, recordButton2, recordTimeText2, recordTimer2, recording2); }
                        if(recording3) { resetRecording(FourSplitLiveViewActivity.this, mCamera3, recordButton3, recordTimeText3, recordTimer3, recording3); }
                        recordMinutes4 = 0;
                        recordSeconds4 = 0;
                        recordTimeText4.setText("00:00");
                        mainHandler.postDelayed(new Runnable(){ public void run(){
                            recordButton4.setImageDrawable(getResources().getDrawable(R.drawable.baseline_videocam_white_24));
                            recordTimeText4.setVisibility(View.VISIBLE);
                            startRecord(FourSplitLiveViewActivity.this, mCamera4);
                        }}, 500);
                    }
                    break;
            }

            // Example: with selectedRecord 0, tapping the button tagged 3 selects 3; tapping it
            // again stops it and selectedRecord returns to 0.
            if(recordTag == selectedRecord) { selectedRecord = 0; }
            else { selectedRecord = recordTag; }
        }
    }

    /**
     * Slots whose camera was not found are skipped when unregistering, and the volume timer is
     * cancelled;
     * camera 4 is touched only when four cameras were matched. Listeners are removed on the
     * calling thread before any stop. The full teardowns then run on two threads, two cameras
     * each, so the cameras stop in parallel.
     */
    public final void disconnectCameras() {
        // The shared volume timer is cancelled first so its icon cycler stops touching the buttons
        // during teardown.
        if(volumeTimer != null) { volumeTimer.cancel(); volumeTimer = null; }
        // Listeners are removed on the calling thread so frame and session callbacks stop reaching
        // this activity while the cameras shut down.
        if(mCamera1 != null) mCamera1.unregisterIOTCListener(FourSplitLiveViewActivity.this);
        if(mCamera2 != null) mCamera2.unregisterIOTCListener(FourSplitLiveViewActivity.this);
        if(mCamera3 != null) mCamera3.unregisterIOTCListener(FourSplitLiveViewActivity.this);
        // Camera 4 is unregistered based on cameraCount alone, without a null check.
        if(cameraCount == 4)
            mCamera4.unregisterIOTCListener(FourSplitLiveViewActivity.this);
        // Slots 1 and 2 stop on one thread and slots 3 and 4 on another; stopConnect itself skips
        // null cameras.
        new Thread(new Runnable(){ public void run(){
            stopConnect(FourSplitLiveViewActivity.this, mCamera1, softMonitor1, hardMonitor1);
            stopConnect(FourSplitLiveViewActivity.this, mCamera2, softMonitor2, hardMonitor2);
        }}).start();
        new Thread(new Runnable(){ public void run(){
            stopConnect(FourSplitLiveViewActivity.this, mCamera3, softMonitor3, hardMonitor3);
            if(cameraCount == 4) { stopConnect(FourSplitLiveViewActivity.this, mCamera4, softMonitor4, hardMonitor4); }
        }}).start();
    }

    public class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            // Reset before the switch so a click from an unlisted view leaves -1 and playHandler
            // then opens nothing.
            pendingPlayIndex = -1;
            // The recording updater is posted before the streams stop, as in the back path.
            mainHandler.post(new FourSplitRecordingUpdater(FourSplitLiveViewActivity.this));
            switch (view.getId()) {
                case R.id.MonitorLayout1_playButton: pendingPlayIndex = 1; break;
                case R.id.MonitorLayout2_playButton: pendingPlayIndex = 2; break;
                case R.id.MonitorLayout3_playButton: pendingPlayIndex = 3; break;
                case R.id.MonitorLayout4_playButton: pendingPlayIndex = 4; break;
            }
            // Listeners are removed here; startLiveView registers them again when LiveViewActivity
            // returns with RESULT_OK.
            if(mCamera1 != null) mCamera1.unregisterIOTCListener(FourSplitLiveViewActivity.this);
            if(mCamera2 != null) mCamera2.unregisterIOTCListener(FourSplitLiveViewActivity.this);
            if(mCamera3 != null) mCamera3.unregisterIOTCListener(FourSplitLiveViewActivity.this);
            if(cameraCount == 4)
                mCamera4.unregisterIOTCListener(FourSplitLiveViewActivity.this);
            // stopLiveView stops audio and video on a background executor but keeps the sessions
            // connected and the monitors attached, unlike stopConnect.
            AsyncTask.execute(new Runnable() { @Override public void run() {
                stopLiveView(FourSplitLiveViewActivity.this, mCamera1);
                stopLiveView(FourSplitLiveViewActivity.this, mCamera2);
                stopLiveView(FourSplitLiveViewActivity.this, mCamera3);
                if(cameraCount == 4) { stopLiveView(FourSplitLiveViewActivity.this, mCamera4); }
            } });
            // A processing dialog covers the one-second wait before switching screens.
            final MessageDialog dialog = new MessageDialog(FourSplitLiveViewActivity.this);
            dialog.tvTips.setText(getString(R.string.processing));
            dialog.show();
            // The delayed runnable dismisses the dialog and sends an empty message to playHandler,
            // which reads pendingPlayIndex to choose the camera; this needs playHandler to exist,
            // which onCreate ensures before any click can arrive.
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    dialog.dismiss();
                    Message msg = new Message();
                    playHandler.sendMessage(msg);
                }
            }, 1000);
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the split view is showing and clears a possible fullscreen
        // flag left by another screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  // Clear possible fullscreen flag

        // The layout is expected to contain views for all four slots, because the names, buttons,
        // time texts and spinners below are looked up for slot 4 regardless of cameraCount.
        setContentView(R.layout.activity_four_split_live_view);

        ImageButton backButton = (ImageButton)findViewById(R.id.four_split_view_back);
        backButton.setOnClickListener(new BackClickListener());

        videoNameText1 = (TextView)findViewById(R.id.videoName1);
        videoNameText2 = (TextView)findViewById(R.id.videoName2);
        videoNameText3 = (TextView)findViewById(R.id.videoName3);
        videoNameText4 = (TextView)findViewById(R.id.videoName4);

        soundButton1 = (ImageButton)findViewById(R.id.videoSound1);
        soundButton1.setOnClickListener(new SoundClickListener());
        soundButton2 = (ImageButton)findViewById(R.id.videoSound2);
        soundButton2.setOnClickListener(new SoundClickListener());
        soundButton3 = (ImageButton)findViewById(R.id.videoSound3);
        soundButton3.setOnClickListener(new SoundClickListener());
        soundButton4 = (ImageButton)findViewById(R.id.videoSound4);
        soundButton4.setOnClickListener(new SoundClickListener());

        recordButton1 = (ImageButton)findViewById(R.id.videoRecord1);
        recordButton1.setOnClickListener(new RecordClickListener());
        recordButton2 = (ImageButton)findViewById(R.id.videoRecord2);
        recordButton2.setOnClickListener(new RecordClickListener());
        recordButton3 = (ImageButton)findViewById(R.id.videoRecord3);
        recordButton3.setOnClickListener(new RecordClickListener());
        recordButton4 = (ImageButton)findViewById(R.id.videoRecord4);
        recordButton4.setOnClickListener(new RecordClickListener());

        recordTimeText1 = (TextView) findViewById(R.id.video_record_text1);
        recordTimeText2 = (TextView) findViewById(R.id.video_record_text2);
        recordTimeText3 = (TextView) findViewById(R.id.video_record_text3);
        recordTimeText4 = (TextView) findViewById(R.id.video_record_text4);

        // The cast requires each progress ImageView's drawable to be an AnimationDrawable; any
        // other drawable would throw ClassCastException here.
        progressBarImage1 = (ImageView)findViewById(R.id.img_progressbar1);
        loadingAnimation1 = (AnimationDrawable) progressBarImage1.getDrawable();
        progressBarImage2 = (ImageView)findViewById(R.id.img_progressbar2);
        loadingAnimation2 = (AnimationDrawable) progressBarImage2.getDrawable();
        progressBarImage3 = (ImageView)findViewById(R.id.img_progressbar3);
        loadingAnimation3 = (AnimationDrawable) progressBarImage3.getDrawable();
        progressBarImage4 = (ImageView)findViewById(R.id.img_progressbar4);
        loadingAnimation4 = (AnimationDrawable) progressBarImage4.getDrawable();

        Intent intent = getIntent();
        // The intent must carry a GroupingInformation extra whose four UID fields are non-null,
        // since equals is called on each of them for every camera in the list.
        GroupingInformation group = (GroupingInformation)intent.getSerializableExtra("GroupingInformation");
        // The static slots are cleared so cameras from an earlier split view are not reused.
        mCamera1 = mCamera2 = mCamera3 = mCamera4 = null;
        // Example: with CameraList UIDs A, B, C and a group of A, B, C, D, slots 1 to 3 get
        // cameras, cameraCount ends at 3, mCamera4 stays null and the slot-4 setup further down is
        // skipped.
        for(int i=0;i<MainActivity.CameraList.size();i++) {
            String cameraName = MainActivity.CameraList.get(i).getName();
            String cameraUid = MainActivity.CameraList.get(i).getUID();
            String cameraPassword = MainActivity.CameraList.get(i).getPassword();

            if(group.FirstCamera.equals(cameraUid)) {
                // A new MyCamera is built from the list entry's name, UID and password with the
                // fixed user name "admin", the same user later passed to start().
                mCamera1 = new MyCamera(this, cameraName, cameraUid, "admin", cameraPassword);
                String contactName = mCamera1.getName();
                String contactId = mCamera1.getUID();
                videoNameText1.setText(mCamera1.getName());
                cameraCount++;
            }
            if(group.SecondCamera.equals(cameraUid)) {
                mCamera2 = new MyCamera(this, cameraName, cameraUid, "admin", cameraPassword);
                String contactName = mCamera2.getName();
                String contactId = mCamera2.getUID();
                videoNameText2.setText(mCamera2.getName());
                cameraCount++;
            }
            if(group.ThirdCamera.equals(cameraUid)) {
                mCamera3 = new MyCamera(this, cameraName, cameraUid, "admin", cameraPassword);
                String contactName = mCamera3.getName();
                String contactId = mCamera3.getUID();
                videoNameText3.setText(mCamera3.getName());
                cameraCount++;
            }
            if(group.FourthCamera.equals(cameraUid)) {
                mCamera4 = new MyCamera(this, cameraName, cameraUid, "admin", cameraPassword);
                String contactName = mCamera4.getName();
                String contactId = mCamera4.getUID();
                videoNameText4.setText(mCamera4.getName());
                cameraCount++;
            }
        }

        // Reads the stored monitor-mode flag that Unavailable writes back.
        preferences = getSharedPreferences("CodecSettings", MODE_PRIVATE);
        if(preferences != null)
            isUnavailable = preferences.getBoolean("unavailable", false);
        isUnavailable = true;

        // Puts audio into normal mode before any camera audio is started.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);

        // Slot 1 setup: find both monitor layouts and monitors, let setupMonitor choose and size
        // one, attach the camera, connect, and start the spinner; setupMonitor and startConnect
        // return early for a null camera, but the spinner is started regardless.
        softMonitorLayout1 = (RelativeLayout)findViewById(R.id.softMonitorLayout1);
        hardMonitorLayout1 = (RelativeLayout)findViewById(R.id.hardMonitorLayout1);
        hardMonitor1 = (IMonitor)findViewById(R.id.hardMonitor1);
        softMonitor1 = (IMonitor)findViewById(R.id.softMonitor1);
        if(isUnavailable) {
            setupMonitor(true, softMonitorLayout1, hardMonitorLayout1, softMonitor1, hardMonitor1, mCamera1);
            if(null != softMonitor1 && null != mCamera1) {
                softMonitor1.attachCamera(mCamera1, 0);
            }
        } else {
            setupMonitor(false, softMonitorLayout1, hardMonitorLayout1, softMonitor1, hardMonitor1, mCamera1);
            if (null != hardMonitor1 && null != mCamera1) {
                hardMonitor1.attachCamera(mCamera1, 0);
            }
        }
        // startConnect registers the listener and connects, so the spinner started next is stopped
        // later by receiveChannelInfo or the frame callbacks.
        startConnect(mCamera1);
        progressBarImage1.setVisibility(View.VISIBLE);
        loadingAnimation1.start();

        // Slot 2 follows the same steps as slot 1 with its own views and camera.
        softMonitorLayout2 = (RelativeLayout)findViewById(R.id.softMonitorLayout2);
        hardMonitorLayout2 = (RelativeLayout)findViewById(R.id.hardMonitorLayout2);
        hardMonitor2 = (IMonitor)findViewById(R.id.hardMonitor2);
        softMonitor2 = (IMonitor)findViewById(R.id.softMonitor2);
        if(isUnavailable) {
            setupMonitor(true, softMonitorLayout2, hardMonitorLayout2, softMonitor2, hardMonitor2, mCamera2);
            if(null != softMonitor2 && null != mCamera2) {
                softMonitor2.attachCamera(mCamera2, 0);
            }
        } else {
            setupMonitor(false, softMonitorLayout2, hardMonitorLayout2, softMonitor2, hardMonitor2, mCamera2);
            if (null != hardMonitor2 && null != mCamera2) {
                hardMonitor2.attachCamera(mCamera2, 0);
            }
        }
        startConnect(mCamera2);
        progressBarImage2.setVisibility(View.VISIBLE);
        loadingAnimation2.start();

        // Slot 3 follows the same steps as slot 1 with its own views and camera.
        softMonitorLayout3 = (RelativeLayout)findViewById(R.id.softMonitorLayout3);
        hardMonitorLayout3 = (RelativeLayout)findViewById(R.id.hardMonitorLayout3);
        hardMonitor3 = (IMonitor)findViewById(R.id.hardMonitor3);
        softMonitor3 = (IMonitor)findViewById(R.id.softMonitor3);
        if(isUnavailable) {
            setupMonitor(true, softMonitorLayout3, hardMonitorLayout3, softMonitor3, hardMonitor3, mCamera3);
            if(null != softMonitor3 && null != mCamera3) {
                softMonitor3.attachCamera(mCamera3, 0);
            }
        } else {
            setupMonitor(false, softMonitorLayout3, hardMonitorLayout3, softMonitor3, hardMonitor3, mCamera3);
            if (null != hardMonitor3 && null != mCamera3) {
                hardMonitor3.attachCamera(mCamera3, 0);
            }
        }
        startConnect(mCamera3);
        progressBarImage3.setVisibility(View.VISIBLE);
        loadingAnimation3.start();

        // The four play buttons are wired regardless of cameraCount; startLiveViewActivity logs
        // and returns when the chosen slot has no camera.
        Button monitorLayout1_playButton = (Button) findViewById(R.id.MonitorLayout1_playButton);
        monitorLayout1_playButton.setOnClickListener(new PlayClickListener());
        Button monitorLayout2_playButton = (Button) findViewById(R.id.MonitorLayout2_playButton);
        monitorLayout2_playButton.setOnClickListener(new PlayClickListener());
        Button monitorLayout3_playButton = (Button) findViewById(R.id.MonitorLayout3_playButton);
        monitorLayout3_playButton.setOnClickListener(new PlayClickListener());
        Button monitorLayout4_playButton = (Button) findViewById(R.id.MonitorLayout4_playButton);
        monitorLayout4_playButton.setOnClickListener(new PlayClickListener());

        // Slot 4 views, monitor and connection are prepared only when cameraCount reached 4;
        // otherwise softMonitorLayout4 and its monitors stay null.
        if(cameraCount == 4) {
            softMonitorLayout4 = (RelativeLayout)findViewById(R.id.softMonitorLayout4);
            hardMonitorLayout4 = (RelativeLayout)findViewById(R.id.hardMonitorLayout4);
            hardMonitor4 = (IMonitor)findViewById(R.id.hardMonitor4);
            softMonitor4 = (IMonitor)findViewById(R.id.softMonitor4);
            if(isUnavailable) {
                setupMonitor(true, softMonitorLayout4, hardMonitorLayout4, softMonitor4, hardMonitor4, mCamera4);
                if(null != softMonitor4 && null != mCamera4) {
                    softMonitor4.attachCamera(mCamera4, 0);
                }
            } else {
                setupMonitor(false, softMonitorLayout4, hardMonitorLayout4, softMonitor4, hardMonitor4, mCamera4);
                if (null != hardMonitor4 && null != mCamera4) {
                    hardMonitor4.attachCamera(mCamera4, 0);
                }
            }
            startConnect(mCamera4);
            progressBarImage4.setVisibility(View.VISIBLE);
            loadingAnimation4.start();
        }

        // Runs on the main thread when PlayClickListener's delayed message arrives and opens
        // LiveViewActivity for the slot in pendingPlayIndex with that slot's last session result.
        playHandler = new Handler() { @Override public void handleMessage(Message msg) {
            switch(pendingPlayIndex) {
                case 1: startLiveViewActivity(FourSplitLiveViewActivity.this, mCamera1, connStatus1); break;
                case 2: startLiveViewActivity(FourSplitLiveViewActivity.this, mCamera2, connStatus2); break;
                case 3: startLiveViewActivity(FourSplitLiveViewActivity.this, mCamera3, connStatus3); break;
                case 4: startLiveViewActivity(FourSplitLiveViewActivity.this, mCamera4, connStatus4); break;
            }
        } };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 444 is the request code startLiveViewActivity uses, so this branch handles a successful
        // return from the single-camera view.
        if(requestCode == 444 && resultCode == RESULT_OK) {
            // Forces landscape for the split view after returning.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  // Force landscape orientation
            // The thread only posts to mainHandler, so both restarts run on the main thread, slots
            // 1 and 2 after 500 ms and slots 3 and 4 after 1500 ms, staggering the restarts.
            new Thread(new Runnable() { @Override public void run() {
                mainHandler.postDelayed(new Runnable(){ public void run(){
                    // startLiveView registers this activity again as listener, undoing the
                    // unregistering done by PlayClickListener.
                    startLiveView(FourSplitLiveViewActivity.this, mCamera1);
                    startLiveView(FourSplitLiveViewActivity.this, mCamera2);
                }}, 500);
                mainHandler.postDelayed(new Runnable(){ public void run(){
                    startLiveView(FourSplitLiveViewActivity.this, mCamera3);
                    if(cameraCount == 4) { startLiveView(FourSplitLiveViewActivity.this, mCamera4); }
                }}, 1500);
            } }).start();
        }
    }

    public static void stopConnect(FourSplitLiveViewActivity activity, MyCamera camera, IMonitor softMonitor, IMonitor hardMonitor) {
        // Logs and returns on a null camera, which is how unmatched slots pass through the
        // teardown threads.
        if(null == camera) {
            LogUtil.appendAndLog(new StringBuilder(), activity.logPrefix, "stopConnect -> camera is null", activity.logTag);
            return;
        }

        // Audio out, audio in, echo canceller and video are stopped before disconnect, and the
        // monitors are detached only after the camera is disconnected.
        camera.stopSpeaking(0);
        camera.stopListening(0);
        camera.stopAcousticEchoCanceler();
        camera.stopShow(0);
        camera.disconnect();
        if(softMonitor != null) {
            softMonitor.deattachCamera();
        }
        if(hardMonitor != null) {
            hardMonitor.deattachCamera();
        }
        String cameraName = camera.getName();
    }

    public static void stopLiveView(FourSplitLiveViewActivity activity, MyCamera camera) {
        if(null == camera) {
            LogUtil.appendAndLog(new StringBuilder(), activity.logPrefix, "stopLiveView -> camera is null", activity.logTag);
            return;
        }

        // Same stop sequence as stopConnect but without disconnect or monitor detach, so the
        // session stays open for LiveViewActivity to use.
        camera.stopSpeaking(0);
        camera.stopListening(0);
        camera.stopAcousticEchoCanceler();
        camera.stopShow(0);
        String cameraName = camera.getName();
    }

    public static void startLiveView(FourSplitLiveViewActivity activity, MyCamera camera) {
        if(null == camera) {
            LogUtil.appendAndLog(new StringBuilder(), activity.logPrefix, "startLiveView -> camera is null", activity.logTag);
            return;
        }

        // Registers the listener, starts channel 0 as "admin" with the camera's password and
        // starts the show with the current monitor-mode flag; no connect call is made, so the
        // session must still be connected.
        camera.registerIOTCListener(activity);
        camera.start(0, "admin", camera.getPassword());
        camera.startShow(0, true, activity.isUnavailable);
        // Requests the camera's audio output format on channel 0 after the show starts.
        camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
        String cameraName = camera.getName();
        String cameraUid = camera.getUID();
    }

    public static void startLiveViewActivity(FourSplitLiveViewActivity activity, MyCamera camera, int connStatus) {
        if(null == camera) {
            LogUtil.appendAndLog(new StringBuilder(), activity.logPrefix, "startLiveViewActivity -> camera is null", activity.logTag);
            return;
        }

        // The bundle carries the UID, UUID, channel 0, last session result and name that
        // LiveViewActivity reads.
        Bundle bundle = new Bundle();
        bundle.putString("dev_uid",camera.getUID());
        bundle.putString("dev_uuid", camera.getUUID());
        bundle.putInt("camera_channel", 0);
        bundle.putInt("conn_status", connStatus);
        bundle.putString("dev_name", camera.getName());
        // The slot is found by comparing references with the static camera fields; a camera
        // matching none of them leaves GROUP_SINGLE_LIVE_VIEW unset.
        if (camera == mCamera1) {
            bundle.putString("GROUP_SINGLE_LIVE_VIEW", "FourSplit_1");
        } else if (camera == mCamera2) {
            bundle.putString("GROUP_SINGLE_LIVE_VIEW", "FourSplit_2");
        } else if (camera == mCamera3) {
            bundle.putString("GROUP_SINGLE_LIVE_VIEW", "FourSplit_3");
        } else if (camera == mCamera4) {
            bundle.putString("GROUP_SINGLE_LIVE_VIEW", "FourSplit_4");
        }
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(activity, LiveViewActivity.class);
        // Request code 444 routes the result back into onActivityResult above.
        activity.startActivityForResult(intent, 444);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public final void startConnect(MyCamera camera) {
        if(null == camera) {
            LogUtil.appendAndLog(new StringBuilder(), logPrefix, "startConnect -> camera is null", logTag);
            return;
        }

        String cameraName = camera.getName();
        String cameraUid = camera.getUID();
        // The listener is registered before connect, so callbacks raised by the connection can
        // reach this activity; then channel 0 is started as "admin" and the show begins in the
        // current monitor mode.
        camera.registerIOTCListener(this);
        camera.connect(camera.getUID());
        camera.start(0, "admin", camera.getPassword());
        camera.startShow(0, true, isUnavailable);
        // Requests the audio output format on channel 0, as startLiveView does.
        camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Sends "returnLoginActivity" when MainActivity.isRestartApp is set and
        // "stopCountdownAppFinishTimer" otherwise.
        if(MainActivity.isRestartApp) {
            sendBroadcast(new Intent("returnLoginActivity"));
        } else {
            sendBroadcast(new Intent("stopCountdownAppFinishTimer"));
        }
    }

    @Override
    public void onBackPressed() {
        // Same sequence as BackClickListener: post the recording updater, tear the cameras down,
        // finish after one second.
        mainHandler.post(new FourSplitRecordingUpdater(this));
        disconnectCameras();
        mainHandler.postDelayed(new Runnable(){ public void run(){
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }}, 1000);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // When the system font scale is not 1.0, the configuration is replaced by the one
        // DefaultConfigs.createDefault builds; every getResources call in this activity, including
        // the ones inside posted runnables, goes through this check.
        if (res.getConfiguration().fontScale != 1.0f) {
            Configuration conf = DefaultConfigs.createDefault();
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }
        return res;
    }

    public static void startRecord(FourSplitLiveViewActivity activity, MyCamera camera) {
        // Find external storage directory (SD-CARD)
        File sdcard = Environment.getExternalStorageDirectory();
        // Create sdcard object (for checking available space)
        StatFs stat = new StatFs(sdcard.getPath());
        // Check available space
        long blockSize = stat.getBlockSize();
        // Free space is block size times available blocks, converted to megabytes by two divisions
        // by 1024.
        long availableBlocks = stat.getAvailableBlocks();
        // Calculating available megabytes on sd card...
        long availableMB = blockSize * availableBlocks / 1024 / 1024;
        // Example: 4096-byte blocks with 100000 available give 409600000 bytes, which is 390 MB
        // after integer division, above 300, so recording proceeds; 300 MB or less only shows the
        // storage toast.
        if(availableMB <= 300) {
            // Not enough space on the device, show an error message to the user
            Toast.makeText(activity, R.string.live_view_storage_space_fail, Toast.LENGTH_SHORT).show();
        } else if (camera.codec_ID_for_recording == 78) {
            SavePhotoVideoFromLocalClass video = new SavePhotoVideoFromLocalClass(activity);
            // The slot is chosen by comparing the camera with the static fields, so a camera that
            // is none of them records nothing.
            if(camera == mCamera1) {
                String strPath = video.videoPathFromLocal(mCamera1.getUID(), activity.deviceCode);
                // The recording flag is set before the thread starts so a later record tap sees
                // this slot as recording and resets it.
                activity.recording1 = true;
                // When the slot's sound is off, startListening is called with that flag, which is
                // false on this branch; with sound on, listening is already running from
                // startSound.
                if(!activity.soundOn1)
                    mCamera1.startListening(0, activity.soundOn1);
                // Each slot has its own record-thread class, given the activity and the file path
                // built from the UID and deviceCode.
                FourSplitCamera1RecordThread mCamera1RecordThread = new FourSplitCamera1RecordThread(activity, strPath);
                mCamera1RecordThread.start();
            } else if(camera == mCamera2) {
                String strPath = video.videoPathFromLocal(mCamera2.getUID(), activity.deviceCode);
                activity.recording2 = true;
                if(!activity.soundOn2)
                    mCamera2.startListening(0, activity.soundOn2);
                FourSplitCamera2RecordThread mCamera2RecordThread = new FourSplitCamera2RecordThread(activity, strPath);
                mCamera2RecordThread.start();
            } else if(camera == mCamera3) {
                String strPath = video.videoPathFromLocal(mCamera3.getUID(), activity.deviceCode);
                activity.recording3 = true;
                if(!activity.soundOn3)
                    mCamera3.startListening(0, activity.soundOn3);
                FourSplitCamera3RecordThread mCamera3RecordThread = new FourSplitCamera3RecordThread(activity, strPath);
                mCamera3RecordThread.start();
            } else if(camera == mCamera4) {
                String strPath = video.videoPathFromLocal(mCamera4.getUID(), activity.deviceCode);
                activity.recording4 = true;
                if(!activity.soundOn4)
                    mCamera4.startListening(0, activity.soundOn4);
                FourSplitCamera4RecordThread mCamera4RecordThread = new FourSplitCamera4RecordThread(activity, strPath);
                mCamera4RecordThread.start();
            }
        } else {
            // Reached when codec_ID_for_recording is not 78.
            LogUtil.appendAndLog(new StringBuilder(), activity.logPrefix, "startRecord -> media codec error.", activity.logTag);
        }
    }

    public static void stopSound(FourSplitLiveViewActivity activity, MyCamera camera, ImageButton button, boolean soundOn) {
        // A null camera returns before the shared timer is touched, so the volume cycler keeps
        // running in that case.
        if(camera == null) return;

        // The volume timer is shared by all slots, so stopping sound on any slot stops the icon
        // cycler.
        if(activity.volumeTimer != null) {
            activity.volumeTimer.cancel();
            activity.volumeTimer = null;
        }
        activity.volumeCounter = 0;
        // Audio is switched off by calling startListening with false rather than stopListening.
        camera.startListening(0, false);
        // The icon change is posted to the main thread because stopSound is also reached from
        // non-click paths.
        activity.mainHandler.post(new FourSplitVolumeOffIconSetter(activity, button));
    }

    public static void startSound(FourSplitLiveViewActivity activity, MyCamera camera, ImageButton button) {
        // Turns on audio for channel 0, then shows the first volume icon immediately.
        camera.startListening(0, true);
        button.setImageDrawable(activity.getResources().getDrawable(R.drawable.baseline_volume_2_white_24));
        // A timer is created only when none exists; the counter starts at -1 and the cycler runs
        // at once and then every 1000 ms to animate this slot's icon.
        if (activity.volumeTimer == null) {
            activity.volumeTimer = new Timer();
            activity.volumeCounter = -1;
            FourSplitVolumeIconCycler cycler = new FourSplitVolumeIconCycler(activity, button);
            activity.volumeTimer.schedule(cycler, 0, 1000);
        }
    }

    /**
     * Does nothing when the camera is null, and only posts the UI reset when the passed recording
     * flag is false. The button and text update is posted to the main thread.
     */
    public static void resetRecording(FourSplitLiveViewActivity activity, MyCamera camera, ImageButton button, TextView txt, Timer timer, boolean recording) {
        if(camera == null) { return; }
        if(!recording) { activity.mainHandler.post(new FourSplitRecordStopUiUpdater(activity, button, txt)); return; }

        // For a slot that is recording, the camera stops recording and its time text is reset
        // before the slot's counters are cleared.
        camera.stopRecording();
        txt.setText("00:00");
        // Example: when the passed timer is the same object as recordTimer2, that timer is
        // cancelled, recordTimer2 is set to null and recordMinutes2 and recordSeconds2 return to
        // 0; a null timer skips this block entirely.
        if(timer != null) {
            if(timer == activity.recordTimer1) {
                if(activity.recordTimer1 != null) { activity.recordTimer1.cancel(); }
                activity.recordTimer1 = null;
                activity.recordMinutes1 = 0;
                activity.recordSeconds1 = 0;
            }
            if(timer == activity.recordTimer2) {
                if(activity.recordTimer2 != null) { activity.recordTimer2.cancel(); }
                activity.recordTimer2 = null;
                activity.recordMinutes2 = 0;
                activity.recordSeconds2 = 0;
            }
            if(timer == activity.recordTimer3) {
                if(activity.recordTimer3 != null) { activity.recordTimer3.cancel(); }
                activity.recordTimer3 = null;
                activity.recordMinutes3 = 0;
                activity.recordSeconds3 = 0;
            }
            // Slot 4 is considered only when cameraCount is 4.
            if(activity.cameraCount == 4 && timer == activity.recordTimer4) {
                if(activity.recordTimer4 != null) { activity.recordTimer4.cancel(); }
                activity.recordTimer4 = null;
                activity.recordMinutes4 = 0;
                activity.recordSeconds4 = 0;
            }
        }
        // The button and text reset is posted to the main thread so it runs after any pending UI
        // updates for the slot.
        activity.mainHandler.post(new FourSplitRecordStopUiUpdater(activity, button, txt));
    }

    @Override
    public void receiveSessionInfo(final Camera camera, int result) {
        // Stores the session result per slot; playHandler passes it to LiveViewActivity as
        // conn_status.
        if(camera == mCamera1)
            connStatus1 = result;
        if(camera == mCamera2)
            connStatus2 = result;
        if(camera == mCamera3)
            connStatus3 = result;
        if(cameraCount == 4) {
            if(camera == mCamera4)
                connStatus4 = result;
        }
    }

    /**
     * Does nothing when the animation has already stopped, so the many frame and channel callbacks
     * that call it are harmless after the first.
     */
    public final void stopLoading(final ImageView imageView, final AnimationDrawable animation) {
        if(imageView == null || animation == null)
            return;
        if(animation.isRunning()) {
            // The stop and hide run through runOnUiThread because callers include camera listener
            // callbacks.
            runOnUiThread(new Runnable(){
                public void run(){
                    animation.stop();
                    imageView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    @Override
    public void receiveChannelInfo(final Camera camera, int avChannel, int result) {
        // The camera and channel arguments are not used; each call checks channel 0 of all present
        // cameras and hides the spinner of any that is connected.
        if(null != mCamera1 && mCamera1.isChannelConnected(0)) {
            stopLoading(progressBarImage1, loadingAnimation1);
        }
        if(null != mCamera2 && mCamera2.isChannelConnected(0)) {
            stopLoading(progressBarImage2, loadingAnimation2);
        }
        if(null != mCamera3 && mCamera3.isChannelConnected(0)) {
            stopLoading(progressBarImage3, loadingAnimation3);
        }
        if(cameraCount == 4) {
            if(null != mCamera4 && mCamera4.isChannelConnected(0)) {
                stopLoading(progressBarImage4, loadingAnimation4);
            }
        }
    }

    @Override
    public void receiveFrameData(final Camera camera, int avChannel, Bitmap bmp) {
        // Frames are handled only for channel 0 of the matching slot, first hiding that slot's
        // spinner.
        if(mCamera1 == camera && avChannel == 0) {
            stopLoading(progressBarImage1, loadingAnimation1);
            // Resizing happens only when the size differs from the shared videoWidth and
            // videoHeight; example: with slot 1 sending 1280x720 and slot 2 640x360, alternating
            // frames differ each time and resize on every frame.
            if(bmp.getWidth() != videoWidth || bmp.getHeight() != videoHeight) {
                videoWidth = bmp.getWidth();
                videoHeight = bmp.getHeight();
                adjustMonitorSize(softMonitorLayout1, hardMonitorLayout1, softMonitor1, hardMonitor1);
            }
        }
        if(mCamera2 == camera && avChannel == 0) {
            stopLoading(progressBarImage2, loadingAnimation2);
            if(bmp.getWidth() != videoWidth || bmp.getHeight() != videoHeight) {
                videoWidth = bmp.getWidth();
                videoHeight = bmp.getHeight();
                adjustMonitorSize(softMonitorLayout2, hardMonitorLayout2, softMonitor2, hardMonitor2);
            }
        }
        if(mCamera3 == camera && avChannel == 0) {
            stopLoading(progressBarImage3, loadingAnimation3);
            if(bmp.getWidth() != videoWidth || bmp.getHeight() != videoHeight) {
                videoWidth = bmp.getWidth();
                videoHeight = bmp.getHeight();
                adjustMonitorSize(softMonitorLayout3, hardMonitorLayout3, softMonitor3, hardMonitor3);
            }
        }
        // Slot 4 is considered only when cameraCount is 4.
        if(cameraCount == 4) {
            if(mCamera4.isChannelConnected(0)) {
                stopLoading(progressBarImage4, loadingAnimation4);
                if(bmp.getWidth() != videoWidth || bmp.getHeight() != videoHeight) {
                    videoWidth = bmp.getWidth();
                    videoHeight = bmp.getHeight();
                    adjustMonitorSize(softMonitorLayout4, hardMonitorLayout4, softMonitor4, hardMonitor4);
                }
            }
        }
    }

    @Override
    public void OnSnapshotComplete() { }

    @Override
    public void Unavailable() {
        // Once in software mode, further codec failures are ignored.
        if(isUnavailable)   // Already handled unavailable state
            return;

        isUnavailable = true;
        // commit writes synchronously, so the software mode is stored before the monitors are
        // switched.
        if(null != preferences)
            preferences.edit().putBoolean("unavailable", isUnavailable).commit();

        // Detaches both monitors of each slot so no monitor keeps rendering while the show is
        // restarted.
        if(null != softMonitor1)
            softMonitor1.deattachCamera();
        if(null != hardMonitor1)
            hardMonitor1.deattachCamera();
        if(null != softMonitor2)
            softMonitor2.deattachCamera();
        if(null != hardMonitor2)
            hardMonitor2.deattachCamera();
        if(null != softMonitor3)
            softMonitor3.deattachCamera();
        if(null != hardMonitor3)
            hardMonitor3.deattachCamera();
        if(cameraCount == 4) {
            if(null != softMonitor4)
                softMonitor4.deattachCamera();
            if(null != hardMonitor4)
                hardMonitor4.deattachCamera();
        }

        // The live views are restarted only in portrait; in landscape the monitors stay detached
        // until another path restarts them.
        int rotation = this.getResources().getConfiguration().orientation;
        if(rotation == Configuration.ORIENTATION_PORTRAIT) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For each present camera: stop audio and video on the UI thread, then after
                    // 500 ms restart the show in software mode, rebuild the software monitor with
                    // setupMonitor and send IO control type 816 with a device info request.
                    if(null != mCamera1) {
                        // Restart the live view on the software monitor
                        mCamera1.stopListening(0);
                        mCamera1.stopShow(0);
                        mainHandler.postDelayed(new Runnable() { public void run() {
                            mCamera1.startShow(0, true, true);
                            setupMonitor(true, softMonitorLayout1, hardMonitorLayout1, softMonitor1, hardMonitor1, mCamera1);
                            mCamera1.sendIOCtrl(0, 816, AVIOCTRLDEFs_KODA.SMsgAVIoctrlDeviceInfoReq.parseContent());
                        } }, 500);
                    }
                    if(null != mCamera2) {
                        // Restart the live view on the software monitor
                        mCamera2.stopListening(0);
                        mCamera2.stopShow(0);
                        mainHandler.postDelayed(new Runnable() { public void run() {
                            mCamera2.startShow(0, true, true);
                            setupMonitor(true, softMonitorLayout2, hardMonitorLayout2, softMonitor2, hardMonitor2, mCamera2);
                            mCamera2.sendIOCtrl(0, 816, AVIOCTRLDEFs_KODA.SMsgAVIoctrlDeviceInfoReq.parseContent());
                        } }, 500);
                    }
                    if(null != mCamera3) {
                        // Restart the live view on the software monitor
                        mCamera3.stopListening(0);
                        mCamera3.stopShow(0);
                        mainHandler.postDelayed(new Runnable() { public void run() {
                            mCamera3.startShow(0, true, true);
                            setupMonitor(true, softMonitorLayout3, hardMonitorLayout3, softMonitor3, hardMonitor3, mCamera3);
                            mCamera3.sendIOCtrl(0, 816, AVIOCTRLDEFs_KODA.SMsgAVIoctrlDeviceInfoReq.parseContent());
                        } }, 500);
                    }
                    if(cameraCount == 4) {
                        if(null != mCamera4) {
                            // Restart the live view on the software monitor
                            mCamera4.stopListening(0);
                            mCamera4.stopShow(0);
                            mainHandler.postDelayed(new Runnable() { public void run() {
                                mCamera4.startShow(0, true, true);
                                setupMonitor(true, softMonitorLayout4, hardMonitorLayout4, softMonitor4, hardMonitor4, mCamera4);
                                mCamera4.sendIOCtrl(0, 816, AVIOCTRLDEFs_KODA.SMsgAVIoctrlDeviceInfoReq.parseContent());
                            } }, 500);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void monitorIsReady() { }

    public final void adjustMonitorSize(final RelativeLayout softMonitorLayout, final RelativeLayout hardMonitorLayout, final IMonitor softMonitor, final IMonitor hardMonitor) {
        // Returns until a frame size and a measured layout height are known; setupMonitor's
        // measure poll and the frame callbacks call this again once they are.
        if(videoHeight == 0 || videoWidth == 0 || viewHeight == 0)
            return;

        // Get screen size
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        SurfaceView surfaceView;
        // The surface follows the current mode; in hardware mode callSurfaceChange is called on
        // the hardware monitor first.
        if(isUnavailable) {
            surfaceView = (SurfaceView)softMonitor;
        } else {
            surfaceView = (SurfaceView)hardMonitor;
            if(null != hardMonitor) {
                hardMonitor.callSurfaceChange();
            }
        }

        if(null == surfaceView || null == hardMonitorLayout || null == softMonitorLayout)
            return;
        final SurfaceView targetView = surfaceView;
        // The branch depends on whether the surface's current layout width is wider than the
        // screen.
        if(surfaceView.getLayoutParams().width > screenWidth) {
            if(!isUnavailable) {
                surfaceView.getLayoutParams().width = screenWidth;
                // Height keeps the video aspect ratio at screen width; example: screen width 1080
                // with a 1920x1080 video gives 1080*1080/1920 = 607 pixels.
                surfaceView.getLayoutParams().height = (int)((float)(screenWidth * videoHeight) / (float)videoWidth);
                final int surfaceViewHeight = surfaceView.getLayoutParams().height;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                        int statusBarHeight = (resourceId > 0) ? getResources().getDimensionPixelSize(resourceId) : 0;
                        // The hardware layout is padded to centre the surface vertically; example:
                        // screen height 2340, status bar 63, surface 607 gives (2340-63-607)/2 =
                        // 835 pixels of top padding; a missing status_bar_height resource counts
                        // as 0.
                        hardMonitorLayout.setPadding(0, (screenHeight - statusBarHeight - surfaceViewHeight) / 2, 0, 0); // resize by width
                    }
                });
            } else {
                // In software mode the surface simply fills the screen.
                surfaceView.getLayoutParams().width = screenWidth;
                surfaceView.getLayoutParams().height = screenHeight;
            }
        } else {
            if(!isUnavailable) {
                // In hardware mode with the width fitting, the surface fills the screen and a
                // posted runnable later subtracts the status bar height from its height.
                surfaceView.getLayoutParams().height = screenHeight;
                surfaceView.getLayoutParams().width = screenWidth;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                        int statusBarHeight = (resourceId > 0) ? getResources().getDimensionPixelSize(resourceId) : 0;
                        targetView.getLayoutParams().height = targetView.getLayoutParams().height - statusBarHeight;
                    }
                });
            } else {
                // In software mode the surface fills the screen and the software layout's padding
                // is cleared.
                surfaceView.getLayoutParams().width = screenWidth;
                surfaceView.getLayoutParams().height = screenHeight;
                softMonitorLayout.setPadding(0, 0, 0, 0);
            }
        }

        // Apply changed size
        final int layoutHeight = surfaceView.getLayoutParams().height;
        final int layoutWidth = surfaceView.getLayoutParams().width;
        // The mutated layout params only take effect when set again, which is done on the UI
        // thread.
        runOnUiThread(new Runnable() {
            public void run() {
                targetView.setLayoutParams(targetView.getLayoutParams());
            }
        });
    }

    /**
     * The isUnavailable parameter shadows the field, so callers choose the monitor kind
     * explicitly; a null camera returns without touching the views.
     */
    public final void setupMonitor(boolean isUnavailable, final RelativeLayout softMonitorLayout, final RelativeLayout hardMonitorLayout, final IMonitor softMonitor, final IMonitor hardMonitor, MyCamera camera) {
        if(camera == null) return;

        String cameraName = camera.getName();
        String cameraUid = camera.getUID();

        // Hardware path: zoom limit 3.0, dither from the camera, attach channel 0 and show the
        // hardware layout while hiding the software one.
        if(!isUnavailable) {
            hardMonitor.setMaxZoom(3.0f);
            hardMonitor.enableDither(camera.mEnableDither);
            hardMonitor.attachCamera(camera, 0);
            softMonitorLayout.setVisibility(View.GONE);
            hardMonitorLayout.setVisibility(View.VISIBLE);
            // The frame queue is cleared and this activity becomes the monitor's media codec
            // listener, which routes decoded-frame and codec-failure callbacks here.
            hardMonitor.cleanFrameQueue();
            hardMonitor.setMediaCodecListener(FourSplitLiveViewActivity.this);
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int layoutWidth = size.x;
            SurfaceView surfaceView = (SurfaceView)hardMonitor;
            // The surface width is set to the display width before the layout is measured.
            surfaceView.getLayoutParams().width = layoutWidth;
            // Polls every 200 ms until the layout has a measured height, since it is 0 before the
            // first layout pass.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(hardMonitorLayout.getMeasuredHeight() == 0) // The size has not been determined yet...
                        mainHandler.postDelayed(this,200);
                    else {
                        // viewHeight is shared by all slots, so the last slot to be measured sets
                        // it.
                        viewHeight = hardMonitorLayout.getMeasuredHeight();
                        surfaceView.getLayoutParams().height = hardMonitorLayout.getMeasuredHeight();
                        int height = surfaceView.getLayoutParams().height;
                        int width = surfaceView.getLayoutParams().width;
                        surfaceView.setLayoutParams(surfaceView.getLayoutParams());
                        // With the height known, adjustMonitorSize can run once a frame size has
                        // arrived.
                        adjustMonitorSize(softMonitorLayout, hardMonitorLayout, softMonitor, hardMonitor);
                    }
                }
            });
        } else {
            // Software path: same zoom and dither settings with a white background, showing the
            // software layout and hiding the hardware one.
            softMonitor.setMaxZoom(3.0f);
            softMonitor.enableDither(camera.mEnableDither);
            softMonitor.setMonitorBackgroundColor(Color.WHITE);
            softMonitor.attachCamera(camera, 0);
            softMonitorLayout.setVisibility(View.VISIBLE);
            hardMonitorLayout.setVisibility(View.GONE);
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int layoutWidth = size.x;
            SurfaceView surfaceView = (SurfaceView)softMonitor;
            surfaceView.getLayoutParams().width = layoutWidth;
            // Same 200 ms measure poll as the hardware path, using the software layout.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(softMonitorLayout.getMeasuredHeight() == 0) // The size has not been determined yet...
                        mainHandler.postDelayed(this,200);
                    else {
                        viewHeight = softMonitorLayout.getMeasuredHeight();
                        surfaceView.getLayoutParams().height = softMonitorLayout.getMeasuredHeight();
                        int height = surfaceView.getLayoutParams().height;
                        int width = surfaceView.getLayoutParams().width;
                        surfaceView.setLayoutParams(surfaceView.getLayoutParams());
                        adjustMonitorSize(softMonitorLayout, hardMonitorLayout, softMonitor, hardMonitor);
                    }
                }
            });
        }
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFormat, byte[] yuv, boolean bSnapshot, int pts) {
       if(mCamera1 == camera && avChannel == 0) {
            // Only a hardware monitor whose class is exactly MediaCodecMonitor is used; a subclass
            // or a null monitor ends the callback.
            if (null == hardMonitor1 || !hardMonitor1.getClass().equals(MediaCodecMonitor.class))
                return;
            videoWidth = ((MediaCodecMonitor)hardMonitor1).getVideoWidth();
            videoHeight = ((MediaCodecMonitor)hardMonitor1).getVideoHeight();
            // Unlike receiveFrameData, the size is read from the decoder monitor and the surface
            // is resized on every decoded frame, then the spinner is hidden.
            adjustMonitorSize(softMonitorLayout1, hardMonitorLayout1, softMonitor1, hardMonitor1);
            stopLoading(progressBarImage1, loadingAnimation1);
        }
        else if(mCamera2 == camera && avChannel == 0) {
            if (null == hardMonitor2 || !hardMonitor2.getClass().equals(MediaCodecMonitor.class))
                return;
            videoWidth = ((MediaCodecMonitor)hardMonitor2).getVideoWidth();
            videoHeight = ((MediaCodecMonitor)hardMonitor2).getVideoHeight();
            adjustMonitorSize(softMonitorLayout2, hardMonitorLayout2, softMonitor2, hardMonitor2);
            stopLoading(progressBarImage2, loadingAnimation2);
        }
        else if(mCamera3 == camera && avChannel == 0) {
           if(null == hardMonitor3 || !hardMonitor3.getClass().equals(MediaCodecMonitor.class))
               return;
           videoWidth = ((MediaCodecMonitor)hardMonitor3).getVideoWidth();
           videoHeight = ((MediaCodecMonitor)hardMonitor3).getVideoHeight();
           adjustMonitorSize(softMonitorLayout3, hardMonitorLayout3, softMonitor3, hardMonitor3);
           stopLoading(progressBarImage3, loadingAnimation3);
       }
        else if(cameraCount == 4) {
            if(mCamera4 == camera && avChannel == 0) {
                if(mCamera4.isChannelConnected(0)) {
                    videoWidth = ((MediaCodecMonitor)hardMonitor4).getVideoWidth();
                    videoHeight = ((MediaCodecMonitor)hardMonitor4).getVideoHeight();
                    adjustMonitorSize(softMonitorLayout4, hardMonitorLayout4, softMonitor4, hardMonitor4);
                    stopLoading(progressBarImage4, loadingAnimation4);
                }
            }
        }
    }

    /**
     * Frame statistics and IO control replies are not used by this screen.
     */
    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) { }

    @Override
    public void receiveIOCtrlData(final Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) { }

    /**
     * Key handling is left to the default activity behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { return super.onKeyDown(keyCode, event); }

    /**
     * Zoom requests from the monitors are ignored.
     */
    @Override
    public void zoomSurface(float scaleFactor) { }
}
