// Stand-in for mediasoup-client-android's org.mediasoup.droid.Consumer (not served here).
// It carries the ids and kind it was made with, and a stand-in track of that kind with the
// consumer's id; no remote media arrives on it.
package org.mediasoup.droid;

import org.webrtc.AudioTrack;
import org.webrtc.MediaStreamTrack;
import org.webrtc.VideoTrack;

public class Consumer {
  private final String id;
  private final String producerId;
  private final String kind;
  private final String rtpParameters;
  private final Listener listener;
  private final MediaStreamTrack track;
  private boolean paused;
  private boolean closed;

  Consumer(String id, String producerId, String kind, String rtpParameters, Listener listener) {
    this.id = id;
    this.producerId = producerId;
    this.kind = kind;
    this.rtpParameters = rtpParameters;
    this.listener = listener;
    if (MediaStreamTrack.AUDIO_TRACK_KIND.equals(kind)) {
      track = new AudioTrack(id);
    } else if (MediaStreamTrack.VIDEO_TRACK_KIND.equals(kind)) {
      track = new VideoTrack(id);
    } else {
      track = null;
    }
  }

  public String getId() {
    return id;
  }

  public String getProducerId() {
    return producerId;
  }

  public String getKind() {
    return kind;
  }

  public MediaStreamTrack getTrack() {
    return track;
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
    void onTransportClose(Consumer consumer);
  }
}
