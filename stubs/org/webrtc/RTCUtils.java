// Stand-in for org.webrtc.RTCUtils, a helper shipped with mediasoup-client-android (not served here;
// org.webrtc itself comes from the served webrtc-sdk). Builds one RTP encoding from its fields.
package org.webrtc;

public class RTCUtils {
  public static RtpParameters.Encoding genRtpEncodingParameters(String rid, boolean active, double bitratePriority,
      int networkPriority, Integer maxBitrateBps, Integer minBitrateBps, Integer maxFramerate,
      Integer numTemporalLayers, Double scaleResolutionDownBy, long ssrc, boolean adaptiveAudioPacketTime) {
    RtpParameters.Encoding encoding = new RtpParameters.Encoding(rid, active, scaleResolutionDownBy);
    encoding.bitratePriority = bitratePriority;
    encoding.networkPriority = networkPriority;
    encoding.maxBitrateBps = maxBitrateBps;
    encoding.minBitrateBps = minBitrateBps;
    encoding.maxFramerate = maxFramerate;
    encoding.numTemporalLayers = numTemporalLayers;
    encoding.ssrc = ssrc;
    encoding.adaptiveAudioPacketTime = adaptiveAudioPacketTime;
    return encoding;
  }
}
