package app.tasks;

import android.graphics.Bitmap;

import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a downloaded last photo of a camera to its file, closes the stream, then re-reads the
 * cloud photo paths so the camera list shows it.
 */
public final class BitmapSaver implements Runnable {

    public final LightCamViewActivity activity;
    public final Bitmap bitmap;
    public final FileOutputStream stream;

    public BitmapSaver(LightCamViewActivity activity, Bitmap bitmap, FileOutputStream stream) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.stream = stream;
    }

    @Override
    public void run() {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        try {
            stream.flush();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.loadCloudPhotoPaths();
                activity.refreshDeviceList();
            }
        });
    }
}
