// Stand-in for org.webrtc.DefaultVideoEncoderFactory of the served webrtc-sdk, whose software
// encoders are native. It offers no codecs.
package org.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
  public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder,
      boolean enableH264HighProfile) {}

  @Override
  public VideoEncoder createEncoder(VideoCodecInfo info) {
    return null;
  }

  @Override
  public VideoCodecInfo[] getSupportedCodecs() {
    return new VideoCodecInfo[0];
  }
}
