/*
 * Keeps per-device, per-camera folders for the latest photo and the latest cloud photo, and hands
 * back file paths that callers write to or read from. On Android 10 (API 29) and later the root is
 * the app's external cache directory plus the app name; on older versions it is the root of shared
 * external storage plus the app name. The two path-producing methods first refuse when free space
 * is 10 MB or less or storage is not mounted. They then build the folder chain through
 * getAppFolder, ensureSubDir and createSubDir, where the second id argument is the outer folder.
 * The lookup and delete methods rebuild the same path strings by hand and list the LastPhoto or
 * LastCloudPhoto folder.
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
import java.util.Calendar;

/**
 * Holds no file state of its own; every call recomputes its paths from the context and the ids
 * passed in.
 */
public class SaveLastPhotoClass {

    private static final String TAG = "SmartHome";

    /**
     * Used to reach getExternalCacheDir on API 29 and later; context supplies the app-name string
     * used as the first folder level.
     */
    public ContextWrapper contextWrapper;
    public Context context;

    public SaveLastPhotoClass(Context context){
        this.context = context;
        contextWrapper = new ContextWrapper(context);
    }

    /**
     * Returns the root/appName/uId folder, creating every missing level with mkdirs. A
     * SecurityException is swallowed and the mkdirs result is ignored, so the File is returned
     * whether or not the folder now exists.
     */
    public final File getAppFolder(String uId){
        File ds;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
            ds = new File(
                    contextWrapper.getExternalCacheDir()+ "/" + context.getString(R.string.app_name)
                            + "/" + uId);
        } else {
            ds = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + context.getString(R.string.app_name) + "/" + uId);
        }

        if (!ds.exists()) {
            try {
                ds.mkdirs();
            } catch (SecurityException se) {}
        }

        return ds;
    }

    /**
     * mkdir creates only the last level, so f must already exist. That is why the path methods
     * call this only after getAppFolder and ensureSubDir.
     */
    public final File createSubDir(File f, String path) {
        File dir = new File(f.getAbsolutePath() + "/" + path);

        if (!dir.exists()) {
            try {
                dir.mkdir();
            } catch (SecurityException se) {}
        }

        return dir;
    }

    /**
     * Same steps as createSubDir. Here it is used for the middle id level under the app folder.
     */
    public final File ensureSubDir(File f, String path) {
        File dir = new File(f.getAbsolutePath() + "/" + path);
        if (!dir.exists()) {
            try {
                dir.mkdir();
            } catch (SecurityException se) {}
        }

        return dir;
    }

    /**
     * Multiplies block size by available blocks after casting both to long, so large volumes do
     * not overflow int. Example: 4096-byte blocks times 2560 free blocks gives 10,485,760 bytes,
     * which is 10 MB, and the callers' "<= 10" check rejects that. This always measures the shared
     * external storage root, whatever the SDK level.
     */
    public final long getAvailableSpaceMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long avail = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
        return avail / 1024L / 1024L;
    }

    /** Delete the stored last photos whose name does not contain the given file name. **/
    public void deleteLastPhoto(String cameraUid, String mobileUid, String fileName){
        // Creates mobileUid/cameraUid first when missing, so the listing below sees a real parent
        // folder.
        String lastPhotoPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
            lastPhotoPath = contextWrapper.getExternalCacheDir() + "/" + context.getString(R.string.app_name)
                    + "/" + mobileUid + "/" + cameraUid + "/";
                      
            File lastPhotoFile = new File(lastPhotoPath);

            if(!lastPhotoFile.exists()){
                lastPhotoFile.mkdirs();
            }

            // The path is rebuilt here without its trailing slash because "/LastPhoto/" is
            // appended later.
            lastPhotoPath = contextWrapper.getExternalCacheDir() + "/" + context.getString(R.string.app_name)
                    + "/" + mobileUid + "/" + cameraUid;

        } else {
            lastPhotoPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + context.getString(R.string.app_name) + "/" + mobileUid + "/" + cameraUid + "/";

            File lastPhotoFile = new File(lastPhotoPath);

            if(!lastPhotoFile.exists()){
                lastPhotoFile.mkdirs();
            }

            lastPhotoPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + context.getString(R.string.app_name) + "/" + mobileUid + "/" + cameraUid;
        }

        File file = new File(lastPhotoPath + "/LastPhoto/");
        // listFiles returns null when LastPhoto does not exist yet or cannot be read, and in that
        // case nothing is deleted.
        File[] lastPhotoList = file.listFiles();

            if(lastPhotoList != null) {
                for (File aLastPhotoList : lastPhotoList) {
                    String fileListName = aLastPhotoList.getName();

                    // Uses a substring match, not equality. With fileName "abc", "abc.jpg" and
                    // "xabc.png" are kept and "def.jpg" is deleted.
                    if(!fileListName.contains(fileName)){
                        // A failed delete is only logged. The loop goes on with the remaining
                        // files.
                        if(!new File(lastPhotoPath + "/LastPhoto/" + fileListName).delete()){
                            Log.e(TAG, "SaveLastPhotoClass - deleteLastPhoto -> fail");
                        }
                    }
                }
            }
    }

    /** Get the cloud photo that is stored. **/
    public String getCloudPhotoFormFolder(String uid, String accountUid){
        // Only accountUid is null-checked. The layout is
        // root/appName/uid/accountUid/LastCloudPhoto, with uid as the outer level.
        if(accountUid == null) return null;

        String photoFilePath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
            photoFilePath = contextWrapper.getExternalCacheDir() + "/" + context.getString(R.string.app_name)
                    + "/" + uid + "/" + accountUid + "/";

            File file = new File(photoFilePath);

            if(!file.exists()){
                // This creates only the uid/accountUid level. LastCloudPhoto itself comes from
                // lastPhotoFromCloud, so before that method has run, listFiles below returns null.
                file.mkdirs();
            }

            photoFilePath = contextWrapper.getExternalCacheDir() + "/" + context.getString(R.string.app_name)
                    + "/" + uid + "/" + accountUid + "/LastCloudPhoto/";

        } else {
            photoFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + context.getString(R.string.app_name) + "/" + uid + "/" + accountUid + "/";

            File file = new File(photoFilePath);
            if(!file.exists()){
                file.mkdirs();
            }

            photoFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + context.getString(R.string.app_name) + "/" + uid + "/" + accountUid + "/LastCloudPhoto/";
        }

        File photoFile = new File(photoFilePath);
        File[] photoList = photoFile.listFiles();
        if(photoList == null){
            Log.e(TAG, "SaveLastPhotoClass - getCloudPhotoFormFolder -> photoList is null: ");
            return null;
        }

        if(photoList.length == 0){
            Log.e(TAG, "SaveLastPhotoClass - getCloudPhotoFormFolder -> photoList.length is 0");
            return null;
        }
        // Returns the first listed entry, and File.listFiles gives no ordering. With several files
        // present, which one comes back is not fixed. lastPhotoFromCloud empties this folder
        // before handing out a new path.
        return photoFilePath + photoList[0].getName();
    }

    /** Get the photo that is stored. **/
    public String getPhotoFromFolder(String uid, String accountUid){
        // The same lookup as getCloudPhotoFormFolder, but on the LastPhoto folder that
        // lastPhotoPath fills. Both a missing folder and an empty folder give null.
        if(accountUid == null) return null;

        String photoFilePath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
            photoFilePath = contextWrapper.getExternalCacheDir() + "/" + context.getString(R.string.app_name)
                    + "/" + uid + "/" + accountUid + "/";

            File file = new File(photoFilePath);
            if(!file.exists()){
                file.mkdirs();
            }

            photoFilePath = contextWrapper.getExternalCacheDir() + "/" + context.getString(R.string.app_name)
                    + "/" + uid + "/" + accountUid + "/LastPhoto/";

        } else {
            photoFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + context.getString(R.string.app_name) + "/" + uid + "/" + accountUid + "/";

            File file = new File(photoFilePath);
            if(!file.exists()){
                file.mkdirs();
            }

            photoFilePath =
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                            + context.getString(R.string.app_name) + "/" + uid + "/" + accountUid + "/LastPhoto/";
        }

        File photoFile = new File(photoFilePath);
        File[] photoList = photoFile.listFiles();
        if(photoList == null){
            Log.e(TAG, "SaveLastPhotoClass - getPhotoFromFolder -> photoList is null");
            return null;
        }

        if(photoList.length == 0){
            Log.e(TAG, "SaveLastPhotoClass - getPhotoFromFolder -> photoList.length is 0");
            return null;
        }

        // With several time-stamped photos present, listFiles order decides which one is returned.
        // deleteLastPhoto is the way to trim the folder to the wanted file.
        return photoFilePath + photoList[0].getName();
    }

    /** Clear the stored last cloud photos and get the path for a new one. **/
    public String lastPhotoFromCloud(String uId, String uId2, String fileName) {
        // The low-space check shows a toast and returns null before any folder is created or any
        // file deleted.
        if (getAvailableSpaceMb() <= 10) {
            Toast.makeText(context, context.getString(R.string.storage_size_less), Toast.LENGTH_LONG).show();
            return null;
        }

        String lastCloudPhotoPath;

        String photoFilePath;
        // When external storage is not mounted, null is returned and nothing is created or
        // deleted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Builds uId2/uId/LastCloudPhoto in order. uId2 is the outer folder here, matching the
            // uid parameter of getCloudPhotoFormFolder.
            File parentDir = getAppFolder(uId2);
            File subDir1 = ensureSubDir(parentDir, uId);
            File subDir2 = createSubDir(subDir1, "LastCloudPhoto");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
                photoFilePath = contextWrapper.getExternalCacheDir() + "/" + context.getString(R.string.app_name)
                        + "/" + uId2 + "/" + uId + "/";

                File photoFile = new File(photoFilePath);
                if(!photoFile.exists()){
                    photoFile.mkdirs();
                }

                photoFilePath =
                        contextWrapper.getExternalCacheDir() + "/" + context.getString(R.string.app_name)
                                + "/" + uId2 + "/" + uId + "/LastCloudPhoto/";

            } else {
                photoFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                        + context.getString(R.string.app_name) + "/" + uId2 + "/" + uId + "/";

                File photoFile = new File(photoFilePath);
                if(!photoFile.exists()){
                    photoFile.mkdirs();
                }

                photoFilePath =
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                                + context.getString(R.string.app_name) + "/" + uId2 + "/" + uId + "/LastCloudPhoto/";
            }

            // Delete the last cloud photos that are stored
            File lastPhotoFile = new File(photoFilePath);
            File[] lastPhotoList = lastPhotoFile.listFiles();
            if (lastPhotoList != null) {
                for (File aLastPhoto : lastPhotoList) {
                    String lastPhotoFilePath = aLastPhoto.getName();
                    if (!new File(photoFilePath + lastPhotoFilePath).delete()) {
                        Log.e(TAG, "SaveLastPhotoClass - deleteLastPhotoFromCloud -> fail");
                    }
                }
            }

            // Only a path is produced. The file itself is not created, so a caller that never
            // writes leaves the folder empty.
            lastCloudPhotoPath = subDir2.getAbsoluteFile() + "/" + fileName;
        } else {
            lastCloudPhotoPath = null;
        }
        return lastCloudPhotoPath;
    }

    /** Get a new time-stamped last photo path. **/
    public String lastPhotoPath(String uId, String uId2) {
        // Unlike lastPhotoFromCloud, this keeps older photos in LastPhoto. Each call only adds a
        // new, time-stamped name.
        if (getAvailableSpaceMb() <= 10) {
            Toast.makeText(context, context.getString(R.string.storage_size_less), Toast.LENGTH_LONG).show();
            return null;
        }

        String lastPhotoPath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File parentDir = getAppFolder(uId2);
            File subDir1 = ensureSubDir(parentDir, uId);
            File subDir2 = createSubDir(subDir1, "LastPhoto");

            // The name follows the pattern "yyyy-MM-dd HH:mm:ss.jpg" in the device's default time
            // zone. For 9:05:07 the time part becomes "09:05:07". Two calls within the same second
            // produce the same path.
            lastPhotoPath = subDir2.getAbsoluteFile() + "/";
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, so 1 is added to get 1 to 12 before padding.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            calendar.get(Calendar.MILLISECOND);
            StringBuffer clipName = new StringBuffer();

            clipName.append(year);
            clipName.append("-");
            // Each field below 10 gets a leading '0', so every part has a fixed width and the
            // names sort by time as text.
            if (month < 10)
                clipName.append('0');
            clipName.append(month);
            clipName.append("-");
            if (day < 10)
                clipName.append('0');
            clipName.append(day);
            clipName.append(' ');
            if (hour < 10)
                clipName.append('0');
            clipName.append(hour);
            clipName.append(":");
            if (minute < 10)
                clipName.append('0');
            clipName.append(minute);
            clipName.append(":");
            if (second < 10)
                clipName.append('0');
            clipName.append(second);
            clipName.append(".jpg");

            lastPhotoPath += clipName.toString();
        } else {
            lastPhotoPath = null;
        }
        return lastPhotoPath;
    }
}
