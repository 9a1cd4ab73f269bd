package com.zenlavik.player.fnplayerlib.FNPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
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
}
