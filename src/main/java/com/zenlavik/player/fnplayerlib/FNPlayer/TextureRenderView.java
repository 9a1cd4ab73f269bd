/*
 * Wraps a TextureView as an IRenderView. Its SurfaceTextureListener methods record the surface
 * size and pass created, changed and destroyed events on to each registered IRenderCallback
 * through the single surfaceHolder. Binding that holder wraps the current SurfaceTexture in a new
 * Surface for the player. setVideoSize stores the video size and requests a layout, and onMeasure
 * then sizes the view to it within the parent's measure specs.
 */
package com.zenlavik.player.fnplayerlib.FNPlayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Draws the video on a TextureView, measured to the video size within what the parent allows and turned
 * by the video's rotation; sample aspect ratio and scaling mode are left to FNVideoView's container. Its
 * surface does not wait for a resize.
 */
public class TextureRenderView extends TextureView implements IRenderView, TextureView.SurfaceTextureListener {
    public final CopyOnWriteArrayList<IRenderCallback> callbacks = new CopyOnWriteArrayList<IRenderCallback>();
    public final ISurfaceHolder surfaceHolder = new ISurfaceHolder() {
        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            // A null player is ignored.
            if (mp != null) {
                SurfaceTexture texture = getSurfaceTexture();
                // Each bind builds a new Surface around the texture. When no texture exists yet,
                // the player is handed null instead.
                mp.setSurface(texture == null ? null : new Surface(texture));
            }
        }

        @NonNull
        @Override
        public IRenderView getRenderView() {
            return TextureRenderView.this;
        }
    };
    /**
     * Stays 0 until setVideoSize gets a size with both sides positive. While either side is 0,
     * onMeasure falls back to TextureView's own measuring.
     */
    public int videoWidth;
    public int videoHeight;
    /**
     * Last size from onSurfaceTextureAvailable or onSurfaceTextureSizeChanged, used to replay
     * events to callbacks added later.
     */
    public int surfaceWidth;
    public int surfaceHeight;

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public ISurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        // No fixed buffer size is set here, unlike SurfaceRenderView, so callers are told not to
        // wait for a resize.
        return false;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
    }

    @Override
    public void setVideoRotation(int degree) {
        // setRotation turns the view as drawn, around its pivot, without changing its measured
        // size.
        setRotation(degree);
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth > 0 && videoHeight > 0) {
            // Each side is resolved on its own. For a 1920×1080 video, an AT_MOST 1080 width spec
            // gives 1080, an EXACTLY 600 height spec gives 600, and an UNSPECIFIED spec keeps the
            // video's 1080.
            setMeasuredDimension(resolveSize(videoWidth, widthMeasureSpec), resolveSize(videoHeight, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * A callback added while the surface exists is told about it at once.
     */
    @Override
    public void addRenderCallback(@NonNull IRenderCallback callback) {
        callbacks.add(callback);
        // A non-null SurfaceTexture is the test for a live surface, since this class keeps no
        // ready flag. Every changed event here reports format 0.
        if (getSurfaceTexture() != null) {
            callback.onSurfaceCreated(surfaceHolder, surfaceWidth, surfaceHeight);
            callback.onSurfaceChanged(surfaceHolder, 0, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void removeRenderCallback(@NonNull IRenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
        // The size is stored before notifying, so a callback added during the loop is replayed
        // with the new size.
        surfaceWidth = width;
        surfaceHeight = height;
        for (IRenderCallback callback : callbacks) {
            callback.onSurfaceCreated(surfaceHolder, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        for (IRenderCallback callback : callbacks) {
            callback.onSurfaceChanged(surfaceHolder, 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
        for (IRenderCallback callback : callbacks) {
            callback.onSurfaceDestroyed(surfaceHolder);
        }
        // Returning true lets TextureView release the SurfaceTexture itself once these callbacks
        // have run.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
    }
}
