// Stand-in for org.webrtc.EglBase of the served webrtc-sdk, whose create() sets up a native EGL
// display that this JVM cannot provide. It replaces the served interface; this one hands out a
// context that stands for "no shared EGL context".
package org.webrtc;

public interface EglBase {

  interface Context {
    long NO_CONTEXT = 0;

    long getNativeEglContext();
  }

  static EglBase create() {
    return new EglBase() {
      private final Context context = () -> Context.NO_CONTEXT;

      @Override
      public Context getEglBaseContext() {
        return context;
      }
    };
  }

  Context getEglBaseContext();
}
