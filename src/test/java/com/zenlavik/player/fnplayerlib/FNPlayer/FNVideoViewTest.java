package com.zenlavik.player.fnplayerlib.FNPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;

import androidx.test.core.app.ApplicationProvider;

import com.zenlavik.player.fnplayerlib.FN360Player.FNVRVideoView;
import com.zenlavik.player.fnplayerlib.FN360Player.OnFN360PlayerListener;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FNVideoViewTest {
    /** A downloaded clip plays from a local file and the player screen hears it start, tick and end. */
    @Test
    public void playsALocalClipToItsEnd() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The view shares one player through a static field: a player left by an earlier test in
        // this JVM belongs to a torn-down environment.
        FNVideoView.sharedPlayer = null;
        File clip = File.createTempFile("event", ".mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(clip), null),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        final List<String> events = new ArrayList<String>();
        FNVideoView view = new FNVideoView(context, false);
        view.setOnFNVideoViewListener(new OnFNVideoViewListener() {
            public void onPlaying(FNVideoView v) { events.add("playing"); }
            public void onPause(FNVideoView v) { events.add("pause"); }
            public void onStop(FNVideoView v) { events.add("stop"); }
            public void onCompletion(FNVideoView v) { events.add("completion"); }
            public void onError(FNVideoView v) { events.add("error"); }
            public void onTimeChange(FNVideoView v, long current, long total) { events.add("time " + total); }
        });

        view.play(clip.getPath());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals("playing", events.get(0));
        assertTrue(events.contains("time 3000"));
        assertEquals("completion", events.get(events.size() - 1));
        assertEquals(FNVideoView.STATE_IDLE, view.getCurrentState());
    }

    /** The host player as on a phone: started with a surface to draw on, it reports its first frame. */
    @Implements(MediaPlayer.class)
    public static class DrawingMediaPlayer extends ShadowMediaPlayer {
        private boolean hasSurface;

        @Implementation
        protected void _setVideoSurface(Surface surface) {
            hasSurface = surface != null;
        }

        @Override
        public void doStart() {
            super.doStart();
            if (hasSurface) invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    }

    /** A 360-degree stream: the renderer hands the player its surface, and the view hears the first frame as playing. */
    @Test
    @Config(shadows = DrawingMediaPlayer.class)
    public void vrViewHearsPlayingOnceItsPlayerDrawsOnTheRenderersSurface() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        final List<String> events = new ArrayList<String>();
        FNVRVideoView view = new FNVRVideoView(activity);
        view.setOnFN360PlayerListener(new OnFN360PlayerListener() {
            public void onPlaying() { events.add("playing"); }
            public void onPause() { events.add("pause"); }
            public void onStop() { events.add("stop"); }
            public void onCompletion() { events.add("completion"); }
            public void onError() { events.add("error"); }
            public void onTimeChange(long current, long total) { events.add("time " + total); }
        });

        view.play(Uri.parse("http://localhost/stream360.mp4"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("playing", events.get(0));
        assertTrue(events.contains("time 3000"));
    }
}
