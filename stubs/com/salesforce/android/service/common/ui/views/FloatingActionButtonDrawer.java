// Stand-in for the Salesforce service SDK's floating action button drawer (the SDK is not served):
// paints a round button whose background and icon colours move between the unselected and
// selected ones; the select and deselect animators run that change.
package com.salesforce.android.service.common.ui.views;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.salesforce.android.service.common.ui.geometry.TouchPoint;

public class FloatingActionButtonDrawer {
    private static final ArgbEvaluator ARGB = new ArgbEvaluator();

    private final View view;
    private final int unselectedBackgroundColor;
    private final int selectedBackgroundColor;
    private final Drawable unselectedIcon;
    private final int unselectedIconColor;
    private final Drawable selectedIcon;
    private final int selectedIconColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width;
    private int height;
    /** 0 shows the unselected look, 1 the selected one. */
    private float selection;

    private FloatingActionButtonDrawer(Builder builder) {
        view = builder.view;
        unselectedBackgroundColor = builder.unselectedBackgroundColor;
        selectedBackgroundColor = builder.selectedBackgroundColor;
        unselectedIcon = builder.unselectedIcon;
        unselectedIconColor = builder.unselectedIconColor;
        selectedIcon = builder.selectedIcon != null ? builder.selectedIcon : builder.unselectedIcon;
        selectedIconColor = builder.selectedIconColor;
    }

    public static Builder builder(View view) {
        return new Builder(view);
    }

    public Animator createSelectAnimator(TouchPoint point) {
        return createAnimator(selection, 1f);
    }

    public Animator createDeselectAnimator(TouchPoint point) {
        return createAnimator(selection, 0f);
    }

    private Animator createAnimator(float from, float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.addUpdateListener(animation -> {
            selection = (float) animation.getAnimatedValue();
            view.invalidate();
        });
        return animator;
    }

    public void draw(Canvas canvas) {
        paint.setColor((int) ARGB.evaluate(selection, unselectedBackgroundColor, selectedBackgroundColor));
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        Drawable icon = selection < 0.5f ? unselectedIcon : selectedIcon;
        if (icon != null) {
            int iconWidth = Math.min(icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : width / 2, width);
            int iconHeight = Math.min(icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : height / 2, height);
            int left = (width - iconWidth) / 2;
            int top = (height - iconHeight) / 2;
            icon.setBounds(left, top, left + iconWidth, top + iconHeight);
            icon.mutate().setColorFilter((int) ARGB.evaluate(selection, unselectedIconColor, selectedIconColor), PorterDuff.Mode.SRC_IN);
            icon.draw(canvas);
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static class Builder {
        private final View view;
        private int unselectedBackgroundColor;
        private int selectedBackgroundColor;
        private Drawable unselectedIcon;
        private int unselectedIconColor;
        private Drawable selectedIcon;
        private int selectedIconColor;

        Builder(View view) {
            this.view = view;
        }

        public Builder unselectedBackgroundColor(int color) {
            unselectedBackgroundColor = color;
            return this;
        }

        public Builder selectedBackgroundColor(int color) {
            selectedBackgroundColor = color;
            return this;
        }

        public Builder unselectedIcon(Drawable icon) {
            unselectedIcon = icon;
            return this;
        }

        public Builder unselectedIconColor(int color) {
            unselectedIconColor = color;
            return this;
        }

        public Builder selectedIcon(Drawable icon) {
            selectedIcon = icon;
            return this;
        }

        public Builder selectedIconColor(int color) {
            selectedIconColor = color;
            return this;
        }

        public FloatingActionButtonDrawer build() {
            return new FloatingActionButtonDrawer(this);
        }
    }
}
