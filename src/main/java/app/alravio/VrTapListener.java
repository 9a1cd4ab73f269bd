/*
 * Receives VR library click gestures and ignores every one; the photo view passed to the
 * constructor is not stored.
 */
package app.alravio;

import android.view.MotionEvent;

import com.asha.vrlib.MDVRLibrary;
import com.zenlavik.player.fnplayerlib.FN360Player.FNVRPhotoView;

public class VrTapListener implements MDVRLibrary.IGestureListener {
    public VrTapListener(FNVRPhotoView fNVRPhotoView) {
    }

    @Override // com.asha.vrlib.MDVRLibrary.IGestureListener
    public void onClick(MotionEvent motionEvent) {
    }
}
