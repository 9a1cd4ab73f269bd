package app.alravio;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.texture.MD360BitmapTexture;
import com.zenlavik.player.fnplayerlib.FN360Player.FNVRPhotoView;

public class VrBitmapProvider implements MDVRLibrary.IBitmapProvider {
    public final FNVRPhotoView view;

    /**
     * The view's current photo is read on every call, so a photo replaced later is what gets supplied.
     */
    @Override // com.asha.vrlib.MDVRLibrary.IBitmapProvider
    public void onProvideBitmap(MD360BitmapTexture.Callback callback) {
        this.view.loadPhoto(this.view.photo, callback);
    }

    public VrBitmapProvider(FNVRPhotoView fNVRPhotoView) {
        this.view = fNVRPhotoView;
    }
}
