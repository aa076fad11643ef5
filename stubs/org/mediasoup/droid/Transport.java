// Stand-in for mediasoup-client-android's org.mediasoup.droid.Transport (not served here).
package org.mediasoup.droid;

public abstract class Transport {
  private final String id;
  private boolean closed;
  private String iceServers;
  private String iceParameters;

  Transport(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public boolean isClosed() {
    return closed;
  }

  /**
   * Only stores them; the real transport restarts ICE.
   */
  public void restartIce(String iceParameters) throws MediasoupException {
    if (closed) throw new MediasoupException("Transport closed");
    this.iceParameters = iceParameters;
  }

  /**
   * Likewise only stored, not applied.
   */
  public void updateIceServers(String iceServers) throws MediasoupException {
    if (closed) throw new MediasoupException("Transport closed");
    this.iceServers = iceServers;
  }

  public void close() {
    closed = true;
  }

  public void dispose() {
    closed = true;
  }

  public interface Listener {
    void onConnect(Transport transport, String dtlsParameters);

    void onConnectionStateChange(Transport transport, String connectionState);
  }
}
