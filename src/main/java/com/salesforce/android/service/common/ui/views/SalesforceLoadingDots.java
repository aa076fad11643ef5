/*
 * Three dots that pulse in turn as a loading indicator. The constructor inflates the dot layout
 * and starts one combined animation that scales each dot up and back without end, with staggered
 * start delays. Detaching cancels it, and attaching starts it again if it is not running.
 */
package com.salesforce.android.service.common.ui.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import servicechat.R;

public class SalesforceLoadingDots extends FrameLayout {

    private AnimatorSet animatorSetsTogether;

    public SalesforceLoadingDots(Context context) {
        this(context, null);
    }

    public SalesforceLoadingDots(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SalesforceLoadingDots(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext())
                .inflate(R.layout.salesforce_loading_balls, this, true);
        // The animation begins as soon as the view is built and repeats until the view is detached.
        startBallAnimations();
    }

    /**
     * Scales width and height together from 1 to 1.5 and back, repeating forever; delay only
     * shifts when this dot first starts.
     */
    private Animator createPulse(View view, int delay) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.5f);
        animatorX.setRepeatMode(ValueAnimator.REVERSE);
        animatorX.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.5f);
        animatorY.setRepeatMode(ValueAnimator.REVERSE);
        animatorY.setRepeatCount(ValueAnimator.INFINITE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.setStartDelay(delay);
        return animatorSet;
    }

    void startBallAnimations() {
        ImageView ball1 = (ImageView) findViewById(R.id.salesforce_loading_ball_1);
        ImageView ball2 = (ImageView) findViewById(R.id.salesforce_loading_ball_2);
        ImageView ball3 = (ImageView) findViewById(R.id.salesforce_loading_ball_3);

        animatorSetsTogether = new AnimatorSet();
        animatorSetsTogether.playTogether(createPulse(ball1, 0),
                createPulse(ball2, 600),
                createPulse(ball3, 1200));

        // AnimatorSet.setDuration applies to every child animator, so each dot grows over 1200 ms
        // and shrinks over the next 1200 ms. With delays of 0, 600 and 1200 ms, the third dot
        // starts just as the first reaches full size.
        animatorSetsTogether.setDuration(1200);
        animatorSetsTogether.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a cancel, isStarted is false, so reattaching restarts the set from the beginning;
        // a set already running since construction is left alone.
        if (animatorSetsTogether != null && !animatorSetsTogether.isStarted()) {
            animatorSetsTogether.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animatorSetsTogether != null) {
            // Cancelling stops the infinite repeats, which would otherwise keep running while the
            // view is detached.
            animatorSetsTogether.cancel();
        }
        super.onDetachedFromWindow();
    }
}
