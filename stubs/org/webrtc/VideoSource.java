// Stand-in for org.webrtc.VideoSource of the served webrtc-sdk, whose track source lives in native
// code. The frames its capturer observer is given go on to the tracks made from it.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource extends MediaSource {
  private final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
  private final CapturerObserver capturerObserver = new CapturerObserver() {
    @Override
    public void onCapturerStarted(boolean success) {}

    @Override
    public void onCapturerStopped() {}

    @Override
    public void onFrameCaptured(VideoFrame frame) {
      for (VideoTrack track : tracks) track.onFrame(frame);
    }
  };

  public VideoSource(long nativeSource) {
    super(nativeSource);
  }

  public CapturerObserver getCapturerObserver() {
    return capturerObserver;
  }

  void addTrack(VideoTrack track) {
    tracks.add(track);
  }

  @Override
  public void dispose() {
    tracks.clear();
    super.dispose();
  }
}
