// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player), which is not served and whose
// native libraries exist only for Android devices. It hands the real work on to android.media.MediaPlayer,
// which the host provides; options are kept, and "start-on-prepared" is honoured. Only the members the
// project's players call.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Wraps one android.media.MediaPlayer created with the object, and its constructor relays each of
 * that player's callbacks to the matching ijk listener field, with this object passed as the
 * player. Nothing native is loaded and no FFmpeg option reaches a decoder, unlike ijkplayer's
 * native player. Callers still follow MediaPlayer's own state order: set a data source, then call
 * prepareAsync, before start or seekTo.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    // FourCC of the 32-bit RGBX overlay ("RV32").
    public static final int SDL_FCC_RV32 = 0x32335652;
    public static final int IJK_LOG_DEFAULT = 1;

    public static int logLevel = IJK_LOG_DEFAULT;

    public final MediaPlayer player = new MediaPlayer();
    public final Map<String, Object> options = new HashMap<String, Object>();
    public final Set<Integer> filters = new HashSet<Integer>();
    public int lastFilterId = 0;
    public boolean liveDecoding;
    public boolean logEnabled;
    public Context context;
    public Uri uri;
    public String path;

    public OnPreparedListener preparedListener;
    public OnCompletionListener completionListener;
    public OnBufferingUpdateListener bufferingListener;
    public OnVideoSizeChangedListener videoSizeListener;
    public OnErrorListener errorListener;
    public OnInfoListener infoListener;

    public IjkMediaPlayer() {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Only this option is read, and only when it is set to something other than 0, so
                // a player without the option waits for start(); in ijkplayer start-on-prepared
                // defaults to 1, so playback starts as soon as the player is prepared.
                Object startOnPrepared = options.get(OPT_CATEGORY_PLAYER + ":start-on-prepared");
                if (startOnPrepared != null && !"0".equals(String.valueOf(startOnPrepared))) {
                    mp.start();
                }
                if (preparedListener != null) preparedListener.onPrepared(IjkMediaPlayer.this);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) completionListener.onCompletion(IjkMediaPlayer.this);
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (bufferingListener != null) bufferingListener.onBufferingUpdate(IjkMediaPlayer.this, percent);
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (videoSizeListener != null) {
                    videoSizeListener.onVideoSizeChanged(IjkMediaPlayer.this, width, height, getVideoSarNum(), getVideoSarDen());
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return errorListener != null && errorListener.onError(IjkMediaPlayer.this, what, extra);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return infoListener != null && infoListener.onInfo(IjkMediaPlayer.this, what, extra);
            }
        });
    }

    /**
     * Only stores the level in the static field, which nothing here reads; in ijkplayer this is a
     * native call that sets the native log level.
     */
    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * Keys are built as category:name, so "start-on-prepared" under OPT_CATEGORY_PLAYER is stored
     * as 4:start-on-prepared; ijkplayer passes options to its native player, while here every key
     * except that one is stored without effect.
     */
    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setLiveDecoding(boolean enabled) {
        liveDecoding = enabled;
    }

    /**
     * Draws the frame at the current position of a file or URI source into bitmap, scaled to it.
     */
    public boolean getCurrentFrame(Bitmap bitmap) {
        if (uri == null && path == null) return false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri != null) retriever.setDataSource(context, uri);
            else retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime(getCurrentPosition() * 1000);
            if (frame == null) return false;
            new Canvas(bitmap).drawBitmap(frame, null, new android.graphics.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Registers a mirror filter and returns its id for removeFilter; the host player draws frames as
     * they are.
     */
    public int setMirror() {
        filters.add(++lastFilterId);
        return lastFilterId;
    }

    public void removeFilter(int filterId) {
        filters.remove(filterId);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(context, uri, null);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        this.context = context;
        this.uri = uri;
        player.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        this.path = path;
        player.setDataSource(path);
    }

    @Override
    public void setDataSource(final IMediaDataSource source) {
        player.setDataSource(new MediaDataSource() {
            @Override
            public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
                return source.readAt(position, buffer, offset, size);
            }

            @Override
            public long getSize() throws IOException {
                return source.getSize();
            }

            @Override
            public void close() throws IOException {
                source.close();
            }
        });
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void reset() {
        player.reset();
        context = null;
        uri = null;
        path = null;
    }

    @Override
    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    // The host player reports no sample aspect ratio: pixels are taken as square.
    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setLogEnabled(boolean enable) {
        logEnabled = enable;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }
}
