package app.ui;

import android.widget.LinearLayout;

import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;

public final class LayoutColors {
    /**
     * 레이아웃 배경실 변경.
     *
     * @param resId 변경하고자 할 색상 리소스 ID
     */
    public static final void setLayoutColor(final LiveViewActivity activity,
                                            final int resId,
                                            final LinearLayout layout) {
        // resId must name a color resource. An unknown id throws Resources.NotFoundException.
        layout.setBackgroundColor(activity.getResources().getColor(resId));
    }
}
