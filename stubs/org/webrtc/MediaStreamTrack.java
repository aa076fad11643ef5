// Stand-in for org.webrtc.MediaStreamTrack of the served webrtc-sdk, whose state lives in native
// code. This one keeps its id, kind and enabled flag in Java; after dispose() the accessors throw
// IllegalStateException, as the real track does.
package org.webrtc;

public class MediaStreamTrack {
  public static final String AUDIO_TRACK_KIND = "audio";
  public static final String VIDEO_TRACK_KIND = "video";

  private final String id;
  private final String kind;
  private boolean enabled = true;
  private boolean disposed;

  MediaStreamTrack(String id, String kind) {
    this.id = id;
    this.kind = kind;
  }

  public String id() {
    checkMediaStreamTrackExists();
    return id;
  }

  public String kind() {
    checkMediaStreamTrackExists();
    return kind;
  }

  public boolean enabled() {
    checkMediaStreamTrackExists();
    return enabled;
  }

  public boolean setEnabled(boolean enable) {
    checkMediaStreamTrackExists();
    enabled = enable;
    return true;
  }

  public void dispose() {
    checkMediaStreamTrackExists();
    disposed = true;
  }

  public boolean isDisposed() {
    return disposed;
  }

  private void checkMediaStreamTrackExists() {
    if (disposed) {
      throw new IllegalStateException("MediaStreamTrack has been disposed.");
    }
  }
}
