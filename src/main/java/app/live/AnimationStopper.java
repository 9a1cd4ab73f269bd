/*
 * Stops a frame-by-frame AnimationDrawable and hides the ImageView that shows it, both in one
 * Runnable step.
 */
package app.live;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.evlanex.koda.Light_Cam.Grouping.SplitLiveViewActivity;

public class AnimationStopper implements Runnable {
    public final AnimationDrawable animation;
    public final ImageView imageView;

    public AnimationStopper(SplitLiveViewActivity activity, AnimationDrawable animationDrawable, ImageView imageView) {
        this.animation = animationDrawable;
        this.imageView = imageView;
    }

    public void run() {
        animation.stop();
        // INVISIBLE keeps the view's space in the layout, so the views around it do not shift when
        // it hides.
        imageView.setVisibility(View.INVISIBLE);
    }
}
