package com.fentafen.athome.widget;

/** Receives pinch scaling from {@link HrbListView} and gives the scale range it allows. */
public interface ScaleTriggerListener {
    float getMinScale();

    float getMaxScale();

    void onScaleChanged(float scaleFactor);
}
