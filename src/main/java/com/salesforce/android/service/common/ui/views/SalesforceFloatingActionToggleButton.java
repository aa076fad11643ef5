/*
 * Toggle button that paints itself with a FloatingActionButtonDrawer and animates between its
 * unchecked and checked looks whenever the checked state changes. It registers itself as the
 * superclass's checked listener. It starts a select or deselect animation from the last touch
 * position, then forwards the change to at most one outside listener held in a list. Touch events
 * record that position before the superclass toggles the state, so the animation starts where the
 * finger was.
 */
package com.salesforce.android.service.common.ui.views;

import com.salesforce.android.service.common.ui.geometry.TouchPoint;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import servicechat.R;

public class SalesforceFloatingActionToggleButton extends ToggleButton implements CompoundButton.OnCheckedChangeListener {

    private final int backgroundUnchecked;
    private final int backgroundChecked;
    private final int srcColorUnchecked;
    private final int srcColorChecked;
    private final Drawable uncheckedSrc;
    private final Drawable checkedSrc;
    /**
     * Starts at (0, 0), so a state change made in code before any touch animates from the top-left
     * corner.
     */
    private TouchPoint touchPoint = TouchPoint.of(0, 0);

    /**
     * The outside listener, at most one: setting another replaces it, and null clears it.
     */
    List<CompoundButton.OnCheckedChangeListener> listeners;
    private final FloatingActionButtonDrawer drawer;

    public SalesforceFloatingActionToggleButton(Context context) {
        this(context, null);
    }

    public SalesforceFloatingActionToggleButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs before listeners is assigned. The instanceof branch in
        // setOnCheckedChangeListener skips the list, so the null field is not touched. The list is
        // created next, before any outside listener can be set.
        setOnCheckedChangeListener(this);
        listeners = new ArrayList<>();
        TypedArray typedArray = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.SalesforceFloatingActionToggleButton, 0, 0);
        try {
            backgroundUnchecked = getColorAttr(typedArray, R.styleable.SalesforceFloatingActionToggleButton_salesforce_background_unchecked, R.color.salesforce_contrast_primary);
            backgroundChecked = getColorAttr(typedArray, R.styleable.SalesforceFloatingActionToggleButton_salesforce_background_checked, R.color.salesforce_feedback_secondary);
            srcColorUnchecked = getColorAttr(typedArray, R.styleable.SalesforceFloatingActionToggleButton_salesforce_src_color_unchecked, R.color.salesforce_contrast_inverted);
            srcColorChecked = getColorAttr(typedArray, R.styleable.SalesforceFloatingActionToggleButton_salesforce_src_color_checked, R.color.salesforce_brand_primary_inverted);
            uncheckedSrc = typedArray.getDrawable(R.styleable.SalesforceFloatingActionToggleButton_salesforce_src_unchecked);
            checkedSrc = typedArray.getDrawable(R.styleable.SalesforceFloatingActionToggleButton_salesforce_src_checked);
        } finally {
            typedArray.recycle();
        }
        // Unlike the plain floating button, this drawer also gets a separate checked icon.
        drawer = FloatingActionButtonDrawer.builder(this)
                .unselectedBackgroundColor(backgroundUnchecked)
                .selectedBackgroundColor(backgroundChecked)
                .unselectedIcon(uncheckedSrc)
                .unselectedIconColor(srcColorUnchecked)
                .selectedIcon(checkedSrc)
                .selectedIconColor(srcColorChecked)
                .build();
    }

    private int getColorAttr(TypedArray typedArray, int index, int colorID) {
        return typedArray.getColor(index, ContextCompat.getColor(getContext(), colorID));
    }

    /**
     * The superclass calls this on every change of checked state, whether it comes from a tap or
     * from setChecked in code.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            drawer.createSelectAnimator(touchPoint).start();
        } else {
            drawer.createDeselectAnimator(touchPoint).start();
        }

        // The outside listener runs after the animation has started.
        for (CompoundButton.OnCheckedChangeListener listener : listeners) {
            listener.onCheckedChanged(buttonView, isChecked);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawer.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        drawer.setSize(w, h);
        // Requests a redraw so the drawer paints at the new size.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch action updates the point, so the last one before the toggle, normally the
        // release, is used.
        touchPoint = TouchPoint.of((int) event.getX(), (int) event.getY());
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // A listener of this class is installed on the superclass, which is how the constructor
        // registers the button itself; any other value replaces the list's content.
        if (listener instanceof SalesforceFloatingActionToggleButton) {
            super.setOnCheckedChangeListener(listener);
        } else {
            listeners.clear();
            if (listener != null) {
                listeners.add(listener);
            }
        }
    }
}
