/*
 * Wraps a SurfaceView as an IRenderView. The SurfaceHolder callbacks it registers on itself record
 * the surface's readiness, format and size, and pass each event on to every IRenderCallback in
 * callbacks through the single surfaceHolder. Binding that holder gives the player this view's
 * holder as its display. A callback added while the surface exists is replayed a created and a
 * changed event from the recorded fields.
 */
package com.zenlavik.player.fnplayerlib.FNPlayer;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Draws the video on a SurfaceView. The surface takes the size given by setVideoSize, so it waits for
 * the resize. A SurfaceView cannot turn or rescale its picture, so rotation, sample aspect ratio and
 * scaling mode are ignored.
 */
public class SurfaceRenderView extends SurfaceView implements IRenderView, SurfaceHolder.Callback {
    /**
     * Copy-on-write, so a callback may add or remove callbacks while a loop over the list runs;
     * each loop sees the list as it was when the loop began.
     */
    public final CopyOnWriteArrayList<IRenderCallback> callbacks = new CopyOnWriteArrayList<IRenderCallback>();
    public final ISurfaceHolder surfaceHolder = new ISurfaceHolder() {
        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            // A null player is ignored rather than dereferenced.
            if (mp != null) {
                mp.setDisplay(getHolder());
            }
        }

        @NonNull
        @Override
        public IRenderView getRenderView() {
            return SurfaceRenderView.this;
        }
    };
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; addRenderCallback reads it to decide
     * whether to replay events.
     */
    public boolean surfaceReady;
    public int surfaceFormat;
    /**
     * These hold the values from the last surfaceChanged and are 0 before the first one.
     * surfaceCreated reports these stored values, not fresh ones.
     */
    public int surfaceWidth;
    public int surfaceHeight;

    public SurfaceRenderView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        return true;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            // setFixedSize makes the surface buffer exactly the video size, for example 1280×720,
            // whatever size the view is laid out at. A size with a zero or negative side changes
            // nothing.
            getHolder().setFixedSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
    }

    @Override
    public void setVideoRotation(int degree) {
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
    }

    /**
     * A callback added while the surface exists is told about it at once.
     */
    @Override
    public void addRenderCallback(@NonNull IRenderCallback callback) {
        callbacks.add(callback);
        if (surfaceReady) {
            callback.onSurfaceCreated(surfaceHolder, surfaceWidth, surfaceHeight);
            callback.onSurfaceChanged(surfaceHolder, surfaceFormat, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void removeRenderCallback(@NonNull IRenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // Marked ready before notifying, so a callback added from inside this loop still gets the
        // replay from addRenderCallback.
        surfaceReady = true;
        for (IRenderCallback callback : callbacks) {
            callback.onSurfaceCreated(surfaceHolder, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        surfaceFormat = format;
        surfaceWidth = width;
        surfaceHeight = height;
        for (IRenderCallback callback : callbacks) {
            callback.onSurfaceChanged(surfaceHolder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Cleared before notifying, so a callback added from inside onSurfaceDestroyed gets no
        // replay of a surface that is going away.
        surfaceReady = false;
        for (IRenderCallback callback : callbacks) {
            callback.onSurfaceDestroyed(surfaceHolder);
        }
    }
}
