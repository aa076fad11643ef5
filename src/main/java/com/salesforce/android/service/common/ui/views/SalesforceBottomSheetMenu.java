/*
 * Vertical list of menu rows that sits in a CoordinatorLayout under a bottom sheet behavior and
 * moves between collapsed and expanded states. Once attached, it fetches its behavior and
 * registers a callback that reports expansion to the visibility listener; hide, expand and toggle
 * do nothing before that. Rows come from a MenuAdapter, and a touch released below the expanded
 * offset collapses the menu after a short delay.
 */
package com.salesforce.android.service.common.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class SalesforceBottomSheetMenu extends LinearLayout {

    /**
     * Supplies the rows: each time setAdapter runs, getView is called once for every position from
     * 0 to getCount minus one, in order.
     */
    public interface MenuAdapter {
        int getCount();
        View getView(SalesforceBottomSheetMenu parent, int position);
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    protected BottomSheetBehavior<SalesforceBottomSheetMenu> behavior;
    protected VisibilityListener visibilityListener;
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;

    public SalesforceBottomSheetMenu(Context context) {
        this(context, null);
    }

    public SalesforceBottomSheetMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SalesforceBottomSheetMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @SuppressLint("CustomViewStyleable")
    public SalesforceBottomSheetMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(SalesforceBottomSheetMenu.VERTICAL);
    }

    /**
     * Moves the sheet to STATE_COLLAPSED, not to STATE_HIDDEN.
     */
    public void hide() {
        if (behavior != null) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public boolean isExpanded() {
        return behavior != null && behavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public void expand() {
        if (behavior != null) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public void toggle() {
        if (isExpanded()) {
            hide();
        } else {
            expand();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On reattach the previous callback is removed first, so an older callback does not also
        // fire on each state change.
        if (behavior != null && bottomSheetCallback != null) {
            behavior.removeBottomSheetCallback(bottomSheetCallback);
        }
        // BottomSheetBehavior.from throws if this view's layout params do not carry a
        // BottomSheetBehavior.
        behavior = BottomSheetBehavior.from(SalesforceBottomSheetMenu.this);
        bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(View bottomSheet, int newBehaviorState) {
                // Only STATE_EXPANDED reports visible; dragging, settling, collapsed and hidden
                // all report false, so the listener can receive false several times in a row.
                if (visibilityListener != null) {
                    visibilityListener.onVisibilityChanged(newBehaviorState == BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        };
        behavior.addBottomSheetCallback(bottomSheetCallback);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Collapse the expanded menu shortly after a touch is released below the behavior's offset.
        if (behavior != null && behavior.getState() == BottomSheetBehavior.STATE_EXPANDED && behavior.getExpandedOffset() < ev.getY() && ev.getAction() == MotionEvent.ACTION_UP) {
            // ev.getY() is relative to this view, and the event is not consumed because the
            // superclass result is returned.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    SalesforceBottomSheetMenu.this.hide();
                }
            }, 200);
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setAdapter(MenuAdapter mMenuAdapter) {
        // Existing rows are dropped, so a second call replaces the menu rather than appending to
        // it.
        removeAllViews();
        for (int i = 0; i < mMenuAdapter.getCount(); i++) {
            addView(mMenuAdapter.getView(this, i));
        }
    }

    public void setOnVisibilityChangedListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }
}
