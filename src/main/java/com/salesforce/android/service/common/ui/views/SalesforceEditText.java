package com.salesforce.android.service.common.ui.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.android.material.textfield.TextInputEditText;

import servicechat.R;
import com.salesforce.android.service.common.ui.text.TextStyler;

public class SalesforceEditText extends TextInputEditText {
    public SalesforceEditText(Context context) {
        super(context);
    }

    public SalesforceEditText(Context context, AttributeSet attr) {
        this(context, attr, R.attr.editTextStyle);
    }

    public SalesforceEditText(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        final TextStyler styler = TextStyler.create(context, attr);
        setTypeface(styler.getTypeface());
        // This runs before the watcher is added, so the initial text is transformed only here.
        setText(styler.transform(getText()));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                styler.transform(s);
            }
        });
        this.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the view with id salesforce_message_input gets this handling, and other
                // views are left alone.
                if (view.getId() == R.id.salesforce_message_input) {
                    // Keep the parent from intercepting touches until the touch is released
                    view.getParent()
                            .requestDisallowInterceptTouchEvent(true);
                    // Masking strips pointer index bits so that only the action code is compared.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            view.getParent()
                                    .requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false lets the EditText still handle the touch itself, such as placing
                // the cursor.
                return false;
            }
        });
    }

    int getMaxGrowHeight() {
        // Get the default display's real size
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the limit is 0.
        if (wm == null) {
            return 0;
        }
        Display display = wm.getDefaultDisplay();
        Point sizePoint = new Point();
        display.getRealSize(sizePoint);

        // Get the visible height of the app's window (height - status bar - soft keyboard)
        Rect rect = new Rect();
        // Any other context reads the frame through this view's own window.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        } else {
            getWindowVisibleDisplayFrame(rect);
        }
        int visibleHeight = rect.height();

        // The max height is half the visible height
        int maxGrowHeight = visibleHeight / 2;
        // Example: a visible frame 1800 px tall gives a limit of 900 px.
        return maxGrowHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set the EditText max height to its particular method of calculating its max height
        // this is done so that this can grow to half of the visible window if needed.
        setMaxHeight(getMaxGrowHeight());
        // The limit is recomputed on every measure pass, so it follows the visible frame as it
        // changes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
