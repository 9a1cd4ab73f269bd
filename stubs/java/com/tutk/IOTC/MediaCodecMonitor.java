// Stand-in for the closed camera SDK, written from this app's calls; see Camera.java.
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

/**
 * The hardware-decoding monitor (layout ids hardMonitor*): decodes the H.264 of the attached
 * camera channel with Android's MediaCodec onto its surface. If the decoder can't be made or
 * fails, the listener's Unavailable() is called once.
 */
public class MediaCodecMonitor extends SurfaceView implements IMonitor, IRegisterIOTCListener, SurfaceHolder.Callback {
    private Camera camera;
    private int channel;
    private volatile MediaCodecListener listener;
    private volatile Surface surface;
    private MediaCodec codec;
    private boolean failed;
    private boolean ready;
    private volatile int videoWidth;
    private volatile int videoHeight;

    public MediaCodecMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** Of the last frame received, 0 before the first. */
    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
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
        releaseCodec();
    }

    @Override
    public void setMaxZoom(float maxZoom) {
    }

    @Override
    public void enableDither(boolean dither) {
    }

    @Override
    public void setMonitorBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /** Drops what the decoder holds; decoding resumes at the next key frame. */
    @Override
    public void cleanFrameQueue() {
        releaseCodec();
    }

    @Override
    public void setMediaCodecListener(MediaCodecListener listener) {
        this.listener = listener;
    }

    @Override
    public void callSurfaceChange() {
        requestLayout();
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int channel, byte[] data, int length, int frameNumber,
                                              byte[] frameInfo, boolean keyFrame, int codecId) {
        if (camera != this.camera || channel != this.channel) {
            return;
        }
        AVFrameHead head = new AVFrameHead(frameInfo);
        videoWidth = head.getVideoWidth();
        videoHeight = head.getVideoHeight();
        decode(data, length, keyFrame, head.getTimeStamp());
    }

    private synchronized void decode(byte[] data, int length, boolean keyFrame, int timestamp) {
        if (failed || surface == null || codec == null && !keyFrame) {
            return;
        }
        try {
            if (codec == null) {
                codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                codec.configure(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight), surface, null, 0);
                codec.start();
            }
            int input = codec.dequeueInputBuffer(10000);
            if (input >= 0) {
                ByteBuffer buffer = codec.getInputBuffer(input);
                buffer.clear();
                buffer.put(data, 0, length);
                codec.queueInputBuffer(input, 0, length, timestamp * 1000L, 0);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int output;
            while ((output = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (output >= 0) {
                    codec.releaseOutputBuffer(output, true);
                    if (!ready) {
                        ready = true;
                        MediaCodecListener current = listener;
                        if (current != null) {
                            current.monitorIsReady();
                        }
                    }
                }
            }
        } catch (Exception e) {
            failed = true;
            releaseCodec();
            MediaCodecListener current = listener;
            if (current != null) {
                current.Unavailable();
            }
        }
    }

    private synchronized void releaseCodec() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (RuntimeException e) {
                // already failed: release below is all that is left
            }
            codec.release();
            codec = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder.getSurface();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCodec();
        surface = null;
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
    public void receiveFrameData(Camera camera, int channel, Bitmap bitmap) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int channel, long bitRate, int frameRate, int onlineNumber,
                                 int frameCount, int incompleteFrameCount) {
    }
}
