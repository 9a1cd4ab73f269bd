/*
 * Fills a preview area with one image per selected camera, choosing the arrangement by how many
 * uids are selected. One selection fills splitLayout, two are stacked in splitLayout at half
 * height each, and three or four go into a two-by-two grid built from splitTopLayout and
 * splitBottomLayout. Each image is a new ImageView stored back on the grouping object as
 * previewImageA to previewImageD. Its bitmap is looked up in thumbnailMap by the uid at the same
 * list position. Any other count, such as zero or five, adds nothing.
 */
package app.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlanex.koda.Light_Cam.Grouping.AddGroupingClass;
import com.evlanex.koda.R;

public class GroupingLayoutUpdater implements Runnable {
    public final AddGroupingClass grouping;

    public GroupingLayoutUpdater(AddGroupingClass grouping) {
        this.grouping = grouping;
    }

    @Override
    public void run() {
        LinearLayout.LayoutParams imageParams;
        // The list size at this moment picks the layout, and list order decides which uid lands in
        // which cell.
        switch (grouping.selectedUids.size()) {
            case 1:
                // A single image takes the whole parent in both directions.
                imageParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                grouping.previewImageA = new ImageView(grouping.activity);
                grouping.previewImageA.setBackgroundColor(grouping.activity.getResources().getColor(R.color.colorBlack));
                grouping.previewImageA.setImageBitmap(
                        grouping.thumbnailMap.get(grouping.selectedUids.get(0))
                );
                // FIT_XY stretches the thumbnail to the view's bounds without keeping its aspect
                // ratio, so the cell is filled edge to edge.
                grouping.previewImageA.setScaleType(ImageView.ScaleType.FIT_XY);
                grouping.previewImageA.setLayoutParams(imageParams);
                // The view is appended after any children splitLayout already holds; nothing is
                // removed first.
                grouping.splitLayout.addView(grouping.previewImageA);
                break;
            case 2:
                // The height is splitHeight halved with integer division, so 1001 gives 500 per
                // image; both images share this one params object.
                imageParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (grouping.splitHeight / 2)
                );
                grouping.previewImageA = new ImageView(grouping.activity);
                grouping.previewImageA.setBackgroundColor(grouping.activity.getResources().getColor(R.color.colorBlack));
                grouping.previewImageA.setImageBitmap(
                        grouping.thumbnailMap.get(grouping.selectedUids.get(0))
                );
                grouping.previewImageA.setScaleType(ImageView.ScaleType.FIT_XY);
                grouping.previewImageA.setLayoutParams(imageParams);
                grouping.splitLayout.addView(grouping.previewImageA);

                grouping.previewImageB = new ImageView(grouping.activity);
                grouping.previewImageB.setBackgroundColor(grouping.activity.getResources().getColor(R.color.colorBlack));
                grouping.previewImageB.setImageBitmap(
                        grouping.thumbnailMap.get(grouping.selectedUids.get(1))
                );
                grouping.previewImageB.setScaleType(ImageView.ScaleType.FIT_XY);
                grouping.previewImageB.setLayoutParams(imageParams);
                grouping.splitLayout.addView(grouping.previewImageB);
                break;
            case 3:
            case 4:
                // The two row containers are made visible only on this path; the one- and
                // two-image paths leave their visibility unchanged.
                grouping.splitTopLayout.setVisibility(View.VISIBLE);
                grouping.splitBottomLayout.setVisibility(View.VISIBLE);
                // Each cell is half the width and half the height, so splitWidth 1080 and
                // splitHeight 1920 give cells of 540 by 960.
                LinearLayout.LayoutParams splitParams = new LinearLayout.LayoutParams(
                        (grouping.splitWidth / 2),
                        (grouping.splitHeight / 2)
                );

                // The first two uids fill the top row, left then right, and the third starts the
                // bottom row.
                grouping.previewImageA = new ImageView(grouping.activity);
                grouping.previewImageA.setBackgroundColor(grouping.activity.getResources().getColor(R.color.colorBlack));
                grouping.previewImageA.setImageBitmap(
                        grouping.thumbnailMap.get(grouping.selectedUids.get(0))
                );
                grouping.previewImageA.setScaleType(ImageView.ScaleType.FIT_XY);
                grouping.previewImageA.setLayoutParams(splitParams);
                grouping.splitTopLayout.addView(grouping.previewImageA);

                grouping.previewImageB = new ImageView(grouping.activity);
                grouping.previewImageB.setBackgroundColor(grouping.activity.getResources().getColor(R.color.colorBlack));
                grouping.previewImageB.setImageBitmap(
                        grouping.thumbnailMap.get(grouping.selectedUids.get(1))
                );
                grouping.previewImageB.setScaleType(ImageView.ScaleType.FIT_XY);
                grouping.previewImageB.setLayoutParams(splitParams);
                grouping.splitTopLayout.addView(grouping.previewImageB);

                grouping.previewImageC = new ImageView(grouping.activity);
                grouping.previewImageC.setBackgroundColor(grouping.activity.getResources().getColor(R.color.colorBlack));
                grouping.previewImageC.setImageBitmap(
                        grouping.thumbnailMap.get(grouping.selectedUids.get(2))
                );
                grouping.previewImageC.setScaleType(ImageView.ScaleType.FIT_XY);
                grouping.previewImageC.setLayoutParams(splitParams);
                grouping.splitBottomLayout.addView(grouping.previewImageC);

                // Only a fourth selection fills the bottom-right cell; with three, the bottom row
                // holds a single image.
                if (!(grouping.selectedUids.size() <= 3)) {
                    grouping.previewImageD = new ImageView(grouping.activity);
                    grouping.previewImageD.setBackgroundColor(grouping.activity.getResources().getColor(R.color.colorBlack));
                    grouping.previewImageD.setImageBitmap(
                            grouping.thumbnailMap.get(grouping.selectedUids.get(3))
                    );
                    grouping.previewImageD.setScaleType(ImageView.ScaleType.FIT_XY);
                    grouping.previewImageD.setLayoutParams(splitParams);
                    grouping.splitBottomLayout.addView(grouping.previewImageD);
                }
                break;
        }
    }
}
