// Stand-in for org.webrtc.audio.JavaAudioDeviceModule of the served webrtc-sdk, whose module
// lives in native code. It keeps the error callbacks and mute flags; no audio is recorded or
// played.
package org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule implements AudioDeviceModule {

  public enum AudioRecordStartErrorCode { AUDIO_RECORD_START_EXCEPTION, AUDIO_RECORD_START_STATE_MISMATCH }

  public enum AudioTrackStartErrorCode { AUDIO_TRACK_START_EXCEPTION, AUDIO_TRACK_START_STATE_MISMATCH }

  public interface AudioRecordErrorCallback {
    void onWebRtcAudioRecordInitError(String errorMessage);

    void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

    void onWebRtcAudioRecordError(String errorMessage);
  }

  public interface AudioTrackErrorCallback {
    void onWebRtcAudioTrackInitError(String errorMessage);

    void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

    void onWebRtcAudioTrackError(String errorMessage);
  }

  public static class Builder {
    private final Context context;
    private AudioRecordErrorCallback audioRecordErrorCallback;
    private AudioTrackErrorCallback audioTrackErrorCallback;

    private Builder(Context context) {
      this.context = context;
    }

    public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) {
      this.audioRecordErrorCallback = callback;
      return this;
    }

    public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) {
      this.audioTrackErrorCallback = callback;
      return this;
    }

    public JavaAudioDeviceModule createAudioDeviceModule() {
      return new JavaAudioDeviceModule(audioRecordErrorCallback, audioTrackErrorCallback);
    }
  }

  public static Builder builder(Context context) {
    return new Builder(context);
  }

  /**
   * Kept but never called here, unlike the real module, which reports audio failures through them.
   */
  private final AudioRecordErrorCallback audioRecordErrorCallback;
  private final AudioTrackErrorCallback audioTrackErrorCallback;
  private boolean speakerMute;
  private boolean microphoneMute;

  private JavaAudioDeviceModule(AudioRecordErrorCallback audioRecordErrorCallback,
      AudioTrackErrorCallback audioTrackErrorCallback) {
    this.audioRecordErrorCallback = audioRecordErrorCallback;
    this.audioTrackErrorCallback = audioTrackErrorCallback;
  }

  /**
   * Always 0 here; the real module creates and returns its native pointer.
   */
  @Override
  public long getNativeAudioDeviceModulePointer() {
    return 0;
  }

  /**
   * Does nothing; the real one frees the native module.
   */
  @Override
  public void release() {}

  @Override
  public void setSpeakerMute(boolean mute) {
    speakerMute = mute;
  }

  @Override
  public void setMicrophoneMute(boolean mute) {
    microphoneMute = mute;
  }
}
