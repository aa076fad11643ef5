// Stand-in for the Salesforce service SDK's view helpers (the SDK is not served): setEnabled sets
// the state of every view inside a group, leaving the group itself to its caller.
package com.salesforce.android.service.common.ui.util;

import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {
    private ViewUtils() {
    }

    public static void setEnabled(View view, boolean enabled) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                child.setEnabled(enabled);
                setEnabled(child, enabled);
            }
        }
    }
}
