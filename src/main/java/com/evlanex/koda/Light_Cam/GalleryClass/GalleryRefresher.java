/*
 * Runnable that tells the activity's gallery adapter its data changed, so the grid redraws when
 * run.
 */
package com.evlanex.koda.Light_Cam.GalleryClass;

public class GalleryRefresher implements Runnable {
    public final GridViewGalleryActivity activity;

    public GalleryRefresher(GridViewGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.galleryAdapter.notifyDataSetChanged();
    }
}
