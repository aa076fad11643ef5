/*
 * A ScrollView that passes each change in scroll position to an optional listener after the
 * framework has handled it. The listener receives the view itself together with the new and old
 * offsets.
 */
package com.fentafen.athome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * <p>HrbScrollView
 * <p>ScrollView that reports scroll changes to a listener
 */
public class HrbScrollView extends ScrollView {

    private ScrollListener scrollListener;

    public HrbScrollView(Context context) {
        super(context, null);
    }

    public HrbScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // With no listener set, or one cleared by passing null, the scroll is handled and no
        // callback is made.
        if (scrollListener != null)
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
    }

    public void setOnScrollChangedListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
