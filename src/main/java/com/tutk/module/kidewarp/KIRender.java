/*
 * Forwards the GLSurfaceView surface lifecycle and every frame draw to KIDewarp's native methods.
 * It records the latest surface size for callers and, after the native side has set up a new
 * surface, notifies an optional listener.
 */
package com.tutk.module.kidewarp;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class KIRender implements GLSurfaceView.Renderer {
    public int viewWidth;
    public int viewHeight;
    public OnSurfaceCreatedListener surfaceCreatedListener;

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        KIDewarp.nativeOnDrawFrame();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The size is stored before the native call so that the getters report the current
        // surface. These fields are written on the GL thread.
        viewWidth = width;
        viewHeight = height;
        KIDewarp.nativeOnSurfaceChanged(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Native setup runs first, so the listener is only notified after the native side has
        // initialised for the new surface.
        KIDewarp.nativeOnSurfaceCreated();
        OnSurfaceCreatedListener listener = surfaceCreatedListener;
        if (listener != null) {
            listener.onSurfaceCreated();
        }
    }

    public void setOnSurfaceCreatedListener(OnSurfaceCreatedListener l) {
        surfaceCreatedListener = l;
    }

    public interface OnSurfaceCreatedListener {
        public void onSurfaceCreated();
    }
}
