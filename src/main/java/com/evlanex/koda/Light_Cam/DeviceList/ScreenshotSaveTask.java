/*
 * Writes one downloaded event image to a file stream as JPEG and moves the event list's paging
 * forward once every expected image has been written. run compresses the bitmap, or a bundled
 * placeholder when the bitmap is null, and bumps two counters on the owning activity. It then
 * posts a UI-thread block that compares those counters with newEventCount to decide whether to
 * refresh the list and fetch the next page or the archived events. The stream is flushed and
 * closed on the task's own thread after that block is posted.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.evlanex.koda.R;

import app.device.setup.LogUtil;

import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotSaveTask implements Runnable {
    
    public final EventListActivity.ImageDownloadTask downloadTask;
    public final Bitmap bitmap;
    /**
     * Owned by this task: run closes it after writing, so callers must not reuse it.
     */
    public final FileOutputStream stream;
    
    public ScreenshotSaveTask(EventListActivity.ImageDownloadTask _downloadTask, Bitmap _bitmap, FileOutputStream _stream) {
        
        downloadTask = _downloadTask;
        bitmap = _bitmap;
        stream = _stream;
    }
    
    @Override
    public void run() {
    
        if (bitmap != null)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        else {
        
            LogUtil.appendAndLog (new StringBuilder(), downloadTask.activity.logPrefix,"DownloadImage -> result is null", downloadTask.activity.logTag);
            // The placeholder is written at the same quality as a real image, so a failed download
            // still yields a JPEG in the stream and counts toward the batch total.
            Bitmap noSnapshotImage = BitmapFactory.decodeResource (downloadTask.activity.getResources(), R.drawable.no_screenshot);
            noSnapshotImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        }
    
        // Both counters are shared with the activity: emptyPageCount counts images handled in the
        // current batch, and nextPageIndex is the running total shown in the loading title.
        downloadTask.activity.emptyPageCount++;
        downloadTask.activity.nextPageIndex++;
        
        downloadTask.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
    
                // For example, nextPageIndex 3 gives the searching text followed by "(3)".
                if (downloadTask.activity.loadingTitleView.getVisibility() == View.VISIBLE)
                    downloadTask.activity.loadingTitleView.setText(downloadTask.activity.getString(R.string.searching) + String.format("(%d)", downloadTask.activity.nextPageIndex));
    
                if (downloadTask.activity.emptyPageCount == downloadTask.activity.newEventCount){   // every expected image has been handled
                    downloadTask.activity.initPhotoArrays();
                    downloadTask.activity.updateEventList();
    
                    // Resetting both before paging lets the next batch's tasks count from zero
                    // against a newly set newEventCount.
                    downloadTask.activity.newEventCount = downloadTask.activity.emptyPageCount = 0;
    
                    // A token that is empty or equal to the literal text "null" means there is no
                    // further page. Archived events are then queried only while archiveList is
                    // still empty; otherwise loading ends and the index restarts.
                    if (downloadTask.activity.nextPageToken.equals("null") || downloadTask.activity.nextPageToken.length() <= 0){
        
                        if (downloadTask.activity.archiveList.size() == 0){
                            downloadTask.activity.queryArchivedEvents();
                        } else {
            
                            downloadTask.activity.stopLoadingLayout();
                            downloadTask.activity.nextPageIndex = 0;
                        }
                    } else {
                        EventListActivity.loadNextPage(downloadTask.activity, downloadTask.activity.nextPageToken);
                    }
                }
            }
        });
    
        // If run itself executes on the UI thread, runOnUiThread runs the block immediately, so
        // the list refresh above happens before this flush.
        try {
            stream.flush();
            stream.close();
        } catch (IOException e){
            e.printStackTrace();
        }
    }
}
