// Stand-in for org.webrtc.DefaultVideoDecoderFactory of the served webrtc-sdk, whose software
// decoders are native. It offers no codecs.
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
  public DefaultVideoDecoderFactory(EglBase.Context eglContext) {}

  @Override
  public VideoDecoder createDecoder(VideoCodecInfo info) {
    return null;
  }

  @Override
  public VideoCodecInfo[] getSupportedCodecs() {
    return new VideoCodecInfo[0];
  }
}
