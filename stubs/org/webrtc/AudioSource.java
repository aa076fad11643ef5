// Stand-in for org.webrtc.AudioSource of the served webrtc-sdk (native); see MediaSource.
package org.webrtc;

public class AudioSource extends MediaSource {
  public AudioSource(long nativeSource) {
    super(nativeSource);
  }
}
