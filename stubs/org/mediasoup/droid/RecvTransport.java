// Stand-in for mediasoup-client-android's org.mediasoup.droid.RecvTransport (not served here).
// consume() makes a stand-in Consumer without a media track.
package org.mediasoup.droid;

public class RecvTransport extends Transport {
  private final Listener listener;
  private final String appData;

  RecvTransport(Listener listener, String id, String appData) {
    super(id);
    this.listener = listener;
    this.appData = appData;
  }

  public Consumer consume(Consumer.Listener listener, String id, String producerId, String kind,
      String rtpParameters) throws MediasoupException {
    if (isClosed()) throw new MediasoupException("Transport closed");
    return new Consumer(id, producerId, kind, rtpParameters, listener);
  }

  public interface Listener extends Transport.Listener {
  }
}
