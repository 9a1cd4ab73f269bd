/*
 * Hosts a GLSurfaceView inside a FrameLayout, plays video through a MediaPlayerWrapper and lets
 * MDVRLibrary draw the decoded frames with a chosen projection. Construction runs initView and
 * then initPlayer: the GL surface is added, the wrapper creates its player, and the library is
 * built on that surface, whose surface-ready callback hands a Surface to the player. Player events
 * go from the wrapper into videoViewListener, which passes them on to an optional
 * OnFN360PlayerListener. stop() and destroy() release both the player and the library and null
 * vrLibrary, and play(Uri) rebuilds them when it finds it null, reapplying the stored
 * hardware-decoding flag.
 */
package com.zenlavik.player.fnplayerlib.FN360Player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.model.BarrelDistortionConfig;

import app.alravio.VideoPreparedListener;
import app.alravio.VideoSizeChangedListener;

import java.io.IOException;

public class FNVRVideoView extends FrameLayout {

    public String tag = FNVRVideoView.class.getSimpleName();
    public Context context;
    /**
     * Created by the field initializer, which runs before any constructor body, so initPlayer can
     * use it right away.
     */
    public MediaPlayerWrapper playerWrapper = new MediaPlayerWrapper();
    public MDVRLibrary vrLibrary;
    public GLSurfaceView glSurfaceView;
    /**
     * Read only by createVRLibrary, so a new value takes effect only when the library is built
     * again; only the two Uri constructors change it.
     */
    public int projectionMode = 219;

    /**
     * -1 matches no Configuration orientation value, so the first onConfigurationChanged always
     * re-lays out the view.
     */
    public int lastOrientation = -1;
    /**
     * Static, so it is shared by every instance; the not-supported callback clears it and nothing
     * here sets it back to true.
     */
    public static boolean motionSupport = true;    //default
    /**
     * Static and reapplied to the player on every play call, so one instance's setting carries
     * over to all others.
     */
    public static boolean liveDecoding = false;
    /**
     * Kept so that play(Uri) can reapply it to a player that was rebuilt after stop or completion.
     */
    public boolean hardwareDecoding = false;

    /**
     * Read only when initPlayer passes it to the wrapper, which applies it only when it creates a
     * new player.
     */
    public int rtspMode = 0;
    public static final int RTSP_MODE_UDP = 0;
    public static final int RTSP_MODE_TCP = 1;

    /**
     * Null leaves the wrapper's live-streaming-output option unset.
     */
    public String liveStreamingOutput = null;

    public OnFN360PlayerListener playerListener;

    /**
     * Bridges the wrapper's events to playerListener, which may be null; each relay checks it
     * before calling.
     */
    public OnFNVideoViewListener videoViewListener = new OnFNVideoViewListener() {
        @Override
        public void onPlaying() {
            // Fires on the first rendered frame, so the view is re-sized once video is actually
            // showing.
            updateLayoutParams();
            if (playerListener != null) {
                playerListener.onPlaying();
            }
        }

        @Override
        public void onStop() {
            if (playerListener != null) {
                playerListener.onStop();
            }
        }

        @Override
        public void onPause() {
            if (playerListener != null) {
                playerListener.onPause();
            }
        }

        @Override
        public void onError() {
            if (playerListener != null) {
                playerListener.onError();
            }
        }

        @Override
        public void onCompletion() {
            // Releases the player and the library and nulls vrLibrary, so the next play(Uri)
            // rebuilds everything; it also covers the handler's overrun path, where the wrapper
            // has not released the player itself.
            stop();

            if (playerListener != null) {
                playerListener.onCompletion();
            }
        }

        @Override
        public void onTimeChange(long currentTime, long totalTime) {
            if (playerListener != null) {
                playerListener.onTimeChange(currentTime, totalTime);
            }
        }
    };

    /**
     * Uses UDP RTSP, no live-streaming output, the default projection and no source; call
     * play(Uri) to load one.
     */
    public FNVRVideoView(Context context) {
        super(context);
        this.context = context;
        initView();
        initPlayer(context);
    }

    public FNVRVideoView(Context context, int rtspMode) {
        super(context);
        this.context = context;
        this.rtspMode = rtspMode;
        this.liveStreamingOutput = null;
        initView();
        initPlayer(context);
    }

    public FNVRVideoView(Context context, int rtspMode, String liveStreamingOutput) {
        super(context);
        this.context = context;
        this.rtspMode = rtspMode;
        this.liveStreamingOutput = liveStreamingOutput;
        initView();
        initPlayer(context);
    }

    /**
     * Opens the source as a string and starts asynchronous preparation; the wrapper's onPrepared
     * then starts playback. On IOException it reports onError and skips prepare, but no outside
     * listener can be registered yet, so that relay reaches nobody.
     */
    public FNVRVideoView(Context context, Uri source, int projectionMode) {
        super(context);
        this.context = context;
        this.projectionMode = projectionMode;
        this.liveStreamingOutput = null;
        initView();
        initPlayer(context);

        if (source != null) {
            try {
                playerWrapper.openRemoteFile(source.toString());
            } catch (IOException e) {
                e.printStackTrace();
                if (videoViewListener != null) {
                    videoViewListener.onError();
                }
                return;
            }
            playerWrapper.prepare();
        }
    }

    /**
     * Same as the three-argument Uri constructor, but also passes a live-streaming output to the
     * player.
     */
    public FNVRVideoView(Context context, Uri source, int projectionMode, String liveStreamingOutput) {
        super(context);
        this.context = context;
        this.projectionMode = projectionMode;
        this.liveStreamingOutput = liveStreamingOutput;
        initView();
        initPlayer(context);

        if (source != null) {
            try {
                playerWrapper.openRemoteFile(source.toString());
            } catch (IOException e) {
                e.printStackTrace();
                if (videoViewListener != null) {
                    videoViewListener.onError();
                }
                return;
            }
            playerWrapper.prepare();
        }
    }

    /**
     * removeAllViews keeps a rebuild from stacking GL surfaces. While getLayoutParams() is still
     * null, both instanceof checks in updateLayoutParams fail and nothing changes.
     */
    public final void initView() {
        this.removeAllViews();
        updateLayoutParams();

        glSurfaceView = new GLSurfaceView(context);
        this.addView(glSurfaceView);
    }

    /**
     * Order matters: init must create the player before getPlayer() is given the size listener,
     * and initView must already have created glSurfaceView for the library to build on. The
     * library is built only when vrLibrary is null.
     */
    public final void initPlayer(Context context) {
        playerWrapper.init(rtspMode, liveStreamingOutput);

        playerWrapper.setPreparedListener(new VideoPreparedListener(this));
        playerWrapper.setOnFNVideoViewListener(videoViewListener);
        playerWrapper.getPlayer().setOnVideoSizeChangedListener(new VideoSizeChangedListener(this));

        if (vrLibrary == null) {
            vrLibrary = createVRLibrary(context, null);
        }
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. The library draws
     * onto glSurfaceView and sends its surface through surfaceReadyCallback. An unsupported mode
     * clears the static motionSupport flag. Without a gesture listener, a no-op click handler is
     * used.
     */
    public MDVRLibrary createVRLibrary(final Context context, final MDVRLibrary.IGestureListener gestureListener) {

        MDVRLibrary library = MDVRLibrary.with((Activity)context)
                .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)
                .interactiveMode(MDVRLibrary.INTERACTIVE_MODE_MOTION_WITH_TOUCH)
                .projectionMode(projectionMode)
                .asVideo(surfaceReadyCallback)
                .ifNotSupport(new MDVRLibrary.INotSupportCallback() {
                    @Override
                    public void onNotSupport(int mode) {
                        motionSupport = false;
                    }
                })
                .pinchEnabled(true)
                .gesture(gestureListener != null ? gestureListener : new MDVRLibrary.IGestureListener() {

                    @Override
                    public void onClick(MotionEvent e) {
                    }
                })
                .barrelDistortionConfig(new BarrelDistortionConfig().setDefaultEnabled(false).setScale(0.95f))
                .build(glSurfaceView);    //GLSurfaceView
        return library;
    }

    // Switches the interactive mode away and back to make the library re-apply it
    public final void refreshInteractiveMode() {
        // Both switches cast context to Activity. If the current mode is already touch, the two
        // calls set touch twice.
        if(vrLibrary != null)
        {
            int currentMode = vrLibrary.getInteractiveMode();
            vrLibrary.switchInteractiveMode((Activity)context, MDVRLibrary.INTERACTIVE_MODE_TOUCH);
            vrLibrary.switchInteractiveMode((Activity)context, currentMode);
        }

    }

    /**
     * Attaches the library's surface only while a player exists; after release the surface is not
     * passed on.
     */
    public MDVRLibrary.IOnSurfaceReadyCallback surfaceReadyCallback = new MDVRLibrary.IOnSurfaceReadyCallback() {
        @Override
        public void onSurfaceReady(final Surface surface) {
            if (playerWrapper.getPlayer() != null) {
                playerWrapper.getPlayer().setSurface(surface);
            }

        }
    };

    /**
     * A null vrLibrary means stop, destroy or completion has run, so the view, player and library
     * are rebuilt first. prepare() is asynchronous, so the onResume right after it finds status 1
     * and does not start; the start happens in onPrepared. If opening fails, the method returns
     * before anything is resumed.
     */
    public void play(Uri uri)
    {
        if(vrLibrary == null)
        {
            initView();
            initPlayer(context);
            setHardwareDecoding(hardwareDecoding);
        }

        if(uri != null)
        {
            try {
                playerWrapper.openRemoteFile(context, uri.toString());
            } catch (Exception e) {
                e.printStackTrace();
                if (videoViewListener != null) {
                    videoViewListener.onError();
                }
                return;
            }
            playerWrapper.prepare();
        }

        playerWrapper.onResume();
        if (vrLibrary != null)
        {
            vrLibrary.onResume(context);
            setLiveDecoding(liveDecoding);
        }
    }

    /**
     * Resumes without rebuilding; after stop the wrapper's player is null, so the call does
     * nothing until play(Uri) is used.
     */
    public void play()
    {
        playerWrapper.onResume();
        if(vrLibrary != null)
        {
            vrLibrary.onResume(context);
            setLiveDecoding(liveDecoding);
        }
    }

    public void pause()
    {
        playerWrapper.onPause();
        if(vrLibrary != null)
        {
            vrLibrary.onPause(context);
        }
    }

    /**
     * Fully releases the player rather than pausing it, so play() alone cannot restart; use
     * play(Uri).
     */
    public void stop()
    {
        playerWrapper.onDestroy();
        if(vrLibrary != null)
        {
            vrLibrary.onDestroy();
            vrLibrary = null;
        }
    }

    /**
     * Like stop(), this also calls onDestroy() on the library before dropping it.
     */
    public void destroy()
    {
        playerWrapper.onDestroy();

        if (vrLibrary != null) {
            vrLibrary.onDestroy();
            vrLibrary = null;
        }
    }

    public boolean isPlaying() {
        return playerWrapper.isPlaying();
    }

    /**
     * The wrapper ignores the seek until the player is prepared.
     */
    public void seekTo(long time) {
        if (playerWrapper != null) {
            playerWrapper.seekTo(time);
        }
    }

    public int getVideoWidth() {
        int videoWidth = 0;
        if (playerWrapper != null)
        {
            videoWidth = playerWrapper.getPlayer().getVideoWidth();
        }

        return videoWidth;
    }

    public int getVideoHeight() {
        int videoHeight = 0;
        if (playerWrapper != null) {
            videoHeight = playerWrapper.getPlayer().getVideoHeight();
        }

        return videoHeight;
    }

    /**
     * Fills the caller's bitmap with the current frame and returns whether the player reported
     * success.
     */
    public boolean getCurrentFrame(Bitmap bitmap)
    {
        if(playerWrapper != null)
        {
            return playerWrapper.getCurrentFrame(bitmap);
        }

        return false;
    }

    public boolean getMotionSupport()
    {
        return motionSupport;
    }

    public void setMirror(boolean isEnabled)
    {
        if(playerWrapper != null)
        {
            playerWrapper.setMirror(isEnabled);
        }
    }

    /**
     * Stores the flag first, so it survives a rebuild even when no player exists yet.
     */
    public void setHardwareDecoding(boolean enabled)
    {
        hardwareDecoding = enabled;
        if (playerWrapper != null) {
            playerWrapper.enableHardwareDecoding(enabled);
        }
    }

    /**
     * Writes the static flag, so every instance's next play reapplies this value.
     */
    public void setLiveDecoding(boolean enabled)
    {
        liveDecoding = enabled;
        if (playerWrapper != null) {
            playerWrapper.setLiveDecoding(enabled);
        }
    }
    /**
     * Acts only when the orientation really changes. For example, starting at -1 and rotating to
     * portrait re-lays out the view, re-applies the interactive mode and records portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newOrientation = newConfig.orientation;
        if(lastOrientation != newOrientation)
        {
            updateLayoutParams();
            refreshInteractiveMode();
            lastOrientation = newOrientation;
        }

    }

    /**
     * In portrait the view spans the width, is centred, and takes half the display height: a
     * 1920-pixel-tall display gives 960. In landscape it fills the parent. Only FrameLayout and
     * RelativeLayout params are changed; any other type, or null, is left as it is. The -1 passed
     * to addRule is RelativeLayout's TRUE value.
     */
    public final void updateLayoutParams() {
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        int width = wm.getDefaultDisplay().getWidth();
        boolean isPortrait;
        // port
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            isPortrait = true;
        } else
        {
            isPortrait = false;
        }
        ViewGroup.LayoutParams parameter = getLayoutParams();
        if (isPortrait)
        {
            if (parameter instanceof FrameLayout.LayoutParams)
            {
                FrameLayout.LayoutParams layoutParams = (LayoutParams) parameter;
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = height / 2;
                setLayoutParams(layoutParams);
            } else if (parameter instanceof RelativeLayout.LayoutParams)
            {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = height / 2;
                setLayoutParams(layoutParams);
            }
        } else
        {
            if (parameter instanceof FrameLayout.LayoutParams)
            {
                FrameLayout.LayoutParams layoutParams = (LayoutParams) parameter;
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                setLayoutParams(layoutParams);
            } else if (parameter instanceof RelativeLayout.LayoutParams)
            {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                setLayoutParams(layoutParams);
            }
        }

    }

    public MDVRLibrary getVRLibrary() {
        return vrLibrary;
    }

    public void setOnFN360PlayerListener(OnFN360PlayerListener listener) {
        playerListener = listener;
    }

    /**
     * Every touch is passed to the library for drag and pinch. Returning true keeps the rest of
     * the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent rawEvent) {
        super.onTouchEvent(rawEvent);

        final MotionEvent event = rawEvent;
        if (vrLibrary != null) vrLibrary.handleTouchEvent(event);

        return true;
    }

    /**
     * Mutes or unmutes the whole STREAM_MUSIC stream through AudioManager, not just this player.
     */
    public void setAudioMute(boolean isEnabled) {

        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            if (isEnabled) {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            } else {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }
    }

}
