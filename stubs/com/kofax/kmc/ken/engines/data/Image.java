// Stand-in for the Kofax Mobile SDK (not served): only the members this app calls, acting as a
// device without the SDK. It is not the SDK; the captured document is an image file (see ImageCaptureView).
package com.kofax.kmc.ken.engines.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;

/** A captured or processed image, held as the path of its image file. */
public class Image implements Serializable {
    public enum ImageMimeType { MIMETYPE_TIFF }

    public enum ImageRep { IMAGE_REP_BOTH }

    /** The quality flags of a quick analysis; the stand-in finds no fault. */
    public static class QuickAnalysisFeedback implements Serializable {
        public boolean isBlurry() { return false; }
        public boolean isGlareDetected() { return false; }
        public boolean isOversaturated() { return false; }
        public boolean isUndersaturated() { return false; }
    }

    private final String filePath;
    private final QuickAnalysisFeedback quickAnalysisFeedback = new QuickAnalysisFeedback();

    public Image(String filePath) {
        this.filePath = filePath;
    }

    public String getImageFilePath() {
        return filePath;
    }

    public Bitmap getImageBitmap() {
        return BitmapFactory.decodeFile(filePath);
    }

    public int getImageDPI() {
        return 0;
    }

    public QuickAnalysisFeedback getImageQuickAnalysisFeedBack() {
        return quickAnalysisFeedback;
    }
}
