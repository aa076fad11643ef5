// Stand-in for org.webrtc.AudioTrack of the served webrtc-sdk (native). It keeps the volume it is
// given; no audio is played.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
  private double volume = 1.0;

  public AudioTrack(String id) {
    super(id, AUDIO_TRACK_KIND);
  }

  public void setVolume(double volume) {
    id();
    this.volume = volume;
  }
}
