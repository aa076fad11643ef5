// Stand-in for mediasoup-client-android's org.mediasoup.droid.Producer (not served here). A video
// producer hands its track's frames to its transport while it is neither paused nor closed.
package org.mediasoup.droid;

import org.webrtc.MediaStreamTrack;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

public class Producer {
  private final String id;
  private final String kind;
  private final MediaStreamTrack track;
  /**
   * Never called in this stub; the real producer reports its transport closing through it.
   */
  private final Listener listener;
  private final String appData;
  private volatile boolean paused;
  private volatile boolean closed;
  private final VideoSink sink;

  Producer(SendTransport transport, String id, String kind, MediaStreamTrack track, Listener listener, String appData) {
    this.id = id;
    this.kind = kind;
    this.track = track;
    this.listener = listener;
    this.appData = appData;
    sink = frame -> {
      if (!paused && !closed) transport.send(frame);
    };
    if (track instanceof VideoTrack) ((VideoTrack) track).addSink(sink);
  }

  public String getId() {
    return id;
  }

  public String getKind() {
    return kind;
  }

  public MediaStreamTrack getTrack() {
    return track;
  }

  public boolean isPaused() {
    return paused;
  }

  public boolean isClosed() {
    return closed;
  }

  public void pause() {
    paused = true;
  }

  public void resume() {
    paused = false;
  }

  public void close() {
    closed = true;
    if (track instanceof VideoTrack && !track.isDisposed()) ((VideoTrack) track).removeSink(sink);
  }

  public interface Listener {
    void onTransportClose(Producer producer);
  }
}
