package app.alravio;

import android.graphics.Bitmap;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.texture.MD360BitmapTexture;
import com.zenlavik.player.fnplayerlib.FN360Player.FNVRPhotoView;

public class VrBitmapTextureProvider implements MDVRLibrary.IBitmapProvider {
    public final Bitmap bitmap;
    public final FNVRPhotoView view;

    @Override // com.asha.vrlib.MDVRLibrary.IBitmapProvider
    public void onProvideBitmap(MD360BitmapTexture.Callback callback) {
        // With a null bitmap, nothing happens: the callback is never given a texture and redraw() is
        // not called.
        if (this.bitmap != null) {
            if (this.view.vrLibrary != null) {
                // vrLibrary, when set, gets the bitmap size before the texture is handed over; for
                // example, 4096x2048 passes 4096, 2048.
                this.view.vrLibrary.onTextureResize(this.bitmap.getWidth(), this.bitmap.getHeight());
            }
            callback.texture(this.bitmap);
            this.view.redraw();
        }
    }

    public VrBitmapTextureProvider(FNVRPhotoView fNVRPhotoView, Bitmap bitmap) {
        this.view = fNVRPhotoView;
        this.bitmap = bitmap;
    }
}
