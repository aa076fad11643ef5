/*
 * Button whose typeface and text pass through a TextStyler built from the layout attributes, so
 * text set later gets the same transformation.
 */
package com.salesforce.android.service.common.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import servicechat.R;
import com.salesforce.android.service.common.ui.text.TextStyler;

public class SalesforceButton extends AppCompatButton {
    private final TextStyler styler;

    public SalesforceButton(Context context) {
        super(context);
        // With no styler, setText passes text through unchanged.
        styler = null;
    }

    public SalesforceButton(Context context, AttributeSet attr) {
        this(context, attr, R.attr.buttonStyle);
    }

    public SalesforceButton(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        styler = TextStyler.create(context, attr);
        setTypeface(styler.getTypeface());
        // The superclass constructor can call setText before styler is assigned, so the current
        // text is transformed here once the styler exists.
        super.setText(styler.transform(getText()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles the enabled state, bounds and pressed state before it
        // fires a click.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // Reports the click as handled even when no click listener ran.
        return true;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText((styler != null) ? styler.transform(text) : text, type);
    }
}
