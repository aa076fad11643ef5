// Stand-in for org.webrtc.MediaSource of the served webrtc-sdk, whose source lives in native
// code. It only tracks whether it was disposed.
package org.webrtc;

public class MediaSource {
  private boolean disposed;

  public MediaSource(long nativeSource) {}

  public void dispose() {
    if (disposed) {
      throw new IllegalStateException("MediaSource has been disposed.");
    }
    disposed = true;
  }
}
