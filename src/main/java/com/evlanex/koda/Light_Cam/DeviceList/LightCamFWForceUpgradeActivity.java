/*
 * Shows a firmware-upgrade screen that the back key cannot close. On create it picks a camera (the
 * newly paired one or the one LightCamViewActivity holds), registers itself as IOTC listener,
 * connects and sends a 2628 request. Replies arrive in receiveIOCtrlData, which forwards them to
 * ioHandler on the activity's thread. A 2629 message leads to a 2048 request three seconds later,
 * and 2049 messages carry download progress that drives the percentage text and a five-minute
 * watchdog timer. A separate Timer and animationHandler alternate the upgrade icon, and
 * backToLightCamView tears everything down and returns to LightCamViewActivity.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.display.DefaultConfigs;
import app.listeners.FirmwareUpgradeCancelTask;
import app.listeners.ForceUpgradeTickTask;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.St_SInfo;
import com.tutk.avioctrldefine.int32_t;
import com.evlanex.koda.AVIOCTRLDEFs_KODA;
import com.evlanex.koda.Add_Device.AutoPairingActivity;
import com.evlanex.koda.Add_Device.EnterWifiPasswordActivity;
import com.evlanex.koda.R;
import com.evlanex.koda.TUTK_Class.MyCamera;

import java.util.Timer;

public class LightCamFWForceUpgradeActivity extends AppCompatActivity implements IRegisterIOTCListener {
    public String logTag = "SmartHome", logPrefix = "LightCamFWForceUpgradeActivity - ";
    public ImageView upgradeImage;
    public TextView downloadText;
    /**
     * Alternates between 1 (white shown) and 2 (purple shown); any other value leaves the image
     * unchanged in MyHandler.
     */
    public int blinkState;
    /**
     * Created once in onCreate, then cancelled and set to null in backToLightCamView.
     */
    public Timer blinkTimer;
    /**
     * Raw PAIRING_SUCCESS extra. When it equals that same string, the camera came from the pairing
     * flow and the pairing statics are cleared on exit.
     */
    public String pairingResult;
    public String downloadLabel;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread. MyHandler reacts only to what == 4098.
     */
    public Handler animationHandler = new MyHandler();

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        // Runs on every resource lookup. Any font scale other than exactly 1.0 causes the
        // resources to be updated with DefaultConfigs.createDefault().
        if (config.fontScale != 1.0F) {
            config = DefaultConfigs.createDefault();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is shown, which covers the whole
        // download.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_light_cam_fwforce_upgrade);
        upgradeImage = findViewById(R.id.fwforce_upgrade_image);
        downloadText = findViewById(R.id.fwforce_upgrade_download);
        downloadLabel = this.getString(R.string.live_view_device_setting_firmware_download);
        loadingImage = findViewById(R.id.loading_progressbar);
        // The loading image's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();

        Button okButton = findViewById(R.id.fwforce_upgrade_ok);
        okButton.setOnClickListener(new OkClickListener());

        Intent intent = this.getIntent();
        pairingResult = intent.getStringExtra("PAIRING_SUCCESS");
        // Defaults to 0 when the extra is absent; stopCamera uses this field.
        channel = intent.getIntExtra("camera_channel", 0);


        // Only the exact value PAIRING_SUCCESS selects the freshly paired camera. Null or any
        // other value falls back to the camera held by LightCamViewActivity.
        if ((pairingResult != null) && pairingResult.equals("PAIRING_SUCCESS")) {
            camera = EnterWifiPasswordActivity.newCamera;
        } else {
            camera = LightCamViewActivity.camera;
        }

        if (camera != null) {
            // Registered before start so that IOCtrl messages answering the request below reach
            // receiveIOCtrlData.
            camera.registerIOTCListener(this);

            // This local shadows the channel field, so start and the request go to channel 0
            // whatever camera_channel held.
            int channel = 0;
            camera.start(channel, "admin", camera.getPassword());
            camera.sendIOCtrl(channel, 2628, AVIOCTRLDEFs_KODA.SMsgAVIoctrlGetUpgradeFWResultReq.parseContent());
        } else {
            // With no camera, receiveIOCtrlData drops everything and no progress can show, so the
            // text and spinner are hidden. The icon blink and the OK button still work.
            downloadText.setVisibility(View.GONE);
            loadingImage.setVisibility(View.GONE);
        }

        loadingAnimation.start();


        if (blinkTimer == null) {
            blinkTimer = new Timer();
            // Starts at 2 to match the purple image set next, so the first 4098 message switches
            // the icon to white.
            blinkState = 2;
            upgradeImage.setImageDrawable(getResources().getDrawable(R.drawable.koda_upgrade_purple));
            // First tick after 50 ms, then every 250 ms, until backToLightCamView cancels the
            // timer.
            blinkTimer.schedule(new ForceUpgradeTickTask(LightCamFWForceUpgradeActivity.this), 50, 250);
        }

    }

    /**
     * Only delegates, so the back key still ends in the empty onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left empty, so the back key does not leave the screen. The way out is the OK button or the
     * Return button of the failure dialog.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Tears down in order: stops the camera and spinner, cancels the blink timer, and clears the
     * pairing statics only for the pairing flow. It then drops the camera so that queued handler
     * work returns early, and relaunches LightCamViewActivity.
     */
    public static void backToLightCamView(LightCamFWForceUpgradeActivity activity) {
        activity.stopCamera();
        activity.loadingAnimation.stop();

        if (activity.blinkTimer != null) {
            activity.blinkTimer.cancel();
            activity.blinkTimer = null;

        }

        if ((activity.pairingResult != null) && activity.pairingResult.equals("PAIRING_SUCCESS")) {
            EnterWifiPasswordActivity.newCamera = null;
            AutoPairingActivity.myCamera = null;
        }

        if (activity.camera != null) {
            activity.camera = null;
        }

        Intent intent = new Intent(activity, LightCamViewActivity.class);
        // CLEAR_TASK together with NEW_TASK clears the existing task before LightCamViewActivity
        // starts. This also removes this activity without an explicit finish().
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public final void stopCamera() {
        // Cancels the watchdog but leaves the field set. At progress 100 this also cancels the
        // timer scheduled just before the call.
        if (downloadTimer != null) {
            downloadTimer.cancel();
        }

        if (camera != null) {
            camera.stopSpeaking(channel);
            camera.stopListening(channel);
            camera.stopAcousticEchoCanceler();
            camera.stopShow(channel);
            camera.disconnect();
            // The camera field itself is not cleared here; only backToLightCamView sets it to
            // null.
            camera.unregisterIOTCListener(this);
        }
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        // Drops callbacks once camera is cleared, and callbacks from any other camera object
        // reporting to this listener.
        if (this.camera == null || this.camera != camera) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("avChannel", avChannel);
        bundle.putByteArray("data", data);

        // The message type becomes msg.what and the payload travels in a Bundle. IOCtrlHandler
        // therefore does the work, including view updates, on the thread ioHandler is bound to.
        Message msg = this.ioHandler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        this.ioHandler.sendMessage(msg);
    }

    public int channel = 0;
    public MyCamera camera = null;
    public ImageView loadingImage;
    public AnimationDrawable loadingAnimation;

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFormat, byte[] bytes, boolean isIframe, int codecId) {
    }

    public class IOCtrlHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages already queued when backToLightCamView sets camera to null are discarded
            // here.
            if (camera == null) return;
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("data");

            St_SInfo sInfo = new St_SInfo();
            int ret = IOTCAPIs.IOTC_Session_Check(camera.getMSID(), sInfo);

            switch (msg.what) {
                case 2629: {
                    @SuppressWarnings("unused") int result = int32_t.toInteger(data);
                    String TAG = logTag;
                    // After 3000 ms, a 2048 request with a StartFWUpgradeReq payload for 0 goes to
                    // channel 0. The camera is checked again because the screen may have been torn
                    // down during the wait.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (camera != null) {
                                camera.sendIOCtrl(0, 2048, AVIOCTRLDEFs_KODA.SMsgAVIoctrlStartFWUpgradeReq.parseContent(0));
                            }
                        }
                    }, 3000);
                    break;
                }
                case 2049: {
                    // Reads the progress as an int32 from offset 0 of the payload. 0xFF takes the
                    // dialog branch, and any other value is shown as a percentage.
                    int progress = int32_t.toInteger(data, 0);
                    String TAG = logTag;
                    // 0xFF: 下載失敗
                    if (progress == 0xFF) {
                        // No watchdog runs while the dialog waits. Retry does not restart it; the
                        // next progress message does.
                        if (downloadTimer != null) {
                            downloadTimer.cancel();
                            downloadTimer = null;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(LightCamFWForceUpgradeActivity.this);
                        builder.setTitle(getString(R.string.live_view_device_setting_firmware_download_fail));
                        builder.setMessage(getString(R.string.live_view_device_setting_firmware_download_fail_message));
                        builder.setPositiveButton(getString(R.string._return), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                backToLightCamView(LightCamFWForceUpgradeActivity.this);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Drops any old percentage until new progress arrives.
                                downloadText.setText(downloadLabel);

                                if (camera != null) {
                                    camera.sendIOCtrl(0, 2048, AVIOCTRLDEFs_KODA.SMsgAVIoctrlStartFWUpgradeReq.parseContent(0));
                                }
                                dialog.dismiss();
                            }
                        });
                        // Neither back nor a touch outside closes the dialog, so the user must
                        // choose Return or Retry.
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.show();
                        dialog.setCanceledOnTouchOutside(false);
                    } else {
                        // Example: progress 42 shows the download label, a line break and 42%.
                        downloadText.setText(downloadLabel + "\n" + progress + "%");
                        if (downloadTimer != null) {
                            downloadTimer.cancel();
                            downloadTimer = null;
                        }
                        // The old timer is cancelled before it is replaced, so at most one
                        // watchdog is pending and each message restarts the countdown.
                        downloadTimer = new Timer();
                        downloadTimer.schedule(new FirmwareUpgradeCancelTask(LightCamFWForceUpgradeActivity.this), 300000);//5分鐘內無進度時觸發

                        // At 100 the connection is closed and the progress views are hidden. The
                        // icon keeps blinking until OK is pressed.
                        if (progress == 100) {
                            stopCamera();
                            downloadText.setVisibility(View.GONE);
                            loadingImage.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * receiveIOCtrlData sends every accepted camera message here.
     */
    public Handler ioHandler = new IOCtrlHandler();
    /**
     * Progress watchdog; null until the first progress message arrives.
     */
    public Timer downloadTimer = null;

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4098: {
                    final Animation animationFadeOut = AnimationUtils.loadAnimation(LightCamFWForceUpgradeActivity.this, R.anim.fade_out);
                    // Swaps the colours on each message; for example, state 2 shows white and
                    // becomes 1. The fade-out plays on every message whatever the state.
                    if (blinkState == 1) {
                        upgradeImage.setImageDrawable(getResources().getDrawable(R.drawable.koda_upgrade_purple));
                        blinkState = 2;

                    } else if (blinkState == 2) {
                        upgradeImage.setImageDrawable(getResources().getDrawable(R.drawable.koda_upgrade_white));
                        blinkState = 1;

                    }
                    upgradeImage.startAnimation(animationFadeOut);
                    break;
                }
            }
        }
    }

    /**
     * Works at any time, even mid-download, and uses the same tear-down as the failure dialog's
     * Return.
     */
    public class OkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            backToLightCamView(LightCamFWForceUpgradeActivity.this);
        }
    }
}
