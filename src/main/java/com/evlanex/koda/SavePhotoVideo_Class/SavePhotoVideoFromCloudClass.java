/*
 * Manages per-device, per-camera folders for files fetched from the cloud: photos in CloudPhoto
 * and videos in CloudVideo. On Android 10 (API 29) and later the root is the app's private data
 * directory plus the app name; before that it is shared external storage plus the app name.
 * photoPathFromCloud and videoPathFromCloud check free space and mount state, build the
 * mobile/camera/kind folder chain, and return where to write. The list methods return the full
 * paths of all files in a kind folder. The delete methods remove files whose names do not contain
 * a given name.
 */
package com.evlanex.koda.SavePhotoVideo_Class;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.evlanex.koda.R;

import java.io.File;
import java.util.ArrayList;

public class SavePhotoVideoFromCloudClass {
    /**
     * Each log line starts with CLASS_NAME and the method name under this shared tag.
     */
    public String TAG = "SmartHome";
    public String CLASS_NAME = "SavePhotoVideoFromCloudClass - ";
    public Context context;
    public ContextWrapper contextWrapper;

    public SavePhotoVideoFromCloudClass(Context context){
        this.context = context;
        contextWrapper = new ContextWrapper(context);
    }

    /**
     * Returns root/appName/uId, creating the missing levels. Errors are swallowed, so the returned
     * folder may not exist.
     */
    public final File getAppFolder(String uId){
        File ds;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
            ds = new File(contextWrapper.getDataDir().getAbsolutePath()
                    + "/" + context.getString(R.string.app_name) + "/" + uId);
        } else {
            ds = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + context.getString(R.string.app_name) + "/" + uId);
        }

        if (!ds.exists()) {
            try {
                ds.mkdirs();
            } catch (SecurityException e) {}
        }

        return ds;
    }

    /**
     * mkdir makes only the last level, so the parent must exist first. The path methods guarantee
     * this by calling getAppFolder and ensureSubDir before it.
     */
    public final File createSubDir(File f, String path) {
        File dir = new File(f.getAbsolutePath() + "/" + path);
        if (!dir.exists()) {
            try {
                dir.mkdir();
            } catch (SecurityException e) {}
        }

        return dir;
    }

    /**
     * Same steps as createSubDir. It creates the camera-id level under the mobile-id folder.
     */
    public final File ensureSubDir(File f, String path) {
        File dir = new File(f.getAbsolutePath() + "/" + path);
        if (!dir.exists()) {
            try {
                dir.mkdir();
            } catch (SecurityException e) {}
        }

        return dir;
    }

    /**
     * Both factors are cast to long before multiplying so large volumes do not overflow. The
     * figure is for the external storage root even on API 29 and later, where files go under the
     * data directory.
     */
    public final long getAvailableSpaceMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long avail = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
        return avail / 1024L / 1024L;
    }

    /** Delete the stored photos whose name does not contain the given file name. **/
    public void deletePhoto(String cameraUid, String mobileUid, String fileName){
        // Builds mobileUid/cameraUid, with the mobile id as the outer level, the same order that
        // photoPathFromCloud creates.
        String photoFilePath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
            photoFilePath = contextWrapper.getDataDir().getAbsolutePath() + "/" + context.getString(R.string.app_name)
                    + "/" + mobileUid + "/" + cameraUid + "/";

            File photoFile = new File(photoFilePath);

            if(!photoFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                photoFile.mkdirs();
            }

            // The trailing slash is dropped because "/CloudPhoto/" is appended when listing.
            photoFilePath = contextWrapper.getDataDir().getAbsolutePath() + "/" + context.getString(R.string.app_name)
                    + "/" + mobileUid + "/" + cameraUid;

        } else {
            photoFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + context.getString(R.string.app_name) + "/" + mobileUid + "/" + cameraUid + "/";

            File photoFile = new File(photoFilePath);

            if(!photoFile.exists()) {
                photoFile.mkdirs();
            }

            photoFilePath = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/"
                    + context.getString(R.string.app_name) + "/" + mobileUid + "/" + cameraUid;
        }

        File photoFile = new File(photoFilePath + "/CloudPhoto/");
        File[] photoList = photoFile.listFiles();
        if (photoList != null) {
            for (int i = 0; i < photoList.length; i++) {
                String fName = photoList[i].getName();
                // Keeps any file whose name contains fileName as a substring. With fileName "abc",
                // "abc.jpg" survives and "xyz.jpg" is removed. A failed delete is logged and the
                // loop continues.
                if (!fName.contains(fileName)) {
                    if (!new File(photoFilePath + "/CloudPhoto/" + fName).delete()) {
                        Log.e(TAG, CLASS_NAME + "deletePhoto -> fail");
                    }
                }
            }
        }
    }

    /** Delete the stored videos whose name does not contain the given file name. **/
    public void deleteVideo(String cameraUid, String mobileUid, String fileName){
        // The same keep-by-substring cleanup as deletePhoto, applied to the CloudVideo folder that
        // videoPathFromCloud creates.
        String videoFilePath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
            videoFilePath = contextWrapper.getDataDir().getAbsolutePath() + "/" + context.getString(R.string.app_name)
                    + "/" + mobileUid + "/" + cameraUid + "/";

            File videoFile = new File(videoFilePath);

            if(!videoFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                videoFile.mkdirs();
            }

            videoFilePath = contextWrapper.getDataDir().getAbsolutePath() + "/" + context.getString(R.string.app_name)
                    + "/" + mobileUid + "/" + cameraUid;

        } else {
            videoFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + context.getString(R.string.app_name) + "/" + mobileUid + "/" + cameraUid + "/";

            File videoFile = new File(videoFilePath);

            if(!videoFile.exists()) {
                videoFile.mkdirs();
            }

            videoFilePath = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/"
                    + context.getString(R.string.app_name) + "/" + mobileUid + "/" + cameraUid;
        }

        File videoFile = new File(videoFilePath + "/CloudVideo/");
        File[] videoList = videoFile.listFiles();
        if(videoList != null) {
            for (int i = 0; i < videoList.length; i++) {
                String fName = videoList[i].getName();
                if (!fName.contains(fileName)) {
                    // Each deletion rebuilds the full path from the folder path and the listed
                    // name. A failure only writes a log line.
                    if(!new File(videoFilePath + "/CloudVideo/" + fName).delete()){
                        Log.e(TAG, CLASS_NAME + "deleteVideo -> fail");
                    }
                }
            }
        }
    }

    /** Get all photos from Cloud Folder that are stored. **/
    public ArrayList<String> getAllCloudPhotoFromFolder(String cameraUId, String mobileUId){
        // A null cameraUId returns null at once; mobileUId is not checked. A missing CloudPhoto
        // folder and an empty one both return null, so callers never get an empty list.
        if(cameraUId == null) return null;
        ArrayList<String> imgPathArrList;

        String photoFilePath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
            photoFilePath = contextWrapper.getDataDir().getAbsolutePath() + "/" + context.getString(R.string.app_name)
                    + "/" + mobileUId + "/" + cameraUId + "/";

            File photoFile = new File(photoFilePath);

            if(!photoFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                photoFile.mkdirs();
            }

            // This path keeps its trailing slash, so file names can be appended directly when
            // building the result list.
            photoFilePath = contextWrapper.getDataDir().getAbsolutePath() + "/" + context.getString(R.string.app_name)
                    + "/" + mobileUId + "/" + cameraUId + "/CloudPhoto/";

        } else {
            photoFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + context.getString(R.string.app_name) + "/" + mobileUId + "/" + cameraUId + "/";

            File photoFile = new File(photoFilePath);
            if(!photoFile.exists()) {
                photoFile.mkdirs();
            }

            photoFilePath = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/"
                   + context.getString(R.string.app_name) + "/" + mobileUId + "/" + cameraUId + "/CloudPhoto/";
        }

        File photoFile = new File(photoFilePath);
        File[] photoList = photoFile.listFiles();

        if(photoList == null){
            return null;
        }

        if(photoList.length == 0){
            Log.e(TAG, CLASS_NAME + "getAllCloudPhotoFromFolder -> photoList.length is 0");
            return null;
        }

        imgPathArrList = new ArrayList<>();
        // Paths are added in listFiles order, which File does not define. Callers needing a set
        // order must sort the list.
        for (int i = 0; i < photoList.length; i++) {
            imgPathArrList.add(photoFilePath + photoList[i].getName());
        }
        imgPathArrList.size();
        return imgPathArrList;
    }

    /** Get all videos from Cloud Folder that are stored. **/
    public ArrayList<String> getAllCloudVideoFromFolder(String cameraUId, String mobileUId){
        // Mirrors getAllCloudPhotoFromFolder for CloudVideo. It returns null for a null cameraUId,
        // a missing folder or an empty folder, and otherwise returns full paths in listing order.
        if(cameraUId == null) return null;
        ArrayList<String> vidPathArrList;

        String videoFilePath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
            videoFilePath = contextWrapper.getDataDir().getAbsolutePath() + "/" + context.getString(R.string.app_name)
                    + "/" + mobileUId + "/" + cameraUId + "/";

            File videoFile = new File(videoFilePath);

            if(!videoFile.exists()) {
                videoFile.mkdirs();
            }

            videoFilePath = contextWrapper.getDataDir().getAbsolutePath() + "/" + context.getString(R.string.app_name)
                    + "/" + mobileUId + "/" + cameraUId + "/CloudVideo/";

        } else {
            videoFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + context.getString(R.string.app_name) + "/" + mobileUId + "/" + cameraUId + "/";

            File videoFile = new File(videoFilePath);
            if(!videoFile.exists()) {
                videoFile.mkdirs();
            }

            videoFilePath = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/"
                    + context.getString(R.string.app_name) + "/" + mobileUId + "/" + cameraUId + "/CloudVideo/";
        }

        File videoFile = new File(videoFilePath);
        File[] videoList = videoFile.listFiles();

        if(videoList == null){
            return null;
        }

        if(videoList.length == 0){
            Log.e(TAG, CLASS_NAME + "getAllCloudVideoFromFolder -> videoList.length is 0");
            return null;
        }

        vidPathArrList = new ArrayList<>();
        for (int i = 0; i < videoList.length; i++) {
            vidPathArrList.add(videoFilePath + videoList[i].getName());
        }
        return vidPathArrList;
    }

    /** Get the path for a photo from the cloud. **/
    public String photoPathFromCloud(String cameraUId, String mobileUId, String fileName) {
        // Returns null with a toast when free space is 10 MB or less. Existing files in CloudPhoto
        // are left alone; deletePhoto is the method here that removes them.
        if (getAvailableSpaceMb() <= 10) {
            Toast.makeText(context, context.getString(R.string.storage_size_less), Toast.LENGTH_LONG).show();
            return null;
        }

        String CloudPhotoPath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Creates mobileUId/cameraUId/CloudPhoto in order, so the returned path's folder
            // exists when creation succeeds. The file itself is not created.
            File parentDir = getAppFolder(mobileUId);
            File subDir1 = ensureSubDir(parentDir, cameraUId);
            File subDir2 = createSubDir(subDir1, "CloudPhoto");

            CloudPhotoPath = subDir2.getAbsoluteFile() + "/" + fileName;
        } else {
            CloudPhotoPath = null;
        }
        return CloudPhotoPath;
    }

    /** Get the folder path for videos from the cloud. **/
    public String videoPathFromCloud(String cameraUId, String mobileUId) {
        // Returns only the CloudVideo folder path with a trailing slash, so the caller must append
        // a file name. It returns null on low space or when storage is not mounted.
        if (getAvailableSpaceMb() <= 10) {
            Toast.makeText(context, context.getString(R.string.storage_size_less), Toast.LENGTH_LONG).show();
            return null;
        }

        String CloudVideoPath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File parentDir = getAppFolder(mobileUId);
            File subDir1 = ensureSubDir(parentDir, cameraUId);
            File subDir2 = createSubDir(subDir1, "CloudVideo");

            // The trailing "/" is added here so that the folder path plus a file name forms a
            // valid file path.
            CloudVideoPath = subDir2.getAbsoluteFile() + "/";
        } else {
            CloudVideoPath = null;
        }

        return CloudVideoPath;
    }
}
