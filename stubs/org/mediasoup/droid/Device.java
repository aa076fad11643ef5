// Stand-in for mediasoup-client-android's org.mediasoup.droid.Device (not served here).
// It keeps the router capabilities it is loaded with and creates stand-in transports (see
// SendTransport for the media they send).
package org.mediasoup.droid;

public class Device {
  private String rtpCapabilities;
  private boolean disposed;

  public void load(String routerRtpCapabilities, Object peerConnectionOptions) throws MediasoupException {
    if (disposed) throw new MediasoupException("Device disposed");
    rtpCapabilities = routerRtpCapabilities;
  }

  public boolean isLoaded() {
    return rtpCapabilities != null;
  }

  public String getRtpCapabilities() {
    return rtpCapabilities;
  }

  public boolean canProduce(String kind) {
    // Any loaded device answers true for audio or video whatever the router capabilities are,
    // while mediasoup decides from those capabilities.
    return isLoaded() && ("audio".equals(kind) || "video".equals(kind));
  }

  public SendTransport createSendTransport(SendTransport.Listener listener, String id, String iceParameters,
      String iceCandidates, String dtlsParameters) throws MediasoupException {
    if (!isLoaded()) throw new MediasoupException("Device not loaded");
    return new SendTransport(listener, id, iceCandidates);
  }

  public RecvTransport createRecvTransport(RecvTransport.Listener listener, String id, String iceParameters,
      String iceCandidates, String dtlsParameters, String sctpParameters, Object options, String appData)
      throws MediasoupException {
    if (!isLoaded()) throw new MediasoupException("Device not loaded");
    return new RecvTransport(listener, id, appData);
  }

  public void dispose() {
    disposed = true;
    rtpCapabilities = null;
  }
}
