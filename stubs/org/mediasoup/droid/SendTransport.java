// Stand-in for mediasoup-client-android's org.mediasoup.droid.SendTransport (not served here).
// produce() asks the listener for the producer id, as the real transport does, but sends no media.
package org.mediasoup.droid;

import java.util.List;
import org.webrtc.MediaStreamTrack;
import org.webrtc.RtpParameters;

public class SendTransport extends Transport {
  private final Listener listener;

  SendTransport(Listener listener, String id) {
    super(id);
    this.listener = listener;
  }

  public Producer produce(Producer.Listener listener, MediaStreamTrack track, List<RtpParameters.Encoding> encodings,
      String codecOptions, String codec, String appData) throws MediasoupException {
    if (isClosed()) throw new MediasoupException("Transport closed");
    String kind = track.kind();
    String id = this.listener.onProduce(this, kind, "{\"codecs\":[]}", appData == null ? "{}" : appData);
    return new Producer(id, kind, track, listener, appData);
  }

  public interface Listener extends Transport.Listener {
    String onProduce(Transport transport, String kind, String rtpParameters, String appData);

    String onProduceData(Transport transport, String sctpStreamParameters, String label, String protocol, String appData);
  }
}
