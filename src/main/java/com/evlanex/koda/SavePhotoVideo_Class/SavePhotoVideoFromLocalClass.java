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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Builds and lists the per-camera Photo and Video folders of the snapshots and recordings taken on
 * the phone, under <root>/<app name>/<folder>/<camera id>, the local twin of
 * SavePhotoVideoFromCloudClass. Files are named "yyyy-MM-dd HH:mm:ss" with ".jpg" or ".mp4", the
 * form the gallery parses back into a time.
 */
public class SavePhotoVideoFromLocalClass {
    public String TAG = "SmartHome";
    public String CLASS_NAME = "SavePhotoVideoFromLocalClass - ";
    public Context context;
    public ContextWrapper contextWrapper;

    public SavePhotoVideoFromLocalClass(Context context){
        this.context = context;
        contextWrapper = new ContextWrapper(context);
    }

    public final File getCameraFolder(String cameraUId, String folder, String kind){
        File root = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? contextWrapper.getDataDir() : Environment.getExternalStorageDirectory();
        File dir = new File(root.getAbsolutePath() + "/" + context.getString(R.string.app_name)
                + "/" + folder + "/" + cameraUId + "/" + kind);
        if (!dir.exists()) {
            try {
                dir.mkdirs();
            } catch (SecurityException e) {}
        }
        return dir;
    }

    public final long getAvailableSpaceMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long avail = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
        return avail / 1024L / 1024L;
    }

    /** Get all photos of a camera that are stored on the phone. **/
    public ArrayList<String> getAllLocalPhotoFromFolder(String cameraUId, String folder){
        return listFolder(cameraUId, folder, "Photo");
    }

    /** Get all videos of a camera that are stored on the phone. **/
    public ArrayList<String> getAllLocalVideoFromFolder(String cameraUId, String folder){
        return listFolder(cameraUId, folder, "Video");
    }

    public final ArrayList<String> listFolder(String cameraUId, String folder, String kind){
        if(cameraUId == null) return null;
        File[] files = getCameraFolder(cameraUId, folder, kind).listFiles();
        if (files == null || files.length == 0) {
            Log.e(TAG, CLASS_NAME + "listFolder -> no " + kind);
            return null;
        }
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) {
            paths.add(f.getAbsolutePath());
        }
        return paths;
    }

    /** Get the path for a new snapshot. **/
    public String photoPathFromLocal(String cameraUId, String folder) {
        return newFilePath(cameraUId, folder, "Photo", ".jpg");
    }

    /** Get the path for a new recording. **/
    public String videoPathFromLocal(String cameraUId, String folder) {
        return newFilePath(cameraUId, folder, "Video", ".mp4");
    }

    public final String newFilePath(String cameraUId, String folder, String kind, String extension) {
        // As for the cloud copies: under 11 MB free shows a toast and gives no path.
        if (getAvailableSpaceMb() <= 10) {
            Toast.makeText(context, context.getString(R.string.storage_size_less), Toast.LENGTH_LONG).show();
            return null;
        }
        String name = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        return getCameraFolder(cameraUId, folder, kind).getAbsolutePath() + "/" + name + extension;
    }
}
