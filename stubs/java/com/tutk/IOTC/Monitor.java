// Stand-in for the closed camera SDK, written from this app's calls; see Camera.java.
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The software-decoding monitor (layout ids softMonitor*): draws the Bitmaps of the attached
 * camera channel, fitted to the view on its background colour. It has no zoom gestures.
 */
public class Monitor extends SurfaceView implements IMonitor, IRegisterIOTCListener, SurfaceHolder.Callback {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Camera camera;
    private int channel;
    private int background = Color.BLACK;
    private volatile boolean surfaceReady;
    private Bitmap lastFrame;

    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void attachCamera(Camera camera, int channel) {
        this.camera = camera;
        this.channel = channel;
        camera.registerIOTCListener(this);
    }

    @Override
    public void deattachCamera() {
        if (camera != null) {
            camera.unregisterIOTCListener(this);
            camera = null;
        }
    }

    @Override
    public void setMaxZoom(float maxZoom) {
    }

    @Override
    public void enableDither(boolean dither) {
        paint.setDither(dither);
    }

    @Override
    public void setMonitorBackgroundColor(int color) {
        background = color;
    }

    /** Frames are drawn as they come, none wait. */
    @Override
    public void cleanFrameQueue() {
    }

    /** Software decoding can't become unavailable, so there is nothing to tell. */
    @Override
    public void setMediaCodecListener(MediaCodecListener listener) {
    }

    @Override
    public void callSurfaceChange() {
        draw(lastFrame);
    }

    @Override
    public void receiveFrameData(Camera camera, int channel, Bitmap bitmap) {
        if (camera == this.camera && channel == this.channel) {
            lastFrame = bitmap;
            draw(bitmap);
        }
    }

    private synchronized void draw(Bitmap bitmap) {
        if (!surfaceReady || bitmap == null) {
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(background);
        float scale = Math.min((float) canvas.getWidth() / bitmap.getWidth(), (float) canvas.getHeight() / bitmap.getHeight());
        float width = bitmap.getWidth() * scale, height = bitmap.getHeight() * scale;
        float left = (canvas.getWidth() - width) / 2, top = (canvas.getHeight() - height) / 2;
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + width, top + height), paint);
        getHolder().unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        draw(lastFrame);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    @Override
    public void receiveSessionInfo(Camera camera, int status) {
    }

    @Override
    public void receiveChannelInfo(Camera camera, int channel, int result) {
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int channel, int type, byte[] data) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int channel, byte[] data, int length, int frameNumber,
                                              byte[] frameInfo, boolean keyFrame, int codecId) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int channel, long bitRate, int frameRate, int onlineNumber,
                                 int frameCount, int incompleteFrameCount) {
    }
}
