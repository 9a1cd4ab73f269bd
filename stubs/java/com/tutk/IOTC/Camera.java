/*
 * Stand-in for the closed camera SDK's Camera class (the SDK is a native P2P library that can't be
 * had here), written from this app's calls. Instead of the network it talks to cameras simulated
 * in process (SimDevice; which cameras exist is set in stubs/cameras.properties). Connecting and
 * starting report their status to the listeners on a worker thread, IO control requests get the
 * replies the app's handlers parse, and startShow sends a plain one-colour picture (SimVideo) as
 * Bitmaps or as H.264, from which snapshots and recordings are also made. The cameras send no
 * audio.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Camera {
    public static final int DEFAULT_AV_CHANNEL = 0;
    private static final String TAG = "Camera";
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int UNKNOWN_DEVICE = 4;
    private static final int WRONG_PASSWORD = 5;
    private static final int TIMEOUT = 6;
    private static final int MAX_SESSIONS = 11;
    /** How long connecting to an unreachable camera takes to fail. */
    private static final long TIMEOUT_MS = 2000;
    /** Network delay before a reply arrives. */
    private static final long REPLY_DELAY_MS = 20;
    private static int initCount;

    /** For the monitors; the stand-in's pictures look the same with or without dithering. */
    public boolean mEnableDither = true;
    /** The codec of the video stream, known once a frame has been received. */
    public int codec_ID_for_recording;
    /** The audio mode the app was in when it left the live view. */
    public int LastAudioMode;

    private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<>();
    private final ScheduledThreadPoolExecutor worker;
    private volatile CameraListener cameraListener;

    // Touched on the worker thread only, except the volatile ones and channels.
    private SimDevice device;
    private volatile int sid = -1;
    private volatile boolean connecting;
    private int connectAttempt;
    private final Map<Integer, String[]> pendingStarts = new HashMap<>();
    private final List<Object[]> pendingRequests = new ArrayList<>();
    private final Set<Integer> channels = ConcurrentHashMap.newKeySet();
    private int showChannel = -1;
    private boolean softDecode;
    private volatile ScheduledFuture<?> show;
    private int frameNumber;
    private int keyFrames;
    private int sinceKey;
    private int keyColor;
    private Bitmap bitmap;
    private int bitmapColor;
    private long showStart;
    private long bytesThisSecond;
    private int isSupportTimeZone;
    /** The colour of the last frame received, null before the first. */
    private volatile Integer frameColor;

    private final Object recordLock = new Object();
    private MediaMuxer muxer;
    private String recordPath;
    private int track;
    private long recordStart;
    private int recordedFrames;

    public Camera() {
        worker = new ScheduledThreadPoolExecutor(1, runnable -> {
            Thread thread = new Thread(runnable, "camera");
            thread.setDaemon(true);
            return thread;
        });
        worker.setKeepAliveTime(5, TimeUnit.SECONDS);
        worker.allowCoreThreadTimeOut(true);
    }

    public static synchronized int init() {
        initCount++;
        return 0;
    }

    /** Cameras already connected stay connected. */
    public static synchronized int uninit() {
        if (initCount > 0) {
            initCount--;
        }
        return 0;
    }

    /** The cameras on the phone's network; null while the SDK is not initialised. */
    public static synchronized st_LanSearchInfo[] SearchLAN() {
        if (initCount == 0) {
            return null;
        }
        List<SimDevice> found = SimDevice.lan();
        st_LanSearchInfo[] result = new st_LanSearchInfo[found.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new st_LanSearchInfo();
            byte[] uid = found.get(i).uid.getBytes();
            result[i].UID = new byte[Math.max(21, uid.length + 1)];
            System.arraycopy(uid, 0, result[i].UID, 0, uid.length);
        }
        return result;
    }

    public void registerIOTCListener(IRegisterIOTCListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterIOTCListener(IRegisterIOTCListener listener) {
        listeners.remove(listener);
    }

    public void SetCameraListener(CameraListener listener) {
        cameraListener = listener;
    }

    /** Opens a session; the listeners hear 1, then 2, 4 (unknown UID), 6 (unreachable) or 11. */
    public void connect(final String uid) {
        post(() -> {
            if (sid >= 0 || connecting) {
                return;
            }
            connecting = true;
            final int attempt = ++connectAttempt;
            fireSession(CONNECTING);
            SimDevice found = SimDevice.find(uid);
            if (found == null) {
                failConnect(UNKNOWN_DEVICE);
            } else if (!found.reachable()) {
                worker.schedule(guard(() -> {
                    if (connecting && attempt == connectAttempt) {
                        failConnect(TIMEOUT);
                    }
                }), TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } else {
                int id = found.open(this);
                if (id < 0) {
                    failConnect(MAX_SESSIONS);
                    return;
                }
                device = found;
                sid = id;
                connecting = false;
                fireSession(CONNECTED);
                for (Map.Entry<Integer, String[]> start : new HashMap<>(pendingStarts).entrySet()) {
                    authenticate(start.getKey(), start.getValue()[0], start.getValue()[1]);
                }
                pendingStarts.clear();
            }
        });
    }

    private void failConnect(int status) {
        connecting = false;
        pendingStarts.clear();
        pendingRequests.clear();
        fireSession(status);
    }

    public void disconnect() {
        final int oldSid = sid;
        sid = -1;
        connecting = false;
        channels.clear();
        post(() -> {
            pendingStarts.clear();
            pendingRequests.clear();
            stopFrames();
            showChannel = -1;
            if (device != null) {
                device.close(oldSid);
                device = null;
            }
        });
    }

    /** Logs in on an AV channel once the session is up; the listeners hear 2 or 5 (wrong password). */
    public void start(final int channel, final String account, final String password) {
        post(() -> {
            if (sid >= 0) {
                authenticate(channel, account, password);
            } else if (connecting) {
                pendingStarts.put(channel, new String[]{account, password});
            }
        });
    }

    public void start(int channel, int serviceType, String account, String password) {
        start(channel, account, password);
    }

    private void authenticate(int channel, String account, String password) {
        if (!device.accepts(account, password)) {
            channels.remove(channel);
            dropRequests(channel);
            fireChannel(channel, WRONG_PASSWORD);
            return;
        }
        channels.add(channel);
        fireChannel(channel, CONNECTED);
        for (Iterator<Object[]> it = pendingRequests.iterator(); it.hasNext(); ) {
            Object[] request = it.next();
            if ((Integer) request[0] == channel) {
                it.remove();
                request(channel, (Integer) request[1], (byte[]) request[2]);
            }
        }
        if (showChannel == channel) {
            startFrames();
        }
    }

    public void stop(final int channel) {
        channels.remove(channel);
        post(() -> {
            pendingStarts.remove(channel);
            dropRequests(channel);
            if (showChannel == channel) {
                stopFrames();
            }
            if (device != null) {
                device.talk(this, false);
            }
        });
    }

    public boolean isSessionConnected() {
        return sid >= 0;
    }

    public boolean isChannelConnected(int channel) {
        return channels.contains(channel);
    }

    /** The session id, -1 without a session. */
    public int getMSID() {
        return sid;
    }

    /** Requests sent before the channel is up wait for it. */
    public int sendIOCtrl(final int channel, final int type, byte[] data) {
        final byte[] copy = data == null ? new byte[0] : data.clone();
        post(() -> {
            if (channels.contains(channel)) {
                request(channel, type, copy);
            } else if (connecting || pendingStarts.containsKey(channel)) {
                pendingRequests.add(new Object[]{channel, type, copy});
            }
        });
        return 0;
    }

    private void request(final int channel, int type, byte[] data) {
        for (final SimDevice.Reply reply : device.handle(sid, type, data)) {
            worker.schedule(guard(() -> {
                if (!channels.contains(channel)) {
                    return;
                }
                if (reply.type == 929 && reply.data.length >= 8) {
                    isSupportTimeZone = SimDevice.int32(reply.data, 4);
                }
                for (IRegisterIOTCListener listener : listeners) {
                    listener.receiveIOCtrlData(this, channel, reply.type, reply.data);
                }
            }), REPLY_DELAY_MS + reply.delayMs, TimeUnit.MILLISECONDS);
        }
    }

    private void dropRequests(int channel) {
        pendingRequests.removeIf(request -> (Integer) request[0] == channel);
    }

    /** Whether the camera supports time zones, as its last time zone reply said. */
    public int getIsSupportTimeZone() {
        return isSupportTimeZone;
    }

    /**
     * Sends frames of the channel once it is up: Bitmaps when softDecode is set, else H.264
     * access units with frame numbers counting up and a key frame every second.
     */
    public void startShow(final int channel, boolean avNoClearBuf, final boolean softDecode) {
        post(() -> {
            showChannel = channel;
            this.softDecode = softDecode;
            if (channels.contains(channel)) {
                startFrames();
            }
        });
    }

    public void stopShow(final int channel) {
        post(() -> {
            if (showChannel == channel) {
                stopFrames();
                showChannel = -1;
            }
        });
    }

    private void startFrames() {
        if (show == null) {
            sinceKey = 0;
            showStart = System.currentTimeMillis();
            show = worker.scheduleAtFixedRate(guard(this::sendFrame), 0, 1000 / SimVideo.FRAME_RATE, TimeUnit.MILLISECONDS);
        }
    }

    private void stopFrames() {
        if (show != null) {
            show.cancel(false);
            show = null;
        }
    }

    private void sendFrame() {
        if (device == null || !channels.contains(showChannel)) {
            return;
        }
        boolean key = sinceKey % SimVideo.KEY_INTERVAL == 0;
        if (key) {
            keyColor = device.pictureColor();
        }
        byte[] data = key ? SimVideo.keyFrame(keyColor, keyFrames++) : SimVideo.repeatFrame(sinceKey % SimVideo.KEY_INTERVAL);
        int timestamp = (int) (System.currentTimeMillis() - showStart);
        int online = device.sessionCount();
        frameColor = keyColor;
        codec_ID_for_recording = SimVideo.CODEC_H264;
        record(data, key, timestamp);
        if (softDecode) {
            if (bitmap == null || bitmapColor != keyColor) {
                bitmap = SimVideo.picture(keyColor);
                bitmapColor = keyColor;
            }
            for (IRegisterIOTCListener listener : listeners) {
                listener.receiveFrameData(this, showChannel, bitmap);
            }
        } else {
            byte[] info = SimVideo.frameInfo(key, showChannel, online, timestamp);
            for (IRegisterIOTCListener listener : listeners) {
                listener.receiveFrameDataForMediaCodec(this, showChannel, data, data.length, frameNumber, info, key, SimVideo.CODEC_H264);
            }
        }
        frameNumber++;
        bytesThisSecond += data.length;
        if (++sinceKey % SimVideo.FRAME_RATE == 0) {
            for (IRegisterIOTCListener listener : listeners) {
                listener.receiveFrameInfo(this, showChannel, bytesThisSecond * 8, SimVideo.FRAME_RATE, online, SimVideo.FRAME_RATE, 0);
            }
            bytesThisSecond = 0;
        }
    }

    /** The simulated cameras have no microphone: nothing to play. */
    public void startListening(int channel, boolean speakerOn) {
    }

    public void stopListening(int channel) {
    }

    /** Talking keeps the camera's speaker busy for other apps. */
    public void startSpeaking(final int channel) {
        post(() -> {
            if (device != null && channels.contains(channel)) {
                device.talk(this, true);
            }
        });
    }

    public void stopSpeaking(int channel) {
        post(() -> {
            if (device != null) {
                device.talk(this, false);
            }
        });
    }

    /** No audio is played, so there is no echo to cancel. */
    public void startAcousticEchoCanceler() {
    }

    public void stopAcousticEchoCanceler() {
    }

    /**
     * Writes the last frame received as a JPEG at path, then calls OnSnapshotComplete. Nothing
     * happens before the first frame.
     */
    public void setSnapshot(int channel, final String path) {
        post(() -> {
            Integer color = frameColor;
            if (color == null) {
                return;
            }
            try (FileOutputStream out = new FileOutputStream(path)) {
                SimVideo.picture(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                Log.w(TAG, "snapshot " + path, e);
                return;
            }
            CameraListener listener = cameraListener;
            if (listener != null) {
                listener.OnSnapshotComplete();
            }
        });
    }

    /**
     * Records the video stream into an MP4 file from the next key frame on; false while frames
     * are not coming or a recording runs. The stream has no audio track.
     */
    public boolean startRecording(String path, boolean withAudio) {
        synchronized (recordLock) {
            if (muxer != null || show == null) {
                return false;
            }
            try {
                MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, SimVideo.WIDTH, SimVideo.HEIGHT);
                format.setByteBuffer("csd-0", ByteBuffer.wrap(SimVideo.sps()));
                format.setByteBuffer("csd-1", ByteBuffer.wrap(SimVideo.pps()));
                muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                track = muxer.addTrack(format);
                muxer.start();
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "record " + path, e);
                if (muxer != null) {
                    muxer.release();
                    muxer = null;
                }
                return false;
            }
            recordPath = path;
            recordStart = -1;
            recordedFrames = 0;
            return true;
        }
    }

    private void record(byte[] data, boolean key, long timestamp) {
        synchronized (recordLock) {
            if (muxer == null || recordStart < 0 && !key) {
                return;
            }
            if (recordStart < 0) {
                recordStart = timestamp;
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.set(0, data.length, (timestamp - recordStart) * 1000, key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            muxer.writeSampleData(track, ByteBuffer.wrap(data), info);
            recordedFrames++;
        }
    }

    /** Finishes the file; a recording that got no frame leaves no file. */
    public void stopRecording() {
        synchronized (recordLock) {
            if (muxer == null) {
                return;
            }
            try {
                if (recordedFrames > 0) {
                    muxer.stop();
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "record " + recordPath, e);
            }
            muxer.release();
            muxer = null;
            if (recordedFrames == 0) {
                new File(recordPath).delete();
            }
        }
    }

    private void fireSession(int status) {
        for (IRegisterIOTCListener listener : listeners) {
            listener.receiveSessionInfo(this, status);
        }
    }

    private void fireChannel(int channel, int result) {
        for (IRegisterIOTCListener listener : listeners) {
            listener.receiveChannelInfo(this, channel, result);
        }
    }

    private void post(Runnable task) {
        worker.execute(guard(task));
    }

    /** A listener's exception is logged and does not stop the worker or the show. */
    private static Runnable guard(final Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                Log.e(TAG, "camera task", e);
            }
        };
    }
}
