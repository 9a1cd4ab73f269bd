package app.alravio;

import com.asha.vrlib.MDVRLibrary;
import com.zenlavik.player.fnplayerlib.FN360Player.FNVRPhotoView;

/**
 * Any not-supported report, whatever its code, clears the static FNVRPhotoView.motionSupport shared by all
 * views.
 */
public class VrNotSupportListener implements MDVRLibrary.INotSupportCallback {
    public VrNotSupportListener(FNVRPhotoView fNVRPhotoView) {
    }

    @Override // com.asha.vrlib.MDVRLibrary.INotSupportCallback
    public void onNotSupport(int i) {
        FNVRPhotoView.motionSupport = false;
    }
}
