/*
 * Runnable for LiveViewActivity whose type picks the work: type 0 tears down the live session and
 * leaves the screen, any other type shows a storage permission toast. Teardown records which audio
 * path was on in the camera's LastAudioMode, stops speaking, listening, echo cancelling and
 * display on avChannel, detaches both monitors and closes the message dialog. It then broadcasts a
 * reload intent and picks the next screen from pairingResult, isAuxiliaryEnabled and
 * firmwareDownloading.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

import com.tutk.IOTC.IMonitor;
import com.evlanex.koda.Add_Device.AutoPairingActivity;
import com.evlanex.koda.Add_Device.EnterWifiPasswordActivity;
import com.evlanex.koda.Light_Cam.DeviceList.LightCamFWForceUpgradeActivity;
import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;
import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;

public final class LiveViewExitTask implements Runnable {

    public final int type;

    public final LiveViewActivity activity;

    public LiveViewExitTask(LiveViewActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.type) {
            default:
                LiveViewActivity activity = this.activity;
                // Toast.makeText needs a thread with a Looper, so this task must be posted to one
                // such as the main thread.
                Toast.makeText(activity, activity.getString(R.string.live_view_storage_permission), Toast.LENGTH_SHORT).show();
                break;
            case 0:
                LiveViewActivity liveViewActivity = this.activity;
                AudioManager audioManager = (AudioManager) liveViewActivity.getSystemService(Context.AUDIO_SERVICE);
                int audioMode = audioManager.getMode();
                audioManager.setMode(AudioManager.MODE_NORMAL);
                // soundOn wins over microphoneOn: with both on LastAudioMode is 1, with only the
                // microphone 2, with neither 0.
                if (liveViewActivity.soundOn) {
                    liveViewActivity.mCamera.LastAudioMode = 1;
                } else if(liveViewActivity.microphoneOn){
                    liveViewActivity.mCamera.LastAudioMode = 2;
                } else {
                    liveViewActivity.mCamera.LastAudioMode = 0;
                }
                // Audio, echo cancelling and display all stop on avChannel before any disconnect
                // below.
                liveViewActivity.mCamera.stopSpeaking(liveViewActivity.avChannel);
                liveViewActivity.mCamera.stopListening(liveViewActivity.avChannel);
                liveViewActivity.mCamera.stopAcousticEchoCanceler();
                liveViewActivity.mCamera.stopShow(liveViewActivity.avChannel);
                // With no groupSingleLiveView the camera disconnects; with one, the connection
                // stays open and a value containing FourSplit requests orientation 0,
                // SCREEN_ORIENTATION_LANDSCAPE.
                if(liveViewActivity.groupSingleLiveView == null) {
                    liveViewActivity.mCamera.disconnect();
                } else {
                    if(liveViewActivity.groupSingleLiveView.contains("FourSplit")) {
                        liveViewActivity.setRequestedOrientation(0);
                    }
                }
                // Unregistered in both cases, including when the connection is kept for a group.
                liveViewActivity.mCamera.unregisterIOTCListener(liveViewActivity);
                // Either monitor may be null; each is detached only when present.
                IMonitor monitor = liveViewActivity.softMonitor;
                if (monitor != null) {
                    monitor.deattachCamera();
                }

                IMonitor monitor2 = liveViewActivity.hardMonitor;
                if (monitor2 != null) {
                    monitor2.deattachCamera();
                }

                Dialog dialog = liveViewActivity.messageDialog;
                if (dialog != null) {
                    if (dialog.isShowing())
                        liveViewActivity.messageDialog.dismiss();
                }

                // Sent before the branch below, so receivers get it on every exit path of type 0.
                liveViewActivity.sendBroadcast(new Intent("LastPhotoAmdTimestampMapReload"));

                // After successful pairing, or when isAuxiliaryEnabled is set, shared camera state
                // is reset and the device list restarts. During a firmware download, the
                // force-upgrade screen opens instead; otherwise the activity finishes.
                if (liveViewActivity.pairingResult == null || !liveViewActivity.pairingResult.equals("PAIRING_SUCCESS")) {
                    // Reached when pairingResult is null or anything but PAIRING_SUCCESS;
                    // isAuxiliaryEnabled is checked before firmwareDownloading, so with both set
                    // the device list restarts.
                    if (liveViewActivity.isAuxiliaryEnabled) {
                        // Static camera references on the pairing screens are nulled and the
                        // shared lists emptied, skipping any list that is null.
                        EnterWifiPasswordActivity.newCamera = null;
                        AutoPairingActivity.myCamera = null;

                        liveViewActivity.mCamera = null;
                        if (MainActivity.CameraList != null)
                            MainActivity.CameraList.clear();
                        if (MainActivity.DeviceList != null)
                            MainActivity.DeviceList.clear();

                        Intent intent = new Intent(liveViewActivity, LightCamViewActivity.class);
                        // CLEAR_TASK works only together with NEW_TASK; combined, they drop every
                        // activity in the task and start LightCamViewActivity as its new root.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        liveViewActivity.startActivity(intent);
                    } else if (liveViewActivity.firmwareDownloading) {
                        // The static camera on LightCamViewActivity is dropped before the
                        // force-upgrade screen opens; this activity is not finished on this path.
                        LightCamViewActivity.camera = null;

                        Intent intent = new Intent();
                        intent.setClass(liveViewActivity, LightCamFWForceUpgradeActivity.class);
                        liveViewActivity.startActivity(intent);
                        // overridePendingTransition must follow startActivity or finish directly
                        // to apply to that transition.
                        liveViewActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    } else {
                        liveViewActivity.finish();
                        liveViewActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                } else {
                    // Same reset and restart as the isAuxiliaryEnabled branch; keep the two in step.
                    EnterWifiPasswordActivity.newCamera = null;
                    AutoPairingActivity.myCamera = null;

                    // mCamera is nulled only after every call above that uses it.
                    liveViewActivity.mCamera = null;
                    if (MainActivity.CameraList != null)
                        MainActivity.CameraList.clear();
                    if (MainActivity.DeviceList != null)
                        MainActivity.DeviceList.clear();

                    Intent intent = new Intent(liveViewActivity, LightCamViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    liveViewActivity.startActivity(intent);
                }
                break;
        }

    }
}
