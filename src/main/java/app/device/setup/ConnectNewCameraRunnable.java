/*
 * Brings the already created static EnterWifiPasswordActivity.newCamera online and registers the
 * activity as its listener before connect and start.
 */
package app.device.setup;

import com.tutk.avioctrldefine.AVIOCTRLDEFs;
import com.evlanex.koda.Add_Device.EnterWifiPasswordActivity;

public class ConnectNewCameraRunnable implements Runnable {

    public final EnterWifiPasswordActivity activity;
    public final String uid;
    public final String password;

    public ConnectNewCameraRunnable(EnterWifiPasswordActivity activity, String uid, String password) {
        this.activity = activity;
        this.uid = uid;
        this.password = password;
    }

    @Override
    public void run() {
        // This runnable does not create the camera, so newCamera must be non-null before run is
        // called.
        EnterWifiPasswordActivity.newCamera.registerIOTCListener(activity);
        EnterWifiPasswordActivity.newCamera.connect(uid);
        // Unlike ConnectCameraRunnable, start here takes one numeric argument before the fixed
        // admin account and the password.
        EnterWifiPasswordActivity.newCamera.start(0, "admin", password);
        // Same audio-out-format request as ConnectCameraRunnable.
        EnterWifiPasswordActivity.newCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
    }
}
