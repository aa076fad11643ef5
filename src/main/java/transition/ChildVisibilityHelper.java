package transition;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fentafen.AtHome.R;

/**
 * Shows or hides a view with a vertical slide: forward moves content up (in from the bottom, out
 * to the top), backward moves it down. The listener, when given, hears the animation; the delay
 * postpones its start.
 */
public final class ChildVisibilityHelper {
    private ChildVisibilityHelper() {
    }

    public static void showForward(View view, Animation.AnimationListener listener, long delayMs) {
        animate(view, R.anim.slide_in_from_bottom, View.VISIBLE, listener, delayMs);
    }

    public static void hideForward(View view, Animation.AnimationListener listener, long delayMs) {
        animate(view, R.anim.slide_out_to_top, View.GONE, listener, delayMs);
    }

    public static void showBackward(View view, Animation.AnimationListener listener, long delayMs) {
        animate(view, R.anim.slide_in_from_top, View.VISIBLE, listener, delayMs);
    }

    public static void hideBackward(View view, Animation.AnimationListener listener, long delayMs) {
        animate(view, R.anim.slide_out_to_bottom, View.GONE, listener, delayMs);
    }

    /** Makes the layout and every child of it visible (an expanded section). */
    public static void showChildren(android.view.ViewGroup layout) {
        layout.setVisibility(View.VISIBLE);
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    /** Hides every child of the layout and the layout itself (a collapsed section). */
    public static void hideChildren(android.view.ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setVisibility(View.GONE);
        }
        layout.setVisibility(View.GONE);
    }

    private static void animate(View view, int animRes, int endVisibility, Animation.AnimationListener listener, long delayMs) {
        if (view == null) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), animRes);
        animation.setStartOffset(delayMs);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        view.setVisibility(endVisibility);
        view.startAnimation(animation);
    }
}
