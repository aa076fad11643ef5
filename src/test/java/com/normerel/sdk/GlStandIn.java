// Robolectric has no GL. This software stand-in answers the GL calls that the co-browse screen
// capture makes: ApplicationCapturer uploads each frame into a texture, and the WebRTC stand-in's
// YuvConverter reads it back through a framebuffer. A texture keeps the bitmap uploaded into it,
// rows as given (GL counts rows from the bottom, so row 0 is the bitmap's first). Registered for
// every run in robolectric.properties.
package com.normerel.sdk;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class GlStandIn {
  private static final AtomicInteger names = new AtomicInteger();
  private static final Map<Integer, Bitmap> textures = new ConcurrentHashMap<>();
  private static final Map<Integer, Integer> attachments = new ConcurrentHashMap<>();
  private static volatile int boundTexture;
  private static volatile int boundFramebuffer;

  private static void generate(int n, int[] into, int offset) {
    for (int i = 0; i < n; i++) into[offset + i] = names.incrementAndGet();
  }

  @Implements(GLES20.class)
  public static final class Gles20 {
    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
      generate(n, textures, offset);
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
      boundTexture = texture;
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] names, int offset) {
      for (int i = 0; i < n; i++) textures.remove(names[offset + i]);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
      generate(n, framebuffers, offset);
    }

    @Implementation
    protected static void glBindFramebuffer(int target, int framebuffer) {
      boundFramebuffer = framebuffer;
    }

    @Implementation
    protected static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
      attachments.put(boundFramebuffer, texture);
    }

    @Implementation
    protected static void glDeleteFramebuffers(int n, int[] framebuffers, int offset) {
      for (int i = 0; i < n; i++) attachments.remove(framebuffers[offset + i]);
    }

    /** RGBA bytes of the bound framebuffer's texture; what lies outside its bitmap reads as 0. */
    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
      Integer texture = attachments.get(boundFramebuffer);
      Bitmap bitmap = texture == null ? null : textures.get(texture);
      int[] colors = new int[width * height];
      if (bitmap != null) {
        int w = Math.max(0, Math.min(width, bitmap.getWidth() - x));
        int h = Math.max(0, Math.min(height, bitmap.getHeight() - y));
        if (w > 0 && h > 0) bitmap.getPixels(colors, 0, width, x, y, w, h);
      }
      ByteBuffer out = (ByteBuffer) pixels;
      for (int i = 0; i < colors.length; i++) {
        out.put(i * 4, (byte) (colors[i] >> 16));
        out.put(i * 4 + 1, (byte) (colors[i] >> 8));
        out.put(i * 4 + 2, (byte) colors[i]);
        out.put(i * 4 + 3, (byte) (colors[i] >>> 24));
      }
    }
  }

  @Implements(GLUtils.class)
  public static final class GlUtils {
    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
      textures.put(boundTexture, bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }
  }
}
