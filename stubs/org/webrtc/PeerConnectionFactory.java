// Stand-in for org.webrtc.PeerConnectionFactory of the served webrtc-sdk, which needs the native
// WebRTC library this JVM cannot load. The factory can be built and disposed, and it makes
// stand-in audio sources and tracks (no sound is captured) and video sources and tracks, whose
// tracks carry the frames a capturer gives the source.
package org.webrtc;

import org.webrtc.audio.AudioDeviceModule;

public class PeerConnectionFactory {
  private final AudioDeviceModule audioDeviceModule;
  private boolean disposed;

  private PeerConnectionFactory(AudioDeviceModule audioDeviceModule) {
    this.audioDeviceModule = audioDeviceModule;
  }

  public static class Options {
  }

  public static class Builder {
    private AudioDeviceModule audioDeviceModule;

    private Builder() {}

    public Builder setOptions(Options options) {
      return this;
    }

    public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
      this.audioDeviceModule = audioDeviceModule;
      return this;
    }

    public Builder setVideoEncoderFactory(VideoEncoderFactory videoEncoderFactory) {
      return this;
    }

    public Builder setVideoDecoderFactory(VideoDecoderFactory videoDecoderFactory) {
      return this;
    }

    public PeerConnectionFactory createPeerConnectionFactory() {
      return new PeerConnectionFactory(audioDeviceModule);
    }
  }

  public static Builder builder() {
    return new Builder();
  }

  public AudioSource createAudioSource(MediaConstraints constraints) {
    checkNotDisposed();
    return new AudioSource(0);
  }

  public AudioTrack createAudioTrack(String id, AudioSource source) {
    checkNotDisposed();
    return new AudioTrack(id);
  }

  public VideoSource createVideoSource(boolean isScreencast) {
    checkNotDisposed();
    return new VideoSource(0);
  }

  public VideoTrack createVideoTrack(String id, VideoSource source) {
    checkNotDisposed();
    VideoTrack track = new VideoTrack(id);
    source.addTrack(track);
    return track;
  }

  public void dispose() {
    checkNotDisposed();
    if (audioDeviceModule != null) audioDeviceModule.release();
    disposed = true;
  }

  private void checkNotDisposed() {
    if (disposed) throw new IllegalStateException("PeerConnectionFactory has been disposed.");
  }
}
