/*
 * Shows two or three grouped cameras side by side in hardware-decoding H.264 players, with
 * per-slot sound and recording buttons. onCreate reads a GroupingInformation extra and matches its
 * three UIDs against MainActivity.CameraList to build up to three MyCamera slots, counted in
 * cameraCount. It then starts the player of each filled slot. Each player's status listener owns a
 * StreamWriterThread whose constructor connects the camera; IOTC callbacks fill its VideoQueue
 * from the first key frame on, and once the player reports READY the thread copies queued frames
 * into the player. Sound and record clicks share soundSelected and recordSelected and stop other
 * slots before starting a new one; both back paths post SplitCameraStopper, stop the players and
 * finish.
 */
package com.evlanex.koda.Light_Cam.Grouping;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.libmediaconvert.VideoDecoder;
import com.tutk.mediaplayer.player.PlayerStatus;
import com.tutk.mediaplayer.widget.VideoPlayerView;
import com.tutk.util.VideoQueue;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;
import com.evlanex.koda.SavePhotoVideo_Class.SavePhotoVideoFromLocalClass;
import com.evlanex.koda.TUTK_Class.MyCamera;

import app.display.DefaultConfigs;
import app.live.AnimationStopper;
import app.live.SplitCamera1RecordThread;
import app.live.SplitCamera2RecordThread;
import app.live.SplitCamera3RecordThread;
import app.live.SplitCameraStopper;
import app.live.SplitRecordStopUiUpdater;
import app.live.SplitVolumeIconCycler;
import app.live.SplitVolumeOffIconSetter;

import java.io.File;
import java.util.Timer;

public class SplitLiveViewActivity extends AppCompatActivity {
    public String mTag = "SmartHome";
    public String mName = "SplitLiveViewActivity - ";

    public VideoPlayerView videoPlayer1, videoPlayer2, videoPlayer3;
    public ImageView progressImage1, progressImage2, progressImage3;
    public AnimationDrawable progressAnimation1, progressAnimation2, progressAnimation3;
    public ImageButton soundButton1, soundButton2, soundButton3, recordButton1, recordButton2, recordButton3;

    /**
     * soundSelected and recordSelected hold the slot number, parsed from the clicked button's tag,
     * whose sound or recording was last switched on, with 0 meaning none; a second click on the
     * same slot turns it off and resets the value to 0.
     */
    public int soundSelected = 0, recordSelected = 0, pendingCount1, pendingCount2, pendingCount3, pendingCount4;
    /**
     * Per-slot flags: the sound listener sets the soundActive flags and startVideoRecording sets
     * the recordActive flags. They are passed by value into stopSound and stopVideoRecording,
     * which read only their own copy.
     */
    public boolean soundActive1 = false, soundActive2 = false, soundActive3 = false, recordActive1 = false, recordActive2 = false, recordActive3 = false;

    //--------------------------voicecall_start---------------------------
    public Timer soundTimer;
    /**
     * soundTimer is one timer shared by all three slots, so starting sound on any slot needs
     * stopSound to cancel and null it first; soundTicks is set to -1 when a timer is created and
     * to 0 when one is stopped.
     */
    public int soundTicks;

    //added_for_video_record_start
    public TextView cameraNameText1, cameraNameText2, cameraNameText3, recordTimeText1, recordTimeText2, recordTimeText3;
    //-----------------------added_for_video_record_end------------------------

    //*************************** ClickListener **************************************
    public class VideoSoundClickListener implements View.OnClickListener {
        /**
         * The clicked view's tag is its slot number. A click on the slot already in soundSelected
         * stops its sound; a click on any other slot stops the rest and starts its own. Example:
         * with slot 1 playing, a tap on slot 2 stops camera 1 (and camera 3 if grouped), which
         * cancels the shared timer. startSound then builds a new timer for button 2 and
         * soundSelected becomes 2; tapping slot 2 again stops it and resets soundSelected to 0.
         */
        @Override
        public void onClick(View v) {
            int track = Integer.parseInt(String.valueOf(v.getTag()));
            switch (v.getId()) {
                case R.id.videoSound1:
                    if (track == soundSelected) {
                        stopSound(SplitLiveViewActivity.this, mCamera1, soundButton1, soundActive1);
                    } else {
                        // Switching slots first silences the others, so that only one camera's
                        // audio plays. Slot 3 is touched only when three cameras are grouped.
                        stopSound(SplitLiveViewActivity.this, mCamera2, soundButton2, soundActive2);
                        if (cameraCount == 3) {
                            stopSound(SplitLiveViewActivity.this, mCamera3, soundButton3, soundActive3);
                        }
                        soundActive1 = true;
                        startSound(SplitLiveViewActivity.this, mCamera1, soundButton1);
                    }
                    break;
                case R.id.videoSound2:
                    if (track == soundSelected) {
                        stopSound(SplitLiveViewActivity.this, mCamera2, soundButton2, soundActive2);
                    } else {
                        stopSound(SplitLiveViewActivity.this, mCamera1, soundButton1, soundActive1);
                        if (cameraCount == 3) {
                            stopSound(SplitLiveViewActivity.this, mCamera3, soundButton3, soundActive3);
                        }
                        soundActive2 = true;
                        startSound(SplitLiveViewActivity.this, mCamera2, soundButton2);
                    }
                    break;
                case R.id.videoSound3:
                    if (track == soundSelected) {
                        stopSound(SplitLiveViewActivity.this, mCamera3, soundButton3, soundActive3);
                    } else {
                        // Slot 3's button sits in monitorLayout3, which onCreate shows only for
                        // three grouped cameras, so both other slots are stopped here without a
                        // cameraCount check.
                        stopSound(SplitLiveViewActivity.this, mCamera1, soundButton1, soundActive1);
                        stopSound(SplitLiveViewActivity.this, mCamera2, soundButton2, soundActive2);
                        soundActive3 = true;
                        startSound(SplitLiveViewActivity.this, mCamera3, soundButton3);
                    }
                    break;
            }
            // Runs after the switch, so the branches above compared against the previous selection
            // before it is replaced here.
            if (track == soundSelected) {
                soundSelected = 0;
            } else {
                soundSelected = track;
            }
        }
    }

    //--------------------------record_start---------------------------
    public int recordMinutes, recordSeconds;
    /**
     * recordMinutes and recordSeconds form one elapsed-time counter shared by all slots; a
     * per-slot timer is cancelled by stopVideoRecording when it is passed in together with a set
     * active flag.
     */
    public Timer recordTimer1, recordTimer2, recordTimer3;
    public class VideoRecordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Same slot protocol as the sound buttons: the tag is the slot number, a click on the
            // selected slot stops it, and a click on any other slot first stops the other slots
            // whose recordActive flag is set.
            int track = Integer.parseInt(String.valueOf(v.getTag()));
            switch(v.getId())
            {
                case R.id.videoRecord1:
                    if (track == recordSelected) {
                        stopVideoRecording(SplitLiveViewActivity.this, mCamera1, recordButton1, recordTimeText1, recordTimer1, recordActive1);
                    } else {
                        if (recordActive2) {
                            stopVideoRecording(SplitLiveViewActivity.this, mCamera2, recordButton2, recordTimeText2, recordTimer2, recordActive2);
                        }
                        if (cameraCount == 3) {
                            if (recordActive3) {
                                stopVideoRecording(SplitLiveViewActivity.this, mCamera3, recordButton3, recordTimeText3, recordTimer3, recordActive3);
                            }
                        }
                        recordMinutes = 0;
                        recordSeconds = 0;
                        recordTimeText1.setText("00:00");
                        // The start is delayed 500 ms on uiHandler, so the
                        // SplitRecordStopUiUpdater tasks that stopVideoRecording posted just above
                        // run before this button gets the recording icon and recording begins.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recordButton1.setImageDrawable(getResources().getDrawable(R.drawable.baseline_videocam_white_24));
                                recordTimeText1.setVisibility(View.VISIBLE);
                                startVideoRecording(SplitLiveViewActivity.this, mCamera1);
                            }
                        }, 500);
                    }
                    break;
                case R.id.videoRecord2:
                    if (track == recordSelected) {
                        stopVideoRecording(SplitLiveViewActivity.this, mCamera2, recordButton2, recordTimeText2, recordTimer2, recordActive2);
                    } else {
                        if (recordActive1) {
                            stopVideoRecording(SplitLiveViewActivity.this, mCamera1, recordButton1, recordTimeText1, recordTimer1, recordActive1);
                        }
                        if (cameraCount == 3) {
                            if (recordActive3) {
                                stopVideoRecording(SplitLiveViewActivity.this, mCamera3, recordButton3, recordTimeText3, recordTimer3, recordActive3);
                            }
                        }
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recordButton2.setImageDrawable(getResources().getDrawable(R.drawable.baseline_videocam_white_24));
                                recordTimeText2.setVisibility(View.VISIBLE);
                                startVideoRecording(SplitLiveViewActivity.this, mCamera2);
                            }
                        }, 500);
                    }
                    break;
                case R.id.videoRecord3:
                    if (track == recordSelected) {
                        stopVideoRecording(SplitLiveViewActivity.this, mCamera3, recordButton3, recordTimeText3, recordTimer3, recordActive3);
                    } else {
                        if (recordActive1) {
                            stopVideoRecording(SplitLiveViewActivity.this, mCamera1, recordButton1, recordTimeText1, recordTimer1, recordActive1);
                        }
                        if (recordActive2) {
                            stopVideoRecording(SplitLiveViewActivity.this, mCamera2, recordButton2, recordTimeText2, recordTimer2, recordActive2);
                        }
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recordButton3.setImageDrawable(getResources().getDrawable(R.drawable.baseline_videocam_white_24));
                                recordTimeText3.setVisibility(View.VISIBLE);
                                startVideoRecording(SplitLiveViewActivity.this, mCamera3);
                            }
                        }, 500);
                    }
                    break;
            }
            if (track == recordSelected) {
                recordSelected = 0;
            } else {
                recordSelected = track;
            }
        }
    }

    /**
     * Same shutdown as onBackPressed. SplitCameraStopper is only posted, so it runs on the main
     * thread after this handler returns, which is after the players are stopped and finish() is
     * called.
     */
    public class BackClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            uiHandler.post(new SplitCameraStopper(SplitLiveViewActivity.this));

            videoPlayer1.stop();
            videoPlayer2.stop();

            // videoPlayer3 is looked up only when three cameras are grouped; otherwise it stays
            // null, hence the cameraCount check.
            if (cameraCount == 3)
                videoPlayer3.stop();

            finish();
            SplitLiveViewActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    public LinearLayout monitorLayout3;

    /**
     * Model string passed with each camera UID to videoPathFromLocal when a recording path is
     * built.
     */
    public String cameraModel = "LM01";

    /**
     * Number of grouped UIDs matched in MainActivity.CameraList during onCreate. A value of 3
     * enables the third player and panel, and the listeners use it to decide whether slot 3
     * exists.
     */
    public int cameraCount = 0;
    public MyCamera mCamera1 = null;
    public MyCamera mCamera2 = null;
    public MyCamera mCamera3 = null;

    /**
     * Created while the activity is constructed on the main thread, so the runnables posted to it
     * run on the UI thread.
     */
    public Handler uiHandler = new Handler();

    //----------------------------- font_resize _start -------------------------
    @Override
    public Resources getResources() {
        // Called for every resource lookup here, including the drawables set by the sound and
        // record buttons. Whenever the current font scale is not 1, the configuration is replaced
        // with the one DefaultConfigs.createDefault builds before the resources are returned.
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = DefaultConfigs.createDefault();
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }
    //--------------------------- font_resize _end -----------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_split_live_view);

        monitorLayout3 = findViewById(R.id.MonitorLayout3);
        cameraNameText1 = findViewById(R.id.videoName1);
        cameraNameText2 = findViewById(R.id.videoName2);
        cameraNameText3 = findViewById(R.id.videoName3);

        soundButton1 = findViewById(R.id.videoSound1);
        soundButton1.setOnClickListener(new SplitLiveViewActivity.VideoSoundClickListener());

        soundButton2 = findViewById(R.id.videoSound2);
        soundButton2.setOnClickListener(new SplitLiveViewActivity.VideoSoundClickListener());

        soundButton3 = findViewById(R.id.videoSound3);
        soundButton3.setOnClickListener(new SplitLiveViewActivity.VideoSoundClickListener());

        //--------------------------record_start---------------------------
        recordButton1 = findViewById(R.id.videoRecord1);
        recordButton1.setOnClickListener(new SplitLiveViewActivity.VideoRecordClickListener());

        recordButton2 = findViewById(R.id.videoRecord2);
        recordButton2.setOnClickListener(new SplitLiveViewActivity.VideoRecordClickListener());

        recordButton3 = findViewById(R.id.videoRecord3);
        recordButton3.setOnClickListener(new SplitLiveViewActivity.VideoRecordClickListener());

        recordTimeText1 = findViewById(R.id.video_record_text1);
        recordTimeText2 = findViewById(R.id.video_record_text2);
        recordTimeText3 = findViewById(R.id.video_record_text3);

        progressImage1 = findViewById(R.id.img_progressbar1);
        // Each progress image's drawable must be an AnimationDrawable in the layout, or these
        // casts throw.
        progressAnimation1 = (AnimationDrawable) progressImage1.getDrawable();
        progressImage2 = findViewById(R.id.img_progressbar2);
        progressAnimation2 = (AnimationDrawable) progressImage2.getDrawable();
        progressImage3 = findViewById(R.id.img_progressbar3);
        progressAnimation3 = (AnimationDrawable) progressImage3.getDrawable();

        Intent intent = getIntent();
        // All three UID fields of the extra must be non-null, since equals is called on each of
        // them for every saved camera.
        GroupingInformation groupingInformation = (GroupingInformation) intent.getSerializableExtra("GroupingInformation");

        // Each saved camera is compared with all three grouped UIDs, and every match creates a
        // fresh MyCamera with user admin. A grouped UID that matches no entry leaves its slot null
        // and cameraCount lower. A UID that appears twice in CameraList fills its slot twice and
        // is counted twice.
        for (int i=0; i<MainActivity.CameraList.size(); i++) {
            String name = MainActivity.CameraList.get(i).getName();
            String devID = MainActivity.CameraList.get(i).getUID();
            String devPW = MainActivity.CameraList.get(i).getPassword();

            if (groupingInformation.FirstCamera.equals(devID)) {
                mCamera1 = new MyCamera(SplitLiveViewActivity.this, name, devID, "admin", devPW);

                cameraCount++;
                cameraNameText1.setText(mCamera1.getName());
            }
            if (groupingInformation.SecondCamera.equals(devID)) {
                mCamera2 = new MyCamera(SplitLiveViewActivity.this, name, devID, "admin", devPW);

                cameraNameText2.setText(mCamera2.getName());
                cameraCount++;
            }
            if (groupingInformation.ThirdCamera.equals(devID)) {
                mCamera3 = new MyCamera(SplitLiveViewActivity.this, name, devID, "admin", devPW);

                cameraNameText3.setText(mCamera3.getName());
                cameraCount++;
            }
        }

        ImageButton backBtn = findViewById(R.id.split_view_back);
        backBtn.setOnClickListener(new BackClickListener());

        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        // Sets the audio mode to normal before any camera audio is played.
        audioManager.setMode(AudioManager.MODE_NORMAL);

        //*************************** 1 *********************************************
        videoPlayer1 = findViewById(R.id.cameraPlayer1);
        // Players 1 and 2 are always looked up, but a player is started and its spinner run only
        // when that slot was filled.
        videoPlayer1.setPlayerType(VideoPlayerView.PlayerType.HardwareDecode);
        if (mCamera1 != null) {
            startPlayer(videoPlayer1, mCamera1, mCamera1.getUID(), mCamera1.getPassword());

            progressImage1.setVisibility(View.VISIBLE);
            progressAnimation1.start();
        }

        //*************************** 2 *********************************************
        videoPlayer2 = findViewById(R.id.cameraPlayer2);
        videoPlayer2.setPlayerType(VideoPlayerView.PlayerType.HardwareDecode);
        if (mCamera2 != null) {
            startPlayer(videoPlayer2, mCamera2, mCamera2.getUID(), mCamera2.getPassword());

            progressImage2.setVisibility(View.VISIBLE);
            progressAnimation2.start();
        }

        //*************************** 3 *********************************************
        if (cameraCount == 3) {
            videoPlayer3 = findViewById(R.id.cameraPlayer3);
            videoPlayer3.setPlayerType(VideoPlayerView.PlayerType.HardwareDecode);
            if (mCamera3 != null) {
                startPlayer(videoPlayer3, mCamera3, mCamera3.getUID(), mCamera3.getPassword());

                progressImage3.setVisibility(View.VISIBLE);
                progressAnimation3.start();

                monitorLayout3.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns without starting when the camera is null. Otherwise the player starts for H.264 with
     * a 3600 by 3600 frame cap. The listener's StreamWriterThread is built when the listener
     * object is created, so the camera connects as soon as start is called, while the writer
     * thread itself starts only on READY.
     */
    public final void startPlayer(final VideoPlayerView videoPlayerView, final Camera camera, final String uid, final String pwd) {
        if (camera == null) {
            return;
        }

        videoPlayerView.setMaxFrameSize(3600, 3600);
        videoPlayerView.start(VideoDecoder.VideoCodec.VIDEO_CODEC_H264, new VideoPlayerView.OnPlayerStatus() {
        private StreamWriterThread streamWriter = new StreamWriterThread(videoPlayerView, camera, uid, pwd);
        @Override
        public void onInitialFailed(Exception e) {
        }
        @Override
        public void onStatus(PlayerStatus status) {
            // On STOPPED the writer loop ends and keyFrameSeen is cleared, so frames are again
            // dropped until the next key frame.
            if (status == PlayerStatus.ID_PLAYER_STOPPED) {
                streamWriter.running = false;
                streamWriter.keyFrameSeen = false;
            } else if (status==PlayerStatus.ID_PLAYER_PLAYING) {
                // PLAYING hides the spinner of whichever slot's UID matches this player's uid,
                // compared case-insensitively; slot fields may be null, hence the checks.
                if(mCamera1!=null){
                    if(uid.equalsIgnoreCase(mCamera1.getUID())) {
                        stopLoadingAnimation(SplitLiveViewActivity.this, progressImage1, progressAnimation1);
                    }
                }
                if(mCamera2!=null){
                    if(uid.equalsIgnoreCase(mCamera2.getUID())) {
                        stopLoadingAnimation(SplitLiveViewActivity.this, progressImage2, progressAnimation2);
                    }
                }
                if(mCamera3!=null){
                    if(uid.equalsIgnoreCase(mCamera3.getUID())) {
                        stopLoadingAnimation(SplitLiveViewActivity.this, progressImage3, progressAnimation3);
                    }
                }
            }
            else if (status == PlayerStatus.ID_PLAYER_READY) {
                // Frames may already be queued from the camera by now; the writer starts draining
                // them into the player.
                streamWriter.start();
            }
        }

        @Override
        public void onVideoSizeChanged(int w, int h) {
        }
    });
}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Handles the system back key like the back button, without calling super. The cameras are
        // stopped by a posted SplitCameraStopper that runs after the players stop and finish() is
        // called.
        uiHandler.post(new SplitCameraStopper(this));

        videoPlayer1.stop();
        videoPlayer2.stop();

        if (cameraCount == 3)
            videoPlayer3.stop();

        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Bridges one camera to one player. Registered as the camera's IOTC listener, it queues frame
     * data in videoQueue from IOTC callbacks, and its run loop writes that data into the player.
     */
    public class StreamWriterThread extends Thread implements IRegisterIOTCListener {
        public VideoQueue videoQueue;
        /**
         * running is set by run() and cleared by the STOPPED status; keyFrameSeen gates queuing in
         * receiveFrameDataForMediaCodec and is also cleared on STOPPED.
         */
        public boolean running = false;
        public boolean keyFrameSeen = false;
        public VideoPlayerView videoPlayerView;
        public Camera camera;

        public StreamWriterThread(VideoPlayerView videoPlayerView, Camera camera, String uid, String password) {
            this.camera = camera;
            // The listener is registered before connect and start, so callbacks raised once the
            // connection begins reach this object.
            this.camera.registerIOTCListener(this);
            this.camera.connect(uid);
            // Starts channel 0 with user admin and the camera's password.
            this.camera.start(0, 0, "admin", password);
            this.videoPlayerView = videoPlayerView;
            videoQueue = new VideoQueue();
            videoQueue.removeAll();
        }

        @Override
        public void run() {
            super.run();
            running = true;
            // Polls the queue, sleeping 5 ms when it is empty instead of spinning, and writes each
            // frame's data to the player with its full length; the loop ends once running is
            // cleared.
            while (running) {
                AVFrame avFrame = videoQueue.get();
                if (avFrame == null) {
                    SystemClock.sleep(5);
                    continue;
                }
                videoPlayerView.write(avFrame.getFrameData(), avFrame.getFrameData().length, 100);
            }
        }

        @Override
        public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) { }

        @Override
        public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) { }

        @Override
        public void receiveSessionInfo(Camera camera, int resultCode) {
        }

        /**
         * 受到频道信息后，判断是否为开头，然后开始显示
         * @param camera
         * @param avChannel
         * @param resultCode
         */
        @Override
        public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
            // Only result code 2 starts the show on channel 0; other codes are ignored.
            if (resultCode == 2) {
                camera.startShow(0, true, false);
            }
        }

        @Override
        public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) { }
        /**
         * Each accepted frame is wrapped with its size, data and buffer in an AVFrame, and the run
         * loop later writes that frame's data to the player.
         */
        @Override
        public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buffer, int bufferLength, int size, byte[] data ,boolean isKeyFrame, int c) {
            // Frames are dropped until a key frame arrives; the key frame itself is queued
            if (!keyFrameSeen) {
                if (!isKeyFrame) {
                    return;
                }
                keyFrameSeen = true;
            }
            final AVFrame avFrame = new AVFrame(size, (byte) 0, data, buffer, bufferLength);
            videoQueue.put(avFrame);
        }
    }

    /**
     * Returns early when either view is missing or the animation has already stopped, so repeated
     * PLAYING statuses post nothing. Otherwise AnimationStopper runs on the UI thread, immediately
     * if this call is already on it.
     */
    public static void stopLoadingAnimation(final SplitLiveViewActivity context, final ImageView loadingAnimation, final AnimationDrawable animationDrawable) {
        if (loadingAnimation == null || animationDrawable == null || !animationDrawable.isRunning()) {
            return;
        }
        context.runOnUiThread(new AnimationStopper(context, animationDrawable, loadingAnimation));
    }

    //--------------------------record_start---------------------------
    public static void stopVideoRecording(final SplitLiveViewActivity context, final MyCamera mCamera, final ImageButton recordButton, final TextView recordTimeText, final Timer recordTimer, boolean recordActive) {
        // The flag is the caller's copy of the slot's recordActive. When it is set, the camera
        // stops recording and the given timer, if any, is cancelled. The UI reset is posted in
        // every case, even when nothing was recording.
        if(recordActive) {
            mCamera.stopRecording();
            if (recordTimer != null) {
                recordTimer.cancel();
            }
        }
        context.uiHandler.post(new SplitRecordStopUiUpdater(context, recordButton, recordTimeText));
    }

    public static void startVideoRecording(final SplitLiveViewActivity context, MyCamera mCamera) {
        File root = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(root.getPath());
        long blockSize = stat.getBlockSize();
        long blockAvailable = stat.getAvailableBlocks();
        // Free space in MiB, using integer division. Example: 4096-byte blocks with 100000
        // available give 409600000 bytes, then 400000 KiB, then 390 MiB, which passes the check. A
        // result of 300 or less shows a toast and records nothing.
        long availableSpace = blockSize * blockAvailable / 1024 / 1024;

        if (availableSpace <= 300) {
            Toast.makeText(context, R.string.live_view_storage_space_fail, Toast.LENGTH_SHORT).show();
        } else {
            SavePhotoVideoFromLocalClass savePhotoVideoFromLocalClass = new SavePhotoVideoFromLocalClass(context);
            String videoPath;
            // The slot is chosen by identity against the activity's camera fields, and the
            // matching recordActive flag is set before its record thread starts. A camera matching
            // no slot is ignored.
            if (mCamera == context.mCamera1) {
                videoPath = savePhotoVideoFromLocalClass.videoPathFromLocal(context.mCamera1.getUID(), context.cameraModel);

                context.recordActive1 = true;

                new SplitCamera1RecordThread(context, videoPath).start();

            } else if (mCamera == context.mCamera2) {
                videoPath = savePhotoVideoFromLocalClass.videoPathFromLocal(context.mCamera2.getUID(), context.cameraModel);

                context.recordActive2 = true;

                new SplitCamera2RecordThread(context, videoPath).start();

            } else {
                if (mCamera == context.mCamera3) {
                    videoPath = savePhotoVideoFromLocalClass.videoPathFromLocal(context.mCamera3.getUID(), context.cameraModel);

                    context.recordActive3 = true;

                    new SplitCamera3RecordThread(context, videoPath).start();
                }
            }
        }
    }

    //--------------------------voicecall_start---------------------------
    public static void stopSound (final SplitLiveViewActivity context, final MyCamera m, final ImageButton soundButton,boolean soundActive) {
        // A grouped camera missing from the saved list leaves its slot empty.
        if (m == null) return;

        // soundTimer is shared, so stopping any slot cancels the icon cycling for every slot and
        // lets the next startSound create a fresh timer.
        if (context.soundTimer != null) {
            context.soundTimer.cancel();
            context.soundTimer = null;
        }

        context.soundTicks = 0;
        // Listening is turned off on channel 0.
        m.startListening(0,false);

        // The off icon is posted rather than set directly, so it is applied after the current
        // handler returns.
        context.uiHandler.post(new SplitVolumeOffIconSetter(context, soundButton));
    }

    /**
     * Turns on listening on channel 0 and shows the volume icon at once. A cycler timer, firing
     * immediately and then every 1000 ms, is created only when none exists, which is why callers
     * stop the other slots first to free the shared timer.
     */
    public static void startSound(final SplitLiveViewActivity context, MyCamera m,final ImageButton soundButton){
        m.startListening(0,true);
        soundButton.setImageDrawable(context.getResources().getDrawable(R.drawable.baseline_volume_2_white_24));
        if (context.soundTimer == null) {
            context.soundTimer = new Timer();
            context.soundTicks = -1;

            SplitVolumeIconCycler splitVolumeIconCycler = new SplitVolumeIconCycler(context, soundButton);

            context.soundTimer.schedule(splitVolumeIconCycler,0,1000);
        }
    }

    /**
     * Tears down speaking, listening, echo cancelling and the show on channel 0 before
     * disconnecting; a null camera does nothing.
     */
    public static void releaseCamera(final SplitLiveViewActivity context, MyCamera mCamera) {
        if (mCamera != null) {
            mCamera.stopSpeaking(0);
            mCamera.stopListening(0);
            mCamera.stopAcousticEchoCanceler();
            mCamera.stopShow(0);
            mCamera.disconnect();
        }
    }
}
