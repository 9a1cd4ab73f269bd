/*
 * Wraps an IJK media player in a small integer state machine that decides which calls reach the
 * player. init creates and configures the player once. A data source is then opened, prepare
 * begins asynchronous preparation, and onPrepared starts playback and notifies an outside prepared
 * listener. A main-looper Handler ticks about once a second while playing, reporting position to
 * the OnFNVideoViewListener. Error, completion and info callbacks update the state and notify that
 * same listener. onDestroy and the completion callback release and null the player, and init must
 * run again before the wrapper can be used.
 */
package com.zenlavik.player.fnplayerlib.FN360Player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavik.player.utils.FNPlayerLog;

import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class MediaPlayerWrapper implements IMediaPlayer.OnPreparedListener {
    public String tag = MediaPlayerWrapper.class.getSimpleName();
    public IMediaPlayer player;
    public IMediaPlayer.OnPreparedListener preparedListener;
    public OnFNVideoViewListener videoViewListener;

    /**
     * Transitions: prepare moves 0 or 5 to 1, onPrepared sets 2, startPlayback moves 2 or 4 to 3,
     * onPause moves 3 to 4, stop moves 3 or 4 to 5, an error sets -1, and completion resets to 0.
     */
    public int status = 0;// 0：idle , 1：preparing，2：prepared，3：playing，4：paused，5：stopped，-1：error
    public int rtspMode = FNVRVideoView.RTSP_MODE_UDP;

    public String liveStreamingOutput = null;
    /**
     * Holds the id returned when the mirror is enabled, so removeFilter can undo it later; it
     * stays 0 until then.
     */
    public int mirrorFilterId = 0;

    /**
     * Resets status to 0 on every call, but creates the player and applies options only when none
     * exists. A later init with a different mode or output does not change an existing player.
     */
    public void init(int mode, String liveStreamingOutput) {
        FNPlayerLog.d(tag, "init() ");

        rtspMode = mode;
        this.liveStreamingOutput = liveStreamingOutput;
        status = 0;

        if (player == null) {
            FNPlayerLog.d(tag, "init(): create player ");
            player = new IjkMediaPlayer();
            player.setLogEnabled(true);
            player.setOnPreparedListener(this);
            player.setOnErrorListener(errorListener);
            player.setOnInfoListener(infoListener);
            player.setOnCompletionListener(completionListener);

            // All options are set here, before any data source is opened or prepareAsync is
            // called.
            if (player instanceof IjkMediaPlayer) {
                IjkMediaPlayer mediaPlayer = (IjkMediaPlayer)player;
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 8);                          //8
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);

                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);

                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 10000000);

                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 5);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", "4096");
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", "2000000");

                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
                IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEFAULT);


                // Any value other than RTSP_MODE_TCP leaves the library's default transport.
                if (rtspMode == FNVRVideoView.RTSP_MODE_TCP)
                {
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
                }

                // A null output leaves this option unset.
                if (liveStreamingOutput != null)
                {
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "live-streaming-output", liveStreamingOutput);
                }
            }
        }
    }

    /*assets*/
    public void openAssetFile(Context context, String fileName) {
        // Streams an asset through a custom data source, so the player must already exist from
        // init. Marking with Integer.MAX_VALUE lets reset() return to the start from any offset.
        // If the asset cannot be opened, status becomes -1 and onError is reported.
        try {
            final InputStream is = context.getResources().getAssets().open(fileName);
            is.mark(Integer.MAX_VALUE);
            // readAt rewinds to the mark and skips ahead when position differs from the stream's.
            // getSize() reports available() and returns -1 if that fails.
            player.setDataSource(new IMediaDataSource() {
                private long current = 0;

                @Override
                public int readAt(long position, byte[] buffer, int offset, int size) {
                    int readSize = 0;
                    try {
                        // Reads that follow on directly from the last position skip the rewind.
                        if (position != current) {
                            is.reset();
                            long skipped = 0;
                            // For example, with current at 0 and a request for position 4096, the
                            // stream is reset, 4096 bytes are skipped and current becomes 4096
                            // before the read.
                            while (skipped < position) {
                                long n = is.skip(position - skipped);
                                // A skip of 0 or less ends the loop early, and current records how
                                // far it actually got.
                                if (n <= 0) break;
                                skipped += n;
                            }
                            current = skipped;
                        }
                        readSize = is.read(buffer, offset, size);
                        // Only positive reads advance current; -1 at end of stream leaves it where
                        // it was.
                        if (readSize > 0) current += readSize;
                    } catch (IOException e) {
                        e.printStackTrace();
                        readSize = -1;
                    }
                    return readSize;
                }

                @Override
                public long getSize() {
                    int size = 0;
                    try {
                        size = is.available();
                    } catch (IOException e) {
                        e.printStackTrace();
                        size = -1;
                    }
                    return size;
                }

                @Override
                public void close() {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            status = -1;
            if (videoViewListener != null) {
                videoViewListener.onError();
            }
        }
    }

    /*remote file*/
    public void openRemoteFile(Context context, String url) throws IOException
    {
        player.setDataSource(context, Uri.parse(url));
    }

    /*remote file*/
    public void openRemoteFile(String url) throws IOException
    {
        player.setDataSource(url);
    }

    public boolean getCurrentFrame(Bitmap bitmap)
    {
        if(player != null)
        {
            // Casts to IjkMediaPlayer, the only type init creates.
            return ((IjkMediaPlayer)player).getCurrentFrame(bitmap);
        }
        return false;
    }

    /**
     * Runs only from idle or stopped, so repeated calls while preparing are ignored. It returns
     * before preparation ends; onPrepared completes the step.
     */
    public void prepare() {
        if (player == null) {
            return;
        }

        if (status == 0 || status == 5) {
            player.prepareAsync();
            status = 1;
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Status must be 2 before startPlayback, whose state check otherwise skips start().
        status = 2;

        startPlayback();

        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }

    /**
     * Pauses playback if it is currently playing.
     */
    public void onPause() {
        FNPlayerLog.d(tag, "pause():mStatus = " + status);
        // Both conditions must hold: the player is playing and status is 3. Pausing also ends the
        // tick chain.
        if (player != null && player.isPlaying()) {
            if (status == 3) {
                player.pause();
                status = 4;

                handler.removeMessages(0);
                if (videoViewListener != null) {
                    videoViewListener.onPause();
                }
            }
        }
    }

    /**
     * Resumes playback.
     */
    public void onResume() {
        startPlayback();
    }

    /**
     * Starts the player only from prepared or paused. The tick is posted even from other states;
     * if the player is not playing, the first tick does nothing and the chain ends. Removing
     * pending ticks first keeps a single chain running.
     */
    public final void startPlayback() {
        FNPlayerLog.d(tag, "start():mStatus = " + status);

        if (player == null) {
            return;
        }

        if (status == 2 || status == 4)// prepared , paused
        {
            player.start();
            status = 3;
        }

        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    /**
     * Ready means status 2, 3, 4 or 5; a stopped player still counts as ready.
     */
    public final boolean isPlayerReady() {
        boolean boolReady = true;
        if (player == null || status == -1 || status == 0 || status == 1) {
            boolReady = false;
        }
        return boolReady;
    }

    public void seekTo(long time) {
        if (isPlayerReady()) {
            player.seekTo(time);
        }
    }

    public boolean isPlaying() {
        return isPlayerReady() && player.isPlaying();
    }

    /**
     * Stops the media player; a stopped player can be prepared again.
     */
    public void stop() {
        FNPlayerLog.d(tag, "stop():mStatus = " + status);

        if (player == null) {
            return;
        }

        if (status == 3 || status == 4) {
            player.stop();
            status = 5;

            handler.removeMessages(0);
            if (videoViewListener != null) {
                videoViewListener.onStop();
            }
        }
    }

    /**
     * Stops and releases the player.
     */
    public void onDestroy() {
        // The surface is detached before release. Nulling the player turns every null-guarded
        // method into a no-op until init runs again.
        stop();
        if (player != null) {
            player.setSurface(null);
            player.release();
        }
        player = null;
    }

    public IMediaPlayer getPlayer() {
        return player;
    }

    public void setPreparedListener(IMediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnFNVideoViewListener(OnFNVideoViewListener listener) {
        videoViewListener = listener;
    }

    public void setLiveDecoding(boolean enabled)
    {
        if (player != null)
        {
            ((IjkMediaPlayer) player).setLiveDecoding(enabled);
        }
    }

    public void setMirror(boolean isEnable)
    {
        if (player != null)
        {
            if(isEnable)
            {
                // Enabling twice replaces the stored id, so a later disable removes only the most
                // recent filter.
                mirrorFilterId = ((IjkMediaPlayer) player).setMirror();
            }else {
                ((IjkMediaPlayer) player).removeFilter(mirrorFilterId);
            }
        }
    }

    public void enableHardwareDecoding(boolean enable)
    {
        // Sets the player option "mediacodec" to 1 or 0.
        if (player != null && player instanceof IjkMediaPlayer)
        {
            ((IjkMediaPlayer)player).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", enable? 1L:0L);
        }
    }

    /**
     * Only VIDEO_RENDERING_START has an effect: it fires onPlaying, which makes the view re-size.
     * Every other code is only logged.
     */
    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    FNPlayerLog.d(tag, "MEDIA_INFO_VIDEO_RENDERING_START: width = " + player.getVideoWidth() + ", height = " + player.getVideoHeight());
                    if (videoViewListener != null) videoViewListener.onPlaying();
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    FNPlayerLog.d(tag, "MEDIA_INFO_BUFFERING_START:");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    FNPlayerLog.d(tag, "MEDIA_INFO_BUFFERING_END:");
                    break;
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    FNPlayerLog.d(tag, "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                    break;
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    FNPlayerLog.d(tag, "MEDIA_INFO_BAD_INTERLEAVING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    FNPlayerLog.d(tag, "MEDIA_INFO_NOT_SEEKABLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    FNPlayerLog.d(tag, "MEDIA_INFO_METADATA_UPDATE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    FNPlayerLog.d(tag, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    FNPlayerLog.d(tag, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    FNPlayerLog.d(tag, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    FNPlayerLog.d(tag, "MEDIA_INFO_AUDIO_RENDERING_START:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    FNPlayerLog.d(tag, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    public IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            FNPlayerLog.d(tag, "Error: " + what + "," + extra);
            // Status -1 makes isPlayerReady false and leaves prepare blocked, because prepare
            // accepts only 0 or 5.
            status = -1;
            if (videoViewListener != null) {
                FNPlayerLog.d(tag, "onFNVideoViewListener Error: " + what + "," + extra);
                videoViewListener.onError();
            }
            return true;
        }
    };


    /**
     * Releases and nulls the player here and resets status to 0. The view's onCompletion then
     * calls stop, which finds no player and releases nothing more.
     */
    public IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (player == null) {
                return;
            }

            handler.removeMessages(0);

            player.stop();
            player.release();
            player = null;
            status = 0;

            if (videoViewListener != null) {
                videoViewListener.onCompletion();
            }
        }
    };

    /**
     * Runs on the main looper. If the position is more than one second past a positive duration,
     * it reports completion and stops ticking. Otherwise it reports the time and schedules the
     * next tick on the next whole second: at 12300 ms the delay is 700 ms. A duration of 0 or less
     * never triggers completion, and a paused player ends the chain.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (player == null) {
                    return;
                }

                if (player.isPlaying()) {
                    long current = player.getCurrentPosition();
                    long total = player.getDuration();
                    if (total > 0 && (current > total + 1000)) {
                        if (videoViewListener != null) {
                            videoViewListener.onCompletion();
                        }
                    } else {
                        if (videoViewListener != null) {
                            videoViewListener.onTimeChange(current, total);
                        }

                        sendEmptyMessageDelayed(0, 1000 - current % 1000);
                    }
                }
            }
        }
    };
}
