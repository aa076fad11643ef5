// Stand-in for org.webrtc.VideoTrack of the served webrtc-sdk (native). Sinks are kept in the
// private map "sinks", as in the real class (read reflectively by the SDK); while the track is
// enabled, the frames of the source it was made from (see VideoSource) reach them.
package org.webrtc;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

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
    synchronized (sinks) {
      sinks.put(sink, (long) sinks.size());
    }
  }

  public void removeSink(VideoSink sink) {
    synchronized (sinks) {
      sinks.remove(sink);
    }
  }

  void onFrame(VideoFrame frame) {
    List<VideoSink> targets;
    synchronized (sinks) {
      if (isDisposed() || !enabled()) return;
      targets = new ArrayList<>(sinks.keySet());
    }
    for (VideoSink sink : targets) sink.onFrame(frame);
  }

  @Override
  public void dispose() {
    synchronized (sinks) {
      sinks.clear();
      super.dispose();
    }
  }
}
