package com.salesforce.android.service.common.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class SalesforcePushUpAndHideBehavior extends CoordinatorLayout.Behavior {

    public SalesforcePushUpAndHideBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    // The child depends on the view placed directly after it in the parent
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Only the next sibling counts. When the child is last in the parent, or the dependency is
        // not in it, no view matches.
        return parent.indexOfChild(dependency) == parent.indexOfChild(child)+1;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        boolean handled = false;

        // The height check keeps the division below from running on zero.
        if (dependency != null && dependency.getHeight() > 0) {
            // Offset that moves the child up by its overlap with the dependency, plus the dependency's own translation
            float translationVal = -1 * (child.getBottom() - dependency.getTop()) + dependency.getTranslationY();
            // Reduce the offset by the child's height scaled by the share of the dependency's height that the offset covers
            float percentDismissed = translationVal / dependency.getHeight();
            // Example: child bottom 100, dependency top 80 and no translation give -20. With
            // dependency height 200 and child height 50, -20 - 50 × -0.1 = -15.
            translationVal = translationVal - (child.getHeight() * percentDismissed);

            child.setTranslationY(translationVal);
            handled = true;
        }
        return handled;
    }
}
