// Stand-in for the Kofax Mobile SDK (not served): only the members this app calls, acting as a
// device without the SDK. It is not the SDK; the captured document is an image file (see ImageCaptureView).
package com.kofax.kmc.kui.uicontrols.captureanimations;

import com.kofax.kmc.kui.uicontrols.ImageCaptureView;

/**
 * The guided capture over an ImageCaptureView. The stand-in shows no guidance: once armed by
 * takePicture it "finds" the document after {@link #AUTO_CAPTURE_DELAY_MS} and takes it, handing the
 * view's listeners the document file, as the SDK does when its capture criteria are met; the app's
 * shutter (forceTakePicture on the view) takes it at once. Destroying the experience disarms it.
 */
public class DocumentCaptureExperience {
    /** How long the stand-in's document takes to "steady" before it is taken. */
    public static final long AUTO_CAPTURE_DELAY_MS = 1500;

    private ImageCaptureView view;
    private Runnable pendingCapture;
    private CaptureMessage userInstructionMessage = new CaptureMessage();
    private CaptureMessage zoomInMessage = new CaptureMessage();
    private CaptureMessage zoomOutMessage = new CaptureMessage();
    private CaptureMessage centerMessage = new CaptureMessage();
    private CaptureMessage capturedMessage = new CaptureMessage();
    private CaptureMessage holdSteadyMessage = new CaptureMessage();
    private CaptureMessage holdParallelMessage = new CaptureMessage();
    private final CaptureMessage rotateMessage = new CaptureMessage();
    private DocumentCaptureExperienceCriteriaHolder criteria;
    private boolean animationTutor;
    private int guidanceFrameColor;

    public DocumentCaptureExperience(ImageCaptureView view) {
        this.view = view;
    }

    public void enableAnimationTutor(boolean enabled) {
        this.animationTutor = enabled;
    }

    public void setGuidanceFrameColor(int color) {
        this.guidanceFrameColor = color;
    }

    public void setCaptureCriteria(DocumentCaptureExperienceCriteriaHolder criteria) {
        this.criteria = criteria;
    }

    public CaptureMessage getUserInstructionMessage() { return userInstructionMessage; }
    public void setUserInstructionMessage(CaptureMessage message) { userInstructionMessage = message; }
    public CaptureMessage getZoomInMessage() { return zoomInMessage; }
    public void setZoomInMessage(CaptureMessage message) { zoomInMessage = message; }
    public CaptureMessage getZoomOutMessage() { return zoomOutMessage; }
    public void setZoomOutMessage(CaptureMessage message) { zoomOutMessage = message; }
    public CaptureMessage getCenterMessage() { return centerMessage; }
    public void setCenterMessage(CaptureMessage message) { centerMessage = message; }
    public CaptureMessage getCapturedMessage() { return capturedMessage; }
    public void setCapturedMessage(CaptureMessage message) { capturedMessage = message; }
    public CaptureMessage getHoldSteadyMessage() { return holdSteadyMessage; }
    public void setHoldSteadyMessage(CaptureMessage message) { holdSteadyMessage = message; }
    public CaptureMessage getHoldParallelMessage() { return holdParallelMessage; }
    public void setHoldParallelMessage(CaptureMessage message) { holdParallelMessage = message; }
    public CaptureMessage getRotateMessage() { return rotateMessage; }

    /** Arms the capture: the document is taken once it has held steady (once per arming). */
    public void takePicture() {
        if (view == null) {
            throw new IllegalStateException("The experience was destroyed");
        }
        if (pendingCapture == null) {
            final ImageCaptureView target = view;
            pendingCapture = () -> {
                pendingCapture = null;
                target.forceTakePicture();
            };
            view.postDelayed(pendingCapture, AUTO_CAPTURE_DELAY_MS);
        }
    }

    public void takePictureContinually() {
        takePicture();
    }

    public void destroy() {
        if (view != null && pendingCapture != null) {
            view.removeCallbacks(pendingCapture);
        }
        pendingCapture = null;
        view = null;
    }
}
