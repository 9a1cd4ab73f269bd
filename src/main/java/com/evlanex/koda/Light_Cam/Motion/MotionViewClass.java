/*
 * Builds a list of motion events from per-camera cloud records and shows each with a thumbnail.
 * updateInformation stores three per-uid maps and resets the download counters, then calls
 * loadCloudRecord. loadCloudRecord merges each camera's event records and archives into
 * recordGroups and matches their start times against cloud photo and video file names. It also
 * starts a thumbnail download for each record that has no photo. When nothing is pending, or when
 * ImageSaveRunnable counts the last download, rebuildAdapter fills CloudEventAdapter with a header
 * per camera followed by one row per record. A row's play button passes the matching EventInfo and
 * video path to the activity.
 */
package com.evlanex.koda.Light_Cam.Motion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.util.DateFormatUtil;
import com.tutk.pelnoza.v3.archiveslist.ArchivesList.ArchivesData;
import com.tutk.pelnoza.v3.eventrecording.EventRecording.RecordingData;
import com.evlanex.koda.AVIOCTRLDEFs_KODA;
import com.evlanex.koda.Light_Cam.DeviceList.EventInfo;
import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;
import com.evlanex.koda.SavePhotoVideo_Class.SavePhotoVideoFromCloudClass;
import app.dispatch.StringBuilders;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.net.ssl.HttpsURLConnection;

public class MotionViewClass extends ListView {

    // Log
    public String TAG = "SmartHome";
    public String TClass = "MotionViewClass - ";
    /**
     * Starting value of the running row index that rebuildAdapter uses into photoTimes and
     * photoPaths.
     */
    public static final int defaultCount = 0;

    //ArrayList
    public ArrayList<ArrayList> recordGroups;
    /**
     * loadCloudRecord appends a name and uid here as a pair for each camera with a non-empty event
     * record or archive list. Later code reads index i of these lists together with recordGroups
     * index i.
     */
    public ArrayList<String> cameraNames;
    public ArrayList<String> cameraUids;
    /**
     * One entry per record of every group, rebuilt in loadCloudRecord; the play button searches it
     * by formatted start time.
     */
    public ArrayList<EventInfo> eventInfos = new ArrayList<>();
    /**
     * Kept parallel to photoTimes: index k of both describes the same cloud photo, and
     * rebuildAdapter reads both with one running index.
     */
    public ArrayList<String> photoPaths;
    public ArrayList<String> photoTimes;
    /**
     * Parallel to videoTimes; unlike photos, one record can contribute several entries because
     * video matching does not stop at the first hit.
     */
    public ArrayList<String> videoPaths;
    public ArrayList<String> videoTimes;

    //BaseAdapter
    public CloudEventAdapter eventAdapter;

    // variables
    public int pendingDownloads, completedDownloads;
    public LightCamViewActivity activity;
    public SavePhotoVideoFromCloudClass cloudMediaHelper;
    public ListView listView;

    /**
     * Keyed by camera uid. Each listed camera starts with a null value, replaced by the EventInfo
     * of the first ArchivesData met in that camera's group.
     */
    public Map<String, EventInfo> firstArchiveMap;
    /**
     * Cloud folder per camera uid, passed to the cloud helper for listing files and for building
     * thumbnail save paths.
     */
    public Map<String, String> folderByUid;
    /**
     * These maps come from updateInformation and must be set before loadCloudRecord runs, since it
     * calls get on them without a null check.
     */
    public Map<String, ArrayList> archivesByUid;
    public Map<String, ArrayList> eventRecordsByUid;

    public MotionViewClass(Context context, LightCamViewActivity activity, ListView listView) {

        super(context);
        this.activity = activity;
        this.listView = listView;
        this.cloudMediaHelper = new SavePhotoVideoFromCloudClass(activity);
    }


    /**
     * Rebuilds photoPaths and photoTimes in record order. For each record, the first cloud photo whose
     * name equals the record's formatted start time is appended. A record with no matching photo
     * adds nothing, and one with several matches adds only the first.
     */
    public final void matchCloudPhotos() {

        if (photoPaths == null) {

            photoPaths = new ArrayList<>();
        } else {
            photoPaths.clear();
        }

        if (photoTimes == null) {
            photoTimes = new ArrayList<>();
        } else {
            photoTimes.clear();
        }

        // 讀取雲端所有照片。
        ArrayList<String> cloudPhotoTime = new ArrayList<>();
        ArrayList<String> cloudPhotoPath = new ArrayList<>();

        // Gathers every cloud photo of every listed camera into cloudPhotoPath, with the time
        // parsed from its file name at the same index in cloudPhotoTime.
        for (int i = 0; i < cameraUids.size(); i++) {

            String targetUid = cameraUids.get(i);
            String folder = folderByUid.get(targetUid);

            ArrayList<String> cloudPhotos = cloudMediaHelper.getAllCloudPhotoFromFolder(targetUid, folder);

            if (cloudPhotos != null && cloudPhotos.size() > 0) {
                for (int j = 0; j < cloudPhotos.size(); j++) {
                    String path = cloudPhotos.get(j);
                    cloudPhotoPath.add(path);
                    String time = "";
                    if (path != null) {
                        // replace drops every ".jpg" in the path, not only the extension; a null
                        // path still adds an empty time so both lists stay the same length.
                        path = path.replace(".jpg", "");
                        // Walks back from the end and prepends each character until a slash,
                        // leaving the last path segment; for example "cam/dir/abc.jpg" becomes
                        // "cam/dir/abc" and then "abc".
                        for (int k = path.length() - 1; k > 0; k--) {
                            if (path.charAt(k) == '/') {
                                break;
                            }
                            // String.format is static, so calling it through time uses nothing of
                            // time's value; each step puts the new character in front of what was
                            // built so far.
                            time = time.format("%s%s", path.charAt(k), time);
                        }
                    }
                    cloudPhotoTime.add(time);
                }
            }
        }

        // 載入雲端時間軸，取得屬於該時間軸的照片路徑。
        for (int i = 0; i < recordGroups.size(); i++) {

            for (int j = 0; j < recordGroups.get(i).size(); j++) {

                // getClass().equals matches the exact class only. An element of any other class
                // leaves the calendar at the current time.
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("gmt"));

                if (recordGroups.get(i).get(j).getClass().equals(RecordingData.class)) {
                    c.setTimeInMillis(((RecordingData) recordGroups.get(i).get(j)).StartTime);
                } else if (recordGroups.get(i).get(j).getClass().equals(ArchivesData.class)) {
                    c.setTimeInMillis(((ArchivesData) recordGroups.get(i).get(j)).StartTime);
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = DateFormatUtil.format(sdf, c);

                // Stops at the first photo with the same time, so each record adds at most one
                // photo.
                for (int k = 0; k < cloudPhotoTime.size(); k++) {

                    if (time.equals(cloudPhotoTime.get(k))) {

                        photoTimes.add(cloudPhotoTime.get(k));
                        photoPaths.add(cloudPhotoPath.get(k));
                        break;
                    }
                }
            }
        }

        // 檢查 有幾張雲端 照片和 時間，該兩個數值應該要一致的。
        int countP = photoPaths.size();
        int countT = photoTimes.size();
    }

    /**
     * Builds a fresh adapter, so no header or row from the previous build carries over. For two
     * cameras with 2 and 3 records the positions are header 0, rows 1–2, header 3 and rows 4–6.
     * headerPositions becomes {0, 3} and count runs from 0 to 4.
     */
    public final void rebuildAdapter() {

        //重建清單
        if (eventAdapter != null) {

            eventAdapter = null;
        }
        eventAdapter = new CloudEventAdapter(this.activity);

        int count = defaultCount;
        for (int i = 0; i < cameraNames.size(); i++) {

            String name = cameraNames.get(i);
            eventAdapter.addItem(name, name);
            // The header was just appended, so its position is the last index of displayTimes.
            eventAdapter.addHeader(eventAdapter.displayTimes.size() - 1);
            eventAdapter.notifyDataSetChanged();

            // Rows per camera follow the size of recordGroups at the same index i as cameraNames.
            int playCount = recordGroups.get(i).size();

            for (int j = 0; j < playCount; j++) {

                // Requires photoTimes and photoPaths to hold at least one entry per record across
                // all groups, in group order; a shorter list throws IndexOutOfBoundsException.
                String time = photoTimes.get(count);
                String path = photoPaths.get(count);
                eventAdapter.addItem(time, path);
                eventAdapter.notifyDataSetChanged();
                count++;
            }
        }


        // The list shows the adapter through the ListView passed to the constructor, not through
        // this view itself.
        listView.setAdapter(eventAdapter);
    }

    /**
     * Creates a new task for each download, because an AsyncTask instance can be executed only
     * once.
     */
    public final void downloadThumbnail(String uid, String thumbnailPath, String time, String folder) {

        ImageDownloadTask imageTask = new ImageDownloadTask();
        imageTask.uid = uid;
        imageTask.folder = folder;
        imageTask.time = time;
        imageTask.execute(thumbnailPath);
    }

    /**
     * The uid, folder and time fields must be set before execute; onPostExecute uses them to build
     * the local file path.
     */
    public class ImageDownloadTask extends AsyncTask {

        public String uid;
        public String folder;
        public String time;

        // Enclosing view, used by ImageSaveRunnable.
        final MotionViewClass outer = MotionViewClass.this;

        @Override
        public Object doInBackground(Object[] aURL) {

            Bitmap bitmap = null;
            try {

                // A malformed or empty address throws MalformedURLException, an IOException, so
                // the task returns null.
                URL url = new URL((String) aURL[0]);

                // The cast requires an https URL, since openConnection returns an
                // HttpsURLConnection only for that scheme.
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                // decodeStream returns null when the response is not a decodable image, and
                // ImageSaveRunnable handles a null bitmap.
                bitmap = BitmapFactory.decodeStream(is);
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Runs on the main thread. It derives the save path from uid, folder and time plus ".jpg",
         * then moves the JPEG encoding and file write to a new thread.
         */
        @Override
        public void onPostExecute(Object result) {

            final Bitmap bitmap = (Bitmap) result;
            String photoPath = StringBuilders.build(new StringBuilder(), cloudMediaHelper.photoPathFromCloud(uid, folder, time), ".jpg");
            File imageFile = new File(photoPath);
            try {

                // Creates or truncates the file. If it cannot be opened, no ImageSaveRunnable
                // starts and completedDownloads is not advanced for this download.
                final FileOutputStream fos = new FileOutputStream(imageFile);
                Thread thread = new Thread(new ImageSaveRunnable(this, bitmap, fos));
                thread.start();

            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * Rebuilds all lists from the stored maps. It then matches cloud photos and videos to records
     * and queues thumbnail downloads for unmatched records. It rebuilds the list at once only when
     * no download was queued.
     */
    public void loadCloudRecord() {

        if (recordGroups == null) {

            recordGroups = new ArrayList<>();
        } else {

            recordGroups.clear();
        }

        if (cameraNames == null) {

            cameraNames = new ArrayList<>();
        } else {

            cameraNames.clear();
        }

        if (cameraUids == null) {

            cameraUids = new ArrayList<>();
        } else {

            cameraUids.clear();
        }

        // eventInfos is created at declaration, so it is only cleared here.
        if (eventInfos != null) {

            eventInfos.clear();
        }

        if (firstArchiveMap == null) {

            firstArchiveMap = new HashMap<>();
        } else {

            firstArchiveMap.clear();
        }

        // 設定事件錄影與雲端錄影到取得時間軸。
        // 顯示連接正確的 Camera。
        if (MainActivity.CameraList != null) {

            // Cameras are visited in MainActivity.CameraList order, which sets the order of the
            // headers in the list.
            for (int i = 0; i < MainActivity.CameraList.size(); i++) {

                String targetUid = MainActivity.CameraList.get(i).mUID;
                String cameraName = MainActivity.CameraList.get(i).getName();

                ArrayList eventRecordRsp = eventRecordsByUid.get(targetUid);
                ArrayList archiveRsp = archivesByUid.get(targetUid);

                if (eventRecordRsp != null) {

                    int eventRecordCount = eventRecordRsp.size();

                    // With no event records, the camera's archives form its group, and only if
                    // there is at least one.
                    if (eventRecordRsp.size() == 0) {

                        if (archiveRsp != null && archiveRsp.size() != 0) {

                            recordGroups.add(archiveRsp);
                        }
                    } else if (eventRecordRsp.size() == 20) {

                        recordGroups.add(eventRecordRsp);

                    } else if (eventRecordRsp.size() > 0 && eventRecordRsp.size() < 20) {

                        // Between 1 and 19 event records: archives are appended after them, into
                        // a copy, so a reload of the same map does not append them again.
                        if (archiveRsp != null) {
                            eventRecordRsp = new ArrayList(eventRecordRsp);

                            for (int j = 0; j < archiveRsp.size(); j++) {
                                eventRecordRsp.add(archiveRsp.get(j));
                            }
                        }

                        recordGroups.add(eventRecordRsp);
                    }
                } else {

                    if (archiveRsp != null && archiveRsp.size() != 0) {

                        int archiveCount = archiveRsp.size();

                        recordGroups.add(archiveRsp);
                    }
                }

                // This test uses the possibly combined list. A camera is listed whenever either
                // response is non-empty.
                if ((eventRecordRsp != null && eventRecordRsp.size() != 0) || (archiveRsp != null && archiveRsp.size() != 0)) {
                    cameraNames.add(cameraName);
                    cameraUids.add(targetUid);
                    // Registers the camera with no archive yet; the photo pass later stores the
                    // first ArchivesData's EventInfo.
                    firstArchiveMap.put(targetUid, null);
                }
            }
        }

        // 取得雲端相片，顯示時間軸。
        matchCloudPhotos();

        // 取得雲端影片，顯示時間軸。
        if (videoPaths == null) {

            videoPaths = new ArrayList<>();
        } else {

            videoPaths.clear();
        }

        if (videoTimes == null) {

            videoTimes = new ArrayList<>();
        } else {

            videoTimes.clear();
        }

        ArrayList<String> cloudVideoTime = new ArrayList<>();
        ArrayList<String> cloudVideoPath = new ArrayList<>();

        // Same collection as for photos, with ".mp4" removed before taking the last path segment
        // as the time.
        for (int i = 0; i < cameraUids.size(); i++) {

            String targetUid = cameraUids.get(i);
            String folder = folderByUid.get(targetUid);
            ArrayList<String> cloudVideos = cloudMediaHelper.getAllCloudVideoFromFolder(targetUid, folder);

            if (cloudVideos != null && cloudVideos.size() > 0) {

                for (int j = 0; j < cloudVideos.size(); j++) {

                    String path = cloudVideos.get(j);
                    cloudVideoPath.add(path);
                    String time = "";
                    if (path != null) {
                        path = path.replace(".mp4", "");
                        for (int k = path.length() - 1; k > 0; k--) {
                            if (path.charAt(k) == '/') {
                                break;
                            }
                            time = time.format("%s%s", path.charAt(k), time);
                        }
                    }
                    cloudVideoTime.add(time);
                }
            }
        }

        for (int i = 0; i < recordGroups.size(); i++) {

            for (int j = 0; j < recordGroups.get(i).size(); j++) {

                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("gmt"));

                if (recordGroups.get(i).get(j).getClass().equals(RecordingData.class)) {
                    c.setTimeInMillis(((RecordingData) recordGroups.get(i).get(j)).StartTime);
                } else if (recordGroups.get(i).get(j).getClass().equals(ArchivesData.class)) {
                    c.setTimeInMillis(((ArchivesData) recordGroups.get(i).get(j)).StartTime);
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = DateFormatUtil.format(sdf, c);

                // Has no break, so every video whose name equals the record time is added.
                for (int k = 0; k < cloudVideoTime.size(); k++) {

                    if (time.equals(cloudVideoTime.get(k))) {

                        videoTimes.add(cloudVideoTime.get(k));
                        videoPaths.add(cloudVideoPath.get(k));
                    }
                }
            }
        }

        // 檢查 有幾個影片和 時間，該兩個數值應該要一致。
        int countV = videoPaths.size();
        int countT = videoTimes.size();

        // 讀取雲端照片。
        for (int i = 0; i < recordGroups.size(); i++) {

            // Pairs group i with the uid at index i, relying on both lists being filled camera by
            // camera in the loop above.
            String targetUid = cameraUids.get(i);

            for (int j = 0; j < recordGroups.get(i).size(); j++) {

                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("gmt"));

                if (recordGroups.get(i).get(j).getClass().equals(RecordingData.class)) {
                    c.setTimeInMillis(((RecordingData) recordGroups.get(i).get(j)).StartTime);
                } else if (recordGroups.get(i).get(j).getClass().equals(ArchivesData.class)) {
                    c.setTimeInMillis(((ArchivesData) recordGroups.get(i).get(j)).StartTime);
                }
                // Calendar.MONTH is zero-based, so one is added to get the month number STimeDay
                // receives.
                AVIOCTRLDEFs_KODA.STimeDay stime = new AVIOCTRLDEFs_KODA.STimeDay(
                        AVIOCTRLDEFs_KODA.STimeDay.parseContent(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE),
                                c.get(Calendar.DAY_OF_WEEK), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // With the default zone, timeStr is the record's start instant in the device's
                // local time, compared ignoring case against photoTimes.
                sdf.setTimeZone(TimeZone.getDefault());

                EventInfo eventInfo;
                if (recordGroups.get(i).get(j).getClass().equals(RecordingData.class)) {

                    RecordingData data = (RecordingData) recordGroups.get(i).get(j);
                    c.setTimeInMillis(data.StartTime);

                    // Both branches store Thumbnail in the EventInfo. Only the download source
                    // below differs.
                    eventInfo = new EventInfo(data.Eventtype, stime, 0, "", data.ID, data.Thumbnail, data.StartTime, targetUid);
                    eventInfos.add(eventInfo);

                    String timeStr = sdf.format(c.getTime());

                    boolean find = false;
                    for (int k = 0; k < photoTimes.size(); k++) {

                        if (timeStr.equalsIgnoreCase(photoTimes.get(k))) {

                            find = true;
                            break;
                        }
                    }

                    if (!find) {

                        // Each record without a matching photo is counted and downloaded; an empty
                        // address fails and saves the placeholder. ImageSaveRunnable rebuilds the
                        // list once completedDownloads reaches this count.
                        // RecordingData supplies Screenshot, while ArchivesData supplies
                        // Thumbnail.
                        pendingDownloads++;
                        downloadThumbnail(targetUid, data.Screenshot, timeStr, folderByUid.get(targetUid));
                    }
                } else if (recordGroups.get(i).get(j).getClass().equals(ArchivesData.class)) {

                    ArchivesData data = (ArchivesData) recordGroups.get(i).get(j);
                    c.setTimeInMillis(data.StartTime);

                    eventInfo = new EventInfo(data.Eventtype, stime, 0, "", data.ID, data.Thumbnail, data.StartTime, targetUid);
                    eventInfos.add(eventInfo);

                    // Only the first archive of each camera is kept, since later ones find a
                    // non-null value.
                    if (firstArchiveMap.get(targetUid) == null) {

                        firstArchiveMap.put(targetUid, eventInfo);
                    }

                    String timeStr = sdf.format(c.getTime());

                    boolean find = false;
                    for (int k = 0; k < photoTimes.size(); k++) {

                        if (timeStr.equalsIgnoreCase(photoTimes.get(k))) {

                            find = true;
                            break;
                        }
                    }

                    if (!find) {

                        pendingDownloads++;
                        downloadThumbnail(targetUid, data.Thumbnail, timeStr, folderByUid.get(targetUid));
                    }
                }
            }
        }

        // With queued downloads, the refresh instead happens in ImageSaveRunnable once
        // completedDownloads reaches pendingDownloads.
        if (pendingDownloads == 0) {

            rebuildAdapter();
            activity.stopLoadingLayout();
        }
    }

    /**
     * Holds displayTimes and imagePaths as parallel lists, one entry per list position.
     * headerPositions marks the positions that are camera headers, whose entries are both the
     * camera name.
     */
    public class CloudEventAdapter extends BaseAdapter {


        public LayoutInflater inflater;
        public ArrayList<String> displayTimes = new ArrayList<>();
        public ArrayList<String> imagePaths = new ArrayList<>();
        public TreeSet<Integer> headerPositions = new TreeSet<>();
        public int height;

        public CloudEventAdapter(Context context) {

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();

            display.getRealMetrics(outMetrics);
            // Each event row is a quarter of the real screen height; a 2400-pixel screen gives
            // 600-pixel rows.
            height = outMetrics.heightPixels / 4;
        }


        @Override
        public int getCount() {
            return this.displayTimes != null ? this.displayTimes.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return this.displayTimes != null ? this.displayTimes.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is a header and type 0 an event row, matching the two types from
            // getViewTypeCount.
            return this.headerPositions.contains(position) ? 1 : 0;
        }

        public void addItem(String time, String imagePath) {

            this.displayTimes.add(time);
            this.imagePaths.add(imagePath);
        }

        public void addHeader(int position) {

            this.headerPositions.add(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new view is inflated on every call and convertView is not reused, so each row is
            // rebuilt from scratch.
            boolean isHeader = this.headerPositions.contains(position);
            ViewHolder viewHolder = new ViewHolder();

            if (isHeader) {

                if (isHeader) {
                    convertView = this.inflater.inflate(R.layout.light_cam_list_header_title, null);

                    TextView header = (TextView) convertView.findViewById(R.id.header_title);
                    if (this.displayTimes != null) {
                        header.setText(this.displayTimes.get(position));
                    }
                }
            } else {

                convertView = this.inflater.inflate(R.layout.light_cam_event_list_item, null);

                TextView date = (TextView) convertView.findViewById(R.id.lightCam_eventList_date);
                if (this.displayTimes != null) {
                    date.setText(this.displayTimes.get(position));
                }

                viewHolder.thumbnailView = (ImageView) convertView.findViewById(R.id.lightCam_eventList_screenshot);
                if (this.imagePaths != null) {

                    // Decodes the local file on each bind. If decoding gives null, the image is
                    // left as the layout's default.
                    Bitmap bitmap = BitmapFactory.decodeFile(this.imagePaths.get(position));
                    if (bitmap != null) {
                        viewHolder.thumbnailView.setImageBitmap(bitmap);
                    }
                } else {

                    viewHolder.thumbnailView.setImageBitmap(null);
                }

                Button play_button = (Button) convertView.findViewById(R.id.lightCam_eventList_play_button);
                // Each listener keeps its row position, so a click resolves the row without asking
                // the ListView.
                play_button.setOnClickListener(new ItemClickListener(position));

                // Only event rows get the fixed height; headers keep their layout's own size.
                convertView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.height));
            }

            convertView.setTag(viewHolder);
            return convertView;
        }

        public class ViewHolder {

            public ImageView thumbnailView;
        }

        public class ItemClickListener implements View.OnClickListener {

            public int position;

            public ItemClickListener(int position) {

                this.position = position;
            }

            @Override
            public void onClick(View view) {

                // Clicks are ignored while the loading layout is visible, since the lists may be
                // mid-rebuild.
                if (activity.loadingLayout.getVisibility() == View.VISIBLE) {
                    return;
                }

                int position = this.position;

                if (position != ListView.INVALID_POSITION) {


                    // The row's displayed text is a photo time parsed from a cloud file name, and
                    // it is the key for both searches below.
                    String cloudPhotoTime = CloudEventAdapter.this.displayTimes.get(position);

                    String cloudVideoPath = null;
                    // Takes the first video whose time contains the row time; cloudVideoPath stays
                    // null when none matches and is passed on as is.
                    for (int i = 0; i < videoTimes.size(); i++) {

                        if (videoTimes.get(i).contains(cloudPhotoTime)) {

                            cloudVideoPath = videoPaths.get(i);
                            break;
                        }
                    }

                    // Formats each event's start time in the local zone, as loadCloudRecord did
                    // for timeStr, and plays the first event whose time equals the row text.
                    for (int i = 0; i < eventInfos.size(); i++) {

                        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
                        c.setTimeInMillis(eventInfos.get(i).HlsEvenTime);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        sdf.setTimeZone(TimeZone.getDefault());
                        String time = sdf.format(c.getTime());
                        if (time.equals(cloudPhotoTime)) {
                            activity.playPelnoZaCloudVideoByStartTimeFromMotion(eventInfos.get(i), cloudVideoPath, eventInfos.get(i).uid, folderByUid.get(eventInfos.get(i).uid));
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Entry point for new data. It resets both download counters before loadCloudRecord counts
     * downloads again, so completion is compared only within this load.
     */
    public void updateInformation(Map<String, ArrayList> eventRecordsByUid, Map<String, String> folderByUid, Map<String, ArrayList> archivesByUid) {

        eventInfos.clear();
        pendingDownloads = 0;
        completedDownloads = 0;

        // 取得事件回放返回資訊。
        this.eventRecordsByUid = eventRecordsByUid;

        // 取得雲端檔案夾返回資訊。
        this.folderByUid = folderByUid;

        // 設定事件錄影與雲端錄影到取得時間軸。
        this.archivesByUid = archivesByUid;

        loadCloudRecord();
    }
}
