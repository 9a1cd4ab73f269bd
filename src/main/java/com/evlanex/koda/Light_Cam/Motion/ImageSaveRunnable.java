/*
 * Saves one downloaded thumbnail to disk and, when it is the last pending download, refreshes the
 * motion list on the UI thread. It writes the bitmap as JPEG, or a bundled placeholder image if
 * the download gave no bitmap. It then advances the enclosing view's shared completedDownloads
 * counter. Once that counter equals pendingDownloads, it re-matches photos, rebuilds the adapter
 * and hides the loading layout.
 */
package com.evlanex.koda.Light_Cam.Motion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.device.setup.LogUtil;

import com.evlanex.koda.R;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaveRunnable implements Runnable {

    public final FileOutputStream output;
    public final Bitmap bitmap;
    public final MotionViewClass.ImageDownloadTask owner;

    public ImageSaveRunnable(MotionViewClass.ImageDownloadTask owner, Bitmap bitmap, FileOutputStream fos) {
        this.owner = owner;
        this.bitmap = bitmap;
        this.output = fos;
    }

    @Override
    public void run() {

        // A null bitmap means the download or decode failed, so the bundled no_screenshot drawable
        // is written instead and the row still gets a file.
        if (this.bitmap != null) {

            this.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, this.output);

        } else {

            String TAG = owner.outer.TAG;
            LogUtil.appendAndLog(new StringBuilder(),  owner.outer.TClass , "DownloadImage -> result is null", TAG);

            BitmapFactory.decodeResource(owner.outer.getResources(), R.drawable.no_screenshot)
                    .compress(Bitmap.CompressFormat.JPEG, 100, this.output);
        }

        owner.outer.completedDownloads++;

        // Only the download whose increment makes the counts equal posts the refresh;
        // matchCloudPhotos then rereads the folders and finds the files just saved.
        if(owner.outer.completedDownloads == owner.outer.pendingDownloads) {
            owner.outer.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    owner.outer.matchCloudPhotos();
                    owner.outer.rebuildAdapter();
                    owner.outer.activity.stopLoadingLayout();
                }
            });
        }

        try {
            this.output.flush();
            this.output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
