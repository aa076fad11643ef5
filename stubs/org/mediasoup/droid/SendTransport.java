// Stand-in for mediasoup-client-android's org.mediasoup.droid.SendTransport (not served here).
// produce() asks the listener for the producer id, as the real transport does. Instead of RTP over
// ICE/DTLS, a video producer's frames go as raw I420 (Y, U and V planes, no padding; headers
// X-Width and X-Height) in one HTTP POST each to /media/<transport id> at the transport's first
// TCP ICE candidate, one frame at a time: frames that come while one is on its way are dropped.
package org.mediasoup.droid;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaStreamTrack;
import org.webrtc.RtpParameters;
import org.webrtc.VideoFrame;

public class SendTransport extends Transport {
  private final Listener listener;
  private final String mediaUrl;
  private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
    Thread thread = new Thread(r, "SendTransport");
    thread.setDaemon(true);
    return thread;
  });
  private final AtomicBoolean sending = new AtomicBoolean();

  SendTransport(Listener listener, String id, String iceCandidates) {
    super(id);
    this.listener = listener;
    this.mediaUrl = mediaUrl(iceCandidates, id);
  }

  private static String mediaUrl(String iceCandidates, String id) {
    try {
      JSONArray candidates = new JSONArray(iceCandidates);
      for (int i = 0; i < candidates.length(); i++) {
        JSONObject candidate = candidates.getJSONObject(i);
        if ("tcp".equals(candidate.optString("protocol"))) {
          return "http://" + candidate.getString("ip") + ":" + candidate.getInt("port") + "/media/" + id;
        }
      }
    } catch (JSONException e) {
      // no candidate to send to
    }
    return null;
  }

  public Producer produce(Producer.Listener listener, MediaStreamTrack track, List<RtpParameters.Encoding> encodings,
      String codecOptions, String codec, String appData) throws MediasoupException {
    if (isClosed()) throw new MediasoupException("Transport closed");
    String kind = track.kind();
    String id = this.listener.onProduce(this, kind, "{\"codecs\":[]}", appData == null ? "{}" : appData);
    return new Producer(this, id, kind, track, listener, appData);
  }

  /** Sends one frame of a producer, unless the transport is closed or still sending the last one. */
  void send(VideoFrame frame) {
    if (mediaUrl == null || isClosed() || !sending.compareAndSet(false, true)) return;
    VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
    int width = i420.getWidth();
    int height = i420.getHeight();
    int chromaWidth = (width + 1) / 2;
    int chromaHeight = (height + 1) / 2;
    ByteBuffer data = ByteBuffer.allocate(width * height + 2 * chromaWidth * chromaHeight);
    copy(i420.getDataY(), i420.getStrideY(), width, height, data);
    copy(i420.getDataU(), i420.getStrideU(), chromaWidth, chromaHeight, data);
    copy(i420.getDataV(), i420.getStrideV(), chromaWidth, chromaHeight, data);
    i420.release();
    sender.execute(() -> {
      try {
        HttpURLConnection connection = (HttpURLConnection) new URL(mediaUrl).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("X-Width", String.valueOf(width));
        connection.setRequestProperty("X-Height", String.valueOf(height));
        try (OutputStream out = connection.getOutputStream()) {
          out.write(data.array());
        }
        connection.getResponseCode();
        connection.disconnect();
      } catch (IOException e) {
        // a lost frame; the next one goes again
      } finally {
        sending.set(false);
      }
    });
  }

  private static void copy(ByteBuffer plane, int stride, int width, int height, ByteBuffer into) {
    for (int row = 0; row < height; row++) {
      for (int col = 0; col < width; col++) into.put(plane.get(row * stride + col));
    }
  }

  @Override
  public void close() {
    super.close();
    sender.shutdown();
  }

  @Override
  public void dispose() {
    close();
  }

  public interface Listener extends Transport.Listener {
    String onProduce(Transport transport, String kind, String rtpParameters, String appData);

    String onProduceData(Transport transport, String sctpStreamParameters, String label, String protocol, String appData);
  }
}
