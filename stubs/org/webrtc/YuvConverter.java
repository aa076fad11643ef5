// Stand-in for org.webrtc.YuvConverter of the served webrtc-sdk, whose converter draws with its
// own shaders into buffers that only its native library allocates. This one reads the texture
// back through a framebuffer (GLES20.glReadPixels: rows from the bottom up), follows the buffer's
// transform only as far as a vertical flip, and converts the RGBA pixels to I420 (BT.601).
package org.webrtc;

import android.graphics.Matrix;
import android.opengl.GLES20;
import java.nio.ByteBuffer;

public final class YuvConverter {
  public VideoFrame.I420Buffer convert(VideoFrame.TextureBuffer buffer) {
    int width = buffer.getWidth();
    int height = buffer.getHeight();
    int[] framebuffer = new int[1];
    GLES20.glGenFramebuffers(1, framebuffer, 0);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
        buffer.getTextureId(), 0);
    ByteBuffer rgba = ByteBuffer.allocateDirect(width * height * 4);
    GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    GLES20.glDeleteFramebuffers(1, framebuffer, 0);

    float[] transform = new float[9];
    buffer.getTransformMatrix().getValues(transform);
    boolean flipped = transform[Matrix.MSCALE_Y] < 0;
    int chromaWidth = (width + 1) / 2;
    ByteBuffer y = ByteBuffer.allocateDirect(width * height);
    ByteBuffer u = ByteBuffer.allocateDirect(chromaWidth * ((height + 1) / 2));
    ByteBuffer v = ByteBuffer.allocateDirect(u.capacity());
    for (int row = 0; row < height; row++) {
      int source = flipped ? row : height - 1 - row;
      for (int col = 0; col < width; col++) {
        int at = (source * width + col) * 4;
        int r = rgba.get(at) & 0xff;
        int g = rgba.get(at + 1) & 0xff;
        int b = rgba.get(at + 2) & 0xff;
        y.put(row * width + col, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
        if (row % 2 == 0 && col % 2 == 0) {
          int chroma = row / 2 * chromaWidth + col / 2;
          u.put(chroma, (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
          v.put(chroma, (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
        }
      }
    }
    return JavaI420Buffer.wrap(width, height, y, width, u, chromaWidth, v, chromaWidth, null);
  }

  public void release() {}
}
