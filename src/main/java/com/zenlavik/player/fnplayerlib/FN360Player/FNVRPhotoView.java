package com.zenlavik.player.fnplayerlib.FN360Player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.widget.FrameLayout;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.texture.MD360BitmapTexture;

import java.io.IOException;
import java.io.InputStream;

import app.alravio.VrBitmapProvider;
import app.alravio.VrBitmapTextureProvider;
import app.alravio.VrGestureListener;
import app.alravio.VrNotSupportListener;

/**
 * Shows a 360-degree photo: the VR library renders on a GLSurfaceView and asks for its texture through
 * VrBitmapProvider, which has loadPhoto(photo, callback) load the photo and hand it over.
 */
public class FNVRPhotoView extends FrameLayout {
    /**
     * Static, like FNVRVideoView.motionSupport: cleared for every view once the library reports that
     * motion control is not supported.
     */
    public static boolean motionSupport = true;
    public MDVRLibrary vrLibrary;
    public Uri photo;
    public GLSurfaceView glSurfaceView;

    /**
     * The context must be an Activity, as the VR library is built for one.
     */
    public FNVRPhotoView(Context context, Uri photo) {
        super(context);
        this.photo = photo;
        glSurfaceView = new GLSurfaceView(context);
        addView(glSurfaceView);
        vrLibrary = MDVRLibrary.with((Activity) context)
                .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)
                .interactiveMode(MDVRLibrary.INTERACTIVE_MODE_MOTION_WITH_TOUCH)
                .asBitmap(new VrBitmapProvider(this))
                .ifNotSupport(new VrNotSupportListener(this))
                .pinchEnabled(true)
                .gesture(new VrGestureListener(this))
                .build(glSurfaceView);
    }

    /**
     * Decodes the photo and hands it to the library's texture; a photo that cannot be read hands nothing.
     */
    public void loadPhoto(Uri photo, MD360BitmapTexture.Callback callback) {
        Bitmap bitmap = null;
        if (photo != null) {
            try (InputStream in = getContext().getContentResolver().openInputStream(photo)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException | SecurityException e) {
                e.printStackTrace();
            }
        }
        new VrBitmapTextureProvider(this, bitmap).onProvideBitmap(callback);
    }

    /**
     * The photo is on the texture: redraw.
     */
    public void redraw() {
        invalidate();
    }
}
