// Stand-in for org.webrtc.SurfaceTextureHelper of the served webrtc-sdk, whose create() makes a
// native EGL context and a SurfaceTexture that this JVM cannot provide. It keeps what its callers
// use: a thread of its own and its handler (where a capturer uploads its frames and its buffers are
// converted), and the sink that listens; no SurfaceTexture feeds that sink here.
package org.webrtc;

import android.os.Handler;
import android.os.HandlerThread;

public class SurfaceTextureHelper {
  private final HandlerThread thread;
  private final Handler handler;
  private VideoSink listener;

  private SurfaceTextureHelper(String threadName) {
    thread = new HandlerThread(threadName);
    thread.start();
    handler = new Handler(thread.getLooper());
  }

  public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
    return new SurfaceTextureHelper(threadName);
  }

  public Handler getHandler() {
    return handler;
  }

  public void startListening(VideoSink listener) {
    if (this.listener != null) {
      throw new IllegalStateException("SurfaceTextureHelper listener has already been set.");
    }
    this.listener = listener;
  }

  public void stopListening() {
    listener = null;
  }

  public void dispose() {
    thread.quitSafely();
  }
}
