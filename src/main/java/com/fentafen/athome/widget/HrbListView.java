/*
 * A ListView that watches pinch gestures and tells a listener, at most once per gesture, when the
 * accumulated pinch scale reaches its lower or upper bound. On the first touch after a listener is
 * set, the touch handler builds a scale detector with bounds taken from that listener. From then
 * on it feeds each event to the detector and resets the scale and trigger flag when the finger
 * lifts or the gesture is cancelled. The scale callback multiplies and clamps the shared scale
 * factor and notifies the listener when the factor sits on a bound. Exceptions from layout and
 * touch handling are reported instead of thrown.
 */
package com.fentafen.athome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ListView;

import com.fentafen.athome.util.AnalyticsHelper;

import app.analytics.ErrorReporter;

/**
 * <p>HrbListView
 * <p>ListView that reports pinch-scale gestures to a listener
 */
public class HrbListView extends ListView {

    private ScaleTriggerListener scaleTriggerListener;

    private ScaleGestureDetector scaleDetector;
    private float scaleFactor = 1;
    private boolean triggerHit = false;

    private float minScale = 0.5f;
    private float maxScale = 1.5f;

    public HrbListView(Context context) {
        super(context, null);
    }

    public HrbListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void layoutChildren() {
        try
        {
            super.layoutChildren();
        }
        catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        try
        {
            // let the ScaleGestureDetector interpret this event
            if (scaleTriggerListener != null) {
                // Bounds are read only here, when the detector is created, so a listener set later
                // keeps the earlier bounds. A minimum outside (0, 1) or a maximum not above 1 is
                // ignored, which leaves the defaults 0.5 and 1.5.
                if (scaleDetector == null) {
                    float newMinScale = scaleTriggerListener.getMinScale();

                    if (newMinScale < 1 && newMinScale > 0)
                        minScale = newMinScale;

                    float newMaxScale = scaleTriggerListener.getMaxScale();

                    if (newMaxScale > 1)
                        maxScale = newMaxScale;

                    scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
                }

                scaleDetector.onTouchEvent(ev);
            }

            final int action = ev.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // reset scale
                    scaleFactor = 1.0F;
                    triggerHit = false;
                    break;

                default:
                    AnalyticsHelper.instance.track("actionError", "Value:" + action);
                    break;
            }

            result = super.onTouchEvent(ev);
        }
        catch (Exception e){
            // If any step above throws, the error is reported and false is returned, so the list
            // does not consume the event.
            ErrorReporter.report(e);
        }

        return result;
    }

    public void setOnScaleTriggerListener(ScaleTriggerListener trigger){
        scaleTriggerListener = trigger;
    }


    /**
     * ScaleListener
     * Callback when the view is scaling.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Accumulate the scale factor of the gesture
            scaleFactor *= detector.getScaleFactor();

            // Clamp the scale factor to the range [minScale, maxScale]
            scaleFactor = Math.max(minScale, Math.min(scaleFactor, maxScale));

            AnalyticsHelper.instance.track("TvListView", "onScale mScaleFactor=" + scaleFactor);

            // fire off call back at min/max scale
            if (!triggerHit)
            {
                // Exact equality works because the value was just clamped. Starting at 1, pinch
                // factors of 0.8 and then 0.6 give 0.48, which is clamped to 0.5 and so equals
                // minScale. That sets triggerHit, and no further callback fires until the next up
                // or cancel.
                if (scaleFactor == minScale){
                    AnalyticsHelper.instance.track("TvListView", "onScale mTriggerHit");
                    triggerHit = true;
                }
                else if (scaleFactor == maxScale) {
                    AnalyticsHelper.instance.track("TvListView", "onScale mTriggerHit");
                    triggerHit = true;
                }

                if (triggerHit && scaleTriggerListener != null)
                    scaleTriggerListener.onScaleChanged(scaleFactor);
            }

            return true;
        }
    }
}
