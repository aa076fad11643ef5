// Stand-in for the Kofax Mobile SDK (not served): only the members this app calls, acting as a
// device without the SDK. It is not the SDK; the captured document is an image file (see ImageCaptureView).
package com.kofax.kmc.ken.engines.processing;

/** The processing settings string; the stand-in keeps it as given. */
public class ImageProcessorConfiguration {
    private final String settings;

    public ImageProcessorConfiguration(String settings) {
        this.settings = settings;
    }

    public String getSettings() {
        return settings;
    }
}
