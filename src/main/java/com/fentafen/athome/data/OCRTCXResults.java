package com.fentafen.athome.data;

import java.io.Serializable;

/**
 * Model class to keep track of OCR TCX Results.
 */
public class OCRTCXResults implements Serializable{
    /**
     * This fixed value keeps earlier serialized objects loadable after field changes.
     */
    private static final long serialVersionUID = -7927264122635570272L;
    // OCR Success Result value
    private boolean performOcrResult;
    // Smart Import Success Result value
    private boolean smartImportSuccess;
    // Reason for the result
    private String reason;

    public void setPerformOcrResult(boolean performOcrResult) {
        this.performOcrResult = performOcrResult;
    }

    public boolean isPerformOcrResult() {
        return performOcrResult;
    }

    public void setSmartImportSuccess(boolean smartImportSuccess) {
        this.smartImportSuccess = smartImportSuccess;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        // Labels differ from the field names, and only the OCR value is quoted, so parsers of this
        // text must match these labels.
        return "OCRTCXResults{" +
                "mPerformOCRResult='" + performOcrResult + '\'' +
                ", mSmartImportSuccess=" + smartImportSuccess +
                ", mReason=" + reason +
                '}';
    }
}
