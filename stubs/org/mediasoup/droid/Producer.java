// Stand-in for mediasoup-client-android's org.mediasoup.droid.Producer (not served here).
package org.mediasoup.droid;

import org.webrtc.MediaStreamTrack;

public class Producer {
  private final String id;
  private final String kind;
  private final MediaStreamTrack track;
  private final Listener listener;
  private final String appData;
  private boolean paused;
  private boolean closed;

  Producer(String id, String kind, MediaStreamTrack track, Listener listener, String appData) {
    this.id = id;
    this.kind = kind;
    this.track = track;
    this.listener = listener;
    this.appData = appData;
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
  }

  public interface Listener {
    void onTransportClose(Producer producer);
  }
}
