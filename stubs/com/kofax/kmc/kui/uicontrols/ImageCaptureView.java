// Stand-in for the Kofax Mobile SDK (not served): only the members this app calls, acting as a
// device without the SDK. It is not the SDK; the captured document is an image file (see ImageCaptureView).
package com.kofax.kmc.kui.uicontrols;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.kofax.kmc.ken.engines.data.Image;
import com.kofax.kmc.kui.uicontrols.data.Flash;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera view. This stand-in has no camera: it reports the view as created when a listener
 * is added, and a picture hands the listeners the image file {@link #documentFile} (by default
 * document.jpg in the app's cache folder) as the captured document.
 */
public class ImageCaptureView extends FrameLayout {
    /** The image file handed out as the captured document; null means cacheDir/document.jpg. */
    public static File documentFile;

    private final List<ImageCapturedListener> capturedListeners = new ArrayList<>();
    private final List<CameraInitializationListener> initListeners = new ArrayList<>();
    private final List<CameraInitializationFailedListener> failedListeners = new ArrayList<>();
    private Flash flash = Flash.OFF;
    private boolean useVideoFrame;

    public ImageCaptureView(Context context) {
        super(context);
    }

    public ImageCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnImageCapturedListener(ImageCapturedListener listener) {
        capturedListeners.add(listener);
    }

    public void removeOnImageCapturedListener(ImageCapturedListener listener) {
        capturedListeners.remove(listener);
    }

    public void addCameraInitializationListener(CameraInitializationListener listener) {
        initListeners.add(listener);
        post(() -> {
            if (initListeners.contains(listener)) {
                listener.onCameraInitialized(new CameraInitializationEvent(CameraInitializationEvent.CameraInitStatus.CAMERA_VIEW_CREATED));
            }
        });
    }

    public void removeCameraInitializationListener(CameraInitializationListener listener) {
        initListeners.remove(listener);
    }

    public void addCameraInitializationFailedListener(CameraInitializationFailedListener listener) {
        failedListeners.add(listener);
    }

    public void removeCameraInitializationFailedListener(CameraInitializationFailedListener listener) {
        failedListeners.remove(listener);
    }

    public boolean isFlashSupported(Flash mode) {
        return mode == Flash.OFF || getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public void setFlash(Flash mode) {
        flash = mode;
    }

    public Flash getFlash() {
        return flash;
    }

    public void setUseVideoFrame(boolean useVideoFrame) {
        this.useVideoFrame = useVideoFrame;
    }

    public int getImagePreviewHeight() {
        return getHeight();
    }

    public int getImagePreviewWidth() {
        return getWidth();
    }

    /** Takes the picture now: the listeners get the document file as the captured image. */
    public void forceTakePicture() {
        File file = documentFile != null ? documentFile : new File(getContext().getCacheDir(), "document.jpg");
        ImageCapturedEvent event = new ImageCapturedEvent(new Image(file.getAbsolutePath()));
        for (ImageCapturedListener listener : new ArrayList<>(capturedListeners)) {
            listener.onImageCaptured(event);
        }
    }
}
