/*
 * Animation listener that chains two animations. When the first one ends, it makes the target view
 * visible and then starts the supplied second animator with a 300 ms duration.
 */
package app.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;

public class ShowOnAnimationEndListener
extends AnimatorListenerAdapter {
    public final View target;
    public final ObjectAnimator animator;

    public ShowOnAnimationEndListener(LiveViewActivity liveViewActivity, View view, ObjectAnimator objectAnimator) {
        this.target = view;
        this.animator = objectAnimator;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        this.target.setVisibility(View.VISIBLE);
        // The duration is reset on every end event, which overrides whatever duration the second
        // animator was built with.
        this.animator.setDuration(300L);
        this.animator.start();
    }
}
