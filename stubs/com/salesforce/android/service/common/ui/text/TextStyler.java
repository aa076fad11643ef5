// Stand-in for the Salesforce service SDK's text styler (the SDK is not served): only what
// SalesforceButton and SalesforceEditText call. Reads android:textAllCaps from the view's
// attributes and upper-cases the text when it is set.
package com.salesforce.android.service.common.ui.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import java.util.Locale;

public class TextStyler {
    private final Typeface typeface;
    private final boolean allCaps;

    private TextStyler(Typeface typeface, boolean allCaps) {
        this.typeface = typeface;
        this.allCaps = allCaps;
    }

    public static TextStyler create(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textAllCaps});
        boolean allCaps;
        try {
            allCaps = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
        return new TextStyler(Typeface.DEFAULT, allCaps);
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public CharSequence transform(CharSequence text) {
        if (text == null || !allCaps) {
            return text;
        }
        return text.toString().toUpperCase(Locale.getDefault());
    }
}
