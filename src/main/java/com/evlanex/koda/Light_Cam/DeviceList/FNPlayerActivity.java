/*
 * Plays one event video, either a cloud recording streamed over HTTPS or a local file, in a video
 * view added at runtime. It keeps the play button, seek bar and time labels in step with that
 * view's callbacks. onCreate reads the launch extras, and when no "LocalPlayback" extra is present
 * it asks the domain service for a playback host. domainResp then fills the URLs and fetches the
 * playlist on a background thread, and messageHandler's message 1 starts the stream. Starting a
 * cloud stream also posts message 9999, which may download the clip locally. Cloud deletion ends
 * through finishHandler, which closes the activity with result 204.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.zenlavik.player.fnplayerlib.FNPlayer.FNVideoView;
import com.zenlavik.player.fnplayerlib.FNPlayer.OnFNVideoViewListener;
import com.tutk.pelnoza.v3.domain.Domain;
import com.tutk.pelnoza.v3.domain.DomainInfo;
import com.tutk.pelnoza.v3.eventrecording.EventRecording;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;
import com.evlanex.koda.SavePhotoVideo_Class.SavePhotoVideoFromCloudClass;
import com.evlanex.koda.PelnozaMethed;

import app.display.DefaultConfigs;
import app.device.setup.LogUtil;
import app.listeners.FetchM3u8Task;
import app.listeners.LocalPlaybackDownloadCallback;
import app.listeners.PlayerHideControlsTask;
import app.util.DateFormatUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class FNPlayerActivity extends AppCompatActivity {

    /**
     * Tag and prefix passed to every Log and LogUtil call here, so all output from this screen can
     * be filtered together.
     */
    public String logTag = "SmartHome";
    public String logPrefix = "FNPlayerActivity - ";

    public LinearLayout videoLayout;
    public FrameLayout loadingLayout;
    public TextView loadingText;
    public FrameLayout errorLayout;
    public FNVideoView videoView;
    /**
     * Set true by onTimeChange and onPlaying and false by stop, pause, error and completion;
     * PlayClickListener reads it to choose between stopping and starting.
     */
    public boolean playing;
    public TextView currentTimeText;
    public TextView totalTimeText;
    public SeekBar seekBar;
    /**
     * Held in whole seconds, not milliseconds, because onTimeChange stores currentSeconds here; it
     * is multiplied by 1000 before every seekTo. Zero, or a value equal to the seek bar max, means
     * playback must restart from the source instead of seeking.
     */
    public long currentPosition;
    public ImageButton menuButton;
    public ImageButton exportButton;
    public ImageButton playButton;
    public ImageButton deleteCloudButton;
    public LinearLayout menuLayout;
    /**
     * Null means cloud mode; the value comes from the extra whose key is "LocalPlayback", and
     * local mode is recognised by that same string.
     */
    public String playbackType;

    /**
     * Guards for the 9999 download step: while isDownloading or downloadFinished is true, further
     * 9999 messages log and skip, so repeated playback starts never launch a second download.
     * handleDownloadFailure clears both.
     */
    public boolean isDownloading;
    public boolean downloadFinished;

    /**
     * Template only; message 1 replaces the whole string with the URL it carries, so the
     * placeholders are never formatted here.
     */
    public String streamUrl = "https://%s:8080/index3.php?uid=%s&time=%s&length=15&mode=0&role=0";
    public String playbackUrl = "https://%s:8080/index3.php?uid=%s&time=%s&length=15&mode=1&role=1";
    /**
     * Path of the file to play, share or delete. In cloud mode it is set only when the 9999 step
     * runs with download permission, so it may still be null.
     */
    public String localPath;
    public KalayVideoDownload downloader;
    public SavePhotoVideoFromCloudClass savePhotoVideo;
    public String devModel;
    public boolean downloadPermission = false;
    /**
     * Non-null only in gallery mode, where the "videos" extra lists local files and "position"
     * picks one; onCreate sets it to null in cloud mode, and the button setup relies on that.
     */
    public List<String> videoPaths = new ArrayList<>(1);
    public PelnozaMethed pelnozaMethed = null;
    /**
     * Milliseconds since the epoch; it is used both as the time query parameter and as the source
     * of the downloaded file's name.
     */
    public long eventTime = 0;//影片的時間;
    public int eventId = 0;
    public String devUid = "";//要傳給平台
    /**
     * Chooses which delete call DeleteClickListener makes: the archived-recording endpoint when
     * true, the normal event endpoint when false.
     */
    public boolean archive = false;
    /**
     * Receives message 4097 (0x1001) after a successful cloud delete.
     */
    public Handler finishHandler = new FinishHandler();

    /**
     * Receives the playback host lookup started by onCreate, or by the onError retry when a local
     * file proves empty.
     */
    public Domain.OnDomainResp domainResp = new Domain.OnDomainResp() {
        @Override
        public void OnDomain(DomainInfo domainInfo, int status_code) {
            // A null answer or an empty PlaybackDomain is treated like a failed request: message 2
            // shows the failure toast and nothing is played.
            if (domainInfo == null || domainInfo.PlaybackDomain.equals("")) {
                Message message = messageHandler.obtainMessage();
                message.what = 2;
                messageHandler.sendMessage(message);
                return;
            }

            playbackUrl = String.format(playbackUrl, domainInfo.PlaybackDomain, devUid, eventTime);
            // Built separately from streamUrl with mode=0 and role=0, so the stream address and
            // the download address (mode=1, role=1) differ only in those two parameters.
            String getM3u8Url = String.format("https://%s:8080/index3.php?uid=%s&time=%s&length=15&mode=0&role=0",
                    domainInfo.PlaybackDomain, devUid, eventTime);
            // Network fetch runs on a new thread to keep it off the main thread; playback starts
            // only when message 1 arrives.
            Runnable fetchPlaylistTask = new FetchM3u8Task(FNPlayerActivity.this, getM3u8Url);
            new Thread(fetchPlaylistTask).start();
        }

        @Override
        public void OnFail(String error, int status_code) {
            // Every lookup failure, whatever its status code, ends in the same toast through
            // message 2.
            Message message = messageHandler.obtainMessage();
            message.what = 2;
            messageHandler.sendMessage(message);
        }
    };

    /**
     * Bound to the main looper, so its handling and the runnables it posts may touch views. It
     * handles message 1 (new stream URL), 2 (failure toast) and 9999 (delayed download).
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();

            switch (msg.what) {
                case 1: {
                    // Message 1 must carry the stream address under the "URL" key; it overwrites
                    // the streamUrl template.
                    String getUrl = bundle.getString("URL");
                    streamUrl = getUrl;

                    // In cloud mode the new address is streamed at once through startPlayback,
                    // which in turn posts 9999.
                    if (playbackType == null)
                        startPlayback(FNPlayerActivity.this, FNPlayerActivity.this.streamUrl);
                    else if (playbackType.equals("lLocalPlayback"))
                        playLocal(localPath);
                    break;
                }
                case 2:
                    // The handler already runs on the main thread, so runOnUiThread here shows the
                    // toast immediately rather than queueing it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FNPlayerActivity.this, getString(R.string.cloud_event_play_record_failed), Toast.LENGTH_LONG).show();
                        }
                    });
                    break;
                case 9999:
                    // Runs one second after the 9999 message, so playback of the stream can begin
                    // before the download competes with it.
                    Runnable r = new Runnable() {
                        public void run() {
                            // The "downloadPermissionKey" extra read in onCreate decides whether a
                            // local copy is made at all; without it only a log line is written.
                            if (downloadPermission) {
                                // The file name is eventTime in "yyyy-MM-dd HH:mm:ss" form in the
                                // device's default zone plus ".mp4", appended to the folder
                                // returned for this device uid and model.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String time = sdf.format(eventTime);

                                localPath = savePhotoVideo.videoPathFromCloud(devUid, devModel) + time + ".mp4";

                                if (isDownloading) {
                                    Log.e(logTag, logPrefix + "isDownloading is " + isDownloading);
                                } else if (downloadFinished) {
                                    Log.e(logTag, logPrefix + "downloadFinish is " + downloadFinished);
                                } else {
                                    isDownloading = true;
                                    // One downloader is created lazily and reused for later
                                    // attempts after a failure reset.
                                    if (downloader == null) {
                                        downloader = new KalayVideoDownload();
                                    }
                                    // The download uses the mode=1 playbackUrl and the app token,
                                    // and reports through LocalPlaybackDownloadCallback, which is
                                    // given this activity.
                                    downloader.videoDownload(playbackUrl, pelnozaMethed.getToken(), localPath, new LocalPlaybackDownloadCallback(FNPlayerActivity.this));
                                }
                            } else {
                                LogUtil.appendAndLog(new StringBuilder(), logPrefix, "permission fail", logTag);
                            }
                        }
                    };
                    FNPlayerActivity.this.messageHandler.postDelayed(r, 1000);
                    break;
            }
        }
    };

    /**
     * Called for every resource lookup. Whenever the system font scale differs from 1.0, the
     * configuration is replaced by DefaultConfigs.createDefault, so text in this screen keeps its
     * designed size.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();

        if (resources.getConfiguration().fontScale != 1.0f) {
            Configuration configuration = DefaultConfigs.createDefault();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * Callbacks from the video view, which keep the controls in step with playback.
     */
    public OnFNVideoViewListener videoViewListener = new OnFNVideoViewListener() {
        @Override
        public void onStop(FNVideoView fnVideoView) {
            playing = false;
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_play));
        }

        @Override
        public void onPause(FNVideoView fnVideoView) {
            playing = false;
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_play));
        }

        @Override
        public void onError(FNVideoView fnVideoView) {
            // The position is reset to 0 so that a later play click reopens the source instead of
            // seeking into a failed stream.
            currentPosition = 0L;
            playing = false;
            loadingLayout.setVisibility(View.GONE);
            LogUtil.appendAndLog(new StringBuilder(), logPrefix, "onFNVideoViewListener -> onError...and try again", logTag);

            // No retry once the activity is destroyed, since the retry would touch views of a
            // finished screen.
            if (isDestroyed()) {
                LogUtil.appendAndLog(new StringBuilder(), logPrefix, "FNPlayerActivity is Destroyed", logTag);
            } else {
                showLoading();
                // Each failure schedules one retry after 1000 ms, so a source that keeps failing
                // retries about once a second.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // In cloud mode the retry restarts the same streamUrl, which also posts
                        // 9999 again; the download guards stop that from starting a second
                        // download.
                        if (playbackType == null)
                            startPlayback(FNPlayerActivity.this, streamUrl);

                        else if (playbackType.equals("LocalPlayback")) {
                            // A local file of under 1024 bytes, for example 800 bytes which gives
                            // kb = 0, counts as empty. It is deleted, and the activity switches to
                            // cloud streaming by clearing playbackType. The stream address is
                            // asked for as in cloud mode, and message 1 starts the playback.
                            File fileVideo = new File(localPath);
                            long videoSize = fileVideo.length();
                            long kb = videoSize / 1024;
                            if (Integer.parseInt(String.valueOf(kb)) == 0) {
                                playbackType = null;
                                LogUtil.appendAndLog(new StringBuilder(), logPrefix, "onFNVideoViewListener -> file size is 0", logTag);
                                deleteVideo(FNPlayerActivity.this);
                                pelnozaMethed.vs3Method.getDomain(pelnozaMethed.getToken(), domainResp);
                            } else
                                playLocal(localPath);
                        }
                    }
                }, 1000);
            }


        }

        @Override
        public void onCompletion(FNVideoView fnVideoView) {
            // The bar is pinned to its max and the position set to 0, so the next play click takes
            // the restart path in PlayClickListener.
            seekBar.setProgress(seekBar.getMax());
            currentPosition = 0L;
            playing = false;
            currentTimeText.setText("00:00");
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_play));
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onTimeChange(FNVideoView fnVideoView, long currentTime, long totalTime) {
            playing = true;
            loadingLayout.setVisibility(View.GONE);
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_pause));
            // Times arrive in milliseconds and are shown in whole seconds, e.g. totalTime 15400
            // gives max 15 and "00:15", currentTime 7900 gives progress 7 and "00:07". The long is
            // cast to int before dividing.
            int totalSeconds = (int) totalTime / 1000;
            seekBar.setMax(totalSeconds);
            int currentSeconds = (int) currentTime / 1000;
            seekBar.setProgress(currentSeconds);
            totalTimeText.setText(String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60));

            // The seconds value is stored so that seeks and resumes can multiply it back to
            // milliseconds.
            currentPosition = currentSeconds;
            currentTimeText.setText(String.format("%02d:%02d", currentPosition / 60, currentPosition % 60));
        }

        @Override
        public void onPlaying(FNVideoView fnVideoView) {
            playing = true;
            loadingLayout.setVisibility(View.GONE);
        }
    };


    /**
     * Same exit steps as onBackPressed: stop the video, report RESULT_OK only when a download has
     * finished, then finish with the slide-right animation.
     */
    public class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (videoView != null) {
                videoView.stop();
            }

            if (downloadFinished) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
            }

            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    public class ExportClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            exportVideo(FNPlayerActivity.this);
        }
    }

    /**
     * Toggles playback: a running video is stopped, and a stopped one either restarts from its
     * source or resumes at currentPosition.
     */
    public class PlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (playing) {
                playing = false;
                videoView.stop();
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_pause));
            } else {
                showLoading();
                // At 0 (fresh, after an error or after completion) or at the end, the source is
                // opened again. Otherwise the view seeks to the saved second, e.g. 7 becomes 7000
                // ms, and plays.
                if (currentPosition == 0 || currentPosition == seekBar.getMax()) {
                    if (playbackType == null) {
                        startPlayback(FNPlayerActivity.this, streamUrl);

                    } else if (playbackType.equals("LocalPlayback")) {
                        playLocal(localPath);
                    }
                } else {
                    playing = true;
                    videoView.seekTo(currentPosition * 1000);
                    videoView.play();

                    currentTimeText.setText(String.format("%02d:%02d", currentPosition / 60, currentPosition % 60));
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_play));
                }
            }
        }
    }

    /**
     * One instance serves each of the two menu rows set up in gallery mode; the clicked view's id
     * picks sharing or deleting.
     */
    public class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.fnplayer_menu_share_layout:
                    exportVideo(FNPlayerActivity.this);
                    break;
                case R.id.fnplayer_menu_delete_layout:
                    // Confirming deletes the local file at localPath, returns RESULT_OK and closes
                    // the screen; cancelling only dismisses the dialog.
                    final AlertDialog dialog = new AlertDialog.Builder(FNPlayerActivity.this).create();
                    LayoutInflater inflater = dialog.getLayoutInflater();
                    View view1 = inflater.inflate(R.layout.light_cam_remove_device_dialog, null);
                    TextView message = (TextView) view1.findViewById(R.id.removeMessage);
                    message.setText(getString(R.string.gallery_delete_this_event));
                    Button remove_ok = (Button) view1.findViewById(R.id.removeDevice_ok);
                    remove_ok.setText(R.string.gallery_delete);
                    remove_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteVideo(FNPlayerActivity.this);
                            dialog.dismiss();

                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        }
                    });
                    Button remove_cancel = (Button) view1.findViewById(R.id.removeDevice_cancel);
                    remove_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setView(view1);
                    dialog.show();
                    break;
            }
        }
    }

    /**
     * Asks before deleting the cloud event. The message shows eventTime, converted through a
     * Calendar for the zone id "gmt" and DateFormatUtil.
     */
    public class DeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            long gmtTime = eventTime;
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
            calendar.setTimeInMillis(gmtTime);
            String date = DateFormatUtil.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), calendar);

            AlertDialog.Builder alert = new AlertDialog.Builder(FNPlayerActivity.this);
            alert.setTitle(getString(R.string.cloud_event_delete_title));
            alert.setMessage(date + "\n" + getString(R.string.cloud_event_delete_message));
            // Cancel is on the positive button and Delete on the negative one, so the dismiss
            // action takes the positive slot.
            alert.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.setNegativeButton(getString(R.string.gallery_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // An empty loading overlay blocks the screen while the delete request is in
                    // flight; OnFail hides it again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingText.setText("");
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                    });

                    // The archive flag from the extras picks the endpoint; both branches handle
                    // the answer in the same way.
                    if (!archive) {
                        pelnozaMethed.vs3Method.deleteEventRecording(pelnozaMethed.getToken(),
                                String.valueOf(eventId), new EventRecording.OnRecordingResp() {
                                    @Override
                                    public void OnRecording(EventRecording.Recording recording, int status_code) {
                                        // A local copy exists only if one was downloaded or
                                        // opened, so the null check avoids building a File from a
                                        // null path.
                                        if (localPath != null)
                                            deleteVideo(FNPlayerActivity.this);

                                        Message message = new Message();
                                        // 4097 equals 0x1001, the only code FinishHandler acts on.
                                        message.what = 4097;
                                        finishHandler.sendMessage(message);
                                    }

                                    @Override
                                    public void OnFail(String error, int status_code) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadingLayout.setVisibility(View.GONE);
                                            }
                                        });
                                        Log.e(logTag, logPrefix + "deleteEventRecording -> OnFail -> error:" + error + " status_code:" + status_code);

                                        // A 401 status broadcasts "ForceLogout" so the rest of the
                                        // app can react to the rejected token; other failures only
                                        // log.
                                        if (status_code == 401) {
                                            Intent intent = new Intent("ForceLogout");
                                            sendBroadcast(intent);
                                        }
                                    }
                                });
                    } else {
                        pelnozaMethed.vs3Method.deleteEventArchivedRecording(pelnozaMethed.getToken(),
                                String.valueOf(eventId), new EventRecording.OnRecordingResp() {
                                    @Override
                                    public void OnRecording(EventRecording.Recording recording, int status_code) {
                                        if (localPath != null)
                                            deleteVideo(FNPlayerActivity.this);

                                        Message message = new Message();
                                        message.what = 4097;
                                        finishHandler.sendMessage(message);
                                    }

                                    @Override
                                    public void OnFail(String error, int status_code) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadingLayout.setVisibility(View.GONE);
                                            }
                                        });
                                        Log.e(logTag, logPrefix + "deleteEventArchivedRecording -> OnFail -> error:" + error + " status_code:" + status_code);

                                        if (status_code == 401) {
                                            Intent intent = new Intent("ForceLogout");
                                            sendBroadcast(intent);
                                        }
                                    }
                                });
                    }
                    // The dialog closes at once; the result arrives later through the callbacks
                    // above.
                    dialog.dismiss();
                }
            });
            // The dialog cannot be dismissed by back or by an outside touch, so only its two
            // buttons close it.
            alert.setCancelable(false);
            AlertDialog alertDialog = alert.show();
            alertDialog.setCanceledOnTouchOutside(false);
        }
    }


    /**
     * Bound to the looper of the thread that creates the activity. On 0x1001 it waits 2000 ms,
     * hides the overlay, returns result code 204 and finishes.
     */
    public class FinishHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x1001: {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            Intent intent = new Intent();
                            setResult(204, intent);
                            finish();

                            overridePendingTransition(R.anim.push_right_in,
                                    R.anim.push_right_out);
                        }
                    }, 2000);
                    break;
                }
            }
        }
    }

    /**
     * Create view
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getExtras must be non-null here; every launch path of this screen is expected to supply
        // extras.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fnplayer);
        pelnozaMethed = (PelnozaMethed) this.getApplication();

        Bundle bundle = this.getIntent().getExtras();
        playbackType = bundle.getString("LocalPlayback");
        videoPaths = bundle.getStringArrayList("videos");

        ImageButton button = (ImageButton) findViewById(R.id.fnplayer_back);
        button.setOnClickListener(new BackClickListener());

        //Export button
        exportButton = (ImageButton) findViewById(R.id.fnplayer_export_button);
        exportButton.setOnClickListener(new ExportClickListener());

        videoLayout = (LinearLayout) findViewById(R.id.layout_video);
        errorLayout = (FrameLayout) findViewById(R.id.layout_error);
        loadingLayout = (FrameLayout) findViewById(R.id.layout_loading);
        loadingText = (TextView) findViewById(R.id.loading_text);

        // The loading image must be an AnimationDrawable; it is started once and keeps running
        // while the overlay is shown or hidden.
        ImageView imageView = (ImageView) findViewById(R.id.img_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();

        playButton = (ImageButton) findViewById(R.id.ibtn_play);
        playButton.setOnClickListener(new PlayClickListener());

        currentTimeText = (TextView) findViewById(R.id.tv_current);
        totalTimeText = (TextView) findViewById(R.id.tv_end);

        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        // The max stays 0 until the first onTimeChange sets it to the clip length in seconds.
        seekBar.setMax(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // While playback sits at the end, a user drag is snapped back to the max, so
                    // the thumb cannot move away from the end.
                    if (currentPosition == seekBar.getMax()) {
                        seekBar.setProgress(seekBar.getMax());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // At the start or end, a finished drag is undone by restoring the saved position.
                // Otherwise the chosen second is turned into milliseconds (e.g. 12 becomes 12000)
                // and playback resumes from there.
                if (currentPosition == seekBar.getMax() || currentPosition == 0) {
                    seekBar.setProgress((int) currentPosition);
                } else {
                    showLoading();
                    videoView.seekTo(seekBar.getProgress() * 1000);
                    videoView.play();
                }
            }
        });

        // The view is built in code and inserted as the first child of layout_video. Listener
        // callbacks drive all control updates from here on.
        videoView = new FNVideoView(FNPlayerActivity.this, false);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        videoView.setOnFNVideoViewListener(videoViewListener);

        LinearLayout layoutVideo = (LinearLayout) findViewById(R.id.layout_video);//FNPlayer
        layoutVideo.addView(videoView, 0);

        // Cloud mode: the event extras are read, then the playback host is requested, and playback
        // starts only after domainResp and message 1.
        if (playbackType == null) {
            eventTime = bundle.getLong("event_time", 0L);
            eventId = bundle.getInt("event_id", 0);
            devUid = bundle.getString("dev_uid", "");//要傳給平台
            archive = bundle.getBoolean("archive", false);
            int eventType = bundle.getInt("event_type", 0);
            devModel = bundle.getString("dev_model", "");

            downloadPermission = bundle.getBoolean("downloadPermissionKey", false);
            isDownloading = false;

            //使用平台
            pelnozaMethed.vs3Method.getDomain(pelnozaMethed.getToken(), domainResp);
            videoPaths = null;
        } else {
            if (playbackType.equals("LocalPlayback")) {
                // Gallery mode takes the file at "position" in the list. A single local file
                // instead reads the event extras as well, so the cloud delete button can work on
                // it.
                if (videoPaths != null) {
                    int position = bundle.getInt("position");
                    localPath = videoPaths.get(position);
                } else {
                    localPath = bundle.getString("video_path");
                    exportButton.setVisibility(View.VISIBLE);
                    devUid = bundle.getString("dev_uid", "");
                    eventTime = bundle.getLong("event_time", 0L);
                    eventId = bundle.getInt("event_id", 0);
                    archive = bundle.getBoolean("archive", false);
                }
                playLocal(localPath);
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                videoLayout.setVisibility(View.VISIBLE);
            }
        }

        // Three button layouts follow: gallery mode gets the share/delete menu, a single local
        // file gets export and cloud delete, and cloud mode gets cloud delete.
        if (playbackType != null) {
            if (playbackType.equals("LocalPlayback") && videoPaths != null) {
                menuButton = (ImageButton) findViewById(R.id.fnplayer_menu_button);
                menuButton.setVisibility(View.VISIBLE);
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu toggles between INVISIBLE and VISIBLE; menuLayout is assigned
                        // just below, before any click can arrive.
                        if (menuLayout.getVisibility() == View.INVISIBLE)
                            menuLayout.setVisibility(View.VISIBLE);
                        else
                            menuLayout.setVisibility(View.INVISIBLE);
                    }
                });
                menuLayout = (LinearLayout) findViewById(R.id.fnplayer_menu_layout);

                //Share layout
                LinearLayout shareLayout = (LinearLayout) findViewById(R.id.fnplayer_menu_share_layout);
                shareLayout.setOnClickListener(new MenuClickListener());

                //Remove layout
                LinearLayout removeLayout = (LinearLayout) findViewById(R.id.fnplayer_menu_delete_layout);
                removeLayout.setOnClickListener(new MenuClickListener());
            } else if (videoPaths == null) {
                exportButton.setVisibility(View.VISIBLE);
                deleteCloudButton = (ImageButton) findViewById(R.id.fnplayer_delete_cloud_button);
                deleteCloudButton.setOnClickListener(new DeleteClickListener());
                deleteCloudButton.setVisibility(View.VISIBLE);
            }
        } else {
            // In cloud mode onCreate never makes the export button visible, so the delete button
            // shows only if the layout itself shows export.
            deleteCloudButton = (ImageButton) findViewById(R.id.fnplayer_delete_cloud_button);
            deleteCloudButton.setOnClickListener(new DeleteClickListener());
            if (exportButton.getVisibility() == View.VISIBLE)
                deleteCloudButton.setVisibility(View.VISIBLE);
        }

        // Created last; it is first needed by the 9999 step, which runs at least a second after
        // playback starts, after onCreate has returned.
        savePhotoVideo = new SavePhotoVideoFromCloudClass(this);//新增local實體
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Safe to call from any thread because the view changes are posted to the UI thread. Local
     * mode shows the "loading" text and cloud mode shows the "connecting" text.
     */
    public final void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errorLayout.setVisibility(View.GONE);
                if (loadingText != null) {
                    if (playbackType != null) {
                        loadingText.setText(getString(R.string.loading));
                    } else {
                        loadingText.setText(getString(R.string.connstus_connecting));
                    }
                }
                loadingLayout.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Stops the video before finishing so playback does not continue while the screen closes.
     * RESULT_OK is set only after a completed download.
     */
    @Override
    public void onBackPressed() {
        if (videoView != null) {
            videoView.stop();
        }

        //FNPlayerActivity Result
        if (downloadFinished) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        }

        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    /**
     * On return to this screen, MainActivity.isRestartApp selects which broadcast to send:
     * "returnLoginActivity" when it is set, "stopCountdownAppFinishTimer" otherwise.
     */
    @Override
    public void onRestart() {
        super.onRestart();

        boolean eLife_setting = MainActivity.isRestartApp;
        if (eLife_setting) {
            Intent intent_app_status = new Intent("returnLoginActivity");
            sendBroadcast(intent_app_status);
        } else {
            Intent intent_app_status = new Intent("stopCountdownAppFinishTimer");
            sendBroadcast(intent_app_status);
        }
    }

    /**
     * Static entry for playback. In cloud mode it streams uri and posts 9999 so a local copy may
     * follow; in local mode uri is ignored and localPath plays instead.
     */
    public static void startPlayback(FNPlayerActivity activity, String uri) {
        activity.showLoading();

        if (activity.playbackType == null) {
            activity.videoView.setLiveVideo(false);
            activity.videoView.play(uri);
            activity.videoView.setVisibility(View.VISIBLE);

            // Start downloading the cloud video
            Message message = activity.messageHandler.obtainMessage();
            message.what = 9999;
            activity.messageHandler.sendMessage(message);
        } else {
            activity.playLocal(activity.localPath);
        }
    }

    /**
     * Plays a file path through the same view with live mode off. Completion, errors and progress
     * are reported through videoViewListener.
     */
    public final void playLocal(String path) {
        showLoading();
        videoView.setLiveVideo(false);
        videoView.play(path);
        videoView.setVisibility(View.VISIBLE);
    }

    /**
     * localPath must be non-null, since a File cannot be built from null. On success the controls
     * are hidden on the UI thread; on failure only a log entry is written.
     */
    public static void deleteVideo(FNPlayerActivity activity) {
        File videoFile = new File(activity.localPath);
        if (videoFile.delete()) {
            activity.runOnUiThread(new PlayerHideControlsTask(activity));
        } else {
            LogUtil.appendAndLog(new StringBuilder(), activity.logPrefix, "deleteVideo -> fail", activity.logTag);
        }
    }

    /**
     * A failed clip download leaves no copy behind, so the next 9999 step starts it again.
     */
    public static void handleDownloadFailure(FNPlayerActivity activity) {
        // Clearing both flags lets the guards in the 9999 step pass again on the next attempt; the
        // partial file is removed only when a path was chosen.
        activity.isDownloading = false;
        activity.downloadFinished = false;
        if (activity.localPath != null) new File(activity.localPath).delete();
    }

    /**
     * Shares localPath. Below API 24 a plain file Uri is used; from API 24 on the Uri comes from
     * FileProvider with the authority "<package>.fileprovider", which has to match a provider
     * declared for this app.
     */
    public static void exportVideo(FNPlayerActivity activity) {
        File videoFile = new File(activity.localPath);
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            fileUri = Uri.fromFile(videoFile);
        } else {
            fileUri = FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".fileprovider",
                    videoFile);
        }
        if (fileUri != null) {
            new ExportFileClass().exportSingleVideo(activity, fileUri);
        }
    }
}
