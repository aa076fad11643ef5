package com.fentafen.athome.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStructure;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import com.fentafen.athome.util.AppConfig;

/**
 * <p>HrbWebView
 * <p>WebView that supports nested scrolling and does not keep cached data
 */
public class HrbWebView extends WebView implements NestedScrollingChild {
    private NestedScrollingChildHelper nestedScrollHelper;

    private int lastTouchY;
    private int scrollOffset;
    private final int[] parentOffset = new int[2];
    private final int[] scrollConsumed = new int[2];


    // no XML constructor - For setting up native views from Java code (Not External XML files)
    public HrbWebView(Context context) {
        this(context, null);
        setupWebView(context);
    }

    // default XML constructor:
    // inflated and finished. Perform inflation from XML and apply a class-specific base style
    public HrbWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
        setupWebView(context);
    }

    // the most specific XML constructor: inflation tasks in this constructor
    public HrbWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Must exist before setNestedScrollingEnabled below, since that override delegates to the
        // helper.
        nestedScrollHelper = new NestedScrollingChildHelper(this);

        // set NestedScrollingEnabled flag
        setNestedScrollingEnabled(true);

        setupWebView(context);
    }

    private void setupWebView(Context context) {
        //changing the WebView data directory suffix that identifies Android’s WebView data directories
        // Android 9 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = AppConfig.instance.getProcessSuffix(context);
            String packageName = getContext().getPackageName();

            // Only a process whose name differs from the package name gets a suffix. A null name
            // leaves the default directory.
            if (processName != null)
                if (!packageName.equals(processName))
                    WebView.setDataDirectorySuffix(processName);
        }

        // Nothing loads from or stays in the cache, and history, disk cache and form data present
        // when the view is built are cleared.
        WebSettings settings = getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        clearHistory();
        clearCache(true);
        clearFormData();
        settings.setSaveFormData(false);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollHelper.isNestedScrollingEnabled();
    }

    /**
     * Marks all content of this WebView as sensitive for autofill services.
     */
    @Override
    public void onProvideAutofillStructure(ViewStructure structure, int flags) {
        super.onProvideAutofillStructure(structure, flags);
        // Autofill services are told the whole structure holds sensitive data.
        structure.setDataIsSensitive(true); // all app data within a WebView is sensitive
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        // Offsetting a copy leaves the caller's event unchanged.
        MotionEvent motionEvent = MotionEvent.obtain(event); // work on a copy of the event
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // The offset adds up only within one gesture, so it resets before this DOWN is
            // shifted.
            scrollOffset = 0; // reset the accumulated offset for a new gesture
        }

        // Taken before shifting, so lastY is the raw touch position used for deltas.
        int lastY = (int) motionEvent.getY();
        // Shifts the event by how far the parent has moved this view during the gesture, keeping
        // coordinates steady for the WebView.
        motionEvent.offsetLocation(0, scrollOffset); // shift by the accumulated nested scroll offset

        switch (action) {
            case MotionEvent.ACTION_DOWN: // 0 First finger down
                result = super.onTouchEvent(motionEvent);
                lastTouchY = lastY;
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_UP:  // 1 All fingers up
            case MotionEvent.ACTION_CANCEL: // 3 Gesture interrupted
                result = super.onTouchEvent(motionEvent);
                stopNestedScroll();
                break;
            case MotionEvent.ACTION_MOVE: // 2 Scrolling motion, dispatch nested pre-scroll and scroll while tracking the y offset.
                // Positive when the finger moves up. For example, lastTouchY 300 and lastY 280
                // give deltaY 20.
                int deltaY = lastTouchY - lastY;
                // The parent scrolls first. Its consumed part is removed from deltaY, and its
                // movement in the window is taken out of the tracked position so it is not counted
                // again.
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, parentOffset)) {
                    deltaY -= scrollConsumed[1];
                    lastTouchY = lastY - parentOffset[1];
                    motionEvent.offsetLocation(0, -parentOffset[1]);
                    scrollOffset += parentOffset[1];
                }
                result = super.onTouchEvent(motionEvent);

                if (dispatchNestedScroll(0, parentOffset[1], 0, deltaY, parentOffset)) {
                    motionEvent.offsetLocation(0, parentOffset[1]);
                    scrollOffset += parentOffset[1];
                    lastTouchY -= parentOffset[1];
                }
                break;
            // Other actions, such as a second pointer going down or up, are not passed to the
            // WebView and return false.
            default:
                result = false;
                break;
        }

        motionEvent.recycle();
        return result;
    }

    /**
     * Enables or disables nested scrolling for this view.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollHelper.stopNestedScroll();
    }
}
