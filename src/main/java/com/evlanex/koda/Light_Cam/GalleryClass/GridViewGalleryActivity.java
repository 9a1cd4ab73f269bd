/*
 * Lists one camera's locally saved photos and videos, newest first, grouped into one row per day
 * with a grid of thumbnails, and lets the user filter by time range, open, share or delete them.
 * onCreate sets a 30-day window and calls reloadMedia. After 500 ms, reloadMedia gathers and sorts
 * the file paths on the UI thread; a worker thread then filters them against
 * searchStartTime/searchStopTime and grabs a frame per file, and a last UI-thread step publishes
 * events, mGalleryDate and videoFiles. GalleryListAdapter reads mGalleryDate for its rows and
 * hands each row's matching videoFiles to a VideoAdapter. Time bounds and file names are compared
 * as 14-digit yyyyMMddHHmmss numbers, and selection mode collects file names in selectedNames for
 * the share and delete listeners.
 */
package com.evlanex.koda.Light_Cam.GalleryClass;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.display.DefaultConfigs;

import com.evlanex.koda.Light_Cam.DeviceList.ExportFileClass;
import com.evlanex.koda.Light_Cam.DeviceList.FNPlayerActivity;
import com.evlanex.koda.Light_Cam.DeviceList.OptionSearchActivity;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;
import com.evlanex.koda.SavePhotoVideo_Class.SavePhotoVideoFromLocalClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class GridViewGalleryActivity extends AppCompatActivity {

    /**
     * Shared between the worker thread in reloadMedia, which creates and releases a fresh
     * retriever per file, and onPause, which releases whatever instance the field holds at that
     * moment.
     */
    public MediaMetadataRetriever retriever;
    /**
     * Number of files the current reload's worker has run through the frame grabber; VideoAdapter
     * draws a thumbnail only for a cell whose position is below this count.
     */
    public int loadedCount = 0;
    /**
     * Compared with "VIDEO" after each grabbed frame; while it matches, a GalleryRefresher is
     * posted to the UI thread.
     */
    public String mediaType = "VIDEO";
    public static final int GALLERYMODE_ALL = 0;
    public static final int REQUEST_CODE_PHOTO = 0;
    public static final int REQUEST_CODE_VIDEO = 1;
    public static final int REQUEST_CALENDAR_VALUE = 777;
    /**
     * One entry per in-range file, in sorted order, rebuilt on the UI thread at the end of each
     * reload; its size decides whether the no-photos text shows.
     */
    public final List<EventInfo> events = new ArrayList<>(); // event
    /**
     * All photo and video paths found for the camera, not filtered by the search window, sorted
     * newest first; share and delete look selected names up here.
     */
    public List<String> mediaPaths = new ArrayList<>(1);  //檔案路徑
    /**
     * In-range files with their grabbed frames, swapped in together with events;
     * GalleryListAdapter picks each day's subset from here.
     */
    public final List<VideoFile> videoFiles = new ArrayList<>(1);  //檔案名稱
    /**
     * File names picked in selection mode; tapping the same name again removes it.
     */
    public final List<String> selectedNames = new ArrayList<>(1);
    /**
     * Distinct days as yyyy/MM/dd in newest-first order, one per list row; EventInfo appends to
     * it.
     */
    public ArrayList<String> mGalleryDate = new ArrayList<>();
    /**
     * Set by onPause and cleared when a reload's worker starts; while true, the worker skips frame
     * grabbing for the remaining files.
     */
    public boolean paused = false;
    public ListView listView;
    public View loadingLayout;
    public TextView loadingTitle;
    public TextView noPhotosText;
    public GalleryListAdapter galleryAdapter;
    public ImageButton editButton, shareButton, searchButton;
    public AnimationDrawable loadingAnimation;
    /**
     * Created on the main thread, so runnables posted through it run on the UI thread.
     */
    public final Handler handler = new Handler();
    public boolean selectMode = false;
    /**
     * Size of the list view captured at its first layout; edit mode shrinks it to this height
     * minus 120, and resetSelection restores it. Both are 0 until that layout has happened.
     */
    public int listWidth, listHeight;
    public RelativeLayout toolbarLayout;
    /**
     * Search window bounds. After setSearchInterval or a calendar result they hold local times as
     * 14-digit yyyyMMddHHmmss numbers, not epoch milliseconds. When either is 0, the worker keeps
     * every file.
     */
    public Long searchStartTime = 0L, searchStopTime = 0L;
    public String cameraUid, deviceModel;

    public ArrayList<String> localPhotos;
    public ArrayList<String> localVideos;
    /**
     * Day of the most recently created EventInfo; it is reset before each batch so that the first
     * event opens a new header.
     */
    public String lastDate = "";
    /**
     * Bumped on the UI thread by each reload; a worker publishes only if its captured value still
     * matches, so a slower earlier reload cannot overwrite a newer one.
     */
    private int reloadGeneration = 0;

    @Override
    public Resources getResources() {
        // Every getResources call in this activity passes through here. When the system font scale
        // is anything other than 1.0, the configuration is replaced with
        // DefaultConfigs.createDefault() before the resources are returned.
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        if (config.fontScale != 1.0f) {
            res.updateConfiguration(DefaultConfigs.createDefault(), res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on while the gallery is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.gallery_listview_activity);
        super.onCreate(savedInstanceState);
        ImageButton backButton = findViewById(R.id.gallery_back);
        backButton.setOnClickListener(new BackClickListener());
        editButton = findViewById(R.id.gallery_edit);
        editButton.setOnClickListener(editClickListener);
        searchButton = findViewById(R.id.gallery_search);
        searchButton.setOnClickListener(new SearchClickListener());
        noPhotosText = findViewById(R.id.gallery_no_photos_text);
        toolbarLayout = findViewById(R.id.toolbar_layout);
        loadingLayout = findViewById(R.id.loading_layout);
        ImageView loadingImage = (ImageView) loadingLayout.findViewById(R.id.loading_progressbar);
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        loadingTitle = (TextView) loadingLayout.findViewById(R.id.loading_title);
        // The launching intent must carry extras, since a null bundle would throw on the next
        // line. camera_uid and device_model are passed to the folder loaders in reloadMedia.
        Bundle bundle = this.getIntent().getExtras();
        cameraUid = bundle.getString("camera_uid");
        deviceModel = bundle.getString("device_model");
        listView = findViewById(R.id.listview);
        // Measured once after the first layout pass; the listener removes itself, so later resizes
        // by edit mode do not overwrite the saved full size.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                listWidth = listView.getWidth();
                listHeight = listView.getHeight();
                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        ImageButton deleteButton = findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(deleteClickListener);
        shareButton = findViewById(R.id.btn_share);
        shareButton.setOnClickListener(shareClickListener);
        // Index 60 shows the overlay and sets the same 30-day window as Month, so the first reload
        // already has bounds.
        setSearchInterval(60);  //列出30天內檔案
        reloadMedia();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the worker from grabbing further frames and releases the retriever held at this
        // moment; an IOException from release is rethrown unchecked.
        paused = true;
        if (retriever != null) {
            try {
                retriever.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The flag decides which broadcast goes out when the activity returns from the stopped
        // state.
        if (MainActivity.isRestartApp) {
            sendBroadcast(new Intent("returnLoginActivity"));
        } else {
            sendBroadcast(new Intent("stopCountdownAppFinishTimer"));
        }
    }

    public void startLoadingLayout(final String title) {
        // Posted to the UI thread, so the worker thread can call it as well as UI code.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
                loadingAnimation.start();
                loadingTitle.setText(title);
                loadingTitle.setVisibility(View.VISIBLE);
                loadingLayout.setClickable(false);
            }
        });
    }

    public void stopLoadingLayout() {
        // The overlay stays up for 500 ms after the call before it is hidden.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.INVISIBLE);
                        loadingAnimation.stop();
                        loadingTitle.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }, 500);
    }


    //listener for TimeInterval Button
    public class SearchClickListener implements ImageButton.OnClickListener {

        /**
         * Builds the range dialog. Today, Week and Month set the bounds and reload at once. Period
         * opens the date picker, and the reload waits for its result. Cancel only closes the
         * dialog.
         */
        @Override
        public void onClick(View v) {
            final AlertDialog dialog;
            dialog = new AlertDialog.Builder(GridViewGalleryActivity.this).create();
            LayoutInflater layoutInflater = dialog.getLayoutInflater();
            View dialogView = layoutInflater.inflate(R.layout.light_cam_time_interval_dialog, null);
            dialogView.setBackgroundColor(getResources().getColor(R.color.colorClear));
            Button todayButton = dialogView.findViewById(R.id.timeInterval_today);
            todayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSearchInterval(0);
                    dialog.dismiss();
                    reloadMedia();
                }
            });
            Button weekButton = dialogView.findViewById(R.id.timeInterval_week);
            weekButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSearchInterval(1);
                    dialog.dismiss();
                    reloadMedia();
                }
            });
            Button monthButton = dialogView.findViewById(R.id.timeInterval_month);
            monthButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSearchInterval(2);
                    dialog.dismiss();
                    reloadMedia();
                }
            });
            Button periodButton = dialogView.findViewById(R.id.timeInterval_period);
            periodButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No reload here; onActivityResult reloads when the picker returns RESULT_OK
                    // and hides the overlay otherwise.
                    setSearchInterval(3);
                    dialog.dismiss();
                }
            });
            Button cancelButton = dialogView.findViewById(R.id.timeInterval_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setView(dialogView);
            dialog.show();
        }

    }

    public final void setSearchInterval(int index) {
        // Turns a range choice into bounds. Each case moves a Calendar back from now and stores
        // its millis. Both bounds are then formatted as yyyy/MM/dd HH:mm:ss, stripped to 14 digits
        // and parsed as longs, so they compare directly with digit strings from file names. The
        // loading overlay starts here for every index.
        startLoadingLayout(getString(R.string.loading));
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormatter.setTimeZone(TimeZone.getDefault());
        switch (index) {
            case 0: //Today
                // Today: characters 11 to 13 of the formatted current time are the hour digits. At
                // hour 14 the calendar moves back 14 hours and minutes and seconds are zeroed,
                // landing on midnight. searchStopTime receives the current millis as a side effect
                // and is overwritten below.
                now.add(Calendar.HOUR, -Integer.parseInt(dateFormatter.format(searchStopTime = System.currentTimeMillis()).substring(11, 13)));
                now.set(Calendar.MINUTE, 0);
                now.set(Calendar.SECOND, 0);
                searchStartTime = now.getTimeInMillis();
                break;
            case 1: //Week
                // Week and Month only shift the start; the stop bound is the moment of the call.
                now.add(Calendar.DATE, -7);
                searchStartTime = now.getTimeInMillis();
                break;
            case 2: //Month
                now.add(Calendar.DATE, -30);
                searchStartTime = now.getTimeInMillis();
                break;
            case 3:
                // Period: the picker's result arrives through onActivityResult under
                // REQUEST_CALENDAR_VALUE.
                Intent optionSearchIntent = new Intent(GridViewGalleryActivity.this, OptionSearchActivity.class);
                startActivityForResult(optionSearchIntent, REQUEST_CALENDAR_VALUE);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case 60://For Build View
                now.add(Calendar.DATE, -30);
                searchStartTime = now.getTimeInMillis();
                break;
            default:
                break;
        }
        // Index 3 keeps the bounds as they are: the picker's result overwrites both later in
        // onActivityResult, and Back leaves the previous range.
        if (index == 3) {
            return;
        }
        searchStopTime = System.currentTimeMillis();

        // Formatting and then removing the slashes, space and colons turns a time of 14:05:09 into
        // trailing digits 140509 after the eight date digits. That number replaces the millis
        // value in the same field.
        String searchStart = dateFormatter.format(searchStartTime).replace("/", "").replace(" ", "").replace(":", "");
        String searchStop = dateFormatter.format(searchStopTime).replace("/", "").replace(" ", "").replace(":", "");
        searchStartTime = Long.parseLong(searchStart);
        searchStopTime = Long.parseLong(searchStop);
        new StringBuilder().append("GridViewGalleryActivity - searchTimeInterval -> ")
                .append("mSearchStartTime:").append(searchStartTime).append(" ")
                .append("mSearchStopTime:").append(searchStopTime);
    }

    public class BackClickListener implements ImageButton.OnClickListener {

        @Override
        public void onClick(View v) {
            // Closes the screen and plays the right-slide transition.
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

    }


    public final void reloadMedia() {
        // Rebuilds the gallery in stages. After 500 ms, on the UI thread, it collects photo and
        // video paths, sorts them newest first and creates a new GalleryListAdapter. A worker
        // thread then filters by the search window and grabs frames, and a final UI-thread step
        // swaps in the new lists and attaches the adapter. Calls may overlap, and reloadGeneration
        // keeps only the latest result.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startLoadingLayout(getString(R.string.loading));
                // The lists are cleared or created first. The photo and video lists are then
                // replaced by the loaders' results, with null treated as empty.
                if (localPhotos == null) {
                    localPhotos = new ArrayList<>();
                } else {
                    localPhotos.clear();
                }
                if (localVideos == null) {
                    localVideos = new ArrayList<>();
                } else {
                    localVideos.clear();
                }
                if (mediaPaths == null) {
                    mediaPaths = new ArrayList<>(1);
                } else {
                    mediaPaths.clear();
                }
                if (galleryAdapter != null) {
                    galleryAdapter = null;
                }
                // Each reload gets a fresh adapter, which is attached only when this reload's
                // results are published.
                galleryAdapter = new GalleryListAdapter(GridViewGalleryActivity.this);
                SavePhotoVideoFromLocalClass savePhotoVideoFromLocalClass = new SavePhotoVideoFromLocalClass(GridViewGalleryActivity.this);
                localPhotos = savePhotoVideoFromLocalClass.getAllLocalPhotoFromFolder(cameraUid, deviceModel);
                if (localPhotos == null) {
                    localPhotos = new ArrayList<>();
                }
                localVideos = savePhotoVideoFromLocalClass.getAllLocalVideoFromFolder(cameraUid, deviceModel);
                if (localVideos == null) {
                    localVideos = new ArrayList<>();
                }
                localPhotos.size();
                localVideos.size();

                // Photos are added first, then videos; the sort below orders them by time
                // regardless.
                for (int i = 0; i < localPhotos.size(); i++) {
                    mediaPaths.add(localPhotos.get(i));
                }
                for (int i = 0; i < localVideos.size(); i++) {
                    mediaPaths.add(localVideos.get(i));
                }
                //排序
                for (int i = mediaPaths.size() - 1; i > 0; i--) {
                    // Bubble sort, newest first. Each file name is stripped of dashes, spaces,
                    // colons and the .jpg/.mp4 suffix and parsed as a number, and a pair is
                    // swapped when the earlier one is smaller. Any other character left in a name
                    // makes Long.parseLong throw. This runs on the UI thread.
                    for (int j = 0; j < i; j++) {
                        String date1 = getFileName(mediaPaths.get(j)).replace("-", "").replace(" ", "").replace(":", "").replace(".jpg", "").replace(".mp4", "");
                        String date2 = getFileName(mediaPaths.get(j + 1)).replace("-", "").replace(" ", "").replace(":", "").replace(".jpg", "").replace(".mp4", "");
                        long fileStart2 = Long.parseLong(date1);
                        long fileStart3 = Long.parseLong(date2);
                        if (fileStart2 < fileStart3) {
                            Collections.swap(mediaPaths, j, j + 1);
                        }
                    }
                }
                mediaPaths.size();
                // The worker gets its own snapshot of the paths and the adapter, so a later reload
                // that clears mediaPaths or replaces galleryAdapter does not change what this pass
                // reads.
                final List<String> paths = new ArrayList<>(mediaPaths);
                final GalleryListAdapter adapter = galleryAdapter;
                final int generation = ++reloadGeneration;

                new Thread() {
                    @Override
                    public void run() {
                        // The lists read by the adapters are replaced on the UI thread after the
                        // loop. EventInfo compares against lastDate and appends to mGalleryDate,
                        // so both are reset there before the date headers are rebuilt.
                        paused = false;
                        // loadedCount restarts at 0 for the new pass, so cells drawn meanwhile
                        // show placeholders until the counter passes them.
                        loadedCount = 0;
                        int decoded = 0;
                        final List<Long> times = new ArrayList<>();
                        final List<VideoFile> files = new ArrayList<>();
                        //Parsing video dates and names
                        for (int index = 0; index < paths.size(); index++) {
                            // Each path becomes a VideoFile, and its name reduced to digits is the
                            // timestamp. The file is kept if it falls inside the inclusive window,
                            // or whenever either bound is 0. Kept times and files stay in the
                            // sorted order.
                            String path = paths.get(index);
                            String fileName = getFileName(path);
                            VideoFile v = new VideoFile();
                            v.setPath(path);
                            v.setName(fileName);
                            if (v.getName().contains("jpg")) {
                                String photoStartTime = v.getName().replace(".jpg", "").replace("-", "").replace(":", "").replace(" ", "");
                                long fileStartTime = Long.valueOf(photoStartTime);
                                if ((searchStartTime != 0) && (searchStopTime != 0)) {
                                    if (fileStartTime >= searchStartTime && fileStartTime <= searchStopTime) {
                                        times.add(fileStartTime);
                                        files.add(v);
                                    }
                                } else {
                                    times.add(fileStartTime);
                                    files.add(v);
                                }
                            } else {
                                String videoStartTime = v.getName().replace(".mp4", "").replace("-", "").replace(":", "").replace(" ", "");
                                long fileStartTime = Long.valueOf(videoStartTime);
                                if ((searchStartTime != 0) && (searchStopTime != 0)) {
                                    if (fileStartTime >= searchStartTime && fileStartTime <= searchStopTime) {
                                        times.add(fileStartTime);
                                        files.add(v);
                                    }
                                } else {
                                    times.add(fileStartTime);
                                    files.add(v);
                                }
                            }
                            adapter.notifyDataSetChanged();

                            // Frames are grabbed for every path, including photos and files
                            // outside the window, unless the activity has paused. Any exception
                            // from opening or reading leaves that file without an image and is
                            // only printed.
                            String mp4 = paths.get(index);
                            if (!paused) {
                                File videoFile = new File(mp4);
                                retriever = new MediaMetadataRetriever();
                                FileInputStream fileInput = null;
                                try {
                                    fileInput = new FileInputStream(videoFile);
                                    // The retriever reads through the open file descriptor. The
                                    // finally block closes the stream and releases the retriever
                                    // whether or not a frame came back.
                                    retriever.setDataSource(fileInput.getFD());
                                    Bitmap frameAtTime = retriever.getFrameAtTime();
                                    v.setImage(frameAtTime);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (fileInput != null) {
                                        try {
                                            fileInput.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    try {
                                        retriever.release();
                                    } catch (IOException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                                // Counts attempts, not successful frames; the local copy is what
                                // the final publish writes back.
                                loadedCount++;
                                decoded++;
                                if (mediaType.equals("VIDEO")) {
                                    // Posted after each file so the UI can refresh as thumbnails
                                    // arrive.
                                    runOnUiThread(new GalleryRefresher(GridViewGalleryActivity.this));
                                }
                            }
                        }
                        // The overlay hides 500 ms after the loop ends, whether or not this pass
                        // is still the latest.
                        stopLoadingLayout();
                        final int decodedCount = decoded;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A newer reload has started since this one and will fill the
                                // lists itself, so this result is dropped.
                                if (generation != reloadGeneration) {
                                    return;
                                }
                                // lastDate and mGalleryDate are cleared first because each
                                // EventInfo compares with and appends to them. Times are sorted
                                // newest first, so equal days are adjacent: days A, A, B give
                                // headers A and B, with theFirstDate true, false, true.
                                lastDate = "";
                                mGalleryDate.clear();
                                videoFiles.clear();
                                events.clear();
                                for (long time : times) {
                                    events.add(new EventInfo(time));
                                }
                                videoFiles.addAll(files);
                                // Writes back the count this worker reached, since another
                                // reload's worker may have reset the shared field meanwhile.
                                loadedCount = decodedCount;
                                if (events.size() == 0) {
                                    noPhotosText.setVisibility(View.VISIBLE);
                                } else {
                                    noPhotosText.setVisibility(View.INVISIBLE);
                                }
                                // Setting the adapter here makes the list read the freshly filled
                                // mGalleryDate and videoFiles.
                                listView.setAdapter(adapter);
                            }
                        });
                    }
                }.start();
            }
        }, 500);
    }

    //format date as yyyy/MM/dd
    public static String formatDate(GridViewGalleryActivity t, String cTime) {
        // Parses a 14-digit yyyyMMddHHmmss string and returns its day as yyyy/MM/dd; on a
        // ParseException it returns the empty string.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = "";
        Date d;
        try {
            d = sdf1.parse(cTime);
            Format f = new SimpleDateFormat("yyyy/MM/dd");
            date = f.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Wraps one file timestamp. As a side effect of construction, it records a new day header in
     * mGalleryDate when its day differs from lastDate. Instances are created on the UI thread, in
     * sorted order, with lastDate reset before each batch.
     */
    public class EventInfo {
        public long Time;
        public boolean theFirstDate;//If this is first one belongs to the date

        public EventInfo(long timeStamp) {
            Time = timeStamp;
            // The long becomes its 14-digit string, which formatDate reduces to yyyy/MM/dd.
            String date = Time + "";
            //New Group header
            if (!lastDate.equals(formatDate(GridViewGalleryActivity.this, date))) {
                // theFirstDate marks the first file of each day.
                theFirstDate = true;
                lastDate = formatDate(GridViewGalleryActivity.this, date);
                mGalleryDate.add(lastDate);
            } else {
                theFirstDate = false;
            }
        }
    }

    /**
     * Shows one row per day in mGalleryDate, each holding a GridView of that day's files. It reads
     * the activity's lists directly rather than copies of them.
     */
    public class GalleryListAdapter extends BaseAdapter {
        public LayoutInflater inflater;

        public GalleryListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mGalleryDate.size();
        }

        @Override
        public Object getItem(int i) {
            return mGalleryDate.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DateHolder dateHolder = null;
            if (convertView == null) {
                // A recycled row keeps its DateHolder and VideoAdapter; only the list is replaced
                // below.
                convertView = inflater.inflate(R.layout.gallery_gridview_activity, null);
                dateHolder = new DateHolder();
                dateHolder.gridView = convertView.findViewById(R.id.gridview);
                dateHolder.dateText = convertView.findViewById(R.id.tv_date);
                dateHolder.videoAdapter = new VideoAdapter(GridViewGalleryActivity.this);
                convertView.setTag(dateHolder);
            } else {
                dateHolder = (DateHolder) convertView.getTag();
            }

            if (dateHolder != null) {
                // The header is shown with dashes. The same string is matched against the first
                // ten characters of each file name, so the day yyyy/MM/dd collects names starting
                // with yyyy-MM-dd.
                String day = mGalleryDate.get(position).replace("/", "-");
                dateHolder.dateText.setText(day);
                ArrayList<VideoFile> list = new ArrayList<>();
                //Get video list for the day
                for (VideoFile v : videoFiles) {
                    if (v.getName().substring(0, 10).contains(day)) {
                        list.add(v);
                    }
                }
                // setAdapter is called again on every bind so the grid reloads the new day list.
                dateHolder.videoAdapter.setList(list);
                dateHolder.gridView.setAdapter(dateHolder.videoAdapter);

            }
            return convertView;
        }


        public final class DateHolder {
            public TextView dateText;
            public GridView gridView;
            public VideoAdapter videoAdapter;
        }

    }

    /**
     * Draws one day's files as grid cells with a thumbnail, the time of day, a play icon for
     * videos and a selection check, and handles taps to open or select a file. setList must supply
     * the videos list before the grid asks for a count.
     */
    public class VideoAdapter extends BaseAdapter {
        public final LayoutInflater inflater;
        public List<VideoFile> videos;

        public VideoAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Scales by independent x and y factors to exactly wantedWidth by wantedHeight: a 1280x720
         * frame to 320x180 uses 0.25 on both axes, while a 4:3 source is stretched. The source is
         * recycled unless keepOriginal is true. Both calls here pass true, so the frames stored in
         * VideoFile stay usable for later binds.
         */
        public final Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight, boolean keepOriginal) {
            Bitmap output;
            Matrix m = new Matrix();

            int iLenth = bitmap.getWidth();
            int iHeight = bitmap.getHeight();
            m.postScale(((float) wantedWidth / iLenth), ((float) wantedHeight / iHeight));
            output = Bitmap.createBitmap(bitmap, 0, 0, iLenth, iHeight, m, false);

            if (!keepOriginal) {
                bitmap.recycle();
            }
            return output;
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.gridview_video_item, null);
                viewHolder.del_check_img = convertView.findViewById(R.id.video_image_check);
                viewHolder.video_thumb_img = convertView.findViewById(R.id.video_image);
                viewHolder.video_dur = convertView.findViewById(R.id.txt_video_dur);
                viewHolder.imgPlay = convertView.findViewById(R.id.imgPlay);
                viewHolder.layout_video = convertView.findViewById(R.id.layout_video);
                viewHolder.layoutDate = convertView.findViewById(R.id.layoutDate);
                viewHolder.tvDate = convertView.findViewById(R.id.tvDate);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            //Show decoded thumbnail if available
            if (viewHolder != null) {
                // Only a cell whose index within this day's list is below loadedCount gets time
                // text and a thumbnail; other cells keep the plain video background.
                if (loadedCount > 0 && loadedCount > position) {
                    // Underscores are dropped as well, and then the usual separator and suffix
                    // stripping leaves the digit string.
                    String StartTime = videos.get(position).getName().replace("_", "");
                    if (StartTime.contains("jpg")) {
                        StartTime = StartTime.replace(".jpg", "");
                        StartTime = StartTime.replace("-", "").replace(" ", "").replace(":", "");
                    } else {
                        StartTime = StartTime.replace(".mp4", "");
                        StartTime = StartTime.replace("-", "").replace(" ", "").replace(":", "");
                    }
                    //Show time of the date
                    Date startTime = null;
                    // The parsed digits are shown in the cell as HH:mm:ss; a ParseException is
                    // only printed.
                    SimpleDateFormat startDate = new SimpleDateFormat("yyyymmddHHmmss");
                    try {
                        startTime = startDate.parse(StartTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");
                    String timeStr = timeFormatter.format(startTime);
                    viewHolder.tvDate.setText(timeStr);

                    // A width of 320 and a height of 320/1.77 give a 320x180 thumbnail after the
                    // int casts.
                    double thumbWidth = 320, thumbHeight = thumbWidth / 1.77;
                    if (videos.get(position).getName().contains("jpg")) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inSampleSize 4 decodes at a quarter of each dimension before scaling, so
                        // 4000x3000 becomes 1000x750. A file that fails to decode keeps the
                        // previous background.
                        options.inSampleSize = 4;
                        Bitmap originalBitmap = BitmapFactory.decodeFile(videos.get(position).getPath(), options);
                        if (originalBitmap != null) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaleBitmap(originalBitmap, (int) thumbWidth, (int) thumbHeight, true));
                            viewHolder.video_thumb_img.setBackground(bitmapDrawable);
                        }
                    } else if (videos.get(position).getName().contains("mp4")) {
                        // Videos use the frame grabbed during the reload; without one, the cell
                        // gets the video background colour. The play icon shows either way.
                        Bitmap originalBitmap = videos.get(position).getImage();
                        if (originalBitmap != null) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaleBitmap(originalBitmap, (int) thumbWidth, (int) thumbHeight, true));
                            viewHolder.video_thumb_img.setBackground(bitmapDrawable);
                            viewHolder.imgPlay.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.video_thumb_img.setBackgroundResource(R.color.video_bg);
                            viewHolder.imgPlay.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    viewHolder.video_thumb_img.setBackgroundResource(R.color.video_bg);
                }

                // Outside selection mode, a tap opens a viewer with the whole day's path list and
                // this cell's position: a path containing jpg opens PhotoViewerActivity, and
                // anything else opens FNPlayerActivity. A RESULT_OK from either triggers a reload
                // in onActivityResult.
                viewHolder.video_thumb_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!selectMode) {
                            ArrayList<String> files = new ArrayList<String>(1);
                            for (int i = 0; i < videos.size(); i++) {
                                files.add(videos.get(i).getPath());
                            }
                            if (files.get(position).contains("jpg")) {
                                Intent intent = new Intent(GridViewGalleryActivity.this, PhotoViewerActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("files", files);
                                bundle.putString("filename", files.get(position));
                                bundle.putInt("size", files.size());
                                bundle.putInt("pos", position);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, REQUEST_CODE_PHOTO);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            } else {
                                Intent intent = new Intent(GridViewGalleryActivity.this, FNPlayerActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("LocalPlayback", "LocalPlayback");
                                bundle.putStringArrayList("videos", files);
                                bundle.putInt("position", position);
                                bundle.putInt("size", files.size());
                                intent.putExtras(bundle);
                                startActivityForResult(intent, REQUEST_CODE_VIDEO);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                        } else {
                            // In selection mode, a tap toggles this file name in selectedNames:
                            // the first equal entry is removed, or the name is appended if none
                            // matched.
                            ArrayList<String> names = new ArrayList<String>(1);
                            for (int i = 0; i < videos.size(); i++) {
                                names.add(videos.get(i).getName());
                            }
                            boolean isExist = false;
                            if (selectedNames.size() != 0) {
                                for (int i = 0; i < selectedNames.size(); i++) {
                                    String selectedName = selectedNames.get(i);
                                    String clickedName = names.get(position);
                                    if (selectedNames.get(i).equals(names.get(position))) {
                                        selectedNames.remove(i);
                                        isExist = true;
                                        break;
                                    }
                                }
                                if (isExist == false) {
                                    selectedNames.add(names.get(position));
                                }
                            } else {
                                selectedNames.add(names.get(position));
                            }
                            // Redraws all day rows so every check mark reflects the new selection.
                            galleryAdapter.notifyDataSetChanged();
                        }
                    }
                });
                // With a selection, the check shows when any selected name contains this file's
                // name, and the share button is made visible. With none, the check is removed from
                // the layout.
                if (selectedNames.size() != 0) {
                    for (int i = 0; i < selectedNames.size(); i++) {
                        if (selectedNames.get(i).contains(videos.get(position).getName()) == true) {
                            viewHolder.del_check_img.setVisibility(View.VISIBLE);
                            break;
                        } else {
                            viewHolder.del_check_img.setVisibility(View.INVISIBLE);
                        }
                    }
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.del_check_img.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Keeps the caller's list itself, not a copy.
         */
        public void setList(List<VideoFile> videos) {
            this.videos = videos;
        }

        public final class ViewHolder {
            public ImageView video_thumb_img, imgPlay;
            public TextView video_dur, tvDate;
            public RelativeLayout del_check_img, layout_video, layoutDate;
        }

    }

    /**
     * Leaves selection mode. It clears the picks, redraws, re-enables search, restores the edit
     * icon, hides the toolbar and gives the list back the size captured at first layout.
     */
    public static void resetSelection(GridViewGalleryActivity t) {
        t.selectedNames.clear();
        t.galleryAdapter.notifyDataSetChanged();
        t.searchButton.setEnabled(true);
        t.selectMode = false;
        t.editButton.setImageDrawable(t.getResources().getDrawable(R.drawable.koda_setting));
        t.toolbarLayout.setVisibility(View.INVISIBLE);
        t.listView.setLayoutParams(new FrameLayout.LayoutParams(t.listWidth, t.listHeight));
    }

    //Edit
    public final View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The edit button toggles selection mode. Entering it disables search, shows the
            // cancel icon and the toolbar, and shortens the list by 120 pixels to make room for
            // the toolbar.
            if (!selectMode) {
                searchButton.setEnabled(false);
                selectMode = true;
                editButton.setImageDrawable(getResources().getDrawable(R.drawable.koda_cancel));
                toolbarLayout.setVisibility(View.VISIBLE);
                listView.setLayoutParams(new FrameLayout.LayoutParams(listWidth, listHeight - (120)));
            } else {
                resetSelection(GridViewGalleryActivity.this);
            }
        }
    };

    //Share
    public final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Each selected name maps to the first path in mediaPaths that contains it, and each
            // path becomes a Uri. Below API 24 that is a file Uri; otherwise it is a FileProvider
            // Uri under the package name plus .fileprovider. The batch goes to ExportFileClass
            // only if at least one Uri was built; with nothing selected, an OK dialog says so.
            ArrayList<Uri> uriList = new ArrayList<>();
            ArrayList<String> sName = new ArrayList<>();
            if (selectedNames.size() != 0) {
                for (int i = 0; i < selectedNames.size(); i++) {
                    String selectedName = selectedNames.get(i);
                    for (int j = 0; j < mediaPaths.size(); j++) {
                        if (mediaPaths.get(j).contains(selectedName)) {
                            sName.add(mediaPaths.get(j));
                            break;
                        }
                    }
                }
                for (int i = 0; i < sName.size(); i++) {
                    File filePath = new File(sName.get(i));
                    new StringBuilder().append("GridViewGalleryActivity - exportVideo -> filePath:").append(filePath);
                    Uri uri;
                    if (Build.VERSION.SDK_INT < 24) {
                        uri = Uri.fromFile(filePath);
                    } else {
                        uri = FileProvider.getUriForFile(GridViewGalleryActivity.this, getPackageName() + ".fileprovider", filePath);
                    }
                    uriList.add(uri);
                }
                if (uriList.size() > 0) {
                    ExportFileClass exportFileClass = new ExportFileClass();
                    exportFileClass.exportMultiFiles(GridViewGalleryActivity.this, uriList);
                }
            } else {
                final Dialog dialog = new Dialog(GridViewGalleryActivity.this);
                dialog.setContentView(R.layout.ok_dialog);
                dialog.setCanceledOnTouchOutside(false);
                TextView message = (TextView) dialog.findViewById(R.id.tvText);
                message.setText(getApplicationContext().getString(R.string.gallery_export_no_select));
                Button btnSingle = (Button) dialog.findViewById(R.id.btnSingle);
                btnSingle.setText(getString(R.string.ok));
                btnSingle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    };

    //Delete
    public final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Asks for confirmation, then deletes the first path in mediaPaths that contains each
            // selected name. A failed delete is logged and the loop goes on.
            if (selectedNames.size() != 0) {
                final AlertDialog removeDeviceDialog = new AlertDialog.Builder(GridViewGalleryActivity.this).create();
                LayoutInflater layoutInflater = removeDeviceDialog.getLayoutInflater();
                View dialogView = layoutInflater.inflate(R.layout.light_cam_remove_device_dialog, null);
                TextView textView = dialogView.findViewById(R.id.removeMessage);
                textView.setText(getString(R.string.gallery_delete_this_event));
                Button removeButton = dialogView.findViewById(R.id.removeDevice_ok);
                removeButton.setText(R.string.gallery_delete);
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (int i = 0; i < selectedNames.size(); i++) {
                            String selectedName = selectedNames.get(i);
                            for (int j = 0; j < mediaPaths.size(); j++) {
                                if (mediaPaths.get(j).contains(selectedName)) {
                                    File filePath = new File(mediaPaths.get(j));
                                    boolean delete = filePath.delete();
                                    if (!delete) {
                                        Log.e("SmartHome", "GridViewGalleryActivity - deleteVideo -> fail");
                                    }
                                    break;
                                }
                            }
                        }
                        // Selection mode ends before the reload, so no old picks remain when the
                        // new rows are bound.
                        resetSelection(GridViewGalleryActivity.this);
                        reloadMedia();
                        removeDeviceDialog.dismiss();
                    }
                });
                Button cancelButton = dialogView.findViewById(R.id.removeDevice_cancel);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDeviceDialog.dismiss();
                    }
                });
                removeDeviceDialog.setView(dialogView);
                removeDeviceDialog.show();
            } else {
                final Dialog dialog = new Dialog(GridViewGalleryActivity.this);
                dialog.setContentView(R.layout.ok_dialog);
                dialog.setCanceledOnTouchOutside(false);
                TextView message = (TextView) dialog.findViewById(R.id.tvText);
                message.setText(getApplicationContext().getString(R.string.gallery_delete_no_select));
                Button btnSingle = (Button) dialog.findViewById(R.id.btnSingle);
                btnSingle.setText(getString(R.string.ok));
                btnSingle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PHOTO:
            case REQUEST_CODE_VIDEO:
                // Viewer results trigger a reload only on RESULT_OK.
                if (resultCode == RESULT_OK) {
                    reloadMedia();
                }
                break;
            case REQUEST_CALENDAR_VALUE:
                switch (resultCode) {
                    case RESULT_OK:
                        // Two zeros are appended as seconds. The strings are then parsed with
                        // yyyyMMddHHmmss and formatted back, giving the same 14-digit form that
                        // setSearchInterval produces.
                        String searchStart = data.getStringExtra("Start_date") + "00";
                        String searchStop = data.getStringExtra("end_date") + "00";
                        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
                        try {
                            Date date = dateFormatter.parse(searchStart);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            long searchStartTS = calendar.getTimeInMillis();

                            date = dateFormatter.parse(searchStop);
                            calendar.setTime(date);
                            long searchStopTS = calendar.getTimeInMillis();

                            searchStart = dateFormatter.format(searchStartTS).replace("/", "").replace(" ", "").replace(":", "");
                            searchStop = dateFormatter.format(searchStopTS).replace("/", "").replace(" ", "").replace(":", "");
                            searchStartTime = Long.parseLong(searchStart);
                            searchStopTime = Long.parseLong(searchStop);
                            new StringBuilder().append("GridViewGalleryActivity - REQUEST_CALENDAR_VALUE -> ")
                                    .append("mSearchStartTime:").append(searchStartTime).append(" ")
                                    .append("mSearchStopTime:").append(searchStopTime);
                            reloadMedia();

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        // Back or cancel from the picker: only the overlay started by
                        // setSearchInterval(3) is hidden, and the bounds stay as they were.
                        stopLoadingLayout();
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Walks back from the last character until a slash, prepending each character, so
     * "/dir/sub/x.mp4" yields "x.mp4". A null path gives the empty string.
     */
    public final String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String name = "";
        int i = path.length() - 1;
        for (; i > 0; i--) {
            if (path.charAt(i) != '/') {
                name = String.format("%s%s", path.charAt(i), name);
            } else {
                break;
            }
        }
        return name;
    }
}
