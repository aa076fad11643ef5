// Stand-in for the Kofax Mobile SDK (not served): only the members this app calls, acting as a
// device without the SDK. It is not the SDK; the captured document is an image file (see ImageCaptureView).
package com.kofax.kmc.ken.engines.data;

/** Settings for finding the document's edges; the stand-in only keeps them. */
public class DocumentDetectionSettings {
    public enum DocumentEdgeDetection { GPU }

    private double targetFramePaddingPercent;
    private double maxFillFraction;
    private double maxSkewAngle;
    private double toleranceFraction;
    private double targetFrameAspectRatio;
    private double minFillFraction;
    private double shortEdgeThreshold;
    private double longEdgeThreshold;
    private DocumentEdgeDetection edgeDetection = DocumentEdgeDetection.GPU;

    public void setTargetFramePaddingPercent(double value) { targetFramePaddingPercent = value; }
    public void setMaxFillFraction(double value) { maxFillFraction = value; }
    public void setMaxSkewAngle(double value) { maxSkewAngle = value; }
    public void setToleranceFraction(double value) { toleranceFraction = value; }
    public void setTargetFrameAspectRatio(double value) { targetFrameAspectRatio = value; }
    public void setMinFillFraction(double value) { minFillFraction = value; }
    public void setShortEdgeThreshold(double value) { shortEdgeThreshold = value; }
    public void setLongEdgeThreshold(double value) { longEdgeThreshold = value; }
    public void setEdgeDetection(DocumentEdgeDetection value) { edgeDetection = value; }
}
