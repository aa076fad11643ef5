// Stand-in for mediasoup-client-android's org.mediasoup.droid.Logger (not served here).
package org.mediasoup.droid;

public class Logger {
  public enum LogLevel { LOG_NONE, LOG_ERROR, LOG_WARN, LOG_DEBUG, LOG_TRACE }

  private static LogLevel level = LogLevel.LOG_NONE;
  private static boolean defaultHandler;

  /**
   * Just stored; the real one is native.
   */
  public static void setLogLevel(LogLevel logLevel) {
    level = logLevel;
  }

  public static void setDefaultHandler() {
    defaultHandler = true;
  }
}
