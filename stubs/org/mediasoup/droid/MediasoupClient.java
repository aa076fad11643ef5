// Stand-in for mediasoup-client-android's org.mediasoup.droid.MediasoupClient (not served here).
// The real one loads a native library; this stand-in only records that it was initialised.
package org.mediasoup.droid;

import android.content.Context;

public class MediasoupClient {
  private static volatile boolean initialized;

  public static void initialize(Context appContext) {
    initialized = true;
  }

  static boolean isInitialized() {
    return initialized;
  }
}
