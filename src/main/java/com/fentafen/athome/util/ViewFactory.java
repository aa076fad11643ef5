/*
 * Single-method interface that builds a View for a parent ViewGroup from an existing View
 * argument.
 */
package com.fentafen.athome.util;

import android.view.View;
import android.view.ViewGroup;

public interface ViewFactory {
    View createView(View existingView, ViewGroup parent);
}
