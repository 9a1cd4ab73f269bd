package com.tutk.core.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side menu for an activity. It takes the window's root view (title bar and content) as its front
 * view and lays a behind view under it; toggling a side slides the front view away so that the
 * behind view shows on that side. Being attached above the content frame, it stays in place when
 * the activity calls setContentView again, and the behind view's rows are found through the
 * activity's findViewById. The menu created last wraps the ones created before it, so its behind
 * view is the one found first.
 */
public class SlideMenu extends FrameLayout {
    public static final int SIDE_NONE = 0;
    public static final int SIDE_LEFT = 1;
    public static final int SIDE_RIGHT = 2;

    public View frontView;
    public View behindView;
    /**
     * Width of the front view that stays on screen while a side is open.
     */
    public int behindPadding;
    public int openSide = SIDE_NONE;

    public SlideMenu(Activity activity) {
        super(activity);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        frontView = decor.getChildAt(0);
        decor.removeView(frontView);
        addView(frontView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Inflates the behind view from a layout and puts it under the front view, hidden until a side
     * is opened. A behind view set before is replaced.
     * @return the inflated view
     */
    public View setLeftBehindContentView(int layoutRes) {
        if (behindView != null) {
            removeView(behindView);
        }
        behindView = View.inflate(getContext(), layoutRes, null);
        behindView.setVisibility(openSide == SIDE_NONE ? View.INVISIBLE : View.VISIBLE);
        addView(behindView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return behindView;
    }

    public void setBehindPadding(int padding) {
        behindPadding = padding;
    }

    public boolean isClosed() {
        return openSide == SIDE_NONE;
    }

    public void toggleLeftDrawer() {
        if (openSide == SIDE_LEFT) {
            closeLeftSideSmooth();
        } else {
            open(SIDE_LEFT);
        }
    }

    public void toggleRightDrawer() {
        if (openSide == SIDE_RIGHT) {
            closeRightSideSmooth();
        } else {
            open(SIDE_RIGHT);
        }
    }

    public void closeLeftSide() {
        close(SIDE_LEFT, false);
    }

    public void closeLeftSideSmooth() {
        close(SIDE_LEFT, true);
    }

    public void closeRightSide() {
        close(SIDE_RIGHT, false);
    }

    public void closeRightSideSmooth() {
        close(SIDE_RIGHT, true);
    }

    /**
     * The behind view gets the part of the width the front view leaves free, on the opened side.
     */
    public void open(int side) {
        int menuWidth = Math.abs(getWidth() - behindPadding);
        openSide = side;
        if (behindView != null) {
            LayoutParams params = (LayoutParams) behindView.getLayoutParams();
            params.width = menuWidth;
            params.gravity = (side == SIDE_LEFT ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
            behindView.setLayoutParams(params);
            behindView.setVisibility(View.VISIBLE);
        }
        frontView.animate().cancel();
        frontView.animate().translationX(side == SIDE_LEFT ? menuWidth : -menuWidth);
    }

    public void close(int side, boolean smooth) {
        if (openSide != side) {
            return;
        }
        openSide = SIDE_NONE;
        frontView.animate().cancel();
        if (smooth) {
            frontView.animate().translationX(0).withEndAction(new Runnable() {
                @Override
                public void run() {
                    hideBehind();
                }
            });
        } else {
            frontView.setTranslationX(0);
            hideBehind();
        }
    }

    public void hideBehind() {
        if (openSide == SIDE_NONE && behindView != null) {
            behindView.setVisibility(View.INVISIBLE);
        }
    }
}
