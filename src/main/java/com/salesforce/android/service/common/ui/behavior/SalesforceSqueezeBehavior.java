/*
 * Resizes and shifts a CoordinatorLayout child so it fills the gap between two sibling views named
 * by layout attributes, one above it and one overlapping from below. The constructor reads both
 * view ids once. layoutDependsOn ties the child to those ids. Each time either view changes,
 * onDependentViewChanged looks both up again and recomputes the child's height and vertical offset
 * from their current bounds and translations.
 */
package com.salesforce.android.service.common.ui.behavior;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import servicechat.R;

public class SalesforceSqueezeBehavior extends CoordinatorLayout.Behavior {

    private int beneathViewId;
    private int overViewId;

    public SalesforceSqueezeBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.SalesforceSqueezeBehavior, 0, 0);
        try {
            beneathViewId = a.getResourceId(R.styleable.SalesforceSqueezeBehavior_salesforce_squeeze_beneath_view, 0);
            overViewId = a.getResourceId(R.styleable.SalesforceSqueezeBehavior_salesforce_squeeze_over_view, 0);
        } finally {
            a.recycle();
        }
    }

    // The child depends on the configured beneath and over views
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency.getId() == beneathViewId || dependency.getId() == overViewId;
    }

    // Resizes the child to fit between the beneath and over views
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        boolean handled = false;

        View beneathView = parent.findViewById(beneathViewId);
        View overView = parent.findViewById(overViewId);

        // A view that cannot be found counts as zero in every term, so the child then reaches that
        // edge of the parent.
        int beneathOffset = beneathView != null ? beneathView.getBottom() : 0;
        int beneathHeight = beneathView != null ? beneathView.getHeight() : 0;
        int beneathTranslation = beneathView != null ? (int) beneathView.getTranslationY() : 0;

        int overHeight = overView != null ? overView.getHeight() : 0;
        int overTranslation = overView != null ? (int) overView.getTranslationY() : 0;

        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // For example, a 1000 px parent, a beneath view with bottom 100 and translation -20, and
        // an over view with height 200 and translation 50 give 1000 - 100 + 20 - 200 + 50 = 770
        // px.
        lp.height = parent.getHeight() - beneathOffset - beneathTranslation - overHeight + overTranslation;
        child.setLayoutParams(lp);
        // The child is pushed down by the beneath view's full height, not by its bottom edge.
        child.setTranslationY(beneathHeight);
        // Returning true tells the CoordinatorLayout that the child changed, on every call.
        handled = true;

        return handled;
    }
}
