/*
 * Wraps an IjkMediaPlayer in a FrameLayout that can be dropped into a layout and driven through
 * play, pause, seek and stop. play(path) releases any earlier player, builds a new one with a
 * fixed option set, registers the internal listeners, binds it to the current render surface and
 * calls prepareAsync. Player callbacks update currentState and targetState and post notifier
 * runnables through handler, while progressHandler runs a once-per-second loop that reports
 * position. Render callbacks track the surface's lifetime, and pendingStart defers a start until a
 * surface exists. The static fields sharedPlayer, surfaceType and liveDecoding are shared by every
 * instance.
 */
package com.zenlavik.player.fnplayerlib.FNPlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.zenlavik.player.utils.FNPlayerLog;

import notifiers.CompleteNotifyRunnable;
import notifiers.ErrorNotifyRunnable;
import notifiers.PauseNotifyRunnable;
import notifiers.PlayingNotifyRunnable;
import notifiers.ProgressUpdateRunnable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Holds a child container FrameLayout, which in turn holds the render view; a controller view,
 * when one is set, is added directly to this view next to the container. Every constructor ends in
 * initView, which builds that hierarchy.
 */
public class FNVideoView extends FrameLayout {

    /**
     * Layout modes read by message 0 on handler, which sizes the container. SURFACE_ORIGINAL is
     * not listed in s_allAspectRatio, so toggleAspectRatio never cycles to it.
     */
    public static final int SURFACE_BEST_FIT = 0;
    public static final int SURFACE_FILL = 1;
    public static final int SURFACE_FIT_HORIZONTAL = 2;
    public static final int SURFACE_FIT_VERTICAL = 3;
    public static final int SURFACE_16_9 = 4;
    public static final int SURFACE_4_3 = 5;
    public static final int SURFACE_ORIGINAL = 6;
    /**
     * Static, so setSurfaceType changes the mode for every instance, although only the calling
     * view is sent a resize message; its default of 0 is SURFACE_BEST_FIT.
     */
    public static int surfaceType;

    public Context context;
    public FrameLayout container;
    /**
     * Replaced by a fresh player on each play(path) and also created lazily by getInstance;
     * setLiveVideo, takeSnapshot and setMirror act on this object rather than on mediaPlayer.
     */
    public static IjkMediaPlayer sharedPlayer = null;
    /**
     * currentState records where the player is and targetState records what the caller asked for;
     * isInPlaybackState accepts PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_ERROR = -1;

    /**
     * Written by bufferingListener and reset to 0 by each play(path).
     */
    public int bufferPercentage;
    public int videoWidth;
    public int videoHeight;
    /**
     * Last measured size of the container, compared in its onMeasure to detect a size change.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * Last position in milliseconds reported by the progress loop or set by a seek; it is reset to
     * 0 on completion, stop and error, and onSurfaceCreated seeks back to it when resuming.
     */
    public long playbackPosition;
    /**
     * Seek requested while the player was not yet usable; onPrepared or onSurfaceChanged applies
     * it, and 0 means there is none pending.
     */
    public long seekWhenPrepared;

    /**
     * Written both by onSurfaceChanged and by onLayout; onPrepared compares it with the video size
     * to decide whether to start at once.
     */
    public int surfaceWidth;
    public int surfaceHeight;
    public int videoRotation;
    public int videoSarNum;
    public int videoSarDen;

    public Uri uri;
    public IMediaPlayer.OnPreparedListener preparedListener;
    public OnFNVideoViewListener listener;
    public int currentState = STATE_IDLE;
    public int targetState = STATE_IDLE;
    public IRenderView.ISurfaceHolder surfaceHolder = null;
    public FNVideoController videoController;
    public RelativeLayout controllerView;
    public IMediaPlayer mediaPlayer = null;
    public IRenderView renderView;
    public boolean canPause = true;

    /**
     * Static and reset by every constructor, so the most recently constructed view sets the live
     * mode for all instances; when it is true, pause() stops the stream instead of pausing it.
     */
    public static boolean liveDecoding;
    public boolean hardwareDecoding = false;
    public boolean localDataSource;
    public boolean autoRotate = true;
    public String path;
    public String overlayFormat = "";
    public boolean preferSurfaceRender = true;
    // Notified play state: 1 playing, 2 paused, 3 stopped
    public int playState = 3;
    /**
     * Set and cleared by the render callbacks before they check which render view the holder
     * belongs to; playVideo2 uses it to choose between starting now and setting pendingStart.
     */
    public boolean surfaceCreated = false;
    /**
     * Consumed by onSurfaceCreated, which resumes playback only if playState still says playing.
     */
    public boolean pendingStart = false;
    /**
     * Read only inside play(path), so a change made with setRtspMode applies from the next
     * play(path) call onward.
     */
    public int rtspMode = RTSP_MODE_UDP;
    public String rtmpLink = null;
    /*RTSP settings*/
    public static final int RTSP_MODE_UDP = 0;
    public static final int RTSP_MODE_TCP = 1;

    /**
     * Filter id returned by the player when mirroring is enabled, kept so setMirror(false) can
     * remove that same filter.
     */
    public int mirrorFilterId = 0;

    public static final int RENDER_NONE = 0;
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;

    /**
     * Cycle order used by toggleAspectRatio, covering six of the seven modes.
     */
    public static final int[] s_allAspectRatio = {SURFACE_BEST_FIT, SURFACE_FILL, SURFACE_FIT_HORIZONTAL, SURFACE_FIT_VERTICAL, SURFACE_16_9, SURFACE_4_3};

    /**
     * The playState guard means that when both completionListener and the progress loop detect the
     * end, only one CompleteNotifyRunnable is posted; the log line runs in either case.
     */
    public static void notifyComplete(FNVideoView fnVideoView) {
        if (fnVideoView.playState != 3) {
            fnVideoView.playState = 3;
            fnVideoView.playbackPosition = 0;
            fnVideoView.handler.post(new CompleteNotifyRunnable(fnVideoView));
        }
        FNPlayerLog.d("FNVideoView", "onComplete():  mCurrentState = " + fnVideoView.currentState);
    }

    /**
     * Has no guard, so every call posts a runnable; the progress loop calls it only while
     * playState is not 1, but the rendering-start info event calls it unconditionally.
     */
    public static void notifyPlaying(FNVideoView fnVideoView) {
        fnVideoView.playState = 1;
        fnVideoView.handler.post(new PlayingNotifyRunnable(fnVideoView));
        FNPlayerLog.d("FNVideoView", "onPlaying():  mCurrentState = " + fnVideoView.currentState);
    }

    /**
     * Reads the dimensions back from the player instead of using the callback arguments; a zero
     * width or height is ignored, so the renderer keeps its earlier size.
     */
    public IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            videoSarNum = mp.getVideoSarNum();
            videoSarDen = mp.getVideoSarDen();
            if (videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
                }
                container.requestLayout();
            }
        }
    };

    /**
     * currentState becomes PREPARED before the user listener runs, so isInPlaybackState is already
     * true inside that listener and the pending seek below goes straight to the player.
     */
    public IMediaPlayer.OnPreparedListener internalPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            currentState = STATE_PREPARED;

            if (preparedListener != null) {
                preparedListener.onPrepared(mediaPlayer);
            }

            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();

            long seekToPosition = seekWhenPrepared; //seekWhenPrepared may be changed by seek()
            if (seekToPosition != 0) {
                // The player is usable now, so seek forwards to it and zeroes seekWhenPrepared;
                // the value is narrowed to int first.
                seek((int) seekToPosition);
            }
            if (videoWidth != 0 && videoHeight != 0) {
                // Note: mTargetState may have been set to STATE_PAUSED first.
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
                    // When the renderer must resize first and the surface does not yet match the
                    // video, nothing starts here; onSurfaceChanged starts playback once the
                    // surface reaches the video size.
                    if (!renderView.shouldWaitForResize() || (surfaceWidth == videoWidth && surfaceHeight == videoHeight)) {
                        // We didn't actually change the size (it was already at the size
                        // we need), so we won't get a "surface changed" callback, so
                        // start the video here instead of in the callback.
                        if (targetState == STATE_PLAYING) {
                            playVideo2();
                        } else if (!isPlaying() && (seekToPosition != 0 || getCurrentPosition() > 0)) {
                            // Paused at a position: nothing to do
                        }
                    }
                }
            } else {
                // With no video size there is no surface size to wait for, so playback starts at
                // once if it was requested.
                if (targetState == STATE_PLAYING) {
                    playVideo2();
                }
            }
        }
    };

    /**
     * stopPlayback releases the player and sets both states to IDLE, so after completion the view
     * reports IDLE rather than PLAYBACK_COMPLETED; notifyComplete then posts the completion notice
     * once.
     */
    public IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(IMediaPlayer mp) {
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            stopPlayback();
            notifyComplete(FNVideoView.this);
        }
    };

    /**
     * Rendering start marks the view as playing; a rotation is stored in videoRotation so that
     * setRenderView can apply it to any render view created later. Every info code returns true.
     */
    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    notifyPlaying(FNVideoView.this);
                    break;

                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    videoRotation = extra;
                    FNPlayerLog.d("FNVideoView", "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                    if (renderView != null) {
                        renderView.setVideoRotation(extra);
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Marks both states as error and resets the notified play state and position without releasing
     * the player; the notice is posted through handler rather than sent directly.
     */
    public IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            FNPlayerLog.d("FNVideoView", "Error: " + framework_err + "," + impl_err + "");
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            playState = 3;
            playbackPosition = 0;
            handler.post(new ErrorNotifyRunnable(FNVideoView.this));

            FNPlayerLog.d("FNVideoView", "onErrorOccur():  mCurrentState = " + currentState);
            return true;
        }
    };

    /**
     * Stores the latest percentage, which getBufferPercentage returns.
     */
    public IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            bufferPercentage = percent;
        }
    };

    /**
     * Runs the notifier runnables that other code posts, and handles message 0, which resizes the
     * container to the current surfaceType.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    double dw = getWidth();
                    double dh = getHeight();
                    // A zero dimension in either the view or the video skips the resize, which
                    // also keeps ar from dividing by a zero height.
                    if (dw * dh != 0 && videoWidth * videoHeight != 0) {
                        double ar = (double) videoWidth / (double) videoHeight;
                        double dar = dw / dh;
                        FNPlayerLog.d("FNVideoView", "dw = " + dw + ",dh = " + dh + " ,dar = " + dar + ", ar = " + ar);

                        // Example with a 1080x1920 view (dar 0.5625) and a 1920x1080 video (ar
                        // 1.778) in BEST_FIT: dar < ar, so dh = 1080 / 1.778 = 607.5 and the
                        // container becomes 1080x607, letterboxed.
                        switch (surfaceType) {
                            case SURFACE_BEST_FIT:
                                if (dar < ar) {
                                    dh = dw / ar;
                                } else {
                                    dw = dh * ar;
                                }
                                break;

                            // Keeps the view width and derives the height, which can exceed the
                            // view height for tall video.
                            case SURFACE_FIT_HORIZONTAL:
                                dh = dw / ar;
                                break;

                            case SURFACE_FIT_VERTICAL:
                                dw = dh * ar;
                                break;

                            // Leaves the view size untouched, so the picture is stretched to fill
                            // it.
                            case SURFACE_FILL:
                                break;

                            // Ignores the video's own ratio; for a 1920x1080 view, dar 1.778 is
                            // not below 1.333, so dw = 1080 * 1.333 = 1440 and the container
                            // becomes 1440x1080.
                            case SURFACE_4_3:
                                ar = 4.0 / 3.0;
                                if (dar < ar) {
                                    dh = dw / ar;
                                } else {
                                    dw = dh * ar;
                                }
                                break;

                            case SURFACE_16_9:
                                ar = 16.0 / 9.0;
                                if (dar < ar) {
                                    dh = dw / ar;
                                } else {
                                    dw = dh * ar;
                                }
                                break;

                            // Uses the raw pixel size, which can be larger than the view.
                            case SURFACE_ORIGINAL:
                                dw = videoWidth;
                                dh = videoHeight;
                                break;

                            default:
                                break;
                        }

                        // Flooring truncates the fraction, so 607.5 becomes 607; lp below gets the
                        // same values.
                        int width = (int) Math.floor(dw);
                        int height = (int) Math.floor(dh);
                        //Set container layout
                        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                        lp.width = (int) Math.floor(dw);
                        lp.height = (int) Math.floor(dh);
                        container.setLayoutParams(lp);
                        /* set the size of the surface */
                        if (renderView != null) {
                            // Setting the same layout params again makes the render view request a
                            // new layout.
                            View v = renderView.getView();
                            ViewGroup.LayoutParams vlp = v.getLayoutParams();
                            v.setLayoutParams(vlp);
                            FNPlayerLog.d("FNVideoView", "width = " + width + ", height = " + height);
                            // The renderer is given the container size here rather than the video
                            // size; the guard skips a size that floored down to 0.
                            if (width > 0 && height > 0)
                                renderView.setVideoSize(width, height); // zoom

                            if (videoSarNum > 0 && videoSarDen > 0)
                                renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
                        }
                        container.requestLayout();
                        container.invalidate();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Bound to the main looper, this handler runs a self-rescheduling loop: the first tick after a
     * start only reports playing, and later ticks post progress. The loop ends when the player is
     * gone or not playing, because no new message is sent then. Callers remove message 0 before
     * sending it again so that only one loop runs.
     */
    public Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    if (mediaPlayer == null) {
                        return;
                    }
                    IMediaPlayer player;
                    if ((player = mediaPlayer) != null && player.isPlaying()) {
                        long timeElapsed = mediaPlayer.getCurrentPosition();
                        long duration = mediaPlayer.getDuration();
                        if (playState != 1) {
                            notifyPlaying(FNVideoView.this);
                        } else {
                            // A position more than one second past the duration counts as
                            // completion, and the loop returns without scheduling another tick.
                            if ((duration > 0) && (timeElapsed > (duration + 1000))) { //To avoid duration not updated
                                notifyComplete(FNVideoView.this);
                                return;
                            }
                            playbackPosition = timeElapsed;
                            handler.post(new ProgressUpdateRunnable(FNVideoView.this, timeElapsed, duration));
                        }
                        // Aligns the next tick to the next whole second of playback: an elapsed
                        // time of 3250 ms gives a delay of 750 ms.
                        sendEmptyMessageDelayed(0, 1000 - (timeElapsed % 1000));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * aspectRatio is handed to each render view in setRenderView and changed by toggleAspectRatio;
     * it is separate from surfaceType, which drives the container sizing.
     */
    public int aspectRatioIndex = 0;
    public int aspectRatio = 0;
    /**
     * Candidate renderers; only the first entry is used, by initView.
     */
    public List<Integer> renderTypes = new ArrayList<Integer>();

    /**
     * Each callback returns early for a holder from any render view other than the current one, so
     * late callbacks from a replaced view leave the state unchanged.
     */
    public IRenderView.IRenderCallback renderCallback = new IRenderView.IRenderCallback() {

        @Override
        public void onSurfaceChanged(@NonNull IRenderView.ISurfaceHolder holder, int format, int width, int height) {
            FNPlayerLog.d("FNVideoView", "onSurfaceChanged(): w = " + width + ", h = " + height);
            if (holder.getRenderView() != renderView) {
                FNPlayerLog.e("FNVideoView", "onSurfaceChanged: unmatched render callback\n");
                return;
            }

            surfaceWidth = width;
            surfaceHeight = height;
            // Starts only when the caller wants playback and the surface size is acceptable; the
            // pending seek is applied before the start.
            boolean isValidState = (targetState == STATE_PLAYING);
            boolean hasValidSize = !renderView.shouldWaitForResize() || (videoWidth == width && videoHeight == height);
            if (mediaPlayer != null && isValidState && hasValidSize) {
                if (seekWhenPrepared != 0) {
                    seek((int) seekWhenPrepared);
                }
                playVideo2();
            }
        }

        @Override
        public void onSurfaceCreated(@NonNull IRenderView.ISurfaceHolder holder, int width, int height) {
            FNPlayerLog.d("FNVideoView", "onSurfaceCreated()");
            surfaceCreated = true;
            if (holder.getRenderView() != renderView) {
                FNPlayerLog.e("FNVideoView", "onSurfaceCreated: unmatched render callback\n");
                return;
            }

            // Keeps the holder so that a player created later by play(path) can be bound to it; an
            // existing player is bound now.
            surfaceHolder = holder;
            if (mediaPlayer != null) {
                holder.bindToMediaPlayer(mediaPlayer);
            }
            // Resuming after the surface returns: play() restarts the existing player or reopens
            // path, then the seek returns to the last reported position, or stores it in
            // seekWhenPrepared if the player is not ready yet.
            if (pendingStart) {
                pendingStart = false;
                if (playState == 1) {
                    play();
                    seek((int) playbackPosition);
                }
            }
        }

        @Override
        public void onSurfaceDestroyed(@NonNull IRenderView.ISurfaceHolder holder) {
            FNPlayerLog.d("FNVideoView", "onSurfaceDestroyed()");
            surfaceCreated = false;
            if (holder.getRenderView() != renderView) {
                FNPlayerLog.e("FNVideoView", "onSurfaceDestroyed: unmatched render callback\n");
                return;
            }
            // Only detaches the player's display, so the player and its position survive until a
            // new surface arrives.
            surfaceHolder = null;
            releaseWithoutStop();
        }
    };

    /**
     * Each constructor overwrites the static liveDecoding before building the view.
     */
    public FNVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        liveDecoding = false;
        initView(context);
    }

    public FNVideoView(Context context, AttributeSet attrs, boolean isLive) {
        super(context, attrs);
        this.context = context;
        liveDecoding = isLive;
        initView(context);
    }

    public FNVideoView(Context context, boolean isLive) {
        super(context);
        this.context = context;
        liveDecoding = isLive;
        initView(context);
    }

    /**
     * Builds the container, whose onMeasure override watches for size changes, then creates the
     * render view inside it and adds the container to this view; it returns the container.
     */
    public View initView(Context context) {
        FNPlayerLog.d("FNVideoView", "initView() ");
        this.context = context;

        container = new FrameLayout(context) {
            @Override
            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int newWidth = getMeasuredWidth();
                int newHeight = getMeasuredHeight();
                // The resize is posted rather than done here, so it runs after the current measure
                // pass; message 0 then reads this view's own width and height.
                if ((newWidth != viewWidth) || (newHeight != viewHeight)) {
                    viewWidth = newWidth;
                    viewHeight = newHeight;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Sends the resize message if at least one of the container's measured
                            // dimensions still equals the recorded value when the runnable runs.
                            if ((getMeasuredWidth() == viewWidth) || (getMeasuredHeight() == viewHeight)) {
                                handler.sendEmptyMessage(0);
                            }
                        }
                    });
                }
            }
        };

        //add more render type to here
        renderTypes.clear();
        // Field initialisers run before the constructor calls initView, so preferSurfaceRender is
        // already true here; the empty check below keeps at least one entry in any case.
        if (preferSurfaceRender) {
            renderTypes.add(RENDER_SURFACE_VIEW);
        }
        if (renderTypes.isEmpty()) {
            renderTypes.add(RENDER_SURFACE_VIEW);
        }

        // The render view is created and added to the container before the container itself is
        // attached to this view.
        setRender(renderTypes.get(0), container);

        videoWidth = 0;
        videoHeight = 0;
        container.setFocusable(true);
        container.setFocusableInTouchMode(true);
        container.requestFocus();
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
        this.addView(container);
        return container;
    }

    /**
     * Control functions
     */
    public void play(String path) {
        // Opens path and starts it: a null path is ignored, and otherwise the old player is
        // released, audio focus is requested, a new player is configured, given the data source
        // and prepared asynchronously, and playVideo2 records the wish to play so that onPrepared
        // or onSurfaceChanged can start it.
        FNPlayerLog.d("FNVideoView", "play(path):  path = " + path);
        if (path == null) {
            return;
        }
        this.path = path;

        File file = new File(path);
        // An existing file becomes a file Uri, for example a local .mp4; anything else, such as an
        // rtsp address, is parsed as a Uri unchanged.
        localDataSource = file.exists();
        if (localDataSource) {
            uri = Uri.fromFile(file);
            // Converts the file Uri to a string and parses it back into a new Uri.
            String uriStr = uri.toString();
            uri = Uri.parse(uriStr);
        } else {
            uri = Uri.parse(path);
        }
        FNPlayerLog.d("FNVideoView", "openVideo():  mCurrentState = " + currentState + ",  path = " + (path != null ? uri : null));

        if (uri != null) {
            // we shouldn't clear the target state, because somebody might have
            // called start() previously
            release(false);

            // Focus is requested with a null listener, so focus changes are not reported back;
            // release and stopPlayback abandon it.
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            try {
                if (uri != null) {
                    // mediaPlayer and sharedPlayer point at the same object after each play(path),
                    // so the release above has already freed the previous shared player.
                    sharedPlayer = new IjkMediaPlayer();
                    IjkMediaPlayer.native_setLogLevel(3);

                    // hardwareDecoding and autoRotate are read only here, so their setters take
                    // effect on the next play(path).
                    if (hardwareDecoding) {
                        // Hardware decoder
                        sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
                        if (autoRotate) {
                            sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
                        } else {
                            sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
                        }
                    } else {
                        // Software decoder
                        sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
                    }
                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);

                    // An empty overlayFormat falls back to the RV32 format.
                    if (TextUtils.isEmpty(overlayFormat)) {
                        sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
                    } else {
                        sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", overlayFormat);
                    }

                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 8);

                    // Every option is set before setDataSource and prepareAsync below.
                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);

                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 10 * 1000 * 1000);
                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);     //Auto reconnect player

                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);

                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 5);

                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1);
                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);
                    sharedPlayer.setOption(4, "start-on-prepared", 1);
                    sharedPlayer.setOption(1, "probsize", "4096");
                    sharedPlayer.setOption(1, "analyzeduration", "2000000");
                    sharedPlayer.setOption(1, "reconnect", 1);
                    sharedPlayer.setOption(4, "enable-accurate-seek", 1);
                    sharedPlayer.setOption(1, "dns_cache_clear", 1);

                    // Only TCP mode sets an option; UDP mode leaves the transport at the player's
                    // default.
                    if (rtspMode == RTSP_MODE_TCP) {
                        sharedPlayer.setOption(1, "rtsp_transport", "tcp");
                    }

                    // The option is set only when a link was given through setRtmpLink.
                    if (rtmpLink != null) {
                        sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "live-streaming-output", rtmpLink);
                    }
                }

                // The live flag comes from the static liveDecoding, so it reflects whichever view
                // set it last.
                sharedPlayer.setLiveDecoding(liveDecoding);
                mediaPlayer = sharedPlayer;

                // The listeners are registered before prepareAsync, so the prepared callback
                // cannot arrive before internalPreparedListener is in place.
                mediaPlayer.setOnPreparedListener(internalPreparedListener);
                mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
                mediaPlayer.setOnCompletionListener(completionListener);
                mediaPlayer.setOnErrorListener(errorListener);
                mediaPlayer.setOnInfoListener(infoListener);
                mediaPlayer.setOnBufferingUpdateListener(bufferingListener);

                bufferPercentage = 0;

                try {
                    // On an IOException, currentState is still IDLE from the release above, so
                    // playVideo2 only records targetState and sends the first progress tick, which
                    // schedules nothing because nothing is playing.
                    mediaPlayer.setDataSource(context, uri, null);

                } catch (IOException ex) {
                    ex.printStackTrace();
                    if (this.listener != null) {
                        this.listener.onError(this);
                    }
                    playVideo2();
                    return;
                }

                // Set surface holder
                if (surfaceHolder != null && mediaPlayer != null) surfaceHolder.bindToMediaPlayer(mediaPlayer);

                // Asks the player to keep the screen on while it plays.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setScreenOnWhilePlaying(true);
                // Returns immediately; internalPreparedListener runs later, once preparation
                // finishes.
                mediaPlayer.prepareAsync();

                // We are ready
                currentState = STATE_PREPARING;

            } catch (IllegalArgumentException ex) {
                // A bad Uri marks both states as error and calls errorListener directly, which
                // posts the error notice just as a player-reported error would.
                Log.w("FNVideoView", "Unable to open content: " + uri, ex);
                currentState = STATE_ERROR;
                targetState = STATE_ERROR;
                errorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
        // Right after prepareAsync the state is PREPARING, so this call only sets targetState to
        // PLAYING and sends a progress tick; the actual start happens in onPrepared or
        // onSurfaceChanged.
        playVideo2();
    }

    /**
     * Starts a prepared player if a surface exists, or else sets pendingStart; either way it marks
     * currentState as PLAYING, reapplies the live flag, sets targetState and restarts the progress
     * loop. Without a player or a path it returns before changing anything.
     */
    public final void playVideo2() {
        FNPlayerLog.d("FNVideoView", "playVideo():  path = " + path + ", mCurrentState = " + currentState);
        if (mediaPlayer == null || path == null) {
            // Not ready for playback just yet, will try again later
            return;
        }
        if (isInPlaybackState()) {
            if (surfaceCreated) {
                pendingStart = false;
                mediaPlayer.start();
            }
            else
                pendingStart = true;
            currentState = STATE_PLAYING;
            setLiveVideo(liveDecoding);
        }
        targetState = STATE_PLAYING;
        progressHandler.removeMessages(0);
        progressHandler.sendEmptyMessage(0);
    }

    /**
     * Resumes a ready player or reopens path otherwise; it needs path but not a player, whereas
     * start() needs a player but not a path.
     */
    public void play() {
        FNPlayerLog.d("FNVideoView", "play():  path = " + path + ", mCurrentState = " + currentState);
        if (path == null) {
            return;
        }

        if (isInPlaybackState()) {
            // Unlike playVideo2, this does not check surfaceCreated before starting.
            mediaPlayer.start();
            currentState = STATE_PLAYING;
            setLiveVideo(liveDecoding);

        } else {
            play(path);
        }
        targetState = STATE_PLAYING;
        progressHandler.removeMessages(0);
        progressHandler.sendEmptyMessage(0);
    }

    /**
     * Does nothing without a player; when the player exists but is not ready, it falls back to
     * play(path), which reopens the stored path.
     */
    public void start() {
        FNPlayerLog.d("FNVideoView", "start(): mCurrentState = " + currentState);
        if (mediaPlayer == null) {
            return;
        }

        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
            setLiveVideo(liveDecoding);
        } else {
            play(path);
        }
        targetState = STATE_PLAYING;
        progressHandler.removeMessages(0);
        progressHandler.sendEmptyMessage(0);
    }

    /**
     * The playState guard posts the stop notice once; the runnable informs the controller and then
     * the listener, skipping either when it is null.
     */
    public final void notifyStopped() {
        if (playState != 3) {
            playState = 3;
            playbackPosition = 0;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (videoController != null) {
                        videoController.onStopped();
                    }
                    if (listener != null) {
                        listener.onStop(FNVideoView.this);
                    }
                }
            });
        }
        FNPlayerLog.d("FNVideoView", "onStop():  mCurrentState = " + currentState);
    }

    /**
     * Sends the stop notice even when no player exists, since notifyStopped's guard prevents
     * duplicate notices.
     */
    public void stop() {
        FNPlayerLog.d("FNVideoView", "stop():  mCurrentState = " + currentState);
        if (mediaPlayer != null) {
            stopPlayback();
        }
        notifyStopped();
    }

    /**
     * For live streams the player is released instead of paused, so a later play() goes through
     * play(path) and reopens the stream. stop() sets playState to 3 in that case, so the check
     * below fails and no pause notice is posted for live streams.
     */
    public void pause() {
        FNPlayerLog.d("FNVideoView", "pause(): mCurrentState = " + currentState + ", CurPosition = " + (mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0));

        if (mediaPlayer == null) {
            return;
        }

        if (isInPlaybackState()) {
            if (mediaPlayer.isPlaying()) {
                if (liveDecoding) { //Live streaming
                    //To re-start play() later
                    stop();
                } else {
                    mediaPlayer.pause();
                    currentState = STATE_PAUSED;
                }
                // Ends the progress loop while paused.
                progressHandler.removeMessages(0);
            }
        }
        // Set even when nothing was playing, so onSurfaceChanged will not start playback on its
        // own afterwards.
        targetState = STATE_PAUSED;

        if (playState == 0 || playState == 1) {
            playState = 2;
            handler.post(new PauseNotifyRunnable(FNVideoView.this));
        }

        FNPlayerLog.d("FNVideoView", "onPause():  mCurrentState = " + currentState);
    }

    /**
     * Behaves the same as stop(): releases any player and sends the stop notice.
     */
    public void destroy() {
        FNPlayerLog.d("FNVideoView", "destroy():  mCurrentState = " + currentState);
        if (mediaPlayer != null) {
            stopPlayback();
        }
        notifyStopped();
    }


    /**
     * A player in PREPARED, PLAYING, PAUSED or PLAYBACK_COMPLETED is treated as usable; this gate
     * keeps calls off a player that is missing, still preparing or failed.
     */
    public final boolean isInPlaybackState() {
        return (mediaPlayer != null &&
                currentState != STATE_ERROR &&
                currentState != STATE_IDLE &&
                currentState != STATE_PREPARING);
    }

    /**
     * Returns -1 while the player is not usable; otherwise the player's long duration is narrowed
     * to int.
     */
    public int getDuration() {
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getDuration();
        }
        return -1;
    }

    /**
     * Returns 0 while the player is not usable, which onPrepared relies on when it checks for a
     * paused position.
     */
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Same as seek(): seekTo(30000) during PREPARING stores 30000 in seekWhenPrepared, and
     * onPrepared later passes it to the player and zeroes it.
     */
    public void seekTo(long milliSecond) {
        FNPlayerLog.d("FNVideoView", "seekTo(): milliSecond = " + milliSecond);
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(milliSecond);
            seekWhenPrepared = 0;
            playbackPosition = milliSecond;
        } else {
            seekWhenPrepared = milliSecond;
        }
    }

    public void seek(long milliSecond) {
        FNPlayerLog.d("FNVideoView", "seek(): milliSecond = " + milliSecond);
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(milliSecond);
            seekWhenPrepared = 0;
            playbackPosition = milliSecond;
        } else {
            seekWhenPrepared = milliSecond;
        }
    }

    /**
     * Also false while the player is not usable, even if the native player reports that it is
     * playing.
     */
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    /**
     * Returns the stored percentage only while a player exists, so it reads 0 after a release.
     */
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return bufferPercentage;
        }
        return 0;
    }

    public boolean canPause() {
        return canPause;
    }

    /**
     * Returns false in every state; canSeekForward does the same.
     */
    public boolean canSeekBackward() {
        return false;
    }

    public boolean canSeekForward() {
        return false;
    }

    public int getCurrentState() {
        return currentState;
    }

    public int getSurfaceType() {
        return surfaceType;
    }

    public boolean isLocalDataSource() {
        return localDataSource;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnFNVideoViewListener(OnFNVideoViewListener listener) {
        this.listener = listener;
    }

    /**
     * Mutes or unmutes the whole device music stream, not only this player.
     */
    public void setAudioMute(boolean isMute) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            if (isMute) {
                am.setStreamMute(AudioManager.STREAM_MUSIC, true);
            } else {
                am.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }
    }

    /**
     * Read by play(path), so it applies the next time a path is opened.
     */
    public void setHardwareDecoding(boolean enable) {
        hardwareDecoding = enable;
    }

    /**
     * Updates the static flag and the live mode of the current shared player; each start path
     * calls it with liveDecoding.
     */
    public void setLiveVideo(boolean liveVideo) {
        liveDecoding = liveVideo;
        if (sharedPlayer != null) {
            sharedPlayer.setLiveDecoding(liveDecoding);
        }
    }

    /**
     * Because surfaceType is static, other views pick up the new mode only on their next resize
     * message.
     */
    public void setSurfaceType(int type) {
        surfaceType = type;
        handler.sendEmptyMessage(0);
    }

    // When the view size/position changed, notify FN video change
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // On a change, records this view's size in surfaceWidth and surfaceHeight, which
        // onSurfaceChanged also writes, and queues the container resize.
        super.onLayout(changed, left, top, right, bottom);
        FNPlayerLog.d("FNVideoView", " left = " + left + ", top = " + top + ", right = " + right + ", bottom = " + bottom);
        if (changed == true) {
            surfaceWidth = right - left;
            surfaceHeight = bottom - top;
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Drops the controller and detaches its view from this view.
     */
    public void removeVideoController() {
        videoController = null;
        removeView(controllerView);
        controllerView = null;
    }

    /**
     * The controller builds its own view with this view as the argument; an existing path is
     * passed on before the view is added, and a null controller is not accepted.
     */
    public void setVideoController(FNVideoController controller) {
        videoController = controller;
        controllerView = videoController.createView(FNVideoView.this);
        if (path != null) {
            controller.setVideoPath(path);
        }
        addView(controllerView);
    }

    /**
     * Stores path without opening it, so a later play() opens it; it returns false for a null path
     * or while playing, leaving the current path in place.
     */
    public boolean setVideoPath(String path) {
        if (path != null && !isPlaying()) {
            playbackPosition = 0;
            this.path = path;
            if (videoController != null) {
                videoController.setVideoPath(path);
            }
            return true;
        }
        return false;
    }

    public FNVideoController getVideoController() {
        return videoController;
    }

    //Release without stop the surface view
    public void releaseWithoutStop() {
        // Detaches the output surface but keeps the player, so onSurfaceCreated can bind the same
        // player to a new surface.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    /*
     * release the media player in any state
     */
    public void release(boolean cleartargetstate) {
        // Passing false keeps targetState, so a play request made before play(path) still applies
        // to the new player; audio focus is abandoned only when a player existed.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;

            currentState = STATE_IDLE;
            if (cleartargetstate) {
                targetState = STATE_IDLE;
            }
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    /**
     * Removes pending progress ticks before releasing, then stops and releases the player, sets
     * both states to IDLE and abandons audio focus.
     */
    public void stopPlayback() {
        FNPlayerLog.d("FNVideoView", "stopPlayback()");
        if (mediaPlayer != null) {
            progressHandler.removeMessages(0);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    /**
     * Creates the requested renderer; the texture path binds an existing player at once and copies
     * its size, sample aspect ratio and the current aspectRatio, while the surface path waits for
     * onSurfaceCreated to bind.
     */
    public void setRender(int render, FrameLayout container) {
        switch (render) {
            case RENDER_NONE:
                setRenderView(null, container);
                break;

            case RENDER_SURFACE_VIEW: {
                SurfaceRenderView renderView = new SurfaceRenderView(context);
                setRenderView(renderView, container);
                break;
            }

            case RENDER_TEXTURE_VIEW: {
                TextureRenderView renderView = new TextureRenderView(context);
                if (mediaPlayer != null) {
                    renderView.getSurfaceHolder().bindToMediaPlayer(mediaPlayer);
                    renderView.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                    renderView.setVideoSampleAspectRatio(mediaPlayer.getVideoSarNum(), mediaPlayer.getVideoSarDen());
                    renderView.setAspectRatio(aspectRatio);
                }
                setRenderView(renderView, container);
                break;
            }

            default:
                FNPlayerLog.e("FNVideoView", String.format(Locale.getDefault(), "invalid render %d\n", render));
                break;
        }
    }

    public void setRenderView(IRenderView renderView, FrameLayout container) {
        // Before the old view leaves the container, the display is detached and the callback
        // removed, so that view's surface events no longer reach renderCallback.
        if (this.renderView != null) {
            if (mediaPlayer != null)
                mediaPlayer.setDisplay(null);

            View renderUIView = this.renderView.getView();
            this.renderView.removeRenderCallback(renderCallback);
            this.renderView = null;
            container.removeView(renderUIView);
        }

        if (renderView == null) {
            return;
        }

        // The new view gets aspectRatio and any known size, sample ratio and rotation, so a
        // replaced renderer keeps the current picture geometry.
        this.renderView = renderView;
        renderView.setAspectRatio(aspectRatio);
        if (videoWidth > 0 && videoHeight > 0)
            renderView.setVideoSize(videoWidth, videoHeight);

        if (videoSarNum > 0 && videoSarDen > 0) {
            renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        }

        View renderUIView = renderView.getView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        renderUIView.setLayoutParams(lp);
        container.addView(renderUIView);
        this.renderView.addRenderCallback(renderCallback);
        this.renderView.setVideoRotation(videoRotation);
    }

    /**
     * Returns 0 regardless of the player.
     */
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Steps through s_allAspectRatio and wraps around: from index 5, 6 % 6 gives 0 and BEST_FIT;
     * the result goes only to the render view, not to surfaceType.
     */
    public int toggleAspectRatio() {
        aspectRatioIndex++;
        aspectRatioIndex %= s_allAspectRatio.length;

        aspectRatio = s_allAspectRatio[aspectRatioIndex];
        if (renderView != null) {
            renderView.setAspectRatio(aspectRatio);
        }
        return aspectRatio;
    }

    /*RTSP Settings method*/
    public void setRtspMode(int mode) {
        // Read by play(path), so the mode applies to the next stream opened.
        rtspMode = mode;
    }

    /**
     * A non-null link is passed as a player option by the next play(path).
     */
    public void setRtmpLink(String rtmpLink) {
        this.rtmpLink = rtmpLink;
    }

    /**
     * Returns the current frame as a JPEG at quality 100; it returns an empty array when no player
     * exists, the video size is 0, or the frame grab fails. The size comes from mediaPlayer and
     * the frame from sharedPlayer.
     */
    public byte[] takeSnapshot() {
        if (sharedPlayer != null && mediaPlayer != null) {
            int width = mediaPlayer.getVideoWidth();
            int height = mediaPlayer.getVideoHeight();
            Bitmap bitmap = null;
            if (width > 0 && height > 0) {
                Bitmap bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                if (sharedPlayer.getCurrentFrame(bitmap2)) {
                    bitmap = bitmap2;
                }
            }

            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] bytes = baos.toByteArray();
                return bytes;
            } else {
                return new byte[0];
            }
        }

        return new byte[0];
    }

    //Mirror image of the video
    public void setMirror(boolean enable) {
        // Enabling stores the id of the new filter; disabling removes the filter with the stored
        // id. Both do nothing without a shared player.
        if (sharedPlayer != null) {
            if (enable) {
                mirrorFilterId = sharedPlayer.setMirror();
            } else {
                sharedPlayer.removeFilter(mirrorFilterId);
            }
        }
    }

    /**
     * Return the shared player, creating it if needed.
     */
    public static IjkMediaPlayer getInstance() {
        // Creates the shared player lazily inside a class-level lock; the return happens after the
        // lock is released.
        synchronized (FNVideoView.class) {
            if (sharedPlayer == null) {
                sharedPlayer = new IjkMediaPlayer();
                IjkMediaPlayer.native_setLogLevel(3);
            }
        }
        return sharedPlayer;
    }
}
