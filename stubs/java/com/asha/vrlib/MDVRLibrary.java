// Stand-in for the 360-degree renderer MDVRLibrary (com.asha.vrlib, MD360Player), which is not served:
// a plain stand-in that keeps the settings the project's VR views pass, hands a video player its surface
// and renders nothing. Only the members they call.
package com.asha.vrlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.Surface;

import com.asha.vrlib.model.BarrelDistortionConfig;
import com.asha.vrlib.texture.MD360BitmapTexture;

public class MDVRLibrary {
    public static final int DISPLAY_MODE_NORMAL = 101;
    public static final int INTERACTIVE_MODE_MOTION = 1;
    public static final int INTERACTIVE_MODE_TOUCH = 2;
    public static final int INTERACTIVE_MODE_MOTION_WITH_TOUCH = 3;

    public final Builder settings;
    public int interactiveMode;
    public boolean resumed;
    public float textureWidth;
    public float textureHeight;
    public Bitmap texture;

    MDVRLibrary(Builder builder) {
        settings = builder;
        interactiveMode = builder.interactiveMode;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public int getInteractiveMode() {
        return interactiveMode;
    }

    /**
     * Only the stored mode changes and the activity argument is ignored, whereas the library also
     * switches how it reads motion and touch input.
     */
    public void switchInteractiveMode(Activity activity, int mode) {
        interactiveMode = mode;
    }

    public void onResume(Context context) {
        resumed = true;
    }

    public void onPause(Context context) {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
    }

    /**
     * The event itself is never looked at: the result only says whether a gesture listener was
     * set, and no listener is called, so onClick never fires here, unlike in the library, which
     * runs the touch through its gesture handling.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        return settings.gestureListener != null;
    }

    public void onTextureResize(float width, float height) {
        textureWidth = width;
        textureHeight = height;
    }

    public static class Builder {
        public final Activity activity;
        public int displayMode = DISPLAY_MODE_NORMAL;
        public int interactiveMode = INTERACTIVE_MODE_MOTION;
        public int projectionMode;
        public boolean pinchEnabled;
        public IOnSurfaceReadyCallback surfaceReadyCallback;
        public IBitmapProvider bitmapProvider;
        public INotSupportCallback notSupportCallback;
        public IGestureListener gestureListener;
        public BarrelDistortionConfig barrelDistortionConfig;
        public GLSurfaceView glSurfaceView;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder displayMode(int mode) {
            displayMode = mode;
            return this;
        }

        public Builder interactiveMode(int mode) {
            interactiveMode = mode;
            return this;
        }

        public Builder projectionMode(int mode) {
            projectionMode = mode;
            return this;
        }

        public Builder asVideo(IOnSurfaceReadyCallback callback) {
            surfaceReadyCallback = callback;
            return this;
        }

        public Builder asBitmap(IBitmapProvider provider) {
            bitmapProvider = provider;
            return this;
        }

        public Builder ifNotSupport(INotSupportCallback callback) {
            notSupportCallback = callback;
            return this;
        }

        public Builder pinchEnabled(boolean enabled) {
            pinchEnabled = enabled;
            return this;
        }

        public Builder gesture(IGestureListener listener) {
            gestureListener = listener;
            return this;
        }

        public Builder barrelDistortionConfig(BarrelDistortionConfig config) {
            barrelDistortionConfig = config;
            return this;
        }

        /**
         * As the renderer does when it starts: a video library hands its callback the surface the player
         * draws into (here one on a texture nothing displays); a bitmap library asks its provider for the
         * texture once.
         */
        public MDVRLibrary build(GLSurfaceView view) {
            glSurfaceView = view;
            final MDVRLibrary library = new MDVRLibrary(this);
            if (surfaceReadyCallback != null) {
                // The surface is handed over at once, inside build, unlike in the library, which
                // supplies it later once its GL renderer has made the texture.
                surfaceReadyCallback.onSurfaceReady(new Surface(new SurfaceTexture(0)));
            }
            if (bitmapProvider != null) {
                bitmapProvider.onProvideBitmap(new MD360BitmapTexture.Callback() {
                    @Override
                    public void texture(Bitmap bitmap) {
                        library.texture = bitmap;
                    }
                });
            }
            return library;
        }
    }

    public interface IOnSurfaceReadyCallback {
        void onSurfaceReady(Surface surface);
    }

    public interface IBitmapProvider {
        void onProvideBitmap(MD360BitmapTexture.Callback callback);
    }

    public interface INotSupportCallback {
        void onNotSupport(int mode);
    }

    public interface IGestureListener {
        void onClick(MotionEvent e);
    }
}
