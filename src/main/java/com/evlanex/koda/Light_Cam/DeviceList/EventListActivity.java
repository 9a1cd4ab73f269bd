/*
 * Lists the cloud events of one camera, given by UID and model in the launching intent, over a
 * chosen time window. When the UID is in the subscription map, recordings are queried first;
 * otherwise, or when recordings yield nothing new, archived events are queried. Each SDK callback
 * appends to recordingList or archiveList and eventInfoList, and starts a thumbnail download for
 * any event whose formatted start time is not already among the locally saved photo names.
 * updateEventList then rebuilds the list from events that have a saved photo. reloadEvents must
 * run after startTime and endTime are set, because it clears all accumulated state and starts the
 * first query from them.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.display.DefaultConfigs;
import app.util.DateFormatUtil;

import com.tutk.pelnoza.v3.archiveslist.ArchivesList;
import com.tutk.pelnoza.v3.eventrecording.EventRecording;
import com.evlanex.koda.AVIOCTRLDEFs_KODA;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;
import com.evlanex.koda.SavePhotoVideo_Class.SavePhotoVideoFromCloudClass;
import com.evlanex.koda.PelnozaMethed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

public class EventListActivity extends AppCompatActivity {
    /*common*/
    public String logTag = "SmartHome";
    public String logPrefix = "EventListActivity - ";
    public SavePhotoVideoFromCloudClass cloudFileHelper;
    public static final String DOWNLOAD_PERMISSION_KEY = "downloadPermissionKey";
    /**
     * Request code for OptionSearchActivity. onActivityResult tells it apart from the player,
     * which is started with request code 0, so it must never be 0.
     */
    public static final int REQUEST_CALENDAR_VALUE = 777;

    /*ui*/
    public View loadingLayout;
    public TextView loadingTitleView;
    public AnimationDrawable loadingAnimation;
    public ListView eventListView;

    /*event*/
    public String cameraUid;
    public String deviceModel;
    /**
     * Every successful page callback overwrites this, even before its status is checked; it is
     * reset to "" by setTimeInterval. While it is empty, loadNextPage skips its page-number
     * parsing and requests the page directly.
     */
    public String nextPageToken = "";
    /**
     * Assigned in onCreate by casting the Application, so it is null until then.
     */
    public PelnozaMethed pelnozaMethod = null;
    /**
     * Query window in epoch milliseconds, passed unchanged to listEventRecordings and
     * listEventArchived.
     */
    public long startTime = 0L;
    public long endTime = 0L;
    /**
     * Selects whether loadNextPage pages through recordings (false) or archives (true);
     * reloadEvents and queryArchivedEvents set it before each first query.
     */
    public boolean archivedMode;
    public boolean isSubscribed;
    /**
     * Number of events seen since the last reload that had no saved photo; reset only in
     * reloadEvents. The callbacks read it on the last page to decide whether to fall through to
     * archives or finish.
     */
    public int newEventCount = 0;
    public int emptyPageCount = 0;
    /**
     * Last mode given to setTimeInterval; loadNextPage applies its page cap only when this is 60.
     */
    public int timeIntervalMode;
    public int nextPageIndex;
    /**
     * Raw SDK records accumulated across pages since the last reload; updateEventList walks
     * recordings first, then archives.
     */
    public ArrayList<EventRecording.RecordingData> recordingList;
    public ArrayList<ArchivesList.ArchivesData> archiveList;
    /**
     * One entry per received event, recordings and archives in arrival order.
     * playPelnoZaCloudVideoByStartTime reads it by position, so the adapter's indices must follow
     * the same order.
     */
    public ArrayList<EventInfo> eventInfoList = new ArrayList<>();
    /**
     * Parallel to photoTimestamps: index i of each refers to the same saved file, and
     * initPhotoArrays adds exactly one entry to each per file.
     */
    public ArrayList<String> photoNames;
    public ArrayList<String> photoTimestamps;
    /**
     * Parallel to videoTimestamps. Each timestamp here is the full path minus ".mp4", so it still
     * contains the directory part.
     */
    public ArrayList<String> videoPaths;
    public ArrayList<String> videoTimestamps;
    public EventListAdapter eventAdapter;
    /**
     * First archive event added since the last reload. The player is told whether an event falls
     * at or before its time.
     */
    public EventInfo firstArchiveInfo;
    /**
     * Starts an ImageDownloadTask that fetches the thumbnail URL and saves it under a file named
     * from timestamp. Nothing is started once the activity is destroyed. The task is created
     * through the activity instance because it is an inner class.
     */
    public static void downloadScreenshot(EventListActivity activity, String dev_uid, String thumbnail, String timestamp) {
        if (activity.isDestroyed()){
            return;
        }

        ImageDownloadTask downloadTask = activity.new ImageDownloadTask();
        downloadTask.cameraUid = dev_uid;
        downloadTask.deviceModel = activity.deviceModel;
        downloadTask.eventTime = timestamp;
        downloadTask.execute(thumbnail);
    }
    /**
     * Requests the next page for whichever mode is active, unless a stop condition on the current
     * page number is met. The literal string "null" means the server has no further page. A token
     * with no parsable page number refreshes the list and stops paging.
     */
    public static void loadNextPage(EventListActivity activity, String next_page) {
        if (next_page.equals("null")){
            return;
        }

        //從目前的分頁網址取出頁碼
        if (activity.nextPageToken.length() > 0){
            String current_page=null;
            int start_pos = 0;
            // Finds the page number between the "&p" and "&s" markers. For a token containing
            // "&page=4&size", start_pos is at that '&', the second '&' is at start_pos+7,
            // current_index is 2, and the inner loop reads only the character at start_pos+6,
            // giving "4".
            for (int i = 0; i < activity.nextPageToken.length(); i++) {
                if (activity.nextPageToken.charAt(i) == '&' && activity.nextPageToken.charAt(i + 1) == 'p'){
                    start_pos = i;
                }

                if (activity.nextPageToken.charAt(i) == '&' && activity.nextPageToken.charAt(i + 1) == 's'){
                    int current_index = i - (start_pos + 4+1);
                    current_page = "";
                    for (int j = 1; j < current_index; j++) {
                        current_page += activity.nextPageToken.charAt((j + 4 + 1) + start_pos);
                    }
                    break;
                }
            }

            // No "&s" marker was found after the scan, so paging ends here with only a list
            // refresh.
            if (current_page == null){
                activity.updateEventList();
                return;
            }
            else if (activity.timeIntervalMode == 60){
                boolean archivedMode_isDone = false;

                if (activity.archivedMode){
                    if (current_page.equalsIgnoreCase("4")) {
                        archivedMode_isDone = true;
                    }
                    else{
                        if (activity.eventInfoList.size() > 60){
                            archivedMode_isDone = true;
                        }
                    }
                }
                else{
                    if (current_page.equalsIgnoreCase("4")) {
                        archivedMode_isDone = true;
                    }
                }

                // Ending here also hides the loading layout and clears emptyPageCount, which the
                // callbacks check before falling through to archives.
                if (archivedMode_isDone){
                    activity.updateEventList();
                    activity.stopLoadingLayout();
                    activity.emptyPageCount = 0;
                    return;
                }
            }
        }


        // The server's reply arrives in recordingsResponseHandler or archivesResponseHandler,
        // which may call back into this method.
        if (!activity.archivedMode) {
            activity.pelnozaMethod.vs3Method.pageEventRecordings(activity.pelnozaMethod.getToken(), next_page, activity.recordingsResponseHandler);
        }
        else if(activity.archivedMode){
            activity.pelnozaMethod.vs3Method.pageEventArchived(activity.pelnozaMethod.getToken(),next_page,activity.archivesResponseHandler);
        }
    }
    /**
     * Starts the archived-event search for the current window and switches paging to archive mode.
     * With no network nothing is requested and archivedMode keeps its value.
     */
    public final void queryArchivedEvents() {
        if (!isNetworkAvailable()) {
            return;
        }
        /*尋找Cloud的事件影片*/
        archivedMode = true;
        pelnozaMethod.vs3Method.listEventArchived(pelnozaMethod.getToken(), cameraUid, startTime, endTime, archivesResponseHandler);
    }


    /**
     * Whenever the system font scale is not 1.0, replaces the configuration with
     * DefaultConfigs.createDefault() on every call. This updates the shared Resources object
     * before it is returned to callers.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        if (config.fontScale != 1.0f){
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration configDefault = DefaultConfigs.createDefault();
            res.updateConfiguration(configDefault,dm);
        }
        return res;
    }

    /**
     * Formats a millisecond time as a 14-digit yyyyMMddHHmmss string through a GMT calendar. The
     * player code compares these strings as longs, where numeric order equals time order: for
     * example, 20240101000000 is less than 20240101000001.
     */
    public final String formatTimestamp(long src) {
        Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        mCalendar.setTimeInMillis(src);

        SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return DateFormatUtil.format(mTimeFormat, mCalendar);
    }
    /**
     * Re-reads the saved cloud photos for this camera and model, keeping photoNames and
     * photoTimestamps index-aligned.
     */
    public final void initPhotoArrays() {
        /*初始化 影像 與 影像的timestamp*/
        if (photoNames == null){
            photoNames = new ArrayList<>();
        }
        else {
            photoNames.clear();
        }
        if (photoTimestamps == null){
            photoTimestamps = new ArrayList<>();
        }
        else {
            photoTimestamps.clear();
        }
        // A null or empty result leaves both lists empty, so updateEventList then shows no rows.
        ArrayList<String> cloudPhotoArray = cloudFileHelper.getAllCloudPhotoFromFolder(cameraUid, deviceModel);
        if (cloudPhotoArray != null){
            if (cloudPhotoArray.size() > 0){
                String timeStampSting;
                for (int i = 0; i < cloudPhotoArray.size(); i++) {
                    String imgPath = cloudPhotoArray.get(i);

                    photoNames.add(imgPath);

                    //獲取相片file的名字
                    timeStampSting = "";
                    //去除副檔名
                    if (imgPath != null){
                        String path = imgPath.replace(".jpg","");
                        // Walks back from the end of the path without ".jpg" and prepends
                        // characters until the last '/'. For ".../cam/abc.jpg" the timestamp
                        // becomes "abc". A null path adds "" so the two lists stay the same
                        // length.
                        for (int j = path.length() - 1; j > 0; j--) {
                            if (path.charAt(j) != '/') {
                                timeStampSting = String.format("%s%s", String.valueOf(path.charAt(j)), timeStampSting);
                            } else {
                                break;
                            }
                        }
                    }
                    photoTimestamps.add(timeStampSting);
                }
            }
        }

        int photoNamesCount = photoNames.size();
        int photoTimestampsCount = photoTimestamps.size();
    }
    /**
     * Re-reads the saved cloud videos into videoPaths and videoTimestamps, keeping them
     * index-aligned.
     */
    public final void initVideoArrays() {
        /*初始化 影片 與 影片的timestamp*/
        if (videoPaths == null){
            videoPaths = new ArrayList<>();
        }
        else {
            videoPaths.clear();
        }
        if (videoTimestamps == null){
            videoTimestamps = new ArrayList<>();
        }
        else {
            videoTimestamps.clear();
        }

        ArrayList<String> cloudVideoArray = cloudFileHelper.getAllCloudVideoFromFolder(cameraUid, deviceModel);
        if (cloudVideoArray != null){
            if (cloudVideoArray.size() > 0){
                String timestamp;
                for (int i = 0; i < cloudVideoArray.size(); i++) {
                    String videoPath = cloudVideoArray.get(i);

                    videoPaths.add(videoPath);

                    // Only the extension is removed, so the stored timestamp keeps the directory.
                    // That is why lookups in playPelnoZaCloudVideoByStartTime match with contains
                    // rather than equals.
                    timestamp = videoPath.replace(".mp4", "");
                    videoTimestamps.add(timestamp);
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append(logPrefix).append("initCloudVideoAndTimestampArray -> cloudVideoArray:").append(videoPaths)
                .append(" cloudVideoTimestampArray:").append(videoTimestamps);
    }
    /**
     * Resets everything gathered for the previous window and starts a fresh query. Callers must
     * set startTime and endTime first.
     */
    public final void reloadEvents() {

        if (photoTimestamps != null) {photoTimestamps.clear();}
        if (photoNames != null) {photoNames.clear();}
        // Called on the UI thread, runOnUiThread runs this immediately with photoTimestamps empty,
        // so the adapter gets empty lists and the visible rows are cleared before loading starts.
        updateEventList();

        // Photos are reloaded from disk so thumbnails saved since the last load count as existing
        // data in the callbacks.
        initPhotoArrays();

        newEventCount = 0;

        if (recordingList == null){
            recordingList = new ArrayList<>();
        }
        else {
            recordingList.clear();
        }

        if (archiveList == null){
            archiveList = new ArrayList<>();
        }
        else {
            archiveList.clear();
        }

        if (eventInfoList == null){
            eventInfoList = new ArrayList<>();
        }
        else {
            eventInfoList.clear();
        }
        firstArchiveInfo = null;
        // The loading layout also blocks TimeIntervalClickListener until a callback hides it.
        startLoadingLayout(getString(R.string.searching));

        // Subscribed cameras start with recordings; the recording callback falls through to
        // archives when its last page brings no new events. With no network nothing is requested
        // here.
        if (isSubscribed){
                if (isNetworkAvailable()) {
                    /*尋找Cloud的事件影片*/
                    archivedMode = false;
                    pelnozaMethod.vs3Method.listEventRecordings(pelnozaMethod.getToken(), cameraUid, startTime, endTime, false, recordingsResponseHandler);
                }
        }
        else{
                queryArchivedEvents();
        }
    }
    /**
     * Rebuilds the adapter's data on the UI thread from the accumulated recordings and archives,
     * keeping only events whose formatted start time equals a saved photo's name. Events without a
     * saved thumbnail produce no row.
     */
    public final void updateEventList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (eventListView == null){
                    eventListView = findViewById(R.id.cloudEvent_listView);
                }

                if (eventAdapter == null){
                    eventAdapter = new EventListAdapter(EventListActivity.this);
                }

                ArrayList<String> arrayList_timestamp = new ArrayList<>();
                ArrayList<String> arrayList_screenshot = new ArrayList<>();

                for (int j = 0; j < recordingList.size(); j++) {
                    EventRecording.RecordingData eventInfo = recordingList.get(j);
                    if(eventInfo != null){
                        // The key is built the same way as the timeStampKey in the callbacks, so a
                        // thumbnail saved from that key can be matched here.
                        Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
                        mCalendar.setTimeInMillis(eventInfo.StartTime);

                        SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String timeStampKey = DateFormatUtil.format(mTimeFormat, mCalendar);

                        // Every equal photo entry is added, so two saved files with the same name
                        // give two rows.
                        for (int i = 0; i < photoTimestamps.size(); i++) {
                            if (timeStampKey.equals(photoTimestamps.get(i))){
                                arrayList_timestamp.add(photoTimestamps.get(i));
                                arrayList_screenshot.add(photoNames.get(i));
                            }
                        }
                    }
                }

                for (int j = 0; j < archiveList.size(); j++) {
                    ArchivesList.ArchivesData eventInfo = archiveList.get(j);
                    if(eventInfo != null){
                        Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
                        mCalendar.setTimeInMillis(eventInfo.StartTime);

                        SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String timeStampKey = DateFormatUtil.format(mTimeFormat, mCalendar);

                        for (int i = 0; i < photoTimestamps.size(); i++) {
                            if (timeStampKey.equals(photoTimestamps.get(i))){
                                arrayList_timestamp.add(photoTimestamps.get(i));
                                arrayList_screenshot.add(photoNames.get(i));
                            }
                        }
                    }
                }

                // The adapter receives two parallel lists, with recording matches before archive
                // matches, each in arrival order.
                eventAdapter.updateInformation(arrayList_timestamp,arrayList_screenshot);
                eventListView.setAdapter(eventAdapter);
            }
        });
    }
    /**
     * Returns true only when an active network exists and reports itself both connected and
     * available.
     */
    public final boolean isNetworkAvailable(){
        ConnectivityManager connectivity = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isConnected()){
            if (info.isAvailable())
            {
                return true;
            }
        }
        return false;

    }
    /**
     * Sets the query window for a mode: 0 today, 1 last 7 days, 2 last 30 days, 3 user-picked, 60
     * the initial 30 days. It also resets nextPageToken. It does not start a query itself.
     */
    public final void setTimeInterval(int mode) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(new Date());

        SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        mTimeFormat.setTimeZone(TimeZone.getDefault());
        timeIntervalMode = mode;
        nextPageToken = "";

        switch (mode) {
            case 0:
                // Sets endTime to now and subtracts the current local hour. At 14:37:12 it
                // subtracts 14 hours to reach 00:37:12, then zeroes minutes and seconds to give
                // local midnight; milliseconds are left as they were.
                mCalendar.add(Calendar.HOUR, -Integer.parseInt(mTimeFormat.format(endTime=System.currentTimeMillis()).substring(11, 13)));
                mCalendar.set(Calendar.MINUTE, 0);
                mCalendar.set(Calendar.SECOND, 0);
                startTime = mCalendar.getTimeInMillis();
                break;
            // Modes 1, 2 and 60 move startTime; endTime is set to now below.
            case 1:
                mCalendar.add(Calendar.DATE, -7);
                startTime = mCalendar.getTimeInMillis();
                break;
            case 2:
                mCalendar.add(Calendar.DATE, -30);
                startTime = mCalendar.getTimeInMillis();
                break;
            // Only opens the date picker. startTime and endTime stay unchanged until
            // onActivityResult parses the chosen range and reloads.
            case 3:
                Intent it = new Intent(this, OptionSearchActivity.class);
                startActivityForResult(it, REQUEST_CALENDAR_VALUE);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case 60: //初始模式
                mCalendar.add(Calendar.DATE, -30);
                startTime = mCalendar.getTimeInMillis();
                break;
        }

        String beginTime = mTimeFormat.format(Long.valueOf(startTime));
        String finishTime = mTimeFormat.format(Long.valueOf(endTime));

        // Mode 3 keeps the old endTime so the picker result is not overwritten; every other value,
        // including an unknown mode, ends the window now.
        if (mode != 3) {
            endTime = System.currentTimeMillis();
        }
    }

    /* Interface Setting */
    public void playPelnoZaCloudVideoByStartTime(String localStartTime, int index) {
        // Plays the event at position index of eventInfoList. localStartTime is looked up among
        // the saved video timestamps to decide between local playback and streaming. index must be
        // a valid position in eventInfoList, or get throws.
        String cloudVideoPath = "";
        boolean isVideoExist = false;
        for (int i = 0; i < videoTimestamps.size(); i++) {
            String timestamp = videoTimestamps.get(i);
            // The first timestamp that contains the string wins; since timestamps include the
            // directory, a short string can match an unintended path.
            if (timestamp.contains(localStartTime)) {
                cloudVideoPath = videoPaths.get(i);
                isVideoExist = true;
                stopLoadingLayout();

                break;
            }
        }

        Bundle bundle_callBack = new Bundle();
        Intent intent = new Intent();
        EventInfo eventInfo = eventInfoList.get(index);
        long hlsEventTime = eventInfo.HlsEvenTime;

        bundle_callBack.putLong("event_time", hlsEventTime);
        bundle_callBack.putInt("event_id", eventInfo.EventID);

        // The "archive" flag is added only after an archive event has been received since the last
        // reload. It is true when this event's GMT time is not later than the first archive
        // event's time.
        if (firstArchiveInfo != null){
            long firstArchiveInfoHlsEventTime = firstArchiveInfo.HlsEvenTime;
            bundle_callBack.putBoolean("archive",
                    Long.valueOf(formatTimestamp(hlsEventTime)) <= Long.valueOf(formatTimestamp(firstArchiveInfoHlsEventTime)));
        }

        // Without a local copy, the player gets what it needs to stream and is allowed to
        // download. With a copy, it plays the local path, and the UID lets it stream instead when
        // the copy is empty.
        bundle_callBack.putString("dev_uid", cameraUid);
        if (!isVideoExist) {
            bundle_callBack.putInt("event_type", eventInfo.EventType);
            bundle_callBack.putString("dev_model", deviceModel);
            bundle_callBack.putBoolean(DOWNLOAD_PERMISSION_KEY,true);
        }
        else {
            bundle_callBack.putString("LocalPlayback", "LocalPlayback");
            bundle_callBack.putString("video_path", cloudVideoPath);
        }
        intent.setClass(EventListActivity.this, FNPlayerActivity.class);
        intent.putExtras(bundle_callBack);

        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    public void startLoadingLayout(String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
                loadingAnimation.start();
                loadingTitleView.setText(title);
                loadingTitleView.setVisibility(View.VISIBLE);
                // Rows underneath stay reachable because the overlay is explicitly made
                // non-clickable.
                loadingLayout.setClickable(false);
            }
        });
    }
    /**
     * Hides the overlay and stops its animation. TimeIntervalClickListener only reopens the
     * interval dialog once the overlay is no longer VISIBLE.
     */
    public void stopLoadingLayout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.INVISIBLE);
                loadingAnimation.stop();
                loadingTitleView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker returns start and end as yyyyMMddHHmm strings; appending "00" supplies the
        // seconds so they parse with the 14-digit pattern in the device time zone.
        if (requestCode == REQUEST_CALENDAR_VALUE /*CALENDAR*/) {
            if (resultCode == RESULT_OK) {
                // "yyyyMMddHHmm00"
                String start_date = data.getStringExtra("Start_date") + "00";
                String end_date = data.getStringExtra("end_date") + "00";

                SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                mTimeFormat.setTimeZone(TimeZone.getDefault());
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.setTime(new Date());
                // If the start date fails to parse, neither bound changes. If only the end date
                // fails, startTime is already updated but endTime is not, and no reload happens.
                try {
                    mCalendar.setTime(mTimeFormat.parse(start_date));
                    startTime = mCalendar.getTimeInMillis();
                    mCalendar.setTime(mTimeFormat.parse(end_date));
                    endTime = mCalendar.getTimeInMillis();

                    String startTime = mTimeFormat.format(Long.valueOf(EventListActivity.this.startTime));
                    String endTime = mTimeFormat.format(Long.valueOf(EventListActivity.this.endTime));

                    reloadEvents();

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        else if (requestCode == 0){
            //從播放頁返回，Result 為204時重新載入事件列表
            if (resultCode == 204){
                // Video arrays are refreshed before the reload so a video saved during playback is
                // found by the next play request.
                initVideoArrays();
                reloadEvents();
            }
            else {
                //更新videoArray與videoTimestampArray
                initVideoArrays();
            }
        }
    }
    /**
     * Reads the camera UID and model from the intent and wires the views. It sets the initial
     * 30-day window, loads saved videos, decides subscription and starts the first query. The
     * loading views must be found before reloadEvents runs, since it shows the overlay.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_event_list);

        Intent intent = getIntent();
        cameraUid = intent.getStringExtra("camera_uid");
        deviceModel = intent.getStringExtra("device_model");
        cloudFileHelper = new SavePhotoVideoFromCloudClass(this);

        ImageButton cloudEvent_back = findViewById(R.id.cloudEvent_back);
        cloudEvent_back.setOnClickListener(new BackClickListener());

        ImageButton cloudEvent_search = findViewById(R.id.cloudEvent_search);
        cloudEvent_search.setOnClickListener(new TimeIntervalClickListener());

        eventListView = findViewById(R.id.cloudEvent_listView);

        recordingList = new ArrayList<>();
        archiveList = new ArrayList<>();
        photoNames = new ArrayList<>();
        photoTimestamps = new ArrayList<>();

        // The cast requires the application class to be PelnozaMethed; it provides the vs3Method
        // calls and the token used for every query.
        pelnozaMethod = (PelnozaMethed) this.getApplication();
        loadingLayout = findViewById(R.id.loading_layout);
        loadingAnimation = (AnimationDrawable) ((ImageView) loadingLayout.findViewById(R.id.loading_progressbar)).getDrawable();
        loadingTitleView = loadingLayout.findViewById(R.id.loading_title);


        emptyPageCount = 0;

        // Both bounds are still 0 on a new instance, so these defaults are always applied here.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(new Date());
        mCalendar.add(Calendar.DATE, -30);
        if (startTime == 0){
            startTime = mCalendar.getTimeInMillis();
        }
        if (endTime == 0){
            endTime = System.currentTimeMillis();
        }

        // Sets startTime again to 30 days back and endTime to now, overriding the defaults set just
        // above.
        setTimeInterval(60);
        initVideoArrays();

        // 檢查有沒有訂閱
        boolean isFindData = false;
        isSubscribed = false;

        String key = cameraUid;
        // Each pass repeats the same containsKey check, so the result equals a single lookup. An
        // empty map skips the loop and leaves the camera unsubscribed.
        for (int i = 0; i < MainActivity.subscriptionMap.size(); i++) {
            isFindData = MainActivity.subscriptionMap.containsKey(key);
            if (isFindData) {
                break;
            }
        }
        isSubscribed = isFindData;
        reloadEvents();
    }
    /**
     * Back finishes with the slide-right animation, then still hands the event to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Broadcasts one of two actions depending on the shared MainActivity.isRestartApp flag
     * whenever the activity returns from the stopped state.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (MainActivity.isRestartApp) {
            Intent it = new Intent("returnLoginActivity");
            sendBroadcast(it);
        } else {
            Intent it = new Intent("stopCountdownAppFinishTimer");
            sendBroadcast(it);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /*vs3 interface*/
    public EventRecording.OnRecordingsResp recordingsResponseHandler = new EventRecording.OnRecordingsResp() {
        // Status 401 broadcasts "ForceLogout". Status 500 shows a dialog that only its OK button
        // dismisses. Any other failure is only logged, and the loading overlay stays as it was.
        @Override
        public void OnFail(String s, int i) {
            Log.e(logTag, logPrefix + "OnRecordingsResp -> fail s:" + s + " i:" + i);

            if (i == 401) {
                Intent it = new Intent("ForceLogout");
                sendBroadcast(it);
            } else if (i == 500) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(EventListActivity.this);
                        builder.setTitle(R.string.notice);
                        builder.setMessage(R.string.server_maintenance);
                        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg0) {
                                dialog.dismiss();
                            }
                        });

                        builder.setCancelable(false);
                        AlertDialog alert =builder.show();
                        alert.setCanceledOnTouchOutside(false);
                    }
                });
            }
        }
        // Handles one page of recordings: it records each event, counts events without a saved
        // photo and downloads their screenshots, then decides whether to page on, switch to
        // archives, or stop.
        @Override
        public void OnRecordings(final EventRecording.Recording rec, final int i) {
            nextPageToken = rec.NextPage;

            // An empty successful page refreshes the list, shows the no-result toast and hides the
            // overlay. It does not fall through to the archive search.
            if (i == 200 && rec.Count == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
	                    updateEventList();

                        Toast.makeText(EventListActivity.this, getString(R.string.cloud_event_no_result), Toast.LENGTH_SHORT).show();

                        stopLoadingLayout();
                    }
                });
            }
            else if (i == 200 && rec.Count > 0) {
                // isOldData is set once and never reset inside the loop. After the first event
                // whose key matches a saved photo, later events in the same page are neither
                // counted as new nor downloaded.
                Boolean isOldData = false;

                for (EventRecording.RecordingData recData : rec.EventList) {
                    /* Event info */
                    Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
                    mCalendar.setTimeInMillis(recData.StartTime);
                    // Calendar.MONTH is zero-based, so one is added before the fields are packed
                    // into the STimeDay record.
                    int eventTime_month = mCalendar.get(Calendar.MONTH) + 1;
                    AVIOCTRLDEFs_KODA.STimeDay mEventTime = new AVIOCTRLDEFs_KODA.STimeDay(AVIOCTRLDEFs_KODA.STimeDay.parseContent(
                            mCalendar.get(Calendar.YEAR),
                            eventTime_month,
                            mCalendar.get(Calendar.DAY_OF_MONTH),
                            mCalendar.get(Calendar.DAY_OF_WEEK),
                            mCalendar.get(Calendar.HOUR_OF_DAY),
                            mCalendar.get(Calendar.MINUTE),
                            mCalendar.get(Calendar.SECOND)));
                    int duration = 0;

                    // Duration is passed as 0 and the fourth argument as "". The event keeps
                    // recData.Thumbnail, while the download below uses recData.Screenshot.
                    EventInfo saasEvtInfo = new EventInfo(recData.Eventtype, mEventTime, duration, "", recData.ID, recData.Thumbnail, recData.StartTime ,cameraUid);
                    eventInfoList.add(saasEvtInfo);

                    recordingList.add(recData);

                    SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String timeStampKey = DateFormatUtil.format(mTimeFormat, mCalendar);

                    //Downloading Images
                    //檢查是否有重複的EventData
                    for (int j = 0; j < photoTimestamps.size(); j++) {
                        // Comparison ignores case; the same key format is used in updateEventList
                        // with exact equality.
                        if (timeStampKey.equalsIgnoreCase(photoTimestamps.get(j))) {
                            isOldData = true;
                            break;
                        }
                    }

                    //若已存在資料中，就不再load圖了
                    if (!isOldData) {
                        newEventCount ++;
                        // An empty screenshot URL counts as new but starts no download.
                        if (recData.Screenshot.length() > 0) {
                            downloadScreenshot(EventListActivity.this, cameraUid, recData.Screenshot, timeStampKey);
                        }
                    }

                }

                // A further page is requested here only when this page contained already-saved
                // data; a page of all-new events does not page on from this handler.
                if (!rec.NextPage.equals("null")) {
                    nextPageToken = rec.NextPage;

                    if (isOldData){
                        loadNextPage(EventListActivity.this,nextPageToken);
                    }
                }

                if (rec.NextPage.equals("null")) {

                    // On the last page with nothing new, recordings give way to the archive
                    // search. Otherwise this handler neither refreshes the list nor hides the
                    // overlay.
                    if(emptyPageCount == 0 && newEventCount == 0){
                        queryArchivedEvents();
                    }
                }
            }
        }
    };
    /**
     * Same failure handling and page logic as recordingsResponseHandler, except that the archive
     * search is the last stage: an empty or exhausted result finishes by refreshing the list and
     * hiding the overlay.
     */
    public ArchivesList.OnArchivesResp archivesResponseHandler = new ArchivesList.OnArchivesResp() {
        @Override
        public void OnFail(String s, int i) {
            Log.e(logTag, logPrefix + "onArchivesResp -> fail s:" + s + " i:" + i);
            if (i == 401) {
                Intent it = new Intent("ForceLogout");
                sendBroadcast(it);

            } else if (i == 500) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(EventListActivity.this);
                        builder.setTitle(R.string.notice);
                        builder.setMessage(R.string.server_maintenance);
                        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg0) {
                                dialog.dismiss();
                            }
                        });

                        builder.setCancelable(false);
                        AlertDialog alert = builder.show();
                        alert.setCanceledOnTouchOutside(false);
                    }
                });
            }
        }

        // Handles one page of archived events. It stores each event in archiveList and
        // eventInfoList and starts screenshot downloads for events not yet saved. It then pages
        // on, finishes, or leaves the overlay up, as the recording handler does.
        @Override
        public void OnArchives(final ArchivesList.Archives archives, final int i) {
            nextPageToken = archives.NextPage;

            if (i == 200 && archives.Count == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateEventList();

                        // The no-result toast is skipped when recordings were already found, since
                        // those rows are still shown.
                        if(archiveList.size() == 0
                                && recordingList.size() == 0){
                            Toast.makeText(EventListActivity.this, getString(R.string.cloud_event_no_result), Toast.LENGTH_SHORT).show();
                        }

                        stopLoadingLayout();
                    }
                });
            }
            else if (i == 200 && archives.Count > 0) {
                Boolean isOldData = false;
                for (ArchivesList.ArchivesData archiveData : archives.EventList) {
                    // Event type 3 is stored as 18 before the EventInfo is built, so the adapter
                    // and player only ever see 18 for these events.
                    if (archiveData.Eventtype == 3) {
                        archiveData.Eventtype = 18;
                    }

                    /* Event info */
                    Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
                    mCalendar.setTimeInMillis(archiveData.StartTime);
                    int eventTime_month = mCalendar.get(Calendar.MONTH) + 1;
                    AVIOCTRLDEFs_KODA.STimeDay mEventTime = new AVIOCTRLDEFs_KODA.STimeDay(AVIOCTRLDEFs_KODA.STimeDay.parseContent(
                            mCalendar.get(Calendar.YEAR),
                            eventTime_month,
                            mCalendar.get(Calendar.DAY_OF_MONTH),
                            mCalendar.get(Calendar.DAY_OF_WEEK),
                            mCalendar.get(Calendar.HOUR_OF_DAY),
                            mCalendar.get(Calendar.MINUTE),
                            mCalendar.get(Calendar.SECOND)));
                    int duration = 0;

                    EventInfo saasEvtInfo = new EventInfo(archiveData.Eventtype, mEventTime, duration, "", archiveData.ID, archiveData.Thumbnail, archiveData.StartTime ,cameraUid);
                    eventInfoList.add(saasEvtInfo);

                    // Only the very first archive event after a reload is kept here, because
                    // archiveList is cleared only by reloadEvents.
                    if (archiveList.size() == 0){
                        firstArchiveInfo = saasEvtInfo;
                    }
                    archiveList.add(archiveData);


                    SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String timeStampKey = DateFormatUtil.format(mTimeFormat, mCalendar);

                    //檢查是否有重複的EventData
                    for (int j = 0; j < photoTimestamps.size(); j++) {
                        if (timeStampKey.equalsIgnoreCase(photoTimestamps.get(j))) {
                            isOldData = true;
                            break;
                        }
                    }

                    //若已存在資料中，就不再load圖了
                    if (!isOldData) {
                        newEventCount++;

                        // Archives download from Thumbnail, the same field the EventInfo carries.
                        if (archiveData.Thumbnail.length() > 0) {
                            downloadScreenshot(EventListActivity.this, cameraUid, archiveData.Thumbnail, timeStampKey);
                        }
                    }

                }

                if (!archives.NextPage.equals("null")) {
                    nextPageToken = archives.NextPage;

                    // As with recordings, paging continues only when this page contained
                    // already-saved data, and isOldData stays set for the rest of the page once it
                    // becomes true.
                    if (isOldData){
                        loadNextPage(EventListActivity.this,nextPageToken);
                    }
                }

                if (archives.NextPage.equals("null")) {

                    // When the archive search ends with nothing new, the list is refreshed and the
                    // overlay hidden. If new events were counted, neither happens in this handler.
                    if(emptyPageCount == 0 && newEventCount == 0){
                        updateEventList();
                        stopLoadingLayout();
                    }
                }
            }

        }
    };

    /* Button Setting */
    public class BackClickListener implements View.OnClickListener {
        /**
         * Finishes with the same slide-right animation as the hardware back key.
         */
        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
    /**
     * Opens the time-interval dialog. Each fixed choice resets the window and reloads at once,
     * while the period choice defers the reload to the picker result.
     */
    public class TimeIntervalClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Taps are ignored while the loading overlay is visible, so a second query cannot
            // start over a running one.
            if (loadingLayout != null) {
                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(EventListActivity.this);
            // The dialog is created before its view is inflated so the buttons can dismiss it
            // through this final reference.
            final AlertDialog dialog = builder.create();
            View dialogView = dialog.getLayoutInflater().inflate(R.layout.light_cam_time_interval_dialog, null);
            dialogView.setBackgroundColor(getResources().getColor(R.color.colorClear));

            Button dialog_btnToday = dialogView.findViewById(R.id.timeInterval_today);
            dialog_btnToday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setTimeInterval must run before reloadEvents, because reloadEvents queries
                    // with whatever startTime and endTime are set.
                    setTimeInterval(0);
                    dialog.dismiss();
                    reloadEvents();
                }
            });

            Button dialog_btnWeek = dialogView.findViewById(R.id.timeInterval_week);
            dialog_btnWeek.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTimeInterval(1);
                    dialog.dismiss();
                    reloadEvents();
                }
            });

            Button dialog_btnMonth = dialogView.findViewById(R.id.timeInterval_month);
            dialog_btnMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTimeInterval(2);
                    dialog.dismiss();
                    reloadEvents();
                }
            });

            Button dialog_btnPeriod = dialogView.findViewById(R.id.timeInterval_period);
            dialog_btnPeriod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No reloadEvents here; onActivityResult reloads once the picker returns
                    // RESULT_OK, and a cancelled picker leaves the old window.
                    setTimeInterval(3);//REQUEST_CALENDAR_VALUE
                    dialog.dismiss();
                }
            });

            Button dialog_btnCancel = dialogView.findViewById(R.id.timeInterval_cancel);
            dialog_btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setView(dialogView);
            dialog.show();
        }
    }

    /* background tasks */
    public class ImageDownloadTask extends AsyncTask<String, Void, Object> {
        /**
         * The task reads cloudFileHelper from the outer activity, so it must not outlive the
         * activity's use of that helper.
         */
        public final EventListActivity activity = EventListActivity.this;
        public String cameraUid;
        public String deviceModel;
        public String eventTime;

        /**
         * Fetches params[0] over HTTPS and decodes it into a Bitmap. It returns null when an
         * IOException occurs or when the stream cannot be decoded. The cast requires the URL to
         * use https.
         */
        @Override
        protected Object doInBackground(String... params) {
            String urldisplay = params[0];
            Bitmap mIcon11 = null;
            try {
                URL url = new URL(urldisplay);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();

                InputStream input = connection.getInputStream();
                // The stream is closed only after a successful read; an exception above skips the
                // close.
                mIcon11 = BitmapFactory.decodeStream(input);


                if(input != null){
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return mIcon11;
        }

        /**
         * Runs on the UI thread and opens the target file here. The stream is opened, and the file
         * created or truncated, even when the bitmap is null. The path comes from cloudFileHelper
         * with the event key passed as eventTime, plus ".jpg".
         */
        @Override
        protected void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            String file_path = cloudFileHelper.photoPathFromCloud(cameraUid, deviceModel, eventTime) +
                    ".jpg";

            File f = new File(file_path);

            try {
                // A FileNotFoundException, for example when the folder does not exist, is only
                // logged and nothing is saved.
                FileOutputStream mOutputStream = new FileOutputStream(f);
                // The file is written on a separate thread, and the open stream is handed to
                // ScreenshotSaveTask together with the bitmap.
                new Thread(new ScreenshotSaveTask(this,bitmap,mOutputStream)).start();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
