// Stand-in for the Salesforce service SDK's touch point (the SDK is not served): a view-local
// point where a touch happened, made with of(x, y).
package com.salesforce.android.service.common.ui.geometry;

public final class TouchPoint {
    private final int x;
    private final int y;

    private TouchPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static TouchPoint of(int x, int y) {
        return new TouchPoint(x, y);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
