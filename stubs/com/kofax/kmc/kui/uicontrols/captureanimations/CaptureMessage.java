// Stand-in for the Kofax Mobile SDK (not served): only the members this app calls, acting as a
// device without the SDK. It is not the SDK; the captured document is an image file (see ImageCaptureView).
package com.kofax.kmc.kui.uicontrols.captureanimations;

/** One guidance message of a capture experience; the stand-in only keeps its settings. */
public class CaptureMessage {
    public enum KUIMessageOrientation { UNKNOWN }

    private String message;
    private int textSize;
    private KUIMessageOrientation orientation = KUIMessageOrientation.UNKNOWN;
    private int backgroundColor;
    private int textColor;
    private boolean visible = true;

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setOrientation(KUIMessageOrientation orientation) {
        this.orientation = orientation;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
