/*
 * Tells a caller the saved file name and its directory once an AttachmentDownloader task finishes.
 */
package com.fentafen.athome.util;

public interface DownloadCallback {
    void onDownloadFinished(String fileName, String filesDir);
}
