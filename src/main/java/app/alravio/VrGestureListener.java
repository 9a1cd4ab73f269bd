/*
 * Accepts click gestures from the VR library and does nothing with them; the photo view given to
 * the constructor is not kept.
 */
package app.alravio;

import android.view.MotionEvent;

import com.asha.vrlib.MDVRLibrary;
import com.zenlavik.player.fnplayerlib.FN360Player.FNVRPhotoView;

public class VrGestureListener implements MDVRLibrary.IGestureListener {
    public VrGestureListener(FNVRPhotoView fNVRPhotoView) {
    }

    @Override // com.asha.vrlib.MDVRLibrary.IGestureListener
    public void onClick(MotionEvent motionEvent) {
    }
}
