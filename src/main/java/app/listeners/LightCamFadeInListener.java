/*
 * Once the animation it listens to ends, makes the view visible and starts the stored animator
 * over 300 ms, so a second animation follows the first.
 */
package app.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;

public class LightCamFadeInListener extends AnimatorListenerAdapter {

    public final View view;

    public final ObjectAnimator animator;

    public LightCamFadeInListener(LightCamViewActivity activity, View view, ObjectAnimator animator) {
        this.view = view;
        this.animator = animator;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        // Visibility is set before start so the view is showing when the second animation begins;
        // setDuration overrides any earlier duration.
        view.setVisibility(View.VISIBLE);
        animator.setDuration(300);
        animator.start();
    }
}
