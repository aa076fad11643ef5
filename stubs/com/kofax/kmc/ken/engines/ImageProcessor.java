// Stand-in for the Kofax Mobile SDK (not served): only the members this app calls, acting as a
// device without the SDK. It is not the SDK; the captured document is an image file (see ImageCaptureView).
package com.kofax.kmc.ken.engines;

import com.kofax.kmc.ken.engines.data.Image;
import com.kofax.kmc.ken.engines.processing.ImageProcessorConfiguration;
import com.kofax.kmc.kut.utilities.error.ErrorInfo;
import com.kofax.kmc.kut.utilities.error.KmcException;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Analyses and processes images. The stand-in's analysis finds no fault, and processing copies
 * the image file unchanged to the processed-image path. Both finish after the call returns: their
 * events reach the listeners on the main thread, as the app (which shows its progress dialog after
 * asking) expects.
 */
public class ImageProcessor {
    public interface ImageOutListener {
        void imageOut(ImageOutEvent event);
    }

    public interface AnalysisCompleteListener {
        void analysisComplete(AnalysisCompleteEvent event);
    }

    public static class ImageOutEvent {
        private final Image image;

        public ImageOutEvent(Image image) {
            this.image = image;
        }

        public Image getImage() {
            return image;
        }
    }

    public static class AnalysisCompleteEvent {
        private final ErrorInfo status;
        private final Image image;

        public AnalysisCompleteEvent(ErrorInfo status, Image image) {
            this.status = status;
            this.image = image;
        }

        public ErrorInfo getStatus() {
            return status;
        }

        public Image getImage() {
            return image;
        }
    }

    private final List<ImageOutListener> imageOutListeners = new ArrayList<>();
    private final List<AnalysisCompleteListener> analysisListeners = new ArrayList<>();
    private Image.ImageMimeType mimeType;
    private Image.ImageRep representation;
    private String processedImageFilePath;

    public void addImageOutEventListener(ImageOutListener listener) {
        imageOutListeners.add(listener);
    }

    public void removeImageOutEventListener(ImageOutListener listener) {
        imageOutListeners.remove(listener);
    }

    public void addAnalysisCompleteEventListener(AnalysisCompleteListener listener) {
        analysisListeners.add(listener);
    }

    public void setProcessedImageMimeType(Image.ImageMimeType mimeType) {
        this.mimeType = mimeType;
    }

    public void setProcessedImageRepresentation(Image.ImageRep representation) {
        this.representation = representation;
    }

    public void setProcessedImageFilePath(String path) {
        this.processedImageFilePath = path;
    }

    public void doQuickAnalysis(Image image, boolean generateImage) {
        AnalysisCompleteEvent event = new AnalysisCompleteEvent(ErrorInfo.KMC_SUCCESS, image);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AnalysisCompleteListener listener : new ArrayList<>(analysisListeners)) {
                listener.analysisComplete(event);
            }
        });
    }

    public void processImage(Image image, ImageProcessorConfiguration configuration) throws KmcException {
        Image out = image;
        if (processedImageFilePath != null) {
            try {
                Files.copy(new File(image.getImageFilePath()).toPath(), new File(processedImageFilePath).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new KmcException("Unable to write the processed image", e);
            }
            out = new Image(processedImageFilePath);
        }
        ImageOutEvent event = new ImageOutEvent(out);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ImageOutListener listener : new ArrayList<>(imageOutListeners)) {
                listener.imageOut(event);
            }
        });
    }
}
