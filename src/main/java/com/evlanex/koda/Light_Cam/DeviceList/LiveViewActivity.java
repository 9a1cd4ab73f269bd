/*
 * Shows the live video of one camera and lets the user drive its microphone, speaker, siren,
 * light, snapshots, recording, and camera and device settings. onCreate takes a camera object from
 * a static field of the screen that opened it, starts the stream, registers this activity as its
 * listener and builds the portrait or landscape layout; every orientation change rebuilds that
 * layout and reattaches a monitor. User actions send IOCtrl requests through mCamera, and the
 * camera's replies arrive in receiveIOCtrlData, are repacked as Messages and parsed on uiHandler,
 * which updates the views and the flags they share. Most toggle buttons keep their on/off state in
 * their background colour: click listeners and reply handlers read that ColorDrawable colour to
 * decide what to send. The unavailable flag, saved in the CodecSettings preferences, makes the
 * layouts use the software monitor instead of the hardware one.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.display.DefaultConfigs;
import app.listeners.AlertDialogButtonListener;
import app.listeners.DismissDialogClickListener;
import app.listeners.HideOnAnimationEndListener;
import app.listeners.LiveViewDialogClickListener;
import app.listeners.LiveViewExitTask;
import app.listeners.LiveViewImageUtils;
import app.listeners.LiveViewLogoutTask;
import app.listeners.LiveViewNoticeTask;
import app.listeners.LiveViewPlaybackTask;
import app.listeners.LiveViewPollTask;
import app.listeners.LiveViewStateTask;
import app.listeners.LiveViewStatusTask;
import app.listeners.ShowOnAnimationEndListener;
import app.listeners.StatusBarPaddingTask;
import app.listeners.WifiPasswordSetListener;
import app.ui.ActionTask;
import app.ui.CallbackTask;
import app.ui.LayoutColors;
import app.worker.RunnableDispatcher;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.IOTC.St_SInfo;
import com.tutk.avioctrldefine.AVIOCTRLDEFs;
import com.tutk.avioctrldefine.int32_t;
import com.tutk.core.widget.SlideMenu;
import com.evlanex.koda.AVIOCTRLDEFs_KODA;
import com.evlanex.koda.Add_Device.EnterWifiPasswordActivity;
import com.evlanex.koda.Light_Cam.Grouping.FourSplitLiveViewActivity;
import com.evlanex.koda.Light_Cam.Grouping.TwoSplitLiveViewActivity;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;
import com.evlanex.koda.SavePhotoVideo_Class.SaveLastPhotoClass;
import com.evlanex.koda.SavePhotoVideo_Class.SavePhotoVideoFromLocalClass;
import com.evlanex.koda.SlideMenuClickEventClass;
import com.evlanex.koda.TUTK_Class.MessageDialog;
import com.evlanex.koda.TUTK_Class.MyCamera;
import com.evlanex.koda.ThreadTPNS;
import com.evlanex.koda.UIDDatabase;
import com.evlanex.koda.UIDInformation;

import runnables.UiRefreshRunnable;
import dialogs.DeviceNameConfirmListener;
import helpers.FullScreenSurfaceTask;
import helpers.NoticeHelper;
import tasks.MotionDelayInfoRunnable;

import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

public class LiveViewActivity extends AppCompatActivity implements IRegisterIOTCListener, CameraListener, MediaCodecListener {

    public static final int ZERO_VALUE = 0;
    /**
     * Built while the activity is constructed, so it uses the Looper of the main thread. Every
     * IOCtrl reply, every recording tick and most delayed UI work in this class goes through it,
     * which puts that work on the main thread.
     */
    public final Handler uiHandler = new IOCtrlMessageHandler();
    public MessageDialog messageDialog;
    /**
     * Set true by startRecording before the background start is confirmed, and false by
     * stopRecording. onStop, stopSession, refreshControlStates, the record button and the 1003
     * permission result all read it to choose their path.
     */
    public boolean recording = false;
    /**
     * Non-null only while a recording's one-second tick is scheduled. The recording thread checks
     * it for null so that it never starts a second timer, and stopRecording cancels it and sets it
     * back to null.
     */
    public Timer recordTimer;
    /**
     * Reset to zero together with recordMinutes when the tick timer starts. CallbackTask receives
     * each tick.
     */
    public int recordSeconds;
    public int recordMinutes;
    /**
     * Path that takeSnapshot passes to setSnapshot. OnSnapshotComplete rebuilds a file name from
     * it to pass to deleteLastPhoto.
     */
    public String lastSnapshotPath;
    /**
     * Set when the snapshot button starts a capture, and blocks further captures while set.
     * OnSnapshotComplete checks it to post the task that finishes a user snapshot.
     */
    public boolean snapshotPending = false;
    public LinearLayout helpLayout;
    public TextView helpText;
    public LinearLayout logoutLayout;
    public TextView logoutText;
    public boolean isAuxiliaryEnabled = false;
    /**
     * Created by the device-info reply when no newer firmware is listed. It calls takeSnapshot
     * every 3 s after a 0.5 s delay, until stopSession or onDestroy cancels it.
     */
    public Timer otaCheckTimer;
    /**
     * Runs LiveViewPollTask every 3 s, starting 3 s after onCreate. stopSession and onDestroy
     * cancel it.
     */
    public Timer keepAliveTimer = null;
    /**
     * Chooses the monitor: true makes the layouts use softMonitor, false hardMonitor. onCreate
     * loads it from preferences, and Unavailable() sets it once and saves it, so later launches
     * start on the software monitor.
     */
    public boolean unavailable = false;
    public AnimationDrawable progressAnimation;
    /**
     * Measured height of the active monitor layout. It stays zero until the layout pass has run,
     * and resizeSurface returns without doing anything while it is zero.
     */
    public int viewHeight;
    public View timezoneListView;
    public View wifiListView;
    public ImageView wifiListProgressImage;
    public AnimationDrawable wifiListProgressAnimation;
    /**
     * Makes exiting a one-time action: the back button and back press both check it, so
     * stopSession runs only once.
     */
    public boolean exiting = false;
    public View cameraSettingView;
    public LinearLayout cameraSettingLandscapeView;
    public LinearLayout cameraSettingToggleLayout;
    public TextView contrastValueText;
    public TextView brightnessValueText;
    /**
     * UI contrast level 1 to 5, derived from the seek bar. contrastProgress keeps the raw
     * progress, which is used to snap the bar to its mark when the touch ends.
     */
    public int contrastLevel;
    public int brightnessLevel;
    public int contrastProgress;
    public int brightnessProgress;
    public TextView lightBrightnessValueText;
    /**
     * UI light brightness level 1 to 5. It is sent to the device as is, not reversed, and is shown
     * again when the 2589 reply succeeds.
     */
    public int lightBrightnessLevel;
    public int lightBrightnessProgress;
    /**
     * Index 0 to 4 of the selected light period button. toggleLight converts it to 10, 30, 60, 120
     * or 900 seconds.
     */
    public int lightPeriodIndex;
    /**
     * True between a light-period click and the light set reply. While it is true, that reply
     * leaves the light button's enabled state and lightOn alone.
     */
    public boolean lightControlBusy;
    /**
     * Last period in seconds sent with a light set request.
     */
    public int lightPeriodSeconds;
    public View deviceSettingView;
    public TextView deviceNameText;
    public TextView timezoneText;
    public TextView wifiStatusText;
    public TextView wifiSsidText;
    /**
     * Read by the time zone set reply: when it is true, the device setting panel closes too.
     */
    public boolean isTimezoneSetPending;
    public TextView firmwareVersionText;
    public TextView firmwareResultText;
    public TextView serialNumberText;
    /**
     * Counts consecutive frame-info reports whose frame rate is zero. Reaching 30 posts
     * LiveViewLogoutTask(2), and any non-zero report resets it.
     */
    public int timeoutCounter;
    /**
     * Set when the firmware download reaches 100 percent, just before stopSession runs.
     */
    public boolean firmwareDownloading = false;
    public RelativeLayout softMonitorLayout;
    public RelativeLayout hardMonitorLayout;
    public IMonitor softMonitor = null;
    public IMonitor hardMonitor = null;
    /**
     * CodecSettings preferences. Only the unavailable key is read and written here.
     */
    public SharedPreferences preferences;
    /**
     * Display text of the latest session status, from getConnectionStatusString. The device panel
     * shows it and turns it green only when it equals the online string.
     */
    public String connectionStatusText;
    /**
     * Channel from the camera_channel extra, default 0. Streaming, audio and settings commands use
     * it, while several connection checks and most get requests use channel 0 directly.
     */
    public int avChannel;
    public String deviceName = "";
    /**
     * Size of the last decoded frame. Both stay zero until the first frame arrives, which keeps
     * resizeSurface from running before then.
     */
    public int videoWidth, videoHeight;
    /**
     * Set when the upgrade-result request is sent and cleared by its 2629 reply, so reopening the
     * device panel does not send the request again while one is still waiting.
     */
    public boolean firmwareQueried = false;
    public boolean soundOn;
    public boolean microphoneOn;
    public boolean sirenOn;
    /**
     * Set by toggleLight. While it is true, light-control get replies are ignored, so a poll
     * answer cannot overwrite the state just chosen. A successful set reply after a toggle clears
     * it.
     */
    public boolean lightOn;
    /**
     * Set by every siren click. While it is true, siren get replies are ignored. The delayed
     * runnable in the 2625 reply and onCreate clear it.
     */
    public boolean sirenBusy;
    /**
     * Taken from the first 16 bytes of the device-info reply. Until it is set, snapshot, siren and
     * light clicks return early and takeSnapshot does nothing.
     */
    public String deviceUid;
    /**
     * GROUP_SINGLE_LIVE_VIEW extra. Its text names the split screen and the camera slot that
     * opened this view.
     */
    public String groupSingleLiveView;
    /**
     * Camera object taken from a static field of the opening screen, not created here. onDestroy
     * unregisters this activity from it.
     */
    public MyCamera mCamera = null;
    public String pairingResult;
    public CameraSettingViewClass cameraSettingHelper;
    public TimezoneListViewClass timezoneListHelper;
    public WifiListViewClass wifiListHelper;
    public UIDDatabase uidDatabase;
    /**
     * CAMERA_SETTING or DEVICE_SETTING, recorded when a portrait panel opens so that the cancel
     * path knows which views to close.
     */
    public String currentSettingPanel;
    public RelativeLayout recordCountLayout;
    public TextView recordCountText;
    public TextView titleText;
    public ImageButton cancelButton;
    public TextView subscriptionPlanText;
    public TextView accountInformationText;
    public TextView testWifiSpeedText;
    public LinearLayout sirenAlarmLayout;
    public LinearLayout microphoneLayout;
    public LinearLayout soundLayout;
    public LinearLayout snapshotLayout;
    public LinearLayout recordLayout;
    public LinearLayout lightControlLayout;
    public Button petModeOnButton;
    public Button petModeOffButton;
    public Button nightModeDayButton;
    public Button nightModeNightButton;
    public Button nightModeAutoButton;
    public SeekBar contrastSeekBar;
    public SeekBar brightnessSeekBar;
    public SeekBar lightBrightnessSeekBar;
    public LinearLayout testWifiSpeedLayout;
    public LinearLayout accountInformationLayout;
    public LinearLayout subscriptionPlanLayout;
    public ImageView progressImage;
    public LinearLayout cameraSettingLayout;
    public LinearLayout deviceSettingLayout;
    public SlideMenuClickEventClass slideMenuEvents;
    public ImageView microphoneImage;
    public ImageView soundImage;
    public ImageView sirenAlarmImage;
    public ImageView lightImage;
    public Button rotationNormalButton;
    public Button rotationRotateButton;
    public Button motionCloseButton;
    public Button motionMediumButton;
    public Button motionFarButton;
    public Button motionFarthestButton;
    public Button delayLightButton;
    public Button delayStandardButton;
    public Button delayFrequentButton;
    public Button lightPeriod10sButton;
    public Button lightPeriod30sButton;
    public Button lightPeriod1minButton;
    public Button lightPeriod2minsButton;
    public Button lightPeriod15minsButton;
    public SlideMenu slideMenu;
    public ImageButton slideMenuButton;
    public RelativeLayout upgradeLayout;
    public RelativeLayout changeWifiLayout;

    /**
     * Flips the light based on the light button's colour rather than a stored flag. Item colour
     * means off, so the button turns yellow and state 0 is sent; yellow turns it back and sends 1.
     * The period comes from lightPeriodIndex, so index 3 gives 120 seconds, and an index outside 0
     * to 4 sends 0. The button stays half transparent and disabled until the set reply enables it
     * again.
     */
    public static void toggleLight(LiveViewActivity liveViewActivity, View view) {
        // Clearing the busy flag makes the set reply treat this as a toggle, so that reply enables
        // the button again.
        liveViewActivity.lightControlBusy = false;
        int periodSeconds = 0;

        switch (liveViewActivity.lightPeriodIndex) {
            case 0: {
                periodSeconds = 10;
                break;
            }
            case 1: {
                periodSeconds = 30;
                break;
            }
            case 2: {
                periodSeconds = 60;
                break;
            }
            case 3: {
                periodSeconds = 120;
                break;
            }
            case 4: {
                periodSeconds = 900;
                break;
            }
        }

        liveViewActivity.lightControlLayout.setAlpha(0.5f);
        liveViewActivity.lightControlLayout.setEnabled(false);

        int backgroundColor = liveViewActivity.getBackgroundColor(view);

        // A background that is not a plain colour yields -1, and no request is sent.
        if (backgroundColor != -1) {
            if (backgroundColor == liveViewActivity.getResources().getColor(R.color.KODA_ItemColor)) {
                LayoutColors.setLayoutColor(liveViewActivity, R.color.KODA_Yellow, liveViewActivity.lightControlLayout);
                liveViewActivity.lightImage.setImageDrawable(liveViewActivity.getResources().getDrawable(R.drawable.koda_liveviewicon_light));
                liveViewActivity.setLightControl(0, periodSeconds);
            } else if (backgroundColor == liveViewActivity.getResources().getColor(R.color.KODA_Yellow)) {
                LayoutColors.setLayoutColor(liveViewActivity, R.color.KODA_ItemColor, liveViewActivity.lightControlLayout);
                liveViewActivity.lightImage.setImageDrawable(liveViewActivity.getResources().getDrawable(R.drawable.koda_liveviewicon_light_off));
                liveViewActivity.setLightControl(1, periodSeconds);
            }
        }

        // Set whichever way the light was flipped. It makes the handler ignore light get replies
        // until the set reply clears it.
        liveViewActivity.lightOn = true;
    }

    /**
     * Clears every cookie held by the WebView CookieManager for this app.
     */
    public static void deleteCookie() {
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * Below API 23 this always returns false, so on those versions the snapshot and record buttons
     * always take the permission-request path.
     */
    public static boolean hasStoragePermission(LiveViewActivity liveViewActivity) {
        return Build.VERSION.SDK_INT >= 23 &&
                ContextCompat.checkSelfPermission(liveViewActivity, "android.permission.WRITE_EXTERNAL_STORAGE") ==
                        PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request code 1003 marks a recording request and 1002 a snapshot request.
     * onRequestPermissionsResult switches on these codes to carry on with the right action once
     * permission is granted.
     */
    public static void requestStoragePermission(LiveViewActivity liveViewActivity, boolean forRecording) {
        String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

        if (forRecording) {
            if (Build.VERSION.SDK_INT >= 23) {
                liveViewActivity.requestPermissions(permissions, 1003);
            } else {
                ActivityCompat.requestPermissions(liveViewActivity, permissions, 1003);
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            liveViewActivity.requestPermissions(permissions, 1002);
        } else {
            ActivityCompat.requestPermissions(liveViewActivity, permissions, 1002);
        }
    }

    /**
     * Mode 0 selects the on button and 1 the off button; any other value leaves both unselected.
     * The 2597 get reply and the pet mode buttons both call it.
     */
    public static void setPetModeSelection(LiveViewActivity liveViewActivity, int mode) {
        liveViewActivity.styleButtonUnselected(liveViewActivity.petModeOnButton);
        liveViewActivity.styleButtonUnselected(liveViewActivity.petModeOffButton);

        switch (mode) {
            case 0: {
                liveViewActivity.styleButtonSelected(liveViewActivity.petModeOnButton);
                break;
            }
            case 1: {
                liveViewActivity.styleButtonSelected(liveViewActivity.petModeOffButton);
                break;
            }
        }
    }

    /**
     * Stores the index and highlights the matching button. toggleLight later converts the same
     * index to seconds, so the index and the buttons have to stay in the same order.
     */
    public static void setLightPeriodSelection(LiveViewActivity liveViewActivity, int index) {
        liveViewActivity.lightPeriodIndex = index;
        liveViewActivity.styleButtonUnselected(liveViewActivity.lightPeriod10sButton);
        liveViewActivity.styleButtonUnselected(liveViewActivity.lightPeriod30sButton);
        liveViewActivity.styleButtonUnselected(liveViewActivity.lightPeriod1minButton);
        liveViewActivity.styleButtonUnselected(liveViewActivity.lightPeriod2minsButton);
        liveViewActivity.styleButtonUnselected(liveViewActivity.lightPeriod15minsButton);

        switch (index) {
            case 0: {
                liveViewActivity.styleButtonSelected(liveViewActivity.lightPeriod10sButton);
                break;
            }
            case 1: {
                liveViewActivity.styleButtonSelected(liveViewActivity.lightPeriod30sButton);
                break;
            }
            case 2: {
                liveViewActivity.styleButtonSelected(liveViewActivity.lightPeriod1minButton);
                break;
            }
            case 3: {
                liveViewActivity.styleButtonSelected(liveViewActivity.lightPeriod2minsButton);
                break;
            }
            case 4: {
                liveViewActivity.styleButtonSelected(liveViewActivity.lightPeriod15minsButton);
                break;
            }
        }
    }

    /**
     * Squashes the view horizontally from full width to nothing over 300 ms. The 0-to-1 animator
     * is not started here; it is handed to ShowOnAnimationEndListener, which is registered on the
     * squash-out animator.
     */
    public static void flipViewIn(LiveViewActivity liveViewActivity, View view) {
        ObjectAnimator animSquashOut = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.0f);
        ObjectAnimator animSquashIn = ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1.0f);
        animSquashOut.setInterpolator(new DecelerateInterpolator());
        animSquashIn.setInterpolator(new AccelerateDecelerateInterpolator());
        animSquashOut.addListener(new ShowOnAnimationEndListener(liveViewActivity, view, animSquashIn));
        animSquashOut.setDuration(300L);
        animSquashOut.start();
    }

    /**
     * Same squash as flipViewIn, but HideOnAnimationEndListener is registered. It is used to close
     * panels and lists.
     */
    public static void flipViewOut(LiveViewActivity liveViewActivity, View view) {
        ObjectAnimator animSquashOut = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.0f);
        ObjectAnimator animSquashIn = ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1.0f);
        animSquashOut.setInterpolator(new DecelerateInterpolator());
        animSquashIn.setInterpolator(new AccelerateDecelerateInterpolator());
        animSquashOut.addListener(new HideOnAnimationEndListener(liveViewActivity, view, animSquashIn));
        animSquashOut.setDuration(300L);
        animSquashOut.start();
    }

    /**
     * Reads a C-style string: it stops at the first zero byte or at the end of the array. Each
     * byte is widened to char with sign extension, so only ASCII bytes come out unchanged. For
     * example, bytes 65 66 0 67 give AB.
     */
    public static String bytesToString(byte[] byteArray) {
        StringBuilder string = new StringBuilder();

        for (int index = 0; index < byteArray.length; ++index) {
            if (byteArray[index] == 0) {
                break;
            }

            string.append((char) byteArray[index]);
        }

        return string.toString();
    }

    /**
     * Formats the four bytes of an int as dotted decimal, most significant byte first. The & 255
     * turns each signed byte into 0 to 255, so 0x0102030A gives 1.2.3.10. The device-info reply
     * uses this to build the firmware version string.
     */
    public static String ipToString(LiveViewActivity liveViewActivity, int value) {
        byte[] bytes = new byte[4];
        StringBuffer ipStringBuffer = new StringBuffer();
        bytes[3] = (byte) value;
        bytes[2] = (byte) (value >>> 8);
        bytes[1] = (byte) (value >>> 16);
        bytes[0] = (byte) (value >>> 24);
        ipStringBuffer.append(bytes[0] & 255).append('.').append(bytes[1] & 255).append('.').append(bytes[2] & 255)
                .append('.').append(bytes[3] & 255);
        return ipStringBuffer.toString();
    }

    /**
     * Called when the speaker status reply reports a non-zero value. It colours the button yellow
     * and sets the icon, then starts sending audio on avChannel.
     */
    public static void startMicrophone(LiveViewActivity liveViewActivity) {
        LayoutColors.setLayoutColor(liveViewActivity, R.color.KODA_Yellow, liveViewActivity.microphoneLayout);
        LiveViewImageUtils.applyImageDrawable(liveViewActivity, R.drawable.koda_liveviewicon_microphone, liveViewActivity.microphoneImage);
        liveViewActivity.mCamera.startSpeaking(liveViewActivity.avChannel);
        liveViewActivity.microphoneOn = true;
    }

    /**
     * Acts only while sirenOn is set. It dims and disables both the siren and microphone buttons,
     * and posts LiveViewStatusTask(2) to run 4 s later.
     */
    public static void disableSirenControlsTemporarily(LiveViewActivity liveViewActivity) {
        if (liveViewActivity.sirenOn) {
            liveViewActivity.sirenAlarmLayout.setAlpha(0.5f);
            liveViewActivity.sirenAlarmLayout.setEnabled(false);
            liveViewActivity.microphoneLayout.setAlpha(0.5f);
            liveViewActivity.microphoneLayout.setEnabled(false);
            liveViewActivity.uiHandler.postDelayed(new LiveViewStatusTask(liveViewActivity, 2), 4000L);
        }
    }

    /**
     * Stores the period and sends the light set request as IOCtrl type 2586 on channel 0. Callers
     * send state 0 when the button is, or becomes, yellow and 1 for item colour. The handler's
     * 2587 case deals with the reply.
     */
    public final void setLightControl(int state, int periodSeconds) {
        lightPeriodSeconds = periodSeconds;
        mCamera.sendIOCtrl(0, 2586, AVIOCTRLDEFs_KODA.SMsgAVIoctrlSetLightControlReq.parseContent(state, periodSeconds));
    }

    /**
     * Sensitivity is the raw device value 0, 25, 50 or 75, shared by the 807 reply and the motion
     * buttons. Any other value leaves all four buttons unselected.
     */
    public final void setMotionSensitivity(int sensitivity) {
        styleButtonUnselected(motionCloseButton);
        styleButtonUnselected(motionMediumButton);
        styleButtonUnselected(motionFarButton);
        styleButtonUnselected(motionFarthestButton);

        switch (sensitivity) {
            case 0: {
                styleButtonSelected(motionCloseButton);
                break;
            }
            case 25: {
                styleButtonSelected(motionMediumButton);
                break;
            }
            case 50: {
                styleButtonSelected(motionFarButton);
                break;
            }
            case 75: {
                styleButtonSelected(motionFarthestButton);
                break;
            }
        }
    }

    /**
     * Device values run opposite to the button names' order: 0 selects frequent, 1 standard and 2
     * light.
     */
    public final void setMotionDelay(int value) {
        styleButtonUnselected(delayLightButton);
        styleButtonUnselected(delayStandardButton);
        styleButtonUnselected(delayFrequentButton);

        switch (value) {
            case 0: {
                styleButtonSelected(delayFrequentButton);
                break;
            }
            case 1: {
                styleButtonSelected(delayStandardButton);
                break;
            }
            case 2: {
                styleButtonSelected(delayLightButton);
                break;
            }
        }
    }

    /**
     * 0 selects day, 1 night and 2 auto. The 1829 reply and the night mode buttons both use these
     * values.
     */
    public final void setNightMode(int mode) {
        styleButtonUnselected(nightModeDayButton);
        styleButtonUnselected(nightModeNightButton);
        styleButtonUnselected(nightModeAutoButton);

        switch (mode) {
            case 0: {
                styleButtonSelected(nightModeDayButton);
                break;
            }
            case 1: {
                styleButtonSelected(nightModeNightButton);
                break;
            }
            case 2: {
                styleButtonSelected(nightModeAutoButton);
                break;
            }
        }
    }

    /**
     * Only 0 and 3 are shown. Any other value returns after both buttons have been unselected.
     */
    public final void setCameraRotation(int rotation) {
        styleButtonUnselected(rotationNormalButton);
        styleButtonUnselected(rotationRotateButton);

        if (rotation == 0) {
            styleButtonSelected(rotationNormalButton);
        } else {
            if (rotation != 3) {
                return;
            }

            styleButtonSelected(rotationRotateButton);
        }
    }

    /**
     * Rebuilds the landscape screen. mCamera is attached to the hardware monitor when
     * useSoftMonitor is false, or to the software monitor otherwise, and the other monitor layout
     * is hidden. setContentView replaces every view, so every control field and listener is bound
     * again; refreshControlStates then restores the button looks and the light brightness is
     * requested.
     */
    public final void setLandscapeLayout(boolean useSoftMonitor) {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_live_view_landscape);

        softMonitorLayout = findViewById(R.id.softMonitorLayout);
        hardMonitorLayout = findViewById(R.id.hardMonitorLayout);

        if (!useSoftMonitor) {
            hardMonitor = findViewById(R.id.hardMonitor);
            hardMonitor.setMaxZoom(3.0f);
            hardMonitor.enableDither(mCamera.mEnableDither);
            hardMonitor.attachCamera(mCamera, avChannel);
            softMonitorLayout.setVisibility(View.GONE);
            hardMonitorLayout.setVisibility(View.VISIBLE);
            hardMonitor.cleanFrameQueue();
            hardMonitor.setMediaCodecListener(this);

            // The surface width is fixed to the display width now; its height waits for the layout
            // pass below.
            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int screenWidth = point.x;

            SurfaceView surfaceView = (SurfaceView) hardMonitor;
            surfaceView.getLayoutParams().width = screenWidth;

            // Waits until the monitor layout has been measured before sizing the surface.
            uiHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (hardMonitorLayout.getMeasuredHeight() == 0) {
                                uiHandler.postDelayed(this, 200L);
                            } else {
                                viewHeight = hardMonitorLayout.getMeasuredHeight();
                                surfaceView.getLayoutParams().height = hardMonitorLayout.getMeasuredHeight();
                                surfaceView.setLayoutParams(
                                        surfaceView.getLayoutParams());
                                LiveViewActivity.this.resizeSurface();
                            }
                        }
                    });
        } else {
            softMonitor = findViewById(R.id.softMonitor);
            softMonitor.setMaxZoom(3.0f);
            softMonitor.enableDither(mCamera.mEnableDither);
            softMonitor.setMonitorBackgroundColor(-16777216);
            softMonitor.attachCamera(mCamera, avChannel);
            softMonitorLayout.setVisibility(View.VISIBLE);
            hardMonitorLayout.setVisibility(View.GONE);
            // The software monitor is sized only through resizeSurface, which returns early until
            // both the video size and viewHeight are known.
            resizeSurface();
        }

        findViewById(R.id.liveView_back).setOnClickListener(new BackClickListener());

        progressImage = findViewById(R.id.img_progressbar);
        progressImage.setVisibility(View.INVISIBLE);
        // The landscape spinner starts hidden and stopped. receiveSessionInfo starts it again when
        // the session is down.
        progressAnimation = (AnimationDrawable) progressImage.getDrawable();
        progressAnimation.stop();
        microphoneLayout = findViewById(R.id.liveView_microphone_layout);
        microphoneLayout.setOnClickListener(new MicrophoneClickListener());
        microphoneImage = findViewById(R.id.liveView_microphone_image);
        soundLayout = findViewById(R.id.liveView_sound_layout);
        soundLayout.setOnClickListener(new SoundClickListener());
        soundImage = findViewById(R.id.liveView_sound_image);
        sirenAlarmLayout = findViewById(R.id.liveView_sirenAlarm_layout);
        sirenAlarmLayout.setOnClickListener(new SirenAlarmClickListener());
        sirenAlarmImage = findViewById(R.id.liveView_sirenAlarm_image);
        snapshotLayout = findViewById(R.id.liveView_snapshot_layout);
        snapshotLayout.setOnClickListener(new SnapshotClickListener());
        recordLayout = findViewById(R.id.liveView_record_layout);
        recordLayout.setOnClickListener(new RecordClickListener());
        recordCountLayout = findViewById(R.id.liveView_record_count_layout);
        recordCountText = findViewById(R.id.liveView_record_count_text);
        lightControlLayout = findViewById(R.id.liveView_light_control_layout);
        lightControlLayout.setOnClickListener(new LightControlClickListener());
        lightImage = findViewById(R.id.liveView_light_image);
        cameraSettingToggleLayout = findViewById(R.id.liveView_cameraSetting_layout);
        cameraSettingToggleLayout.setOnClickListener(new CameraSettingToggleListener());

        // Microphone and sound follow their flags. The light and siren buttons keep the colour
        // that the new layout gives them, and that colour sets their icon.
        refreshControlStates();
        setupCameraSettingViews();
        requestLightBrightness();

        // Only an open slide menu is closed here; landscape binds no menu button and creates no
        // menu.
        if (slideMenu != null) {
            if (!slideMenu.isClosed()) {
                slideMenu.closeLeftSideSmooth();
            }
        }
    }

    /**
     * Portrait counterpart of setLandscapeLayout. It also binds the title, the slide menu, both
     * setting panels and the time zone and Wi-Fi lists, and creates the slide menu only once. Both
     * monitor types take their height from the measured layout. At the end it requests light
     * control, light brightness and siren state so the buttons match the device.
     */
    public final void setPortraitLayout(boolean useSoftMonitor) {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_live_view);

        softMonitorLayout = findViewById(R.id.softMonitorLayout);
        hardMonitorLayout = findViewById(R.id.hardMonitorLayout);

        if (!useSoftMonitor) {
            hardMonitor = findViewById(R.id.hardMonitor);
            hardMonitor.setMaxZoom(3.0f);
            hardMonitor.enableDither(mCamera.mEnableDither);
            hardMonitor.attachCamera(mCamera, avChannel);
            softMonitorLayout.setVisibility(View.GONE);
            hardMonitorLayout.setVisibility(View.VISIBLE);
            hardMonitor.cleanFrameQueue();
            hardMonitor.setMediaCodecListener(this);

            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int screenWidth = point.x;

            SurfaceView surfaceView = (SurfaceView) hardMonitor;
            surfaceView.getLayoutParams().width = screenWidth;

            // Polls every 200 ms until the hardware layout has a height, then stores it in
            // viewHeight. resizeSurface uses viewHeight as the upper limit for the portrait
            // surface height.
            uiHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (hardMonitorLayout.getMeasuredHeight() == 0) {
                                uiHandler.postDelayed(this, 200L);
                            } else {
                                viewHeight = hardMonitorLayout.getMeasuredHeight();
                                surfaceView.getLayoutParams().height = hardMonitorLayout.getMeasuredHeight();
                                surfaceView.setLayoutParams(
                                        surfaceView.getLayoutParams());
                                LiveViewActivity.this.resizeSurface();
                            }
                        }
                    });
        } else {
            softMonitor = findViewById(R.id.softMonitor);
            softMonitor.setMaxZoom(3.0f);
            softMonitor.enableDither(mCamera.mEnableDither);
            softMonitor.setMonitorBackgroundColor(-1);
            softMonitor.attachCamera(mCamera, avChannel);
            softMonitorLayout.setVisibility(View.VISIBLE);
            hardMonitorLayout.setVisibility(View.GONE);

            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int screenWidth = point.x;

            SurfaceView surfaceView = (SurfaceView) softMonitor;
            surfaceView.getLayoutParams().width = screenWidth;

            // In portrait the software monitor is sized the same way, by polling its own layout's
            // measured height.
            uiHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (softMonitorLayout.getMeasuredHeight() == 0) {
                                uiHandler.postDelayed(this, 200L);
                            } else {
                                viewHeight = softMonitorLayout.getMeasuredHeight();
                                surfaceView.getLayoutParams().height = softMonitorLayout.getMeasuredHeight();
                                surfaceView.setLayoutParams(
                                        surfaceView.getLayoutParams());
                                LiveViewActivity.this.resizeSurface();
                            }
                        }
                    });
        }

        findViewById(R.id.liveView_back).setOnClickListener(new BackClickListener());
        cancelButton = findViewById(R.id.liveView_cancel);
        cancelButton.setOnClickListener(new SettingsPanelClickListener());
        titleText = findViewById(R.id.liveView_title);

        // deviceName comes from the dev_name extra and can be null; in that case the layout's own
        // title text stays.
        if (deviceName != null) {
            titleText.setText(getString(R.string.live_view_title) + " - " + deviceName);
        }

        progressImage = findViewById(R.id.img_progressbar);
        progressAnimation = (AnimationDrawable) progressImage.getDrawable();
        microphoneLayout = findViewById(R.id.liveView_microphone_layout);
        microphoneLayout.setOnClickListener(new MicrophoneClickListener());
        microphoneImage = findViewById(R.id.liveView_microphone_image);
        soundLayout = findViewById(R.id.liveView_sound_layout);
        soundLayout.setOnClickListener(new SoundClickListener());
        soundImage = findViewById(R.id.liveView_sound_image);
        sirenAlarmLayout = findViewById(R.id.liveView_sirenAlarm_layout);
        sirenAlarmLayout.setOnClickListener(new SirenAlarmClickListener());
        sirenAlarmImage = findViewById(R.id.liveView_sirenAlarm_image);
        snapshotLayout = findViewById(R.id.liveView_snapshot_layout);
        snapshotLayout.setOnClickListener(new SnapshotClickListener());
        recordLayout = findViewById(R.id.liveView_record_layout);
        recordLayout.setOnClickListener(new RecordClickListener());
        recordCountLayout = findViewById(R.id.liveView_record_count_layout);
        recordCountText = findViewById(R.id.liveView_record_count_text);
        lightControlLayout = findViewById(R.id.liveView_light_control_layout);
        lightControlLayout.setOnClickListener(new LightControlClickListener());
        lightImage = findViewById(R.id.liveView_light_image);
        cameraSettingLayout = findViewById(R.id.liveView_cameraSetting_layout);
        cameraSettingLayout.setOnClickListener(new SettingsPanelClickListener());
        deviceSettingLayout = findViewById(R.id.liveView_deviceSetting_layout);
        deviceSettingLayout.setOnClickListener(new SettingsPanelClickListener());

        slideMenuButton = findViewById(R.id.liveView_slide_menu);
        slideMenuButton.setOnClickListener(new SlideMenuClickListener());

        // The slide menu object lives across orientation changes. Only the views inside it are
        // looked up again on each rebuild.
        if (slideMenu == null) {
            slideMenu = new SlideMenu(this);
            slideMenu.setLeftBehindContentView(R.layout.slide_menu);
        }

        TextView slideMenuAccountNickname = findViewById(R.id.slide_account_nickname);
        slideMenuAccountNickname.setText(MainActivity.USER_NICKNAME);
        TextView slideMenuAccountEmail = findViewById(R.id.slide_account_email);
        slideMenuAccountEmail.setText(MainActivity.USER_EMAIL);
        subscriptionPlanLayout = findViewById(R.id.slide_subscription_plan);
        subscriptionPlanLayout.setOnTouchListener(new SlideMenuTouchListener());
        subscriptionPlanLayout.setOnClickListener(new SlideMenuItemClickListener());
        subscriptionPlanText = findViewById(R.id.slide_subscription_plan_text);
        accountInformationLayout = findViewById(R.id.slide_account_information);
        accountInformationLayout.setOnTouchListener(new SlideMenuTouchListener());
        accountInformationLayout.setOnClickListener(new SlideMenuItemClickListener());
        accountInformationText = findViewById(R.id.slide_account_information_text);
        testWifiSpeedLayout = findViewById(R.id.slide_test_wifi_speed);
        testWifiSpeedLayout.setOnTouchListener(new SlideMenuTouchListener());
        testWifiSpeedLayout.setOnClickListener(new SlideMenuItemClickListener());
        testWifiSpeedText = findViewById(R.id.slide_test_wifi_speed_text);
        helpLayout = findViewById(R.id.slide_help);
        helpLayout.setOnTouchListener(new SlideMenuTouchListener());
        helpLayout.setOnClickListener(new SlideMenuItemClickListener());
        helpText = findViewById(R.id.slide_help_text);
        logoutLayout = findViewById(R.id.slide_logout);
        logoutLayout.setOnTouchListener(new SlideMenuTouchListener());
        logoutLayout.setOnClickListener(new SlideMenuItemClickListener());
        logoutText = findViewById(R.id.slide_logout_text);
        TextView appVersion = findViewById(R.id.app_version);

        if (slideMenuEvents == null) {
            slideMenuEvents = new SlideMenuClickEventClass(this, slideMenu);
        }

        // Shows the app's version name after the firmware version label. A missing package only
        // prints the stack trace.
        try {
            String applicationVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            appVersion.setText(getString(R.string.live_view_device_setting_firmware_version) + " " + applicationVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        slideMenuEvents = new SlideMenuClickEventClass(this, slideMenu);
        refreshControlStates();
        setupCameraSettingViews();
        deviceSettingView = findViewById(R.id.liveView_deviceSetting_view);
        deviceSettingView.setVisibility(View.INVISIBLE);
        deviceNameText = deviceSettingView.findViewById(R.id.deviceSetting_device_name);
        RelativeLayout deviceNameLayout = deviceSettingView.findViewById(R.id.deviceSetting_name_layout);
        deviceNameLayout.setOnClickListener(new DeviceNameClickListener());
        timezoneText = deviceSettingView.findViewById(R.id.deviceSetting_device_timezone);
        RelativeLayout timezoneLayout = deviceSettingView.findViewById(R.id.deviceSetting_timezone_layout);
        timezoneLayout.setOnClickListener(new TimezoneClickListener());
        // The time zone and Wi-Fi lists are views outside the device setting panel. Each has a
        // helper that fills its ListView.
        timezoneListView = findViewById(R.id.light_cam_device_setting_timezone_list_view);
        ListView timezoneListViewChild = timezoneListView.findViewById(R.id.deviceSetting_timezone_list_view);
        timezoneListHelper = new TimezoneListViewClass(this, timezoneListViewChild);
        wifiStatusText = deviceSettingView.findViewById(R.id.deviceSetting_wifi_status);
        wifiSsidText = deviceSettingView.findViewById(R.id.deviceSetting_wifi_ssid);
        changeWifiLayout = deviceSettingView.findViewById(R.id.deviceSetting_change_wifi_layout);
        changeWifiLayout.setOnClickListener(new WifiChangeClickListener());
        wifiListView = findViewById(R.id.light_cam_device_setting_wifi_list_view);
        ListView wifiListViewChild = wifiListView.findViewById(R.id.deviceSetting_wifi_list_view);
        wifiListProgressImage = wifiListView.findViewById(R.id.deviceSetting_wifi_list_progressbar);
        wifiListProgressAnimation = (AnimationDrawable) wifiListProgressImage.getDrawable();
        wifiListHelper = new WifiListViewClass(this, mCamera, wifiListViewChild);
        firmwareVersionText = deviceSettingView.findViewById(R.id.deviceSetting_firmware_version);
        firmwareResultText = deviceSettingView.findViewById(R.id.deviceSetting_firmware_result);
        upgradeLayout = deviceSettingView.findViewById(R.id.deviceSetting_upgrade_layout);
        upgradeLayout.setOnClickListener(new FirmwareUpgradeClickListener());
        RelativeLayout deviceRemoveLayout = deviceSettingView.findViewById(R.id.deviceSetting_remove_layout);
        deviceRemoveLayout.setOnClickListener(new RemoveDeviceClickListener());
        serialNumberText = deviceSettingView.findViewById(R.id.deviceSetting_serial_number);

        requestLightControl();
        requestLightBrightness();
        requestSirenAlarm();
    }

    /**
     * Needs more than 300 MB free and codec_ID_for_recording equal to 78; otherwise it shows the
     * storage toast or logs an error. recording is set before the start is tried on a background
     * thread. The tick timer is created only if mCamera.startRecording returns true and no timer
     * exists yet.
     */
    public final void startRecording() {
        if (getAvailableStorageMb() <= 300) {
            Toast.makeText(this, R.string.live_view_storage_space_fail, 0).show();
        } else {
            if (mCamera.codec_ID_for_recording == 78) {
                SavePhotoVideoFromLocalClass savePhotoVideoFromLocalClass = new SavePhotoVideoFromLocalClass(this);
                final String videoPathFromLocal = savePhotoVideoFromLocalClass.videoPathFromLocal(mCamera.getUID(), deviceUid);
                recording = true;

                // With the speaker off, startListening is still called, passing soundOn, which is
                // false here.
                if (!soundOn) {
                    mCamera.startListening(avChannel, soundOn);
                }

                new RecordTimer() {
                    @Override
                    public void run() {
                        if (mCamera.startRecording(videoPathFromLocal, true) && recordTimer == null) {
                            recordTimer = new Timer();
                            recordSeconds = 0;
                            recordMinutes = 0;
                            // Each tick, 100 ms after the start and then once a second, posts a
                            // CallbackTask that wraps this task to uiHandler.
                            TimerTask recordTask = new TimerTickTask() {
                                @Override
                                public void run() {
                                    uiHandler.post(new CallbackTask(this));
                                }
                            };

                            recordTimer.schedule(recordTask, 100L, 1000L);
                        }
                    }
                }.start();
            } else {
                Log.e("SmartHome", "LiveViewActivity - startRecord -> media codec error.");
            }
        }
    }

    /**
     * Ends the live view: it cancels both timers, asks the camera for a last snapshot, stops any
     * recording, then posts LiveViewExitTask(0) to run one second later. The back button, back
     * press and a finished firmware download all lead here.
     */
    public final void stopSession() {
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
            keepAliveTimer = null;
        }
        if (otaCheckTimer != null) {
            otaCheckTimer.cancel();
            otaCheckTimer = null;
        }

        takeSnapshot();

        if (recording) {
            stopRecording();
        }

        uiHandler.postDelayed(new LiveViewExitTask(this, 0), 1000L);
    }

    /**
     * Works even with a null camera: the flag and timer are cleared either way and the finish
     * notice is shown.
     */
    public final void stopRecording() {
        if (mCamera != null) {
            mCamera.stopRecording();
        }

        recording = false;

        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }

        NoticeHelper.showNotice(this, R.string.live_view_record_finish, this, 0);
    }

    /**
     * Runs only when the session and channel 0 are connected and deviceUid is known. The path
     * comes from SaveLastPhotoClass and is kept in lastSnapshotPath for OnSnapshotComplete.
     * stopSession and the OTA check timer both call it.
     */
    public final void takeSnapshot() {
        if (mCamera.isSessionConnected() && mCamera.isChannelConnected(0) && deviceUid != null) {
            SaveLastPhotoClass lastPhotoClass = new SaveLastPhotoClass(this);
            lastSnapshotPath = lastPhotoClass.lastPhotoPath(mCamera.getUID(), deviceUid);
            mCamera.setSnapshot(avChannel, lastSnapshotPath);
        }
    }

    /**
     * Runs for every completed snapshot, the user's as well as the periodic ones. It posts
     * LiveViewStateTask(0) if a user snapshot is pending, then passes a name built from
     * lastSnapshotPath to deleteLastPhoto.
     */
    @Override
    @SuppressLint("UseCompatLoadingForDrawables")
    public void OnSnapshotComplete() {
        if (snapshotPending) {
            uiHandler.post(new LiveViewStateTask(this, 0));
        }

        SaveLastPhotoClass lastPhotoClass = new SaveLastPhotoClass(this);
        String cameraUid = mCamera.getUID();
        String deviceUid = this.deviceUid;
        String snapshotFileName = "";

        // Collects the file name of the last snapshot, dropping the ".jpg" characters.
        if (lastSnapshotPath != null) {
            // Walks backwards from the end to the last slash and prepends each character that is
            // not a dot, j, p or g. For example, /a/cam12.jpg gives cam12.
            for (int index = lastSnapshotPath.length() - 1; index > 0; --index) {
                if (lastSnapshotPath.charAt(index) == '/') {
                    break;
                }

                if (lastSnapshotPath.charAt(index) != '.' && lastSnapshotPath.charAt(index) != 'j' &&
                        lastSnapshotPath.charAt(index) != 'p' && lastSnapshotPath.charAt(index) != 'g') {
                    snapshotFileName = String.format("%s%s", String.valueOf(lastSnapshotPath.charAt(index)), snapshotFileName);
                }
            }
        }

        lastPhotoClass.deleteLastPhoto(cameraUid, deviceUid, snapshotFileName);
    }

    /**
     * Acts only on the first call; later calls do nothing while the flag is set. It saves the
     * flag, detaches both monitors, and runs UiRefreshRunnable in portrait or
     * LiveViewPlaybackTask(1) in landscape on the UI thread.
     */
    @Override
    public void Unavailable() {
        if (!unavailable) {
            unavailable = true;

            if (preferences != null) {
                preferences.edit().putBoolean("unavailable", unavailable).commit();
            }

            if (softMonitor != null) {
                softMonitor.deattachCamera();
            }
            if (hardMonitor != null) {
                hardMonitor.deattachCamera();
            }

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.runOnUiThread(new UiRefreshRunnable(this));
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.runOnUiThread(new LiveViewPlaybackTask(this, 1));
            }
        }
    }

    // Resets the font scale to the default so the layout ignores the system font size.
    @Override
    public Resources getResources() {
        Resources standardResources = super.getResources();
        Configuration standardConfiguration = standardResources.getConfiguration();
        // updateConfiguration runs only when the scale is not 1.0. This override runs on every
        // resource lookup in the class, including the many colour and drawable reads.
        if (standardConfiguration.fontScale != 1.0F) {
            Configuration standardConfig = DefaultConfigs.createDefault();
            standardResources.updateConfiguration(standardConfig, standardResources.getDisplayMetrics());
        }

        return standardResources;
    }

    /**
     * Unlike the back button, this path does not check the light state before it stops the
     * session.
     */
    @Override
    public void onBackPressed() {
        if (!exiting) {
            if (!messageDialog.isShowing()) {
                messageDialog.tvTips.setText(getString(R.string.live_view_stopping));
                messageDialog.show();
            }

            exiting = true;
            stopSession();
        }
    }

    /**
     * Detaches both monitors, then rebuilds the layout for the new orientation, passing
     * unavailable to pick the monitor. In portrait it also sends the battery request, type 1546,
     * on channel 0.
     */
    @Override
    public void onConfigurationChanged(@NotNull Configuration configuration) {
        super.onConfigurationChanged(configuration);

        if (softMonitor != null) {
            softMonitor.deattachCamera();
        }
        if (hardMonitor != null) {
            hardMonitor.deattachCamera();
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (unavailable) {
                setLandscapeLayout(true);
            } else {
                setLandscapeLayout(false);
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (unavailable) {
                setPortraitLayout(true);
            } else {
                setPortraitLayout(false);
            }
            if (mCamera != null) {
                mCamera.sendIOCtrl(0, 1546, AVIOCTRLDEFs_KODA.SMsgAVIoctrlGetBatteryReq.parseContent(avChannel));
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        // Storage and audio permissions are asked for together under code 100, and Bluetooth
        // connect under 8888 on API 31 and later. onRequestPermissionsResult has no case for
        // either code, so these requests only prompt the user.
        boolean bHasPermission = (ContextCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED);
        boolean bRecordPermission = (ContextCompat.checkSelfPermission(this,
                "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED);

        if (Build.VERSION.SDK_INT >= 31) {
            requestPermissions(new String[]{"android.permission.BLUETOOTH_CONNECT"}, 8888);
        }

        if (Build.VERSION.SDK_INT >= 23) {
            if (!bHasPermission || !bRecordPermission) {
                requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"}, 100);
            }
        } else if (!bHasPermission || !bRecordPermission) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"}, 100);
        }

        messageDialog = new MessageDialog(this);
        pairingResult = intent.getStringExtra("PAIRING_SUCCESS");
        avChannel = intent.getIntExtra("camera_channel", 0);
        // conn_status defaults to -1, which gives an empty status text.
        connectionStatusText = getConnectionStatusString(intent.getIntExtra("conn_status", -1));
        deviceName = intent.getStringExtra("dev_name");
        // Restores the monitor choice that Unavailable() saved on an earlier run.
        preferences = getSharedPreferences("CodecSettings", 0);

        if (preferences != null) {
            unavailable = preferences.getBoolean("unavailable", false);
        }

        groupSingleLiveView = intent.getStringExtra("GROUP_SINGLE_LIVE_VIEW");

        // Picks the camera from the screen that started this one: the pairing screen, a two- or
        // four-way split slot named by a digit in the extra, or LightCamViewActivity. If
        // LightCamViewActivity has no camera, the activity finishes at once with a slide
        // transition.
        if (pairingResult != null && pairingResult.equals("PAIRING_SUCCESS")) {
            mCamera = EnterWifiPasswordActivity.newCamera;
        } else if (groupSingleLiveView != null) {
            if (groupSingleLiveView.contains("TwoSplit")) {
                // Digits are tested in the order 1, 2, 3 and then 4, so the first one found in the
                // string decides the slot.
                if (groupSingleLiveView.contains("1")) {
                    mCamera = TwoSplitLiveViewActivity.mCamera1;
                } else if (groupSingleLiveView.contains("2")) {
                    mCamera = TwoSplitLiveViewActivity.mCamera2;
                } else if (groupSingleLiveView.contains("3")) {
                    mCamera = TwoSplitLiveViewActivity.mCamera3;
                }
            } else if (groupSingleLiveView.contains("FourSplit")) {
                if (groupSingleLiveView.contains("1")) {
                    mCamera = FourSplitLiveViewActivity.mCamera1;
                } else if (groupSingleLiveView.contains("2")) {
                    mCamera = FourSplitLiveViewActivity.mCamera2;
                } else if (groupSingleLiveView.contains("3")) {
                    mCamera = FourSplitLiveViewActivity.mCamera3;
                } else if (groupSingleLiveView.contains("4")) {
                    mCamera = FourSplitLiveViewActivity.mCamera4;

                }
            }

            setResult(-1);
        } else {
            if (LightCamViewActivity.camera == null) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return;
            }

            mCamera = LightCamViewActivity.camera;
        }

        // Starting the stream, echo cancelling and registering the listeners all happen only if
        // the session is connected at this point.
        if (mCamera.isSessionConnected()) {
            mCamera.start(ZERO_VALUE, "admin", mCamera.getPassword());
            mCamera.startShow(avChannel, true, unavailable);
            mCamera.startAcousticEchoCanceler();
            mCamera.registerIOTCListener(this);
            mCamera.SetCameraListener(this);
        }

        // Adds a default row for the camera's UID when none exists, so setupCameraSettingViews and
        // the seek bar listeners find a row to read and update.
        boolean uidDatabaseCheck = false;
        uidDatabase = new UIDDatabase(this, "uid.db", null, 1);

        if (uidDatabase.count() != 0) {
            for (int index = 0; index < uidDatabase.count(); ++index) {
                if (uidDatabase.queryUIDInformation(mCamera.getUID()) != null) {
                    uidDatabaseCheck = true;
                    break;
                }
            }

            if (!uidDatabaseCheck) {
                uidDatabase.add("deviceModel", mCamera.getUID(),
                        "ssid", "timezone", "", 2, 2, 2, 1,
                        ZERO_VALUE, 1, 1, "none", mCamera.getPassword());
            }

            UIDInformation uidInformation = uidDatabase.queryUIDInformation(mCamera.getUID());
        } else {
            uidDatabase.add("deviceModel", mCamera.getUID(),
                    "ssid", "timezone", "", 2, 2, 2, 1,
                    ZERO_VALUE, 1, 1, "none", mCamera.getPassword());
        }

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

        Configuration configuration = getResources().getConfiguration();
        int orientation = configuration.orientation;

        // The layout follows the current orientation, and unavailable decides which monitor it
        // binds.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitLayout(unavailable);
        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout(unavailable);
        }

        setRequestedOrientation(10);

        if (unavailable) {
            if (softMonitor != null) {
                softMonitor.attachCamera(mCamera, avChannel);
            }
        } else if (hardMonitor != null) {
            hardMonitor.attachCamera(mCamera, avChannel);
        }

        // Clears the siren and light flags so the first get replies can set the buttons, then asks
        // for the light state again.
        sirenBusy = false;
        sirenOn = false;
        lightOn = false;
        requestLightControl();

        // Starts the poll timer only once: 3 s delay, then every 3 s.
        if (keepAliveTimer == null) {
            keepAliveTimer = new Timer();
            LiveViewPollTask pollTask = new LiveViewPollTask(this);
            keepAliveTimer.schedule(pollTask, 3000L, 3000L);
        }
    }

    /**
     * Cancels both timers and removes this activity from the camera's listeners so callbacks stop
     * reaching it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
            keepAliveTimer = null;
        }
        if (mCamera != null) {
            mCamera.unregisterIOTCListener(this);
            mCamera.SetCameraListener(null);
        }
        if (otaCheckTimer != null) {
            otaCheckTimer.cancel();
            otaCheckTimer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Carries on with the action that asked for a permission, using the request codes from this
     * class: 1001 for the microphone, 1002 for a snapshot and 1003 for recording. A denial runs
     * LiveViewStatusTask(1), LiveViewNoticeTask(1) or LiveViewExitTask(1) on the UI thread.
     */
    @Override
    @SuppressLint("UseCompatLoadingForDrawables")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1001: {
                // Once permission is granted, the microphone toggles directly from microphoneOn,
                // without the speaker status query that the button sends.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    runOnUiThread(new LiveViewStatusTask(this, 1));
                } else if (microphoneOn) {
                    microphoneOn = false;
                    LayoutColors.setLayoutColor(this, R.color.KODA_ItemColor, microphoneLayout);
                    LiveViewImageUtils.applyImageDrawable(this, R.drawable.koda_liveviewicon_microphone_off, microphoneImage);
                    mCamera.stopSpeaking(avChannel);
                } else {
                    microphoneOn = true;
                    LayoutColors.setLayoutColor(this, R.color.KODA_Yellow, microphoneLayout);
                    LiveViewImageUtils.applyImageDrawable(this, R.drawable.koda_liveviewicon_microphone, microphoneImage);
                    mCamera.startSpeaking(avChannel);
                }
                return;
            }

            case 1002: {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    runOnUiThread(new LiveViewNoticeTask(this, 1));
                } else if (mCamera != null && mCamera.isChannelConnected(avChannel) && getAvailableStorageMb() <= 10) {
                    Toast.makeText(this, R.string.live_view_storage_space_fail, 0).show();
                }
                return;
            }

            // A granted recording permission toggles recording according to the recording flag.
            case 1003: {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    runOnUiThread(new LiveViewExitTask(this, 1));
                } else if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        }
    }

    /**
     * Broadcasts returnLoginActivity when MainActivity.isRestartApp is set, and
     * stopCountdownAppFinishTimer otherwise.
     */
    @Override
    public void onRestart() {
        super.onRestart();

        if (MainActivity.isRestartApp) {
            Intent intent = new Intent("returnLoginActivity");
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent("stopCountdownAppFinishTimer");
            sendBroadcast(intent);
        }
    }

    /**
     * With channel 0 connected, it posts LiveViewStateTask(1) if the spinner is still running, and
     * sends the requests of types 816 and 928. The handler's 817 and 929 cases parse the device
     * info and time zone replies.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mCamera.isChannelConnected(0)) {
            if (progressImage != null && progressAnimation != null && progressAnimation.isRunning()) {
                runOnUiThread(new LiveViewStateTask(this, 1));
            }

            mCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs_KODA.SMsgAVIoctrlDeviceInfoReq.parseContent());
            mCamera.sendIOCtrl(0, 928, AVIOCTRLDEFs_KODA.SMsgAVIoctrlTimeZone.parseContent());
        }
    }

    /**
     * Leaving the screen stops any recording and turns off an active microphone, so stopSpeaking
     * ends outgoing audio when the activity stops.
     */
    @Override
    @SuppressLint("UseCompatLoadingForDrawables")
    public void onStop() {
        super.onStop();

        if (recording) {
            stopRecording();
        }

        if (mCamera != null && mCamera.isChannelConnected(0) && microphoneOn) {
            microphoneOn = false;
            LayoutColors.setLayoutColor(this, R.color.KODA_ItemColor, microphoneLayout);
            LiveViewImageUtils.applyImageDrawable(this, R.drawable.koda_liveviewicon_microphone_off, microphoneImage);
            mCamera.stopSpeaking(avChannel);
        }
    }

    /**
     * Maps a session status code to a display string. Codes 7, 9 and 10, and any other unlisted
     * value, give an empty string, as does the -1 default from onCreate.
     */
    public final String getConnectionStatusString(int connectionStatus) {
        switch (connectionStatus) {
            case 1: {
                return getString(R.string.connstus_connecting);
            }
            case 2: {
                return getString(R.string.connstus_connected);
            }
            case 3: {
                return getString(R.string.connstus_disconnect);
            }
            case 4: {
                return getString(R.string.connstus_unknown_device);
            }
            case 5: {
                return getString(R.string.connstus_wrong_password);
            }
            case 6: {
                return getString(R.string.connection_timeout);
            }
            case 8: {
                return getString(R.string.connstus_connection_failed);
            }
            case 11: {
                return getString(R.string.connstus_device_max_session);
            }
            default: {
                return "";
            }
        }
    }

    /**
     * Puts the buttons back into their states after a layout rebuild. Microphone and sound follow
     * their flags and restart the matching audio when a camera exists. The light and siren buttons
     * are set to yellow or item colour with the matching icon, based on their current background.
     * The record button and its counter follow recording, using a circle drawable in landscape.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public final void refreshControlStates() {
        if (microphoneOn) {
            if (mCamera != null) {
                mCamera.startSpeaking(avChannel);
                LayoutColors.setLayoutColor(this, R.color.KODA_Yellow, microphoneLayout);
            }
        } else {
            LayoutColors.setLayoutColor(this, R.color.KODA_ItemColor, microphoneLayout);
            LiveViewImageUtils.applyImageDrawable(this, R.drawable.koda_liveviewicon_microphone_off, microphoneImage);
        }

        if (soundOn) {
            if (mCamera != null) {
                mCamera.startListening(avChannel, true);
                LayoutColors.setLayoutColor(this, R.color.KODA_Yellow, soundLayout);
            }
        } else {
            LayoutColors.setLayoutColor(this, R.color.KODA_ItemColor, soundLayout);
            LiveViewImageUtils.applyImageDrawable(this, R.drawable.koda_liveviewicon_sound_off, soundImage);
        }

        int backgroundColor = getBackgroundColor(lightControlLayout);

        if (backgroundColor != -1) {
            if (backgroundColor == getResources().getColor(R.color.KODA_Yellow)) {
                LayoutColors.setLayoutColor(this, R.color.KODA_Yellow, lightControlLayout);
                LiveViewImageUtils.applyImageDrawable(this, R.drawable.koda_liveviewicon_light, lightImage);
            } else {
                LayoutColors.setLayoutColor(this, R.color.KODA_ItemColor, lightControlLayout);
                LiveViewImageUtils.applyImageDrawable(this, R.drawable.koda_liveviewicon_light_off, lightImage);
            }
        }

        backgroundColor = getBackgroundColor(sirenAlarmLayout);

        if (backgroundColor != -1) {
            if (backgroundColor == getResources().getColor(R.color.KODA_Yellow)) {
                LayoutColors.setLayoutColor(this, R.color.KODA_Yellow, sirenAlarmLayout);
                LiveViewImageUtils.applyImageDrawable(this, R.drawable.koda_liveviewicon_alarm, sirenAlarmImage);
            } else {
                LayoutColors.setLayoutColor(this, R.color.KODA_ItemColor, sirenAlarmLayout);
                LiveViewImageUtils.applyImageDrawable(this, R.drawable.koda_liveviewicon_alarm_off, sirenAlarmImage);
            }
        }

        Configuration configuration = getResources().getConfiguration();

        if (recording) {
            recordCountLayout.setVisibility(View.VISIBLE);

            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                LayoutColors.setLayoutColor(this, R.color.KODA_Yellow, recordLayout);
            } else {
                recordLayout.setBackground(getResources().getDrawable(R.drawable.custom_button_circle_yellow));
            }
        } else {
            recordCountLayout.setVisibility(View.INVISIBLE);

            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                LayoutColors.setLayoutColor(this, R.color.KODA_ItemColor, recordLayout);
            } else {
                recordLayout.setBackground(getResources().getDrawable(R.drawable.custom_button_circle));
            }
        }
    }

    /**
     * Cancels every notification this app has posted, sets the result and finishes.
     */
    public void quit() {
        stopOnGoingNotification();
        setResult(-1);
        finish();
    }

    /**
     * Returns the colour of a plain ColorDrawable background, or -1 for any other drawable or
     * none. Callers treat -1 as unknown and skip their toggle.
     */
    public final int getBackgroundColor(View view) {
        Drawable background = view.getBackground();

        if (background instanceof ColorDrawable) {
            return ((ColorDrawable) background).getColor();
        } else {
            return -1;
        }
    }

    @Override
    public void monitorIsReady() {
    }

    @Override
    public void zoomSurface(float scale) {
    }

    /**
     * Each time channel 0 is reported connected, it stops the spinner and asks for device info,
     * light control, light brightness and siren state, so the buttons are brought up to date
     * again.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int channel, int resultCode) {
        camera.isChannelConnected(0);

        if (camera.isChannelConnected(0)) {
            if (progressImage != null && progressAnimation != null && progressAnimation.isRunning()) {
                progressAnimation.stop();
                progressImage.setVisibility(View.INVISIBLE);
            }

            mCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs_KODA.SMsgAVIoctrlDeviceInfoReq.parseContent());
            requestLightControl();
            requestLightBrightness();
            requestSirenAlarm();
        }
    }

    /**
     * Acts only when the frame size changes for this camera and channel. It stores the new size,
     * resizes the surface, runs LiveViewLogoutTask(1) on the UI thread and stops the spinner.
     */
    @Override
    public void receiveFrameData(Camera camera, int channel, Bitmap bitmap) {
        if (mCamera == camera && channel == avChannel && (bitmap.getWidth() != videoWidth || bitmap.getHeight() != videoHeight)) {
            videoWidth = bitmap.getWidth();
            videoHeight = bitmap.getHeight();
            resizeSurface();

            if (progressImage != null) {
                runOnUiThread(new LiveViewLogoutTask(this, 1));
            }
            if (progressAnimation != null && progressAnimation.isRunning()) {
                progressAnimation.stop();
            }
        }
    }

    /**
     * Reads the size from the hardware monitor rather than from the frame, and only when the
     * monitor's class is exactly MediaCodecMonitor; a subclass fails the equals test.
     */
    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int channel, byte[] frameData, int frameLength, int frameNumber, byte[] frameInfo, boolean keyFrame, int codecId) {
        if (hardMonitor != null && hardMonitor.getClass().equals(MediaCodecMonitor.class) && (videoWidth != ((MediaCodecMonitor) hardMonitor).getVideoWidth() || videoHeight != ((MediaCodecMonitor) hardMonitor).getVideoHeight())) {
            videoWidth = ((MediaCodecMonitor) hardMonitor).getVideoWidth();
            videoHeight = ((MediaCodecMonitor) hardMonitor).getVideoHeight();
            resizeSurface();

            if (progressImage != null) {
                runOnUiThread(new LiveViewPlaybackTask(this, 0));
            }
            if (progressAnimation != null && progressAnimation.isRunning()) {
                progressAnimation.stop();
            }
        }
    }

    /**
     * A zero frame rate counts toward a timeout: the spinner task runs if the spinner is stopped,
     * and 30 zero reports in a row run LiveViewLogoutTask(2) and restart the count. Any non-zero
     * rate resets the count and runs LiveViewStateTask(2) if the spinner is running.
     */
    @Override
    public void receiveFrameInfo(Camera camera, int channel, long bitRate, int frameRate, int onlineCount, int frameCount, int incompleteFrameCount) {
        if (frameRate == 0) {
            if (progressImage != null && progressAnimation != null && !progressAnimation.isRunning()) {
                runOnUiThread(new LiveViewPlaybackTask(this, 2));
            }

            ++timeoutCounter;

            if (timeoutCounter >= 30) {
                Log.e("SmartHome", "LiveViewActivity - receiveFrameInfo -> connection time out");
                runOnUiThread(new LiveViewLogoutTask(this, 2));
                timeoutCounter = 0;
            }
        } else {
            timeoutCounter = 0;

            if (progressImage != null && progressAnimation != null && progressAnimation.isRunning()) {
                runOnUiThread(new LiveViewStateTask(this, 2));
            }
        }
    }

    /**
     * Forwards each IOCtrl reply for this camera to uiHandler as a Message. Its what field is the
     * IOCtrl type and its bundle carries the channel and payload, so all parsing happens in
     * IOCtrlMessageHandler. Replies from any other camera object are dropped.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int channel, int type, byte[] byteArray) {
        if (mCamera == camera) {
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", channel);
            bundle.putByteArray("data", byteArray);
            Message message = uiHandler.obtainMessage();
            message.what = type;
            message.setData(bundle);
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Starts the spinner when the session is down and refreshes connectionStatusText. Once the
     * device panel exists, it also posts LiveViewStatusTask(0). Status 11, which maps to the
     * max-session string, also runs LiveViewNoticeTask(0).
     */
    @Override
    public void receiveSessionInfo(Camera camera, int status) {
        camera.isSessionConnected();

        if (!camera.isSessionConnected() && progressImage != null && progressAnimation != null && !progressAnimation.isRunning()) {
            progressImage.setVisibility(View.VISIBLE);
            progressAnimation.start();
        }

        connectionStatusText = getConnectionStatusString(status);

        if (wifiStatusText != null) {
            uiHandler.post(new LiveViewStatusTask(this, 0));
        }
        if (status == 11) {
            runOnUiThread(new LiveViewNoticeTask(this, 0));
        }
    }

    /**
     * Free space on the external storage directory in whole megabytes, from available blocks times
     * block size. For example, 100000 blocks of 4096 bytes is 409600000 bytes, which comes to 390
     * MB. Recording needs more than 300 MB.
     */
    @SuppressWarnings("deprecation")
    public final long getAvailableStorageMb() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long availableBlocks = statFs.getAvailableBlocks();
        long blockSize = statFs.getBlockSize();
        return (availableBlocks * blockSize) / 1024 / 1024;
    }

    /**
     * Sends type 944 with the zone's offset at this moment in minutes, so daylight saving is
     * applied as of now: a UTC+8 zone gives 28800000 ms, which becomes 480. The payload carries
     * the label's default-charset bytes, while the text view shows the zone ID. The handler's 945
     * case parses the reply.
     */
    public void setTimezone(String timeZone, String country, String timezoneLabel) {
        if (mCamera != null) {
            byte[] bytes = timezoneLabel.getBytes();
            int offset = TimeZone.getTimeZone(timeZone).getOffset(new Date().getTime()) / 1000 / 60;
            mCamera.sendIOCtrl(0, 944, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(268, mCamera.getIsSupportTimeZone(), offset, bytes));
            timezoneText.setText(timeZone);
        }
    }

    /**
     * Shows a password dialog for the chosen access point. Cancel gets AlertDialogButtonListener,
     * and OK passes the typed text, the dialog and the access point to WifiPasswordSetListener.
     */
    public void setWifi(AVIOCTRLDEFs.SWifiAp sWifiAp) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View view = alertDialog.getLayoutInflater().inflate(R.layout.light_cam_set_wifi_dialog, null);
        EditText wifiPasswordEditText = view.findViewById(R.id.setWifi_editText);
        Button cancelButton = view.findViewById(R.id.setWifi_cancel);
        cancelButton.setOnClickListener(new AlertDialogButtonListener(alertDialog, 0));
        Button applyButton = view.findViewById(R.id.setWifi_ok);
        applyButton.setOnClickListener(new WifiPasswordSetListener(this, wifiPasswordEditText, alertDialog, sWifiAp));
        alertDialog.setView(view);
        alertDialog.show();
    }

    public void stopOnGoingNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * Light brightness is asked for under type 2622; the handler's 2623 case sets the brightness
     * label and bar.
     */
    public final void requestLightBrightness() {
        mCamera.sendIOCtrl(0, 2622, AVIOCTRLDEFs_KODA.SMsgAVIoctrlGetLightBrightnessReq.parseContent());
    }

    /**
     * Light state is asked for under type 2620; the handler's 2621 case sets the light button and
     * period.
     */
    public final void requestLightControl() {
        mCamera.sendIOCtrl(0, 2620, AVIOCTRLDEFs_KODA.SMsgAVIoctrlGetLightControlReq.parseContent());
    }

    /**
     * Siren state is asked for under type 2626; the handler's 2627 case sets the siren button.
     */
    public final void requestSirenAlarm() {
        mCamera.sendIOCtrl(0, 2626, AVIOCTRLDEFs_KODA.SMsgAVIoctrlGetSirenAlarmReq.parseContent());
    }

    /**
     * Binds the camera setting controls of the panel for the current orientation. The landscape
     * panel has no pet mode, motion or delay buttons, so those fields keep whatever they held
     * before. It then fills contrast and brightness from the saved row, mapping level n to
     * progress (n - 1) * 20, so level 4 gives 60. In portrait it also sets the motion, delay,
     * night mode and rotation selections.
     */
    public final void setupCameraSettingViews() {
        Configuration configuration = getResources().getConfiguration();

        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            cameraSettingView = findViewById(R.id.liveView_cameraSetting_view);
            cameraSettingView.setVisibility(View.INVISIBLE);
            contrastValueText = cameraSettingView.findViewById(R.id.cameraSetting_contrast_value);
            contrastSeekBar = cameraSettingView.findViewById(R.id.cameraSetting_contrast_seekbar);
            contrastSeekBar.setOnSeekBarChangeListener(new ContrastSeekBarListener());
            brightnessValueText = cameraSettingView.findViewById(R.id.cameraSetting_brightness_value);
            brightnessSeekBar = cameraSettingView.findViewById(R.id.cameraSetting_brightness_seekbar);
            brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekBarListener());
            petModeOnButton = cameraSettingView.findViewById(R.id.cameraSetting_petMode_on);
            petModeOnButton.setOnClickListener(new PetModeClickListener());
            petModeOffButton = cameraSettingView.findViewById(R.id.cameraSetting_petMode_off);
            petModeOffButton.setOnClickListener(new PetModeClickListener());
            nightModeDayButton = cameraSettingView.findViewById(R.id.cameraSetting_nightMode_day);
            nightModeDayButton.setOnClickListener(new NightModeClickListener());
            nightModeNightButton = cameraSettingView.findViewById(R.id.cameraSetting_nightMode_night);
            nightModeNightButton.setOnClickListener(new NightModeClickListener());
            nightModeAutoButton = cameraSettingView.findViewById(R.id.cameraSetting_nightMode_auto);
            nightModeAutoButton.setOnClickListener(new NightModeClickListener());
            rotationNormalButton = cameraSettingView.findViewById(R.id.cameraSetting_camera_view_rotation_normal);
            rotationNormalButton.setOnClickListener(new RotationClickListener());
            rotationRotateButton = cameraSettingView.findViewById(R.id.cameraSetting_camera_view_rotation_rotate);
            rotationRotateButton.setOnClickListener(new RotationClickListener());
            lightPeriod10sButton = cameraSettingView.findViewById(R.id.cameraSetting_light_period_10s);
            lightPeriod10sButton.setOnClickListener(new LightPeriodClickListener());
            lightPeriod30sButton = cameraSettingView.findViewById(R.id.cameraSetting_light_period_30s);
            lightPeriod30sButton.setOnClickListener(new LightPeriodClickListener());
            lightPeriod1minButton = cameraSettingView.findViewById(R.id.cameraSetting_light_period_1min);
            lightPeriod1minButton.setOnClickListener(new LightPeriodClickListener());
            lightPeriod2minsButton = cameraSettingView.findViewById(R.id.cameraSetting_light_period_2mins);
            lightPeriod2minsButton.setOnClickListener(new LightPeriodClickListener());
            lightPeriod15minsButton = cameraSettingView.findViewById(R.id.cameraSetting_light_period_15mins);
            lightPeriod15minsButton.setOnClickListener(new LightPeriodClickListener());
            motionCloseButton = cameraSettingView.findViewById(R.id.cameraSetting_camera_view_motion_close);
            motionCloseButton.setOnClickListener(new MotionSensitivityClickListener());
            motionMediumButton = cameraSettingView.findViewById(R.id.cameraSetting_camera_view_motion_medium);
            motionMediumButton.setOnClickListener(new MotionSensitivityClickListener());
            motionFarButton = cameraSettingView.findViewById(R.id.cameraSetting_camera_view_motion_far);
            motionFarButton.setOnClickListener(new MotionSensitivityClickListener());
            motionFarthestButton = cameraSettingView.findViewById(R.id.cameraSetting_camera_view_motion_farthest);
            motionFarthestButton.setOnClickListener(new MotionSensitivityClickListener());
            delayLightButton = cameraSettingView.findViewById(R.id.cameraSetting_camera_view_motion_delay_light);
            delayLightButton.setOnClickListener(new MotionDelayClickListener());
            delayStandardButton = cameraSettingView.findViewById(R.id.cameraSetting_camera_view_motion_delay_standard);
            delayStandardButton.setOnClickListener(new MotionDelayClickListener());
            delayFrequentButton = cameraSettingView.findViewById(R.id.cameraSetting_camera_view_motion_delay_frequent);
            delayFrequentButton.setOnClickListener(new MotionDelayClickListener());
            ImageButton delayInfoButton = cameraSettingView.findViewById(R.id.cameraSetting_motion_delay_info);
            delayInfoButton.setOnClickListener(new MotionDelayInfoClickListener());
            lightBrightnessValueText = cameraSettingView.findViewById(R.id.cameraSetting_light_brightness_value);
            lightBrightnessSeekBar = cameraSettingView.findViewById(R.id.cameraSetting_light_brightness_seekbar);
            lightBrightnessSeekBar.setOnSeekBarChangeListener(new LightBrightnessSeekBarListener());
        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            cameraSettingLandscapeView = findViewById(R.id.liveView_cameraSetting_view_landscape);
            cameraSettingLandscapeView.setVisibility(View.INVISIBLE);
            contrastValueText = cameraSettingLandscapeView.findViewById(R.id.cameraSetting_contrast_value);
            contrastSeekBar = cameraSettingLandscapeView.findViewById(R.id.cameraSetting_contrast_seekbar);
            contrastSeekBar.setOnSeekBarChangeListener(new ContrastSeekBarListener());
            brightnessValueText = cameraSettingLandscapeView.findViewById(R.id.cameraSetting_brightness_value);
            brightnessSeekBar = cameraSettingLandscapeView.findViewById(R.id.cameraSetting_brightness_seekbar);
            brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekBarListener());
            nightModeDayButton = cameraSettingLandscapeView.findViewById(R.id.cameraSetting_nightMode_day);
            nightModeDayButton.setOnClickListener(new NightModeClickListener());
            nightModeNightButton = cameraSettingLandscapeView.findViewById(R.id.cameraSetting_nightMode_night);
            nightModeNightButton.setOnClickListener(new NightModeClickListener());
            nightModeAutoButton = cameraSettingLandscapeView.findViewById(R.id.cameraSetting_nightMode_auto);
            nightModeAutoButton.setOnClickListener(new NightModeClickListener());
            rotationNormalButton = cameraSettingLandscapeView.findViewById(R.id.cameraSetting_camera_view_rotation_normal);
            rotationNormalButton.setOnClickListener(new RotationClickListener());
            rotationRotateButton = cameraSettingLandscapeView.findViewById(R.id.cameraSetting_camera_view_rotation_rotate);
            rotationRotateButton.setOnClickListener(new RotationClickListener());
            lightPeriod10sButton = cameraSettingLandscapeView.findViewById(R.id.cameraSetting_light_period_10s);
            lightPeriod10sButton.setOnClickListener(new LightPeriodClickListener());
            lightPeriod30sButton = cameraSettingLandscapeView.findViewById(R.id.cameraSetting_light_period_30s);
            lightPeriod30sButton.setOnClickListener(new LightPeriodClickListener());
            lightPeriod1minButton = cameraSettingLandscapeView.findViewById(R.id.cameraSetting_light_period_1min);
            lightPeriod1minButton.setOnClickListener(new LightPeriodClickListener());
            lightPeriod2minsButton = cameraSettingLandscapeView.findViewById(R.id.cameraSetting_light_period_2mins);
            lightPeriod2minsButton.setOnClickListener(new LightPeriodClickListener());
            lightPeriod15minsButton = cameraSettingLandscapeView.findViewById(R.id.cameraSetting_light_period_15mins);
            lightPeriod15minsButton.setOnClickListener(new LightPeriodClickListener());
            lightBrightnessValueText = cameraSettingLandscapeView.findViewById(R.id.cameraSetting_light_brightness_value);
            lightBrightnessSeekBar = cameraSettingLandscapeView.findViewById(R.id.cameraSetting_light_brightness_seekbar);
            lightBrightnessSeekBar.setOnSeekBarChangeListener(new LightBrightnessSeekBarListener());
        }

        // The helper is created once and kept across layout rebuilds.
        if (cameraSettingHelper == null) {
            cameraSettingHelper = new CameraSettingViewClass();
            cameraSettingHelper.liveViewActivity = this;
        }

        // Without a row for this UID, the controls keep their layout defaults.
        UIDInformation uidInformation = uidDatabase.queryUIDInformation(mCamera.getUID());

        if (uidInformation != null) {
            contrastValueText.setText(cameraSettingHelper.contrastValueToString(uidInformation.Contrast));

            switch (uidInformation.Contrast) {
                case 1: {
                    contrastLevel = 1;
                    contrastSeekBar.setProgress(0);
                    break;
                }
                case 2: {
                    contrastLevel = 2;
                    contrastSeekBar.setProgress(20);
                    break;
                }
                case 3: {
                    contrastLevel = 3;
                    contrastSeekBar.setProgress(40);
                    break;
                }
                case 4: {
                    contrastLevel = 4;
                    contrastSeekBar.setProgress(60);
                    break;
                }
                case 5: {
                    contrastLevel = 5;
                    contrastSeekBar.setProgress(80);
                    break;
                }
            }

            brightnessValueText.setText(cameraSettingHelper.brightnessValueToString(uidInformation.Brightness));

            switch (uidInformation.Brightness) {
                case 1: {
                    brightnessLevel = 1;
                    brightnessSeekBar.setProgress(0);
                    break;
                }
                case 2: {
                    brightnessLevel = 2;
                    brightnessSeekBar.setProgress(20);
                    break;
                }
                case 3: {
                    brightnessLevel = 3;
                    brightnessSeekBar.setProgress(40);
                    break;
                }
                case 4: {
                    brightnessLevel = 4;
                    brightnessSeekBar.setProgress(60);
                    break;
                }
                case 5: {
                    brightnessLevel = 5;
                    brightnessSeekBar.setProgress(80);
                    break;
                }
            }

            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                setMotionSensitivity(uidInformation.Sensitivity);
                setMotionDelay(uidInformation.TimeDelay);
                setNightMode(uidInformation.NightMode);
                setCameraRotation(uidInformation.Rotation);
            }
        }
    }

    /**
     * Sizes the active monitor surface from the display and the stream's aspect ratio. It returns
     * until the stream size and viewHeight are known, and also when the surface or either monitor
     * layout is missing.
     */
    public final void resizeSurface() {
        if (videoHeight == 0 || videoWidth == 0 || viewHeight == 0) {
            return;
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        int screenWidth = point.x;
        int screenHeight = point.y;
        SurfaceView surfaceView;

        // Only the hardware monitor gets callSurfaceChange.
        if (unavailable) {
            surfaceView = (SurfaceView) softMonitor;
        } else {
            surfaceView = (SurfaceView) hardMonitor;

            if (hardMonitor != null) {
                hardMonitor.callSurfaceChange();
            }
        }

        if (surfaceView == null || hardMonitorLayout == null || softMonitorLayout == null) {
            return;
        }

        // Portrait: width is the screen width and height is screenWidth * videoHeight /
        // videoWidth, capped at the measured viewHeight. For example, width 1080 with a 1280x720
        // stream gives 607 before the cap. The active monitor layout is then resized to match the
        // surface.
        if (screenHeight >= screenWidth) {
            surfaceView.getLayoutParams().width = screenWidth;
            surfaceView.getLayoutParams().height = (int) ((float) (screenWidth * videoHeight) / videoWidth);

            if (viewHeight < surfaceView.getLayoutParams().height) {
                surfaceView.getLayoutParams().height = viewHeight;
            }

            if (unavailable) {
                softMonitorLayout.getLayoutParams().width = surfaceView.getLayoutParams().width;
                softMonitorLayout.getLayoutParams().height = surfaceView.getLayoutParams().height;
            } else {
                hardMonitorLayout.getLayoutParams().width = surfaceView.getLayoutParams().width;
                hardMonitorLayout.getLayoutParams().height = surfaceView.getLayoutParams().height;
            }
        } else {
            // In landscape, on the hardware monitor, a surface already wider than the screen is
            // fitted to the screen width with the stream's aspect height: 2340 wide with a
            // 1920x1080 stream gives 1316. StatusBarPaddingTask is then posted with the screen and
            // surface heights. The software monitor simply fills the screen.
            if (surfaceView.getLayoutParams().width > screenWidth) {
                if (!unavailable) {
                    surfaceView.getLayoutParams().width = screenWidth;
                    surfaceView.getLayoutParams().height = (int) ((float) (screenWidth * videoHeight) / videoWidth);
                    int surfaceViewHeight = surfaceView.getLayoutParams().height;
                    uiHandler.post(new StatusBarPaddingTask(this, screenHeight, surfaceViewHeight));
                } else {
                    surfaceView.getLayoutParams().width = screenWidth;
                    surfaceView.getLayoutParams().height = screenHeight;
                }
            } else if (!unavailable) {
                // A surface that is not wider than the screen is stretched to the full screen, and
                // FullScreenSurfaceTask is posted with it.
                surfaceView.getLayoutParams().height = screenHeight;
                surfaceView.getLayoutParams().width = screenWidth;
                uiHandler.post(new FullScreenSurfaceTask(this, surfaceView));
            } else {
                surfaceView.getLayoutParams().width = screenWidth;
                surfaceView.getLayoutParams().height = screenHeight;
            }
        }

        // Hands the resized surface to UiRefreshRunnable on the UI thread after all sizes are set.
        runOnUiThread(new UiRefreshRunnable(surfaceView));
    }

    /**
     * Unselected look: framed background with yellow text. Null buttons, such as controls never
     * bound in landscape, are ignored.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public final void styleButtonUnselected(Button button) {
        if (button != null) {
            button.setBackground(getResources().getDrawable(R.drawable.custom_button_frame));
            button.setTextColor(getResources().getColor(R.color.KODA_Yellow));
        }
    }

    /**
     * Selected look: solid yellow background with text in the background colour. Null buttons are
     * ignored.
     */
    public final void styleButtonSelected(Button button) {
        if (button != null) {
            button.setBackgroundColor(getResources().getColor(R.color.KODA_Yellow));
            button.setTextColor(getResources().getColor(R.color.KODA_Background));
        }
    }

    /**
     * Thread that starts a recording; its TimerTickTask posts the per-second counter update
     * (CallbackTask) to uiHandler.
     */
    public class RecordTimer extends Thread {
        public final LiveViewActivity activity = LiveViewActivity.this;

        /**
         * Base for the one-second recording tick. owner links back to the thread that scheduled
         * it.
         */
        public abstract class TimerTickTask extends TimerTask {
            public final RecordTimer owner = RecordTimer.this;
        }
    }

    /**
     * Back button. While the light button is yellow, it runs RunnableDispatcher with this listener
     * on the UI thread instead of exiting. Otherwise it shows the stopping dialog if it is not
     * showing, sets exiting and runs stopSession, once only.
     */
    public class BackClickListener implements View.OnClickListener {
        public final LiveViewActivity activity = LiveViewActivity.this, owner = activity;
        @Override
        public void onClick(View view) {
            if (!exiting) {
                int currentColor = getBackgroundColor(lightControlLayout);

                if (currentColor == -1 || currentColor != getResources().getColor(R.color.KODA_Yellow)) {
                    if (!messageDialog.isShowing()) {
                        messageDialog.tvTips.setText(getString(R.string.live_view_stopping));
                        messageDialog.show();
                    }

                    exiting = true;
                    stopSession();
                } else {
                    runOnUiThread(new RunnableDispatcher(this));
                }
            }
        }
    }

    /**
     * Turning the microphone on takes two steps. With RECORD_AUDIO granted and the siren not
     * yellow, the click only asks the device for its speaker status, type 2646; the 2647 reply
     * then shows the busy notice or calls startMicrophone. Turning it off happens at once. Below
     * API 23 the check always fails, so the code-1001 request path is taken.
     */
    public class MicrophoneClickListener implements View.OnClickListener {
        @Override
        @SuppressLint("UseCompatLoadingForDrawables")
        public void onClick(View view) {
            boolean hasAudioPermission;

            if (mCamera == null) {
                return;
            }

            if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(
                    LiveViewActivity.this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                hasAudioPermission = true;
            } else {
                hasAudioPermission = false;
            }

            if (!hasAudioPermission) {
                String[] permissions = new String[]{"android.permission.RECORD_AUDIO"};

                if (Build.VERSION.SDK_INT >= 23) {
                    LiveViewActivity.this.requestPermissions(permissions, 1001);
                } else {
                    ActivityCompat.requestPermissions(LiveViewActivity.this, permissions, 1001);
                }
            } else {
                int backgroundColor = getBackgroundColor(sirenAlarmLayout);

                if (backgroundColor != -1) {
                    if (backgroundColor == getResources().getColor(R.color.KODA_Yellow)) {
                        NoticeHelper.showNotice(LiveViewActivity.this, R.string.live_view_stop_alarm_first,
                                LiveViewActivity.this, 1);
                        return;
                    }
                }

                backgroundColor = getBackgroundColor(view);

                if (backgroundColor != -1) {
                    if (backgroundColor == getResources().getColor(R.color.KODA_ItemColor)) {
                        mCamera.sendIOCtrl(0, 2646, AVIOCTRLDEFs_KODA.SMsgAVIoctrlGetDeviceSpeakerStatusReq.parseContent());
                    } else if (backgroundColor == getResources().getColor(R.color.KODA_Yellow)) {
                        view.setBackgroundColor(getResources().getColor(R.color.KODA_ItemColor));
                        LiveViewImageUtils.applyImageDrawable(LiveViewActivity.this, R.drawable.koda_liveviewicon_microphone_off, microphoneImage);
                        mCamera.stopSpeaking(avChannel);
                        microphoneOn = false;
                    }
                }
            }
        }
    }

    /**
     * Toggles listening on avChannel according to the button colour. startListening with false
     * turns the sound off, and soundOn follows the colour.
     */
    public class SoundClickListener implements View.OnClickListener {
        @Override
        @SuppressLint("UseCompatLoadingForDrawables")
        public void onClick(View view) {
            if (mCamera == null) {
                return;
            }

            int currentColor = getBackgroundColor(view);

            if (currentColor != -1) {
                if (currentColor == getResources().getColor(R.color.KODA_ItemColor)) {
                    view.setBackgroundColor(getResources().getColor(R.color.KODA_Yellow));
                    LiveViewImageUtils.applyImageDrawable(LiveViewActivity.this, R.drawable.koda_liveviewicon_sound, soundImage);
                    mCamera.startListening(avChannel, true);
                    soundOn = true;
                } else if (currentColor == getResources().getColor(R.color.KODA_Yellow)) {
                    view.setBackgroundColor(getResources().getColor(R.color.KODA_ItemColor));
                    LiveViewImageUtils.applyImageDrawable(LiveViewActivity.this, R.drawable.koda_liveviewicon_sound_off, soundImage);
                    mCamera.startListening(avChannel, false);
                    soundOn = false;
                }
            }
        }
    }

    /**
     * Disables the button, then flips the siren according to its colour. Item colour turns the
     * microphone off if it is on, colours the button yellow and sends 0 under type 2624. Yellow
     * sets sirenOn, reverts the colour and sends 1. sirenBusy is set either way, and the 2625
     * reply enables the button again.
     */
    public class SirenAlarmClickListener implements View.OnClickListener {
        @Override
        @SuppressLint("UseCompatLoadingForDrawables")
        public void onClick(View view) {
            if (mCamera == null || deviceUid == null) {
                return;
            }

            sirenAlarmLayout.setAlpha(0.5f);
            sirenAlarmLayout.setEnabled(false);
            int backgroundColor = getBackgroundColor(view);

            if (backgroundColor != -1) {
                if (backgroundColor == getResources().getColor(R.color.KODA_ItemColor)) {
                    if (microphoneOn) {
                        mCamera.stopSpeaking(avChannel);
                        LiveViewImageUtils.applyImageDrawable(LiveViewActivity.this, R.drawable.koda_liveviewicon_microphone_off, microphoneImage);
                        LayoutColors.setLayoutColor(LiveViewActivity.this, R.color.KODA_ItemColor, microphoneLayout);
                        microphoneOn = false;
                    }

                    LayoutColors.setLayoutColor(LiveViewActivity.this, R.color.KODA_Yellow, sirenAlarmLayout);
                    LiveViewImageUtils.applyImageDrawable(LiveViewActivity.this, R.drawable.koda_liveviewicon_alarm, sirenAlarmImage);
                    mCamera.sendIOCtrl(
                            0, 2624, AVIOCTRLDEFs_KODA.SMsgAVIoctrlSetSirenAlarmReq.parseContent(0));
                } else if (backgroundColor == getResources().getColor(R.color.KODA_Yellow)) {
                    sirenOn = true;
                    LayoutColors.setLayoutColor(LiveViewActivity.this, R.color.KODA_ItemColor, sirenAlarmLayout);
                    LiveViewImageUtils.applyImageDrawable(LiveViewActivity.this, R.drawable.koda_liveviewicon_alarm_off, sirenAlarmImage);
                    mCamera.sendIOCtrl(
                            0, 2624, AVIOCTRLDEFs_KODA.SMsgAVIoctrlSetSirenAlarmReq.parseContent(1));
                }
            }

            sirenBusy = true;
        }
    }

    /**
     * Needs a camera and deviceUid. With storage permission and no capture pending, it marks the
     * capture pending, colours the button and asks the camera to save to a new local photo path.
     * Without permission it requests code 1002 instead.
     */
    public class SnapshotClickListener implements View.OnClickListener {
        @Override
        @SuppressLint("UseCompatLoadingForDrawables")
        public void onClick(View view) {
            if (mCamera == null || deviceUid == null) {
                return;
            }

            if (!hasStoragePermission(LiveViewActivity.this)) {
                requestStoragePermission(LiveViewActivity.this, false);
            } else if (!snapshotPending) {
                snapshotPending = true;

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    LayoutColors.setLayoutColor(LiveViewActivity.this, R.color.KODA_Yellow, snapshotLayout);
                } else {
                    snapshotLayout.setBackground(getResources().getDrawable(R.drawable.custom_button_circle_yellow));
                }

                String photoPathFromLocal = new SavePhotoVideoFromLocalClass(LiveViewActivity.this).photoPathFromLocal(mCamera.getUID(), deviceUid);
                mCamera.setSnapshot(avChannel, photoPathFromLocal);
            }
        }
    }

    /**
     * The button look and the counter overlay switch here before startRecording runs its own
     * storage and codec checks. Without storage permission it requests code 1003, and the
     * permission result toggles recording.
     */
    public class RecordClickListener implements View.OnClickListener {
        @Override
        @SuppressLint("UseCompatLoadingForDrawables")
        public void onClick(View view) {
            if (mCamera == null) {
                return;
            }

            if (!hasStoragePermission(LiveViewActivity.this)) {
                requestStoragePermission(LiveViewActivity.this, true);
            } else {
                Configuration configuration = getResources().getConfiguration();

                if (!recording) {
                    recordCountLayout.setVisibility(View.VISIBLE);

                    if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        LayoutColors.setLayoutColor(LiveViewActivity.this, R.color.KODA_Yellow, recordLayout);
                    } else {
                        recordLayout.setBackground(getResources().getDrawable(R.drawable.custom_button_circle_yellow));
                    }

                    startRecording();
                } else {
                    recordCountLayout.setVisibility(View.INVISIBLE);

                    if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        LayoutColors.setLayoutColor(LiveViewActivity.this, R.color.KODA_ItemColor, recordLayout);
                    } else {
                        recordLayout.setBackground(getResources().getDrawable(R.drawable.custom_button_circle));
                    }

                    stopRecording();
                }
            }
        }
    }

    /**
     * Needs deviceUid, so the light cannot be toggled before the device-info reply has arrived.
     */
    public class LightControlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (mCamera != null && deviceUid != null) {
                toggleLight(LiveViewActivity.this, view);
            }
        }
    }

    /**
     * Landscape only. When the settings overlay is hidden, it requests the current values and
     * shows it; otherwise it hides it. The toggle button's colour follows.
     */
    public class CameraSettingToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (cameraSettingLandscapeView.getVisibility() == View.INVISIBLE) {
                cameraSettingHelper.sendCameraSettingsInformationCommand(mCamera);
                LayoutColors.setLayoutColor(LiveViewActivity.this, R.color.KODA_Yellow, cameraSettingToggleLayout);
                cameraSettingLandscapeView.setVisibility(View.VISIBLE);
            } else {
                LayoutColors.setLayoutColor(LiveViewActivity.this, R.color.KODA_ItemColor, cameraSettingToggleLayout);
                cameraSettingLandscapeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only changes made by the user count. Progress buckets map to levels: up to 15 is 1, 16 to 35
     * is 2, 36 to 55 is 3, 56 to 65 is 4, and 66 and above is 5, so 47 gives 3. The label and the
     * saved row update on every move; the device is told only when the touch ends.
     */
    public class ContrastSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean changed) {
            if (!changed) {
                return;
            }

            contrastProgress = progress;
            if (progress <= 15) {
                contrastLevel = 1;
            } else if (progress >= 16 && progress <= 35) {
                contrastLevel = 2;
            } else if (progress >= 36 && progress <= 55) {
                contrastLevel = 3;
            } else if (progress >= 56 && progress <= 65) {
                contrastLevel = 4;
            } else if (progress >= 66) {
                contrastLevel = 5;
            }

            switch (contrastLevel) {
                case 1: {
                    contrastValueText.setText(cameraSettingHelper.contrastValueToString(1));
                    break;
                }
                case 2: {
                    contrastValueText.setText(cameraSettingHelper.contrastValueToString(2));
                    break;
                }
                case 3: {
                    contrastValueText.setText(cameraSettingHelper.contrastValueToString(3));
                    break;
                }
                case 4: {
                    contrastValueText.setText(cameraSettingHelper.contrastValueToString(4));
                    break;
                }
                case 5: {
                    contrastValueText.setText(cameraSettingHelper.contrastValueToString(5));
                    break;
                }
            }

            uidDatabase.updateContrast(contrastLevel, mCamera.getUID());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Sends the reversed level under type 1544, then snaps the bar to the level's mark. For
         * example, progress 47 is level 3, which sends 3 and snaps to 40, while level 1 sends 5
         * and snaps to 0.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int levelValue;

            // The device expects the level in reverse order.
            switch (contrastLevel) {
                case 1: {
                    levelValue = 5;
                    break;
                }
                case 2: {
                    levelValue = 4;
                    break;
                }
                case 3: {
                    levelValue = 3;
                    break;
                }
                case 4: {
                    levelValue = 2;
                    break;
                }
                case 5: {
                    levelValue = 1;
                    break;
                }
                default: {
                    levelValue = 0;
                    break;
                }
            }

            cameraSettingHelper.deviceSendCommandFromCameraSetting(mCamera, 1544, avChannel, levelValue);

            // Snapping calls setProgress from code, so onProgressChanged gets false for its last
            // argument and returns without changing the level again.
            if (contrastProgress <= 15) {
                contrastSeekBar.setProgress(0);
            } else if (contrastProgress >= 16 && contrastProgress <= 35) {
                contrastSeekBar.setProgress(20);
            } else if (contrastProgress >= 36 && contrastProgress <= 55) {
                contrastSeekBar.setProgress(40);
            } else if (contrastProgress >= 56 && contrastProgress <= 65) {
                contrastSeekBar.setProgress(60);
            } else if (contrastProgress >= 66) {
                contrastSeekBar.setProgress(80);
            }
        }
    }

    /**
     * Same buckets and release handling as the contrast listener, but it saves the brightness and
     * sends under type 1540.
     */
    public class BrightnessSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean changed) {
            if (!changed) {
                return;
            }

            brightnessProgress = progress;
            if (progress <= 15) {
                brightnessLevel = 1;
            } else if (progress >= 16 && progress <= 35) {
                brightnessLevel = 2;
            } else if (progress >= 36 && progress <= 55) {
                brightnessLevel = 3;
            } else if (progress >= 56 && progress <= 65) {
                brightnessLevel = 4;
            } else if (progress >= 66) {
                brightnessLevel = 5;
            }

            switch (brightnessLevel) {
                case 1: {
                    brightnessValueText.setText(cameraSettingHelper.brightnessValueToString(1));
                    break;
                }
                case 2: {
                    brightnessValueText.setText(cameraSettingHelper.brightnessValueToString(2));
                    break;
                }
                case 3: {
                    brightnessValueText.setText(cameraSettingHelper.brightnessValueToString(3));
                    break;
                }
                case 4: {
                    brightnessValueText.setText(cameraSettingHelper.brightnessValueToString(4));
                    break;
                }
                case 5: {
                    brightnessValueText.setText(cameraSettingHelper.brightnessValueToString(5));
                    break;
                }
            }

            uidDatabase.updateBrightness(brightnessLevel, mCamera.getUID());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * For example, level 2 sends 4 and the bar snaps to 20.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int levelValue;

            // The device expects the level in reverse order.
            switch (brightnessLevel) {
                case 1: {
                    levelValue = 5;
                    break;
                }
                case 2: {
                    levelValue = 4;
                    break;
                }
                case 3: {
                    levelValue = 3;
                    break;
                }
                case 4: {
                    levelValue = 2;
                    break;
                }
                case 5: {
                    levelValue = 1;
                    break;
                }
                default: {
                    levelValue = 0;
                    break;
                }
            }

            cameraSettingHelper.deviceSendCommandFromCameraSetting(mCamera, 1540, avChannel, levelValue);

            if (brightnessProgress <= 15) {
                brightnessSeekBar.setProgress(0);
            } else if (brightnessProgress >= 16 && brightnessProgress <= 35) {
                brightnessSeekBar.setProgress(20);
            } else if (brightnessProgress >= 36 && brightnessProgress <= 55) {
                brightnessSeekBar.setProgress(40);
            } else if (brightnessProgress >= 56 && brightnessProgress <= 65) {
                brightnessSeekBar.setProgress(60);
            } else if (brightnessProgress >= 66) {
                brightnessSeekBar.setProgress(80);
            }
        }
    }

    /**
     * Selects the button and sends 0 for on or 1 for off under type 2592. The 2593 reply only
     * reports a failure.
     */
    public class PetModeClickListener implements View.OnClickListener {
        @Override
        @SuppressLint("NonConstantResourceId")
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.cameraSetting_petMode_off: {
                    setPetModeSelection(LiveViewActivity.this, 1);
                    cameraSettingHelper.deviceSendCommandFromCameraSetting(mCamera, 2592, avChannel, 1);
                    break;
                }
                case R.id.cameraSetting_petMode_on: {
                    setPetModeSelection(LiveViewActivity.this, 0);
                    cameraSettingHelper.deviceSendCommandFromCameraSetting(mCamera, 2592, avChannel, 0);
                    break;
                }
            }
        }
    }

    /**
     * Selects the button and sends 0 for day, 1 for night or 2 for auto under type 1826. A
     * non-zero 1827 reply shows a failure notice.
     */
    public class NightModeClickListener implements View.OnClickListener {
        @Override
        @SuppressLint("NonConstantResourceId")
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.cameraSetting_nightMode_auto: {
                    setNightMode(2);
                    cameraSettingHelper.deviceSendCommandFromCameraSetting(mCamera, 1826, avChannel, 2);
                    break;
                }
                case R.id.cameraSetting_nightMode_day: {
                    setNightMode(0);
                    cameraSettingHelper.deviceSendCommandFromCameraSetting(mCamera, 1826, avChannel, 0);
                    break;
                }
                case R.id.cameraSetting_nightMode_night: {
                    setNightMode(1);
                    cameraSettingHelper.deviceSendCommandFromCameraSetting(mCamera, 1826, avChannel, 1);
                    break;
                }
            }
        }
    }

    /**
     * Sends 0 for normal or 3 for rotated under type 880. The 881 reply reports a failure, and the
     * 883 reply carries the current value.
     */
    public class RotationClickListener implements View.OnClickListener {
        @Override
        @SuppressLint("NonConstantResourceId")
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.cameraSetting_camera_view_rotation_normal: {
                    setCameraRotation(ZERO_VALUE);
                    cameraSettingHelper.deviceSendCommandFromCameraSetting(mCamera, 880, avChannel, 0);
                    break;
                }
                case R.id.cameraSetting_camera_view_rotation_rotate: {
                    setCameraRotation(3);
                    cameraSettingHelper.deviceSendCommandFromCameraSetting(mCamera, 880, avChannel, 3);
                    break;
                }
            }
        }
    }

    /**
     * Changes the period without changing on or off. It sets lightControlBusy, selects the button,
     * and sends the light's current state again with the new seconds: 1 for item colour, 0 for
     * yellow. Because busy is set, the set reply leaves the button's enabled state and lightOn
     * alone.
     */
    public class LightPeriodClickListener implements View.OnClickListener {
        @Override
        @SuppressLint("NonConstantResourceId")
        public void onClick(View view) {
            lightControlBusy = true;

            switch (view.getId()) {
                case R.id.cameraSetting_light_period_10s: {
                    lightPeriodSeconds = 10;
                    setLightPeriodSelection(LiveViewActivity.this, 0);
                    break;
                }
                case R.id.cameraSetting_light_period_15mins: {
                    lightPeriodSeconds = 900;
                    setLightPeriodSelection(LiveViewActivity.this, 4);
                    break;
                }
                case R.id.cameraSetting_light_period_1min: {
                    lightPeriodSeconds = 60;
                    setLightPeriodSelection(LiveViewActivity.this, 2);
                    break;
                }
                case R.id.cameraSetting_light_period_2mins: {
                    lightPeriodSeconds = 120;
                    setLightPeriodSelection(LiveViewActivity.this, 3);
                    break;
                }
                case R.id.cameraSetting_light_period_30s: {
                    lightPeriodSeconds = 30;
                    setLightPeriodSelection(LiveViewActivity.this, 1);
                    break;
                }
            }

            int currentColor = getBackgroundColor(lightControlLayout);

            if (currentColor != -1) {
                if (currentColor == getResources().getColor(R.color.KODA_ItemColor)) {
                    setLightControl(1, lightPeriodSeconds);
                } else if (currentColor == getResources().getColor(R.color.KODA_Yellow)) {
                    setLightControl(0, lightPeriodSeconds);
                }
            }
        }
    }

    /**
     * Sends 0, 25, 50 or 75 under type 804. A click from any other view sends 0.
     */
    public class MotionSensitivityClickListener implements View.OnClickListener {
        @Override
        @SuppressLint("NonConstantResourceId")
        public void onClick(View view) {
            int sensitivityValue = 0;

            switch (view.getId()) {
                case R.id.cameraSetting_camera_view_motion_close: {
                    sensitivityValue = ZERO_VALUE;
                    setMotionSensitivity(ZERO_VALUE);
                    break;
                }
                case R.id.cameraSetting_camera_view_motion_far: {
                    sensitivityValue = 50;
                    setMotionSensitivity(50);
                    break;
                }
                case R.id.cameraSetting_camera_view_motion_farthest: {
                    sensitivityValue = 75;
                    setMotionSensitivity(75);
                    break;
                }
                case R.id.cameraSetting_camera_view_motion_medium: {
                    sensitivityValue = 25;
                    setMotionSensitivity(25);
                    break;
                }
            }

            cameraSettingHelper.deviceSendCommandFromCameraSetting(mCamera, 804, avChannel, sensitivityValue);
        }
    }

    /**
     * Sends 0 for frequent, 1 for standard or 2 for light under type 2610. The 2611 reply reports
     * a failure, and the 2613 reply carries the current value.
     */
    public class MotionDelayClickListener implements View.OnClickListener {
        @Override
        @SuppressLint("NonConstantResourceId")
        public void onClick(View view) {
            int delayMode = 0;

            switch (view.getId()) {
                case R.id.cameraSetting_camera_view_motion_delay_frequent: {
                    delayMode = 0;
                    setMotionDelay(ZERO_VALUE);
                    break;
                }
                case R.id.cameraSetting_camera_view_motion_delay_light: {
                    delayMode = 2;
                    setMotionDelay(2);
                    break;
                }
                case R.id.cameraSetting_camera_view_motion_delay_standard: {
                    delayMode = 1;
                    setMotionDelay(1);
                    break;
                }
            }

            cameraSettingHelper.deviceSendCommandFromCameraSetting(mCamera, 2610, avChannel, delayMode);
        }
    }

    /**
     * Runs MotionDelayInfoRunnable, given this listener, on the UI thread.
     */
    public class MotionDelayInfoClickListener implements View.OnClickListener {
        public final LiveViewActivity activity = LiveViewActivity.this;
        @Override
        public void onClick(View view) {
            runOnUiThread(new MotionDelayInfoRunnable(this));
        }
    }

    /**
     * Same buckets as contrast, but the level is not saved to the database. When the touch ends it
     * is sent unreversed under type 2588, and the 2589 reply rewrites the label on success.
     */
    public class LightBrightnessSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean changed) {
            if (!changed) {
                return;
            }

            lightBrightnessProgress = progress;
            if (progress <= 15) {
                lightBrightnessLevel = 1;
            } else if (progress >= 16 && progress <= 35) {
                lightBrightnessLevel = 2;
            } else if (progress >= 36 && progress <= 55) {
                lightBrightnessLevel = 3;
            } else if (progress >= 56 && progress <= 65) {
                lightBrightnessLevel = 4;
            } else if (progress >= 66) {
                lightBrightnessLevel = 5;
            }

            switch (lightBrightnessLevel) {
                case 1: {
                    lightBrightnessValueText.setText(cameraSettingHelper.lightBrightnessValueToString(1));
                    break;
                }
                case 2: {
                    lightBrightnessValueText.setText(cameraSettingHelper.lightBrightnessValueToString(2));
                    break;
                }
                case 3: {
                    lightBrightnessValueText.setText(cameraSettingHelper.lightBrightnessValueToString(3));
                    break;
                }
                case 4: {
                    lightBrightnessValueText.setText(cameraSettingHelper.lightBrightnessValueToString(4));
                    break;
                }
                case 5: {
                    lightBrightnessValueText.setText(cameraSettingHelper.lightBrightnessValueToString(5));
                    break;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * For example, progress 70 is level 5, which is sent as 5 and snaps the bar to 80.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            cameraSettingHelper.deviceSendCommandFromCameraSetting(mCamera, 2588, avChannel, lightBrightnessLevel);

            if (lightBrightnessProgress <= 15) {
                lightBrightnessSeekBar.setProgress(0);
            } else if (lightBrightnessProgress >= 16 && lightBrightnessProgress <= 35) {
                lightBrightnessSeekBar.setProgress(20);
            } else if (lightBrightnessProgress >= 36 && lightBrightnessProgress <= 55) {
                lightBrightnessSeekBar.setProgress(40);
            } else if (lightBrightnessProgress >= 56 && lightBrightnessProgress <= 65) {
                lightBrightnessSeekBar.setProgress(60);
            } else if (lightBrightnessProgress >= 66) {
                lightBrightnessSeekBar.setProgress(80);
            }
        }
    }

    /**
     * Compares dotted versions part by part as whole numbers; missing parts count as 0.
     */
    public static int compareVersions(String left, String right) {
        String[] leftParts = left.split("\\.");
        String[] rightParts = right.split("\\.");
        for (int index = 0; index < Math.max(leftParts.length, rightParts.length); index++) {
            // Leading zeros are stripped, so a longer digit string is the larger number: 1.10
            // against 1.9 compares 10 with 9 by length and returns 1. Equal lengths fall back to
            // String order, which matches numeric order for digits. 1.0 equals 1, because
            // stripping 0 leaves nothing, the same as a missing part.
            String leftPart = index < leftParts.length ? leftParts[index].trim().replaceFirst("^0+", "") : "";
            String rightPart = index < rightParts.length ? rightParts[index].trim().replaceFirst("^0+", "") : "";
            // The result may be a length difference, not just -1 or 1, so only its sign is
            // meaningful; the device-info reply tests it against zero.
            if (leftPart.length() != rightPart.length()) {
                return leftPart.length() - rightPart.length();
            }
            int result = leftPart.compareTo(rightPart);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * Parses each IOCtrl reply on the main thread: message.what is the IOCtrl type, and the bundle
     * holds the channel and payload. Every case first checks that the payload is long enough for
     * the offsets it reads, and ignores shorter or missing data.
     */
    public class IOCtrlMessageHandler extends Handler {
        public final LiveViewActivity activity = LiveViewActivity.this;
        /**
         * Returns false for null as well as for short arrays, so a missing payload is ignored in
         * the same way as a truncated one.
         */
        private boolean hasLength(byte[] data, int length) {
            return data != null && data.length >= length;
        }

        @Override
        public void handleMessage(Message message) {
            Bundle data = message.getData();
            Intent localIntent = new Intent();
            Bundle localBundle = new Bundle();
            int channel = data.getInt("avChannel");
            byte[] byteArray = data.getByteArray("data");
            St_SInfo stSInfo = new St_SInfo();
            int check = IOTCAPIs.IOTC_Session_Check(mCamera.getMSID(), stSInfo);
            String firmwareVersion;
            Configuration configuration = getResources().getConfiguration();

            switch (message.what) {
                case 805: {
                    if (!hasLength(byteArray, 4)) {
                        break;
                    }
                    int value = int32_t.toInteger(byteArray, 0);
                    break;
                }
                // The sensitivity is byte 4, read as a signed byte, which holds 0, 25, 50 and 75.
                case 807: {
                    if (!hasLength(byteArray, 5)) {
                        break;
                    }
                    int motionDetectionValue = byteArray[4];
                    setMotionSensitivity(motionDetectionValue);
                    break;
                }
                // Device info: bytes 0 to 15 are stored as deviceUid, and the int at offset 32 is
                // formatted by ipToString as the firmware version, such as 1.2.3.10. 36 bytes
                // cover both fields.
                case 817: {
                    if (!hasLength(byteArray, 36)) {
                        break;
                    }
                    byte[] buffer = new byte[16];
                    System.arraycopy(byteArray, 0, buffer, 0, buffer.length);
                    deviceUid = bytesToString(buffer);
                    int ipAddress = int32_t.toInteger(byteArray, 32);
                    firmwareVersion = ipToString(LiveViewActivity.this, ipAddress);

                    if (firmwareVersionText != null && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        firmwareVersionText.setText(firmwareVersion);
                    }
                    uidDatabase.updateProductNameAndFwVersion(deviceUid, mCamera.getUID(), firmwareVersion);

                    // A newer listed OTA version with HIGH status stops audio and video,
                    // unregisters this activity and opens the forced upgrade screen; a newer
                    // version with another status does nothing here. When the listed version is
                    // not newer, the periodic snapshot timer starts, at most once.
                    if (compareVersions(LightCamViewActivity.otaVersion, firmwareVersion) > 0) {
                        if (LightCamViewActivity.otaStatus.equalsIgnoreCase("HIGH")) {
                            mCamera.stopSpeaking(avChannel);
                            mCamera.stopListening(avChannel);
                            mCamera.stopAcousticEchoCanceler();
                            mCamera.stopShow(avChannel);
                            mCamera.unregisterIOTCListener(LiveViewActivity.this);
                            localIntent.setClass(LiveViewActivity.this, LightCamFWForceUpgradeActivity.class);
                            startActivity(localIntent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    } else if (otaCheckTimer == null) {
                        otaCheckTimer = new Timer();
                        TimerTask otaCheckTask = new TimerTask() {
                            @Override
                            public void run() {
                                takeSnapshot();
                            }
                        };

                        otaCheckTimer.schedule(otaCheckTask, 500L, 3000L);
                    }
                    break;
                }
                // Access points can arrive over several replies. The first int is the count, taken
                // as ssidTotal only when it is zero. Entries start at offset 4, each
                // SWifiAp.getTotalSize() bytes long, with a 32-byte SSID followed by mode,
                // encryption, signal and status bytes. Each reply subtracts the entries it held,
                // and the list is built once ssidTotal reaches zero.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP: {
                    if (!hasLength(byteArray, 4)) {
                        break;
                    }
                    int wifiApExist = int32_t.toInteger(byteArray);
                    int dataLength = byteArray.length;

                    if (wifiListHelper.ssidTotal == ZERO_VALUE) {
                        wifiListHelper.ssidTotal = wifiApExist;
                    }

                    int totalSize = AVIOCTRLDEFs.SWifiAp.getTotalSize();

                    if (wifiApExist > 0) {
                        if (byteArray.length >= 36 + 4) {
                            int index;

                            for (index = 0; index < wifiApExist; ++index) {
                                int offset = index * totalSize + 4;

                                // Stops at the first entry whose 36 read bytes would run past the
                                // end of the payload.
                                if (offset + 36 > byteArray.length) {
                                    break;
                                }

                                byte[] ssid = new byte[32];
                                System.arraycopy(byteArray, offset, ssid, 0, ssid.length);
                                byte mode = byteArray[offset + 32];
                                byte enctype = byteArray[offset + 32 + 1];
                                byte signal = byteArray[offset + 32 + 2];
                                byte status = byteArray[offset + 32 + 3];
                                wifiListHelper.mWifiList.add(new AVIOCTRLDEFs.SWifiAp(ssid, mode, enctype, signal, status));
                            }

                            wifiListHelper.ssidTotal -= index;
                        }
                    }

                    if (wifiListHelper.ssidTotal == ZERO_VALUE) {
                        // Sort access points by signal strength, strongest first.
                        for (int i4 = wifiListHelper.mWifiList.size() - 1; i4 > 0; --i4) {
                            for (int j = 0; j < i4; ++j) {
                                if (wifiListHelper.mWifiList.get(j).signal < wifiListHelper.mWifiList.get(j + 1).signal) {
                                    Collections.swap(wifiListHelper.mWifiList, j, j + 1);
                                }
                            }
                        }
                        // Signals are signed bytes sorted into three icon levels: 0 down to -57 is
                        // 1, -58 to -90 is 2, and anything else, including positive values, is 3.
                        // For example, -60 gives 2.
                        wifiListHelper.arySSID = new String[wifiListHelper.mWifiList.size()];
                        wifiListHelper.arySignal = new int[wifiListHelper.mWifiList.size()];

                        for (int i5 = 0; i5 < wifiListHelper.mWifiList.size(); ++i5) {
                            wifiListHelper.arySSID[i5] = bytesToString(wifiListHelper.mWifiList.get(i5).ssid);

                            if (wifiListHelper.mWifiList.get(i5).signal <= 0 && wifiListHelper.mWifiList.get(i5).signal >= -57) {
                                wifiListHelper.arySignal[i5] = 1;
                            } else if (wifiListHelper.mWifiList.get(i5).signal < -57 && wifiListHelper.mWifiList.get(i5).signal >= -90) {
                                wifiListHelper.arySignal[i5] = 2;
                            } else {
                                wifiListHelper.arySignal[i5] = 3;
                            }
                        }

                        // Once all entries are in, the list is shown and the Wi-Fi spinner is
                        // hidden and stopped.
                        wifiListHelper.initWifiListComponet();
                        wifiListProgressImage.setVisibility(View.INVISIBLE);
                        wifiListProgressAnimation.stop();
                    }
                    break;
                }
                // Any dialog still open is closed first. Result 0 shows the finish dialog, whose
                // OK button gets LiveViewDialogClickListener; any other result shows the failure
                // notice.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP: {
                    if (!hasLength(byteArray, 4)) {
                        break;
                    }
                    int wifiApSet = int32_t.toInteger(byteArray);

                    if (messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }

                    if (wifiApSet == 0) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(LiveViewActivity.this).create();
                        alertDialog.setCancelable(false);
                        View view = alertDialog.getLayoutInflater().inflate(R.layout.light_cam_download_fw_finish_dialog, null);
                        TextView downloadTitle = view.findViewById(R.id.download_title);
                        downloadTitle.setVisibility(View.GONE);
                        TextView downloadMessage = view.findViewById(R.id.download_message);
                        downloadMessage.setText(R.string.live_view_device_setting_change_wifi_finish);
                        Button downloadOkButton = view.findViewById(R.id.download_ok);
                        downloadOkButton.setOnClickListener(new LiveViewDialogClickListener(this, alertDialog));
                        alertDialog.setView(view);
                        alertDialog.show();
                    }
                    else {
                        NoticeHelper.showNotice(LiveViewActivity.this, R.string.enterWifiPassword_set_wifi_fail, LiveViewActivity.this, 1);
                    }
                    break;
                }
                // The current SSID is the first 32 bytes; a name that reads as empty shows the
                // none string. This reply also enables the change-Wi-Fi row again, which was
                // disabled when the device panel opened.
                case 837: {
                    if (!hasLength(byteArray, 32)) {
                        break;
                    }
                    byte[] ssid = new byte[32];
                    System.arraycopy(byteArray, 0, ssid, 0, ssid.length);
                    String ssidString = bytesToString(ssid);

                    if (ssidString.equals("")) {
                        wifiSsidText.setText(getString(R.string.none));
                    } else {
                        wifiSsidText.setText(bytesToString(ssid));
                    }

                    changeWifiLayout.setEnabled(true);
                    changeWifiLayout.setAlpha(1.0f);
                    break;
                }
                case 881: {
                    if (!hasLength(byteArray, 5)) {
                        break;
                    }
                    int result = byteArray[4];

                    if (result == 0) {
                        break;
                    }

                    NoticeHelper.showNotice(LiveViewActivity.this,
                            R.string.live_view_camera_setting_camera_view_rotation_set_fail, LiveViewActivity.this, 0);
                    break;
                }
                // Only 0 and 3 change the selection; other rotation values leave the buttons as
                // they are.
                case 883: {
                    if (!hasLength(byteArray, 5)) {
                        break;
                    }
                    byte rotationValue = byteArray[4];

                    if (rotationValue == 0) {
                        setCameraRotation(ZERO_VALUE);
                    } else if (rotationValue == 3) {
                        setCameraRotation(3);
                    }
                    break;
                }
                // Time zone reply of at least 268 bytes: an int at offset 8 and a 256-byte name at
                // offset 12. The name USA-PST opens the device panel and a notice, then runs
                // ActionTask a second later. Any other name is sent back under type 944 with the
                // current offset of a matching zone.
                case 929: {
                    if (!hasLength(byteArray, 268)) {
                        break;
                    }
                    byte[] tzName;
                    byte[] timezone = new byte[4];
                    System.arraycopy(byteArray, 8, timezone, 0, timezone.length);
                    int timezoneValueInt = int32_t.toInteger(timezone);
                    tzName = new byte[256];
                    System.arraycopy(byteArray, 12, tzName, 0, tzName.length);
                    String timeZone = bytesToString(tzName);

                    if (timezoneText != null && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        timezoneText.setText(timeZone);
                    }
                    if (timeZone.equals("USA-PST")) {
                        flipViewIn(LiveViewActivity.this, deviceSettingView);
                        final AlertDialog alertDialog = new AlertDialog.Builder(LiveViewActivity.this).create();
                        alertDialog.setCancelable(false);
                        View view = alertDialog.getLayoutInflater().inflate(R.layout.light_cam_download_fw_finish_dialog, null);
                        TextView downloadTitle = view.findViewById(R.id.download_title);
                        downloadTitle.setText(getString(R.string.time_zone_default_set_title));
                        TextView downloadMessage = view.findViewById(R.id.download_message);
                        downloadMessage.setText(getString(R.string.time_zone_default_set_message));
                        Button downloadOkButton = view.findViewById(R.id.download_ok);
                        downloadOkButton.setOnClickListener(new DismissDialogClickListener(this, alertDialog));
                        alertDialog.setView(view);
                        alertDialog.show();

                        uiHandler.postDelayed(new ActionTask(this), 1000L);
                    } else {
                        // Builds a search key from the name up to the first space. For example,
                        // "Asia/Taipei rest" gives "Asia/Taipei".
                        StringBuilder countryCode = new StringBuilder();

                        for (int index = 0; index < timeZone.length(); index++) {
                            if (timeZone.charAt(index) != ' ') {
                                countryCode.append(timeZone.charAt(index));
                            } else {
                                break;
                            }
                        }

                        // The first available Java zone ID that contains the key gives the offset.
                        // With no match, TimeZone.getTimeZone falls back to GMT, so the offset is
                        // 0.
                        String matchedTimeZoneId = "";
                        String[] availableTimezones = TimeZone.getAvailableIDs();
                        for (String s : availableTimezones) {
                            if (s.contains(countryCode.toString())) {
                                matchedTimeZoneId = s;
                                break;
                            }
                        }

                        // The device's own name bytes are sent back, not the matched Java ID.
                        byte[] timezoneArray = timeZone.getBytes();
                        TimeZone localTimeZone = TimeZone.getTimeZone(matchedTimeZoneId);
                        int offset = localTimeZone.getOffset(new Date().getTime()) / 1000 / 60;
                        mCamera.sendIOCtrl(ZERO_VALUE, 944, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(268, mCamera.getIsSupportTimeZone(), offset, timezoneArray));
                    }
                    break;
                }
                // Set-time-zone reply, with the name at offset 12. The view, database and panels
                // are updated only in portrait while the time zone list is visible.
                case 945: {
                    if (!hasLength(byteArray, 268)) {
                        break;
                    }
                    byte[] timezoneName = new byte[256];
                    System.arraycopy(byteArray, 12, timezoneName, 0, timezoneName.length);
                    String country = bytesToString(timezoneName);

                    if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT && timezoneListView.getVisibility() == View.VISIBLE) {
                        flipViewOut(LiveViewActivity.this, timezoneListView);
                        timezoneText.setText(country);
                        uidDatabase.updateTimezone(country, mCamera.getUID());

                        if (isTimezoneSetPending) {
                            flipViewOut(LiveViewActivity.this, deviceSettingView);
                        }
                    }
                    break;
                }
                // Brightness get reply. The device value in byte 4 is reversed to the UI level, so
                // 2 becomes 4 with progress 60. Any other value passes -1 to the label and leaves
                // the bar where it is.
                case 1539: {
                    if (!hasLength(byteArray, 5)) {
                        break;
                    }
                    int brightnessLevelValue;
                    int brightnessCommandLevel = byteArray[4];

                    switch (brightnessCommandLevel) {
                        case 1: {
                            brightnessLevelValue = 5;
                            brightnessSeekBar.setProgress(80);
                            break;
                        }
                        case 2: {
                            brightnessLevelValue = 4;
                            brightnessSeekBar.setProgress(60);
                            break;
                        }
                        case 3: {
                            brightnessLevelValue = 3;
                            brightnessSeekBar.setProgress(40);
                            break;
                        }
                        case 4: {
                            brightnessLevelValue = 2;
                            brightnessSeekBar.setProgress(20);
                            break;
                        }
                        case 5: {
                            brightnessLevelValue = 1;
                            brightnessSeekBar.setProgress(0);
                            break;
                        }
                        default: {
                            brightnessLevelValue = -1;
                            break;
                        }
                    }

                    brightnessValueText.setText(cameraSettingHelper.brightnessValueToString(brightnessLevelValue));
                    break;
                }
                // Brightness set reply; a non-zero result shows the failure notice.
                case 1541: {
                    if (!hasLength(byteArray, 4)) {
                        break;
                    }
                    int resultCode = int32_t.toInteger(byteArray, 0);

                    if (resultCode == 0) {
                        break;
                    }

                    NoticeHelper.showNotice(LiveViewActivity.this, R.string.live_view_camera_setting_brightness_set_fail,
                            LiveViewActivity.this, 0);
                    break;
                }
                // Contrast get reply, using the same reversal as brightness: device 1 is UI level
                // 5 at progress 80.
                case 1543: {
                    if (!hasLength(byteArray, 5)) {
                        break;
                    }
                    int contrastCommandLevel = byteArray[4];
                    int contrastLevelValue;

                    switch (contrastCommandLevel) {
                        case 1: {
                            contrastLevelValue = 5;
                            contrastSeekBar.setProgress(80);
                            break;
                        }
                        case 2: {
                            contrastLevelValue = 4;
                            contrastSeekBar.setProgress(60);
                            break;
                        }
                        case 3: {
                            contrastLevelValue = 3;
                            contrastSeekBar.setProgress(40);
                            break;
                        }
                        case 4: {
                            contrastLevelValue = 2;
                            contrastSeekBar.setProgress(20);
                            break;
                        }
                        case 5: {
                            contrastLevelValue = 1;
                            contrastSeekBar.setProgress(0);
                            break;
                        }
                        default: {
                            contrastLevelValue = -1;
                            break;
                        }
                    }

                    contrastValueText.setText(cameraSettingHelper.contrastValueToString(contrastLevelValue));
                    break;
                }
                // Contrast set reply; a non-zero result shows the failure notice.
                case 1545: {
                    if (!hasLength(byteArray, 4)) {
                        break;
                    }
                    int resultCode = int32_t.toInteger(byteArray, 0);

                    if (resultCode == 0) {
                        break;
                    }

                    NoticeHelper.showNotice(LiveViewActivity.this, R.string.live_view_camera_setting_contrast_set_fail,
                            LiveViewActivity.this, 0);
                    break;
                }
                case 1827: {
                    if (!hasLength(byteArray, 5)) {
                        break;
                    }
                    int result = byteArray[4];
                    if (result == 0) {
                        break;
                    }

                    NoticeHelper.showNotice(LiveViewActivity.this,
                            R.string.live_view_camera_setting_night_mode_set_fail, LiveViewActivity.this, 0);
                    break;
                }
                // Byte 4 is the current night mode, 0 to 2, passed straight to setNightMode.
                case 1829: {
                    if (!hasLength(byteArray, 5)) {
                        break;
                    }
                    byte mode = byteArray[4];
                    setNightMode(mode);
                    break;
                }
                // Firmware download progress. 255 means failure. Other values are shown as a
                // percentage in messageDialog, and 100 closes the dialog, sets firmwareDownloading
                // and ends the session.
                case 2049: {
                    if (!hasLength(byteArray, 4)) {
                        break;
                    }
                    int downloadPercent = int32_t.toInteger(byteArray, 0);

                    if (downloadPercent == 255) {
                        NoticeHelper.showNotice(LiveViewActivity.this,
                                R.string.live_view_device_setting_firmware_download_fail, LiveViewActivity.this, 0);
                    } else {
                        if (!messageDialog.isShowing()) {
                            messageDialog.tvTitle.setVisibility(View.VISIBLE);
                            messageDialog.tvTitle.setText(getString(R.string.live_view_device_setting_firmware_download));
                            messageDialog.tvTips.setText(downloadPercent + "%");
                            messageDialog.show();
                        } else {
                            messageDialog.tvTips.setText(downloadPercent + "%");
                        }

                        if (downloadPercent == 100) {
                            if (messageDialog.isShowing()) {
                                messageDialog.dismiss();
                            }

                            firmwareDownloading = true;
                            stopSession();
                        }
                    }
                    break;
                }
                // Light set reply. After a toggle, when busy is false, the button is enabled again
                // and a zero result clears lightOn so later get replies apply again. After a
                // period change, when busy is true, only the busy flag is cleared.
                case 2587: {
                    if (!hasLength(byteArray, 4)) {
                        break;
                    }
                    int lightSetResult = int32_t.toInteger(byteArray, 0);

                    if (lightSetResult == 0) {
                        if (!lightControlBusy) {
                            lightOn = false;
                        }
                    }

                    if (!lightControlBusy) {
                        lightControlLayout.setAlpha(1.0f);
                        lightControlLayout.setEnabled(true);
                    }

                    lightControlBusy = false;
                    break;
                }
                // Light brightness set reply: a zero result shows the level chosen on the seek
                // bar, and anything else shows the brightness failure notice.
                case 2589: {
                    if (!hasLength(byteArray, 4)) {
                        break;
                    }
                    int setLightBrightnessResult = int32_t.toInteger(byteArray, 0);

                    if (setLightBrightnessResult == 0) {
                        lightBrightnessValueText.setText(cameraSettingHelper.lightBrightnessValueToString(lightBrightnessLevel));
                    } else {
                        NoticeHelper.showNotice(LiveViewActivity.this, R.string.live_view_camera_setting_brightness_set_fail,
                                LiveViewActivity.this, 0);
                    }
                    break;
                }
                case 2593: {
                    if (!hasLength(byteArray, 4)) {
                        break;
                    }
                    int setPetModeResult = int32_t.toInteger(byteArray, 0);
                    if (setPetModeResult != 0) {
                        NoticeHelper.showNotice(LiveViewActivity.this,
                                R.string.live_view_camera_setting_pet_mode_set_fail, LiveViewActivity.this, 0);
                    }
                    break;
                }
                // The int is passed straight to setPetModeSelection: 0 is on, 1 is off.
                case 2597: {
                    if (!hasLength(byteArray, 4)) {
                        break;
                    }
                    int getPetModeResult = int32_t.toInteger(byteArray, 0);
                    setPetModeSelection(LiveViewActivity.this, getPetModeResult);
                    break;
                }
                case 2611: {
                    if (!hasLength(byteArray, 4)) {
                        break;
                    }
                    int setMotionDelayResult = int32_t.toInteger(byteArray, 0);

                    if (setMotionDelayResult != 0) {
                        NoticeHelper.showNotice(LiveViewActivity.this,
                                R.string.live_view_camera_setting_notification_delay_set_fail, LiveViewActivity.this, 0);
                    }
                    break;
                }
                // The int is passed straight to setMotionDelay: 0 frequent, 1 standard, 2 light.
                case 2613: {
                    if (!hasLength(byteArray, 4)) {
                        break;
                    }
                    int getMotionDelay = int32_t.toInteger(byteArray, 0);
                    setMotionDelay(getMotionDelay);
                    break;
                }
                // Light get reply: status 0 shows the light on in yellow, anything else shows it
                // off. The int at offset 4 selects a period button when it is 10, 30, 60, 120 or
                // 900 seconds. The whole reply is ignored while lightOn is set, so an answer still
                // in flight cannot undo a toggle.
                case 2621: {
                    if (!hasLength(byteArray, 8)) {
                        break;
                    }
                    int get_LightControlResponseStatus = int32_t.toInteger(byteArray, 0);
                    int get_LightControlResponseTime = int32_t.toInteger(byteArray, 4);

                    if (lightOn) {
                        Log.e("SmartHome", "LiveViewActivity - GET_LIGHT_CONTROL_RESP -> controlLight is YES...return get action");
                        return;
                    }

                    if (get_LightControlResponseStatus == 0) {
                        if (lightControlLayout != null) {
                            LayoutColors.setLayoutColor(LiveViewActivity.this, R.color.KODA_Yellow, lightControlLayout);
                        }
                        if (lightImage != null) {
                            LiveViewImageUtils.applyImageDrawable(LiveViewActivity.this, R.drawable.koda_liveviewicon_light, lightImage);
                        }
                    }
                    else {
                        if (lightControlLayout != null) {
                            LayoutColors.setLayoutColor(LiveViewActivity.this, R.color.KODA_ItemColor, lightControlLayout);
                        }
                        if (lightImage != null) {
                            LiveViewImageUtils.applyImageDrawable(LiveViewActivity.this, R.drawable.koda_liveviewicon_light_off, lightImage);
                        }
                    }

                    switch (get_LightControlResponseTime) {
                        case 10: {
                            setLightPeriodSelection(LiveViewActivity.this, 0);
                            break;
                        }
                        case 30: {
                            setLightPeriodSelection(LiveViewActivity.this, 1);
                            break;
                        }
                        case 60: {
                            setLightPeriodSelection(LiveViewActivity.this, 2);
                            break;
                        }
                        case 120: {
                            setLightPeriodSelection(LiveViewActivity.this, 3);
                            break;
                        }
                        case 900: {
                            setLightPeriodSelection(LiveViewActivity.this, 4);
                            break;
                        }
                    }
                    break;
                }
                // Light brightness level 1 to 5, not reversed. Level n moves the bar to (n - 1) *
                // 20.
                case 2623: {
                    if (!hasLength(byteArray, 4)) {
                        break;
                    }
                    int lightBrightnessValue = int32_t.toInteger(byteArray, 0);
                    lightBrightnessValueText.setText(cameraSettingHelper.lightBrightnessValueToString(lightBrightnessValue));

                    switch (lightBrightnessValue) {
                        case 1: {
                            lightBrightnessSeekBar.setProgress(0);
                            break;
                        }
                        case 2: {
                            lightBrightnessSeekBar.setProgress(20);
                            break;
                        }
                        case 3: {
                            lightBrightnessSeekBar.setProgress(40);
                            break;
                        }
                        case 4: {
                            lightBrightnessSeekBar.setProgress(60);
                            break;
                        }
                        case 5: {
                            lightBrightnessSeekBar.setProgress(80);
                            break;
                        }
                    }
                    break;
                }
                // Siren set reply. On success without sirenOn, the button is enabled and sirenBusy
                // cleared two seconds later through this handler's postDelayed; with sirenOn,
                // disableSirenControlsTemporarily runs. On failure the button is enabled at once
                // and its colour put back, and the busy notice is shown when sirenOn is false.
                case 2625: {
                    if (!hasLength(byteArray, 4)) {
                        break;
                    }
                    int sirenAlarmResponseStatus = int32_t.toInteger(byteArray, 0);

                    if (sirenAlarmResponseStatus == 0) {
                        int periodIndex = lightPeriodIndex;

                        if (!sirenOn) {
                            postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            sirenAlarmLayout.setAlpha(1.0f);
                                            sirenAlarmLayout.setEnabled(true);
                                            sirenBusy = false;
                                        }
                                    }, 2000L);
                        } else {
                            disableSirenControlsTemporarily(LiveViewActivity.this);
                        }
                    } else {
                        sirenAlarmLayout.setAlpha(1.0f);
                        sirenAlarmLayout.setEnabled(true);

                        if (!sirenOn) {
                            LayoutColors.setLayoutColor(LiveViewActivity.this,
                                    R.color.KODA_ItemColor, sirenAlarmLayout);
                            LiveViewImageUtils.applyImageDrawable(LiveViewActivity.this,
                                    R.drawable.koda_liveviewicon_alarm_off, sirenAlarmImage);
                            NoticeHelper.showNotice(LiveViewActivity.this,
                                    R.string.live_view_microphone_busy, LiveViewActivity.this, 1);
                        } else {
                            LayoutColors.setLayoutColor(LiveViewActivity.this,
                                    R.color.KODA_Yellow, sirenAlarmLayout);
                            LiveViewImageUtils.applyImageDrawable(LiveViewActivity.this,
                                    R.drawable.koda_liveviewicon_alarm, sirenAlarmImage);
                        }
                    }
                    break;
                }
                // Siren get reply: status 0 shows the siren yellow, anything else shows it off.
                // The reply is ignored while sirenBusy is set.
                case 2627: {
                    if (!hasLength(byteArray, 8)) {
                        break;
                    }
                    int get_SirenAlarmResponseStatus = int32_t.toInteger(byteArray, 0);
                    int get_SirenAlarmResponseTime = int32_t.toInteger(byteArray, 4);

                    if (sirenBusy) {
                        Log.e("SmartHome", "LiveViewActivity - GET_SIREN_ALARM_RESP -> controlLight is YES...return get action");
                        return;
                    }

                    if (get_SirenAlarmResponseStatus == 0) {
                        LayoutColors.setLayoutColor(LiveViewActivity.this,
                                R.color.KODA_Yellow, sirenAlarmLayout);
                        LiveViewImageUtils.applyImageDrawable(LiveViewActivity.this,
                                R.drawable.koda_liveviewicon_alarm, sirenAlarmImage);
                    } else {
                        LayoutColors.setLayoutColor(LiveViewActivity.this,
                                R.color.KODA_ItemColor, sirenAlarmLayout);
                        LiveViewImageUtils.applyImageDrawable(LiveViewActivity.this,
                                R.drawable.koda_liveviewicon_alarm_off, sirenAlarmImage);
                    }
                    break;
                }
                // Upgrade result: 0 shows the update-available text that
                // FirmwareUpgradeClickListener checks, and 1 the up-to-date text. Either way the
                // upgrade row is enabled again and firmwareQueried is cleared.
                case 2629: {
                    if (!hasLength(byteArray, 4)) {
                        break;
                    }
                    int firmwareUpgradeResultValue = int32_t.toInteger(byteArray);

                    if (firmwareUpgradeResultValue == 0) {
                        firmwareResultText.setText(getString(R.string.live_view_device_setting_firmware_update));
                    } else if (firmwareUpgradeResultValue == 1) {
                        firmwareResultText.setText(getString(R.string.live_view_device_setting_firmware_up_to_date));
                    }

                    firmwareQueried = false;
                    upgradeLayout.setEnabled(true);
                    upgradeLayout.setAlpha(1.0f);
                    break;
                }
                // Speaker status: 0 means busy and shows the notice; any other value starts the
                // microphone.
                case 2647: {
                    if (!hasLength(byteArray, 4)) {
                        break;
                    }
                    int get_MicrophoneStatusValue = int32_t.toInteger(byteArray);

                    if (get_MicrophoneStatusValue == 0) {
                        NoticeHelper.showNotice(LiveViewActivity.this,
                                R.string.live_view_microphone_busy, LiveViewActivity.this, 1);
                    } else {
                        startMicrophone(LiveViewActivity.this);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The cancel button's visibility holds the open or closed state. When it is hidden, a click on
     * the camera or device setting layout flashes it yellow for 150 ms, requests that panel's
     * data, flips the panel in and shows cancel. When it is shown, any click, on cancel or either
     * layout, closes the innermost open view: the Wi-Fi list, then the time zone list, then the
     * panel. Cancel is hidden only when the panel itself closes.
     */
    public class SettingsPanelClickListener implements View.OnClickListener {
        @Override
        @SuppressLint("NonConstantResourceId")
        public void onClick(View view) {
            if (cancelButton.getVisibility() == View.INVISIBLE) {
                switch (view.getId()) {
                    case R.id.liveView_cameraSetting_layout: {
                        currentSettingPanel = "CAMERA_SETTING";
                        cameraSettingLayout.setBackgroundColor(getResources().getColor(R.color.KODA_Yellow));

                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        LayoutColors.setLayoutColor(LiveViewActivity.this, R.color.KODA_ItemColor, cameraSettingLayout);
                                    }
                                }, 150L);

                        cameraSettingHelper.sendCameraSettingsInformationCommand(mCamera);
                        flipViewIn(LiveViewActivity.this, cameraSettingView);
                        break;
                    }
                    case R.id.liveView_deviceSetting_layout: {
                        currentSettingPanel = "DEVICE_SETTING";
                        deviceSettingLayout.setBackgroundColor(getResources().getColor(R.color.KODA_Yellow));

                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        LayoutColors.setLayoutColor(LiveViewActivity.this, R.color.KODA_ItemColor, deviceSettingLayout);
                                    }
                                }, 150L);

                        cameraSettingHelper.sendDeviceSettingsInformationCommand(mCamera);
                        cameraSettingHelper.getSerialNumberFromFirebase(mCamera, serialNumberText);
                        deviceNameText.setText(mCamera.getName());
                        wifiStatusText.setText(connectionStatusText);

                        // The status text turns green only when it equals the online string; any
                        // other text is white.
                        if (connectionStatusText.equals(getString(R.string.live_view_device_setting_wifi_online))) {
                            wifiStatusText.setTextColor(getResources().getColor(R.color.colorGreen));
                        } else {
                            wifiStatusText.setTextColor(getResources().getColor(R.color.colorWhite));
                        }

                        if (!firmwareQueried) {
                            mCamera.sendIOCtrl(0, 2628, AVIOCTRLDEFs_KODA.SMsgAVIoctrlGetUpgradeFWResultReq.parseContent());
                            firmwareQueried = true;
                        }

                        // Change-Wi-Fi and upgrade stay dimmed and disabled until the 837 SSID
                        // reply and the 2629 upgrade-result reply enable them again.
                        changeWifiLayout.setEnabled(false);
                        changeWifiLayout.setAlpha(0.6f);
                        upgradeLayout.setEnabled(false);
                        upgradeLayout.setAlpha(0.6f);
                        flipViewIn(LiveViewActivity.this, deviceSettingView);
                        break;
                    }
                }

                cancelButton.setVisibility(View.VISIBLE);
            } else {
                if (currentSettingPanel.equals("CAMERA_SETTING")) {
                    if (cameraSettingView.getVisibility() == View.VISIBLE) {
                        flipViewOut(LiveViewActivity.this, cameraSettingView);
                        cancelButton.setVisibility(View.INVISIBLE);
                    }
                } else if (currentSettingPanel.equals("DEVICE_SETTING")) {
                    if (wifiListView.getVisibility() == View.VISIBLE) {
                        flipViewOut(LiveViewActivity.this, wifiListView);
                    } else if (timezoneListView.getVisibility() == View.VISIBLE) {
                        flipViewOut(LiveViewActivity.this, timezoneListView);
                    } else if (deviceSettingView.getVisibility() == View.VISIBLE) {
                        flipViewOut(LiveViewActivity.this, deviceSettingView);
                        cancelButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Opens the rename dialog. OK passes this listener, the text field and the dialog to
     * DeviceNameConfirmListener; cancel uses AlertDialogButtonListener.
     */
    public class DeviceNameClickListener implements View.OnClickListener {
        public final LiveViewActivity activity = LiveViewActivity.this;
        @Override
        public void onClick(View view) {
            final AlertDialog alertDialog = new AlertDialog.Builder(LiveViewActivity.this).create();
            View dialogView = alertDialog.getLayoutInflater().inflate(R.layout.light_cam_modify_name_dialog, null);
            EditText modifyDeviceNameEditText = dialogView.findViewById(R.id.deviceName_editText);
            Button modifyNameOkButton = dialogView.findViewById(R.id.deviceName_ok);
            modifyNameOkButton.setOnClickListener(new DeviceNameConfirmListener(this, modifyDeviceNameEditText, alertDialog));
            Button modifyNameCancelButton = dialogView.findViewById(R.id.deviceName_cancel);
            modifyNameCancelButton.setOnClickListener(new AlertDialogButtonListener(alertDialog, 1));
            alertDialog.setView(dialogView);
            alertDialog.show();
        }
    }

    /**
     * Fills the time zone list starting from the zone currently shown, then flips the list in.
     */
    public class TimezoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            timezoneListHelper.readCSV(timezoneText.getText().toString());
            flipViewIn(LiveViewActivity.this, timezoneListView);
        }
    }

    /**
     * Opens the Wi-Fi list with its spinner running, resets the helper's list and records the
     * current SSID, then asks the camera for nearby access points.
     */
    public class WifiChangeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            flipViewIn(LiveViewActivity.this, wifiListView);
            wifiListProgressImage.setVisibility(View.VISIBLE);
            wifiListProgressAnimation.start();
            wifiListHelper.initWifiReference();
            wifiListHelper.currentSSIDString = wifiSsidText.getText().toString();
            mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
        }
    }

    /**
     * Acts only when the result text shows the update-available string set by the 2629 reply; it
     * then runs UiRefreshRunnable with this listener on the UI thread.
     */
    public class FirmwareUpgradeClickListener implements View.OnClickListener {
        public final LiveViewActivity activity = LiveViewActivity.this;
        @Override
        public void onClick(View view) {
            String latestFirmwareVersion = firmwareResultText.getText().toString();

            if (latestFirmwareVersion.equals((getString(R.string.live_view_device_setting_firmware_update)))) {
                runOnUiThread(new UiRefreshRunnable(this));
            }
        }
    }

    /**
     * Confirmation dialog for removing the device. OK goes to LiveViewDialogClickListener and
     * cancel to AlertDialogButtonListener.
     */
    public class RemoveDeviceClickListener implements View.OnClickListener {
        public final LiveViewActivity activity = LiveViewActivity.this;
        @Override
        public void onClick(View view) {
            final AlertDialog alertDialog = new AlertDialog.Builder(LiveViewActivity.this).create();
            View dialogView = alertDialog.getLayoutInflater().inflate(R.layout.light_cam_remove_device_dialog, null);
            Button removeDeviceOkButton = dialogView.findViewById(R.id.removeDevice_ok);
            removeDeviceOkButton.setOnClickListener(new LiveViewDialogClickListener(this, alertDialog));
            Button removeDeviceCancelButton = dialogView.findViewById(R.id.removeDevice_cancel);
            removeDeviceCancelButton.setOnClickListener(new AlertDialogButtonListener(alertDialog, 1));
            alertDialog.setView(dialogView);
            alertDialog.show();
        }
    }

    /**
     * Gives press and release feedback through slideMenuEvents for each menu row. It returns
     * false, which leaves the event unconsumed, so the row's click listener still fires.
     */
    public class SlideMenuTouchListener implements View.OnTouchListener {
        @Override
        @SuppressLint({"NonConstantResourceId", "ClickableViewAccessibility"})
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    switch (view.getId()) {
                        case R.id.slide_subscription_plan: {
                            slideMenuEvents.onTouchActionDownEvent(subscriptionPlanLayout, subscriptionPlanText);
                            break;
                        }
                        case R.id.slide_account_information: {
                            slideMenuEvents.onTouchActionDownEvent(accountInformationLayout, accountInformationText);
                            break;
                        }
                        case R.id.slide_test_wifi_speed: {
                            slideMenuEvents.onTouchActionDownEvent(testWifiSpeedLayout, testWifiSpeedText);
                            break;
                        }
                        case R.id.slide_help: {
                            slideMenuEvents.onTouchActionDownEvent(helpLayout, helpText);
                            break;
                        }
                        case R.id.slide_logout: {
                            // For logout, the dialog text is set on press; the click handler shows
                            // the dialog afterwards.
                            if (!messageDialog.isShowing()) {
                                messageDialog.tvTips.setText(R.string.logout);
                            }
                            slideMenuEvents.onTouchActionDownEvent(logoutLayout, logoutText);
                            break;
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    switch (view.getId()) {
                        case R.id.slide_subscription_plan: {
                            slideMenuEvents.onTouchActionUpEvent(subscriptionPlanLayout, subscriptionPlanText);
                            break;
                        }
                        case R.id.slide_account_information: {
                            slideMenuEvents.onTouchActionUpEvent(accountInformationLayout, accountInformationText);
                            break;
                        }
                        case R.id.slide_test_wifi_speed: {
                            slideMenuEvents.onTouchActionUpEvent(testWifiSpeedLayout, testWifiSpeedText);
                            break;
                        }
                        case R.id.slide_help: {
                            slideMenuEvents.onTouchActionUpEvent(helpLayout, helpText);
                            break;
                        }
                        case R.id.slide_logout: {
                            slideMenuEvents.onTouchActionUpEvent(logoutLayout, logoutText);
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
     * Runs the action for a menu row, then its click feedback. Logout closes the menu, shows the
     * dialog, starts ThreadTPNS with MAPPING_CLEAN and runs LiveViewLogoutTask(0) three seconds
     * later.
     */
    public class SlideMenuItemClickListener implements View.OnClickListener {
        @Override
        @SuppressLint("NonConstantResourceId")
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.slide_account_information: {
                    slideMenuEvents.pushAccountInformationList();
                    slideMenuEvents.onClickEvent(accountInformationLayout, accountInformationText);
                    break;
                }
                case R.id.slide_help: {
                    slideMenuEvents.pushHelpGuideList();
                    slideMenuEvents.onClickEvent(helpLayout, helpText);
                    break;
                }
                case R.id.slide_logout: {
                    if (!slideMenu.isClosed()) {
                        slideMenu.closeLeftSideSmooth();
                    }

                    if (messageDialog != null && !messageDialog.isShowing()) {
                        messageDialog.show();
                    }

                    ThreadTPNS threadTPNS = new ThreadTPNS(LiveViewActivity.this, "", ThreadTPNS.MAPPING_CLEAN);
                    threadTPNS.start();
                    new Handler().postDelayed(new LiveViewLogoutTask(LiveViewActivity.this, ZERO_VALUE), 3000L);
                    slideMenuEvents.onClickEvent(logoutLayout, logoutText);
                    break;
                }
                case R.id.slide_subscription_plan: {
                    slideMenuEvents.pushSubscriptionWebView();
                    slideMenuEvents.onClickEvent(subscriptionPlanLayout, subscriptionPlanText);
                    break;
                }
                case R.id.slide_test_wifi_speed: {
                    slideMenuEvents.openTestWifiSpeedWebSite();
                    slideMenuEvents.onClickEvent(testWifiSpeedLayout, testWifiSpeedText);
                    break;
                }
            }
        }
    }

    /**
     * Sets the menu's behind padding to the button's global right plus left edge, so a button
     * spanning 0 to 144 gives 144, then toggles the drawer.
     */
    public class SlideMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Rect rectangle = new Rect();
            slideMenuButton.getGlobalVisibleRect(rectangle);
            slideMenu.setBehindPadding(rectangle.right + rectangle.left);
            slideMenu.toggleLeftDrawer();
        }
    }
}
