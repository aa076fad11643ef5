// Stand-in for the Kofax Mobile SDK (not served): only the members this app calls, acting as a
// device without the SDK. It is not the SDK; the captured document is an image file (see ImageCaptureView).
package com.kofax.kmc.kui.uicontrols.captureanimations;

import com.kofax.kmc.ken.engines.data.DocumentDetectionSettings;

/** The criteria a capture must meet; the stand-in only keeps them. */
public class DocumentCaptureExperienceCriteriaHolder {
    private DocumentDetectionSettings detectionSettings;
    private boolean stabilityThresholdEnabled;
    private int stabilityThreshold;
    private boolean pitchThresholdEnabled;
    private int pitchThreshold;
    private boolean rollThresholdEnabled;
    private int rollThreshold;
    private boolean focusEnabled;

    public void setDetectionSettings(DocumentDetectionSettings settings) {
        this.detectionSettings = settings;
    }

    public void setStabilityThresholdEnabled(boolean enabled) {
        this.stabilityThresholdEnabled = enabled;
    }

    public void setStabilityThreshold(int threshold) {
        this.stabilityThreshold = threshold;
    }

    public void setPitchThresholdEnabled(boolean enabled) {
        this.pitchThresholdEnabled = enabled;
    }

    public void setPitchThreshold(int threshold) {
        this.pitchThreshold = threshold;
    }

    public void setRollThresholdEnabled(boolean enabled) {
        this.rollThresholdEnabled = enabled;
    }

    public void setRollThreshold(int threshold) {
        this.rollThreshold = threshold;
    }

    public void setFocusEnabled(boolean enabled) {
        this.focusEnabled = enabled;
    }
}
