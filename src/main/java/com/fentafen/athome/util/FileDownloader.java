/*
 * Downloads a URL into a local file with a GET request that carries the session cookie. Errors are
 * logged rather than thrown and the caller gets no result, so the file may be left empty or
 * partial.
 */
package com.fentafen.athome.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.network.AccountConfig;

public class FileDownloader {

  public static void downloadFile (String fileURL,  File file) {
    InputStream inputStream = null;
    HttpURLConnection c = null;

    // open HTTP connection

    try (FileOutputStream f = new FileOutputStream(file)) {
      // The output file is opened before connecting, so it is created or truncated even when the
      // request fails.
      URL u = new URL(fileURL);
      c = (HttpURLConnection) u.openConnection();
      c.setRequestMethod("GET");
      c.setDoOutput(false);
      addAuthCookie(fileURL, c);
      c.connect();
      inputStream = c.getInputStream();
      // The body is read in 1 MiB chunks until read reports the end of the stream.
      byte[] buffer = new byte[1024*1024];
      int len;

      //DOWNLOAD THE FILE
      while ((len = inputStream.read(buffer)) > 0) {
        f.write(buffer, 0, len);
      }
      // CLOSE OUTPUTSTREAM
      f.close();
    } catch (IOException io) {
      AnalyticsHelper.INSTANCE.logException(io);
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException ignored) {
        }
      }
      if (c != null) {
        c.disconnect();
      }
    }
  }
  /**
   * Must run before connect, because request properties cannot be set on a connected
   * HttpURLConnection. It replaces any Cookie header already set.
   */
  public static void addAuthCookie(String url, HttpURLConnection urlConnection) {
    String cookie = "CurrentPage=../Interview/DoubleClickHandler.hrbx;TCOAUTH=" + AccountConfig.getSessionAuthToken();
    urlConnection.setRequestProperty("Cookie", cookie);
  }
}
