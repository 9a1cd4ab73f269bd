/*
 * Creates a new camera object, stores it in the static AutoPairingActivity.myCamera and brings it
 * online. The activity is registered as its listener before connect and start, so the listener is
 * in place for any callbacks those calls produce.
 */
package app.device.setup;

import com.tutk.avioctrldefine.AVIOCTRLDEFs;
import com.evlanex.koda.Add_Device.AutoPairingActivity;
import com.evlanex.koda.TUTK_Class.MyCamera;

public class ConnectCameraRunnable implements Runnable {

    public final AutoPairingActivity activity;
    public final String cameraUid;
    public final String password;

    public ConnectCameraRunnable(AutoPairingActivity activity, String cameraUid, String password) {
        this.activity = activity;
        this.cameraUid = cameraUid;
        this.password = password;
    }

    @Override
    public void run() {
        // Replaces any earlier static camera object. The account name is fixed as admin and only
        // the password varies.
        AutoPairingActivity.myCamera = new MyCamera(activity, "Camera", cameraUid, "admin", password);
        AutoPairingActivity.myCamera.registerIOTCListener(activity);
        AutoPairingActivity.myCamera.connect(cameraUid);
        AutoPairingActivity.myCamera.start(0, 0, "admin", password);
        // After start, asks the camera for its audio-out format.
        AutoPairingActivity.myCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
    }
}
