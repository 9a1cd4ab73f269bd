/*
 * Once the animation it listens to ends, hides the view and starts the stored animator over 300
 * ms, chaining a second animation after the first.
 */
package app.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;

public class LightCamFadeOutListener extends AnimatorListenerAdapter {

    public final View view;

    public final ObjectAnimator animator;

    public LightCamFadeOutListener(LightCamViewActivity activity, View view, ObjectAnimator animator) {
        this.view = view;
        this.animator = animator;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        // INVISIBLE keeps the view's layout space, unlike GONE, so surrounding views do not move
        // when it hides.
        view.setVisibility(View.INVISIBLE);
        animator.setDuration(300);
        animator.start();
    }
}
