package com.fentafen.athome.widget;

/** Receives the scroll position changes of an {@link HrbScrollView}. */
public interface ScrollListener {
    void onScrollChanged(HrbScrollView scrollView, int x, int y, int oldX, int oldY);
}
