package app.alravio;

import com.asha.vrlib.MDVRLibrary;
import com.zenlavik.player.fnplayerlib.FN360Player.FNVRPhotoView;

/**
 * Every not-supported code clears the static FNVRPhotoView.motionSupport. The constructor argument is not
 * kept.
 */
public class VrNotSupportHandler implements MDVRLibrary.INotSupportCallback {
    public VrNotSupportHandler(FNVRPhotoView fNVRPhotoView) {
    }

    @Override // com.asha.vrlib.MDVRLibrary.INotSupportCallback
    public void onNotSupport(int i) {
        FNVRPhotoView.motionSupport = false;
    }
}
