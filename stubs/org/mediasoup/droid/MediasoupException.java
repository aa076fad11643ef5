// Stand-in for mediasoup-client-android's org.mediasoup.droid.MediasoupException (not served here).
package org.mediasoup.droid;

public class MediasoupException extends Exception {
  public MediasoupException(String message) {
    super(message);
  }
}
