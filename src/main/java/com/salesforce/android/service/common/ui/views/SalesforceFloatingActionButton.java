/*
 * Button that paints itself with a FloatingActionButtonDrawer in place of the normal button
 * drawing. The constructor reads four colors and an icon from theme attributes, falling back to
 * library color resources, and hands them to the drawer. Size changes are forwarded to the drawer,
 * and each press plays a select animation followed by a deselect animation from the touch point.
 */
package com.salesforce.android.service.common.ui.views;

import com.salesforce.android.service.common.ui.geometry.TouchPoint;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import servicechat.R;

public class SalesforceFloatingActionButton extends Button {

    private final int backgroundUnselected;
    private final int backgroundSelected;
    private final int srcColorUnselected;
    private final int srcColorSelected;
    private final Drawable src;

    private final FloatingActionButtonDrawer drawer;

    public SalesforceFloatingActionButton(Context context) {
        this(context, null);
    }

    public SalesforceFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.SalesforceFloatingActionButton, 0, 0);
        try {
            backgroundUnselected = getColorAttr(typedArray, R.styleable.SalesforceFloatingActionButton_salesforce_background_unselected, R.color.salesforce_contrast_primary);
            backgroundSelected = getColorAttr(typedArray, R.styleable.SalesforceFloatingActionButton_salesforce_background_selected, R.color.salesforce_feedback_primary);
            srcColorUnselected = getColorAttr(typedArray, R.styleable.SalesforceFloatingActionButton_salesforce_src_color_unselected, R.color.salesforce_contrast_inverted);
            srcColorSelected = getColorAttr(typedArray, R.styleable.SalesforceFloatingActionButton_salesforce_src_color_selected, R.color.salesforce_brand_primary_inverted);
            // Null when the attribute is not set, because TypedArray.getDrawable returns null for
            // an undefined index.
            src = typedArray.getDrawable(R.styleable.SalesforceFloatingActionButton_salesforce_src);
        } finally {
            typedArray.recycle();
        }
        drawer = FloatingActionButtonDrawer.builder(this)
                .unselectedBackgroundColor(backgroundUnselected)
                .selectedBackgroundColor(backgroundSelected)
                .unselectedIcon(src)
                .unselectedIconColor(srcColorUnselected)
                .selectedIconColor(srcColorSelected)
                .build();
    }

    /**
     * Returns the attribute's color, or the value of the given color resource when the attribute
     * is absent.
     */
    private int getColorAttr(TypedArray typedArray, int index, int colorID) {
        return typedArray.getColor(index, ContextCompat.getColor(getContext(), colorID));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass onDraw is not called, so only what the drawer paints appears.
        drawer.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drawer receives every new size, including the first layout, where oldw and oldh are
        // 0.
        drawer.setSize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN starts the animation; moves and the release do not, and the click is
        // still handled by the superclass. For example, a press at (30, 40) hands the point (30,
        // 40) to both the select and the deselect animator.
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            TouchPoint point = TouchPoint.of((int) event.getX(), (int) event.getY());
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playSequentially(drawer.createSelectAnimator(point),
                    drawer.createDeselectAnimator(point));
            animatorSet.start();
        }
        return super.onTouchEvent(event);
    }
}
