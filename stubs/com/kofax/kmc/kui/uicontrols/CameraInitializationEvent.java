// Stand-in for the Kofax Mobile SDK (not served): only the members this app calls, acting as a
// device without the SDK. It is not the SDK; the captured document is an image file (see ImageCaptureView).
package com.kofax.kmc.kui.uicontrols;

public class CameraInitializationEvent {
    public enum CameraInitStatus { CAMERA_VIEW_CREATED }

    private final CameraInitStatus status;

    public CameraInitializationEvent(CameraInitStatus status) {
        this.status = status;
    }

    public CameraInitStatus getCameraInitStatus() {
        return status;
    }
}
