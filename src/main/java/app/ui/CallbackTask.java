package app.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;

import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.os.TraceCompat;
import androidx.core.provider.FontsContractCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.emoji2.text.MetadataRepo;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.drm.DefaultDrmSession;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity.RecordTimer.TimerTickTask;
import com.evlanex.koda.R;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

import analytics.TimedEvent;
import messaging.NotificationDelegation;

/**
 * Runs one of several callbacks picked by kind. Each constructor sets kind and target together, so
 * the cast in run() always matches the target's type. Any other kind does nothing.
 */
@SuppressWarnings("ALL")
public final class CallbackTask implements Runnable {

    public final int kind;
    public final Object target;

    public CallbackTask(final ContentLoadingProgressBar progress) {
        this.kind = 0;
        this.target = progress;
    }

    public CallbackTask(final FontRequestEmojiCompatConfig.a_2 metadataLoader) {
        this.kind = 1;
        this.target = metadataLoader;
    }

    public CallbackTask(final DefaultAnalyticsCollector collector) {
        this.kind = 2;
        this.target = collector;
    }

    public CallbackTask(final DefaultDrmSession session) {
        this.kind = 3;
        this.target = session;
    }

    public CallbackTask(final DashMediaSource source) {
        this.kind = 4;
        this.target = source;
    }

    public CallbackTask(final com.google.android.exoplayer2.source.rtsp.c_2 rtsp) {
        this.kind = 5;
        this.target = rtsp;
    }

    public CallbackTask(final SphericalGLSurfaceView surface) {
        this.kind = 6;
        this.target = surface;
    }

    public CallbackTask(final FirebaseMessaging messaging) {
        this.kind = 7;
        this.target = messaging;
    }

    public CallbackTask(final TimerTickTask task) {
        this.kind = 8;
        this.target = task;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Resets the state fields and cancels the pending e. It then posts f after 500 ms. The
            // c flag means f is posted at most once until c is cleared again.
            case 0:
                final ContentLoadingProgressBar progress = ((ContentLoadingProgressBar) target);
                progress.a = -1L;
                progress.d = false;
                progress.removeCallbacks(progress.e);
                progress.b = false;
                if (!progress.c) {
                    progress.postDelayed(progress.f, 500L);
                    progress.c = true;
                    return;
                } else {
                    return;
                }
            case 1:
                final FontRequestEmojiCompatConfig.a_2 metadataLoader =
                        ((FontRequestEmojiCompatConfig.a_2) target);
                // Leave early when no callback is registered. This check holds lock d, like every
                // other read of i.
                synchronized (metadataLoader.d) {
                    if (metadataLoader.i == null) return;
                }

                try {
                    final FontsContractCompat.FontInfo result = metadataLoader.c();
                    final int code = result.getResultCode();
                    // Result code 2 is retried only when a retry policy exists and returns a
                    // non-negative delay. Otherwise it falls through to the failure below.
                    if (code == 2) synchronized (metadataLoader.d) {
                        final FontRequestEmojiCompatConfig.RetryPolicy retryPolicy = metadataLoader.h;
                        if (retryPolicy != null) {
                            final long t = retryPolicy.getRetryDelay();
                            if (t >= 0) {
                                metadataLoader.d(result.getUri(), t);
                                return;
                            }
                        }
                    }

                    // Any code other than 0 ends in the catch block, which reports onFailed.
                    if (code != 0)
                        throw new RuntimeException(
                                "fetchFonts result is not OK. (" + code + ")");

                    final Typeface typeface;
                    final MetadataRepo repo;

                    try {
                        TraceCompat.beginSection(
                                "EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        typeface = metadataLoader.c.buildTypeface(metadataLoader.a, result);
                        final ByteBuffer buffer = TypefaceCompatUtil.mmap(metadataLoader.a,
                                null, result.getUri());
                        if (buffer == null || typeface == null)
                            throw new RuntimeException("Unable to open file.");
                        repo = MetadataRepo.create(typeface, buffer);
                    } finally {
                        // endSection runs even when building throws, so the trace sections stay
                        // balanced.
                        TraceCompat.endSection();
                    }

                    synchronized (metadataLoader.d) {
                        // The callback may have been cleared during loading, so it is read again
                        // under the lock.
                        final EmojiCompat.MetadataRepoLoaderCallback callback = metadataLoader.i;
                        if (callback != null) callback.onLoaded(repo);
                    }

                    // a() runs on both the success and the failure path.
                    metadataLoader.a();
                } catch (final Throwable t) {
                    synchronized (metadataLoader.d) {
                        final EmojiCompat.MetadataRepoLoaderCallback callback = metadataLoader.i;
                        if (callback != null) callback.onFailed(t);
                    }
                    metadataLoader.a();
                }

                break;
            case 2:
                final DefaultAnalyticsCollector collector =
                        ((DefaultAnalyticsCollector) target);
                final AnalyticsListener.EventTime time;
                time = collector.generateCurrentPlayerMediaPeriodEventTime();
                collector.sendEvent(time, 1028, new TimedEvent(time, 1));
                collector.f.release();
                break;
            case 3:
                ((DefaultDrmSession) target).release(null);
                break;
            case 4:
                ((DashMediaSource) target).h();
                break;
            case 5:
                com.google.android.exoplayer2.source.rtsp.c_2.a(
                        ((com.google.android.exoplayer2.source.rtsp.c_2) target));
                break;
            case 6:
                final SphericalGLSurfaceView v = ((SphericalGLSurfaceView) target);
                final Surface surface = v.h;
                if (surface != null) {
                    // Listeners hear of the destruction before the surface is released, while it
                    // is still valid.
                    for (final SphericalGLSurfaceView.VideoSurfaceListener l :
                            v.a)
                        l.onVideoSurfaceDestroyed(surface);
                }

                final SurfaceTexture texture = v.g;
                if (texture != null) texture.release();
                if (surface != null) surface.release();

                // Clearing both fields makes a second run do nothing.
                v.g = null;
                v.h = null;
                break;
            case 7:
                final FirebaseMessaging fb = ((FirebaseMessaging) target);
                final Context context = fb.d;
                final Context appContext = context.getApplicationContext();
                // Runs only while the preference flag is unset. If there is no application
                // context, the plain context is used instead.
                if (!(appContext != null ? appContext : context)
                        .getSharedPreferences("com.google.firebase.messaging", 0)
                        .getBoolean("proxy_notification_initialized", false)) {
                    // Delegation is on unless the manifest meta-data turns it off
                    boolean enabled = true;
                    try {
                        final Context applicationContext = context.getApplicationContext();
                        final PackageManager packageManager = applicationContext.getPackageManager();
                        if (packageManager != null) {
                            // 128 is PackageManager.GET_META_DATA. Without it, metaData would be
                            // null.
                            final ApplicationInfo info = packageManager.getApplicationInfo(
                                    applicationContext.getPackageName(), 128);
                            if (info != null) {
                                final Bundle metaData = info.metaData;
                                if (metaData != null
                                        && metaData.containsKey("firebase_messaging_notification_delegation_enabled")) {
                                    enabled = info.metaData.getBoolean("firebase_messaging_notification_delegation_enabled");
                                }
                            }
                        }
                    } catch (final PackageManager.NameNotFoundException ignored) {
                    }
                    // This executor runs the work inline on the calling thread.
                    NotificationDelegation.setEnabled(
                            (Executor) ((Runnable runnable) -> runnable.run()),
                            context, enabled);
                }
                break;
            case 8:
                final TimerTickTask task = ((TimerTickTask) target);
                // Each tick adds one second, and at 60 seconds it carries into the minutes.
                task.owner.activity.recordSeconds++;
                if (task.owner.activity.recordSeconds >= 60) {
                    task.owner.activity.recordMinutes++;
                    task.owner.activity.recordSeconds = 0;
                    // Recording stops at 3 minutes. For example, 2:59 plus one tick becomes 3:00,
                    // which stops recording and resets the count to 00:00.
                    if (task.owner.activity.recordMinutes >= 3) {
                        task.owner.activity.stopRecording();

                        // 녹화버튼 배경색 변경
                        task.owner.activity.recordLayout.setBackgroundColor(
                                task.owner.activity.getResources()
                                        .getColor(R.color.KODA_ItemColor));
                        task.owner.activity.recordCountLayout
                                .setVisibility(View.INVISIBLE);
                        task.owner.activity.recordMinutes = 0;
                    }
                }

                // The display is zero-padded, so 1 minute 5 seconds shows as 01:05.
                task.owner.activity.recordCountText.setText(
                        String.format("%02d:%02d", task.owner.activity.recordMinutes,
                                task.owner.activity.recordSeconds));
                break;
            default:
                break;
        }
    }


}
