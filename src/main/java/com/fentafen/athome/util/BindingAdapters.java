package com.fentafen.athome.util;

import android.view.View;

import androidx.databinding.BindingAdapter;

/**
 * Binding adapters used by the generated bindings. Texts and images go through
 * {@link ViewHelper#setHtmlText} and {@link ViewHelper#loadImage}.
 */
public final class BindingAdapters {
    private BindingAdapters() {
    }

    /** app:enabled: enables or disables the view. */
    @BindingAdapter("enabled")
    public static void bindEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
    }
}
