// Stand-in for org.webrtc.VideoTrack of the served webrtc-sdk (native). Sinks are kept in the
// private map "sinks", as in the real class (read reflectively by the SDK); no frames are
// delivered to them.
package org.webrtc;

import java.util.IdentityHashMap;

public class VideoTrack extends MediaStreamTrack {
  private final IdentityHashMap<VideoSink, Long> sinks = new IdentityHashMap<>();

  public VideoTrack(String id) {
    super(id, VIDEO_TRACK_KIND);
  }

  public void addSink(VideoSink sink) {
    if (sink == null) {
      throw new IllegalArgumentException("The VideoSink is not allowed to be null");
    }
    id();
    sinks.put(sink, (long) sinks.size());
  }

  public void removeSink(VideoSink sink) {
    sinks.remove(sink);
  }

  @Override
  public void dispose() {
    sinks.clear();
    super.dispose();
  }
}
