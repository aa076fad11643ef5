// Stand-in for the Kofax Mobile SDK (not served): only the members this app calls, acting as a
// device without the SDK. It is not the SDK; the captured document is an image file (see ImageCaptureView).
package com.kofax.kmc.kui.uicontrols;

public interface CameraInitializationListener {
    void onCameraInitialized(CameraInitializationEvent event);
}
