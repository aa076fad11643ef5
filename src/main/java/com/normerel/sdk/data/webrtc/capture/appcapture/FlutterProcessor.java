package com.normerel.sdk.data.webrtc.capture.appcapture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.normerel.sdk.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Captures Bitmap of the Flutter surface when exists.
 */
public class FlutterProcessor {

  /**
   * This is a weak reference, so a renderer kept from an earlier capture does not keep the Flutter
   * engine alive after its screen goes away. It is cleared once Flutter stops displaying.
   */
  private WeakReference<Object> flutterRendererRef;

  /**
   * Checks if an object class is instance of target class.
   *
   * @param object object to check.
   * @param className target super class name.
   * @return the matching class if the object is instance of target class or a subclass, or {@code null}.
   */
  private Class<?> checkInstanceOf(Object object, String className) {
    // Matching uses the canonical name string, so no Flutter class is needed at compile time. A
    // subclass of the Flutter class is matched through its superclass chain.
    Class<?> subClass = object.getClass();
    if (className.equals(subClass.getCanonicalName())) {
      return subClass;
    }
    return iterateSuperclass(subClass, className);
  }

  /**
   * Draws the Flutter surface to a passed canvas.
   *
   * @param flutterClass flutter base class.
   * @param object object that holds the FlutterEngine.
   * @param destCanvas canvas to draw the Flutter.
   */
  private void drawFlutterToCanvas(Class<?> flutterClass, Object object, Canvas destCanvas) {
    // Each reflective lookup returns null on failure, so a missing method means nothing is drawn,
    // with no error.
    Object flutterEngine = getFlutterEngine(object, flutterClass);
    if (flutterEngine != null) {
      Object flutterRenderer = getFlutterRenderer(flutterEngine);
      if (flutterRenderer != null) {
        // each renderer will implement its own FlutterUi source
        flutterRendererRef = new WeakReference<>(flutterRenderer);

        Bitmap bitmap = getFlutterBitmap(flutterRenderer);
        if (bitmap != null) {
          // The bitmap is drawn at the canvas origin without any scaling.
          destCanvas.drawBitmap(bitmap, 0, 0, null);
        }
      }
    }
  }

  /**
   * Get single frame Bitmap from Flutter renderer.
   *
   * @param flutterRenderer Flutter renderer object implementation.
   * @return last frame Bitmap drawn by the Flutter.
   */
  private Bitmap getFlutterBitmap(Object flutterRenderer) {
    Bitmap bitmap = null;
    try {
      // getDeclaredMethod finds only methods declared on the renderer's own runtime class, not
      // inherited ones.
      Method getBitmap = flutterRenderer.getClass().getDeclaredMethod("getBitmap");
      bitmap = (Bitmap) getBitmap.invoke(flutterRenderer);
    } catch (NoSuchMethodException
        | IllegalAccessException
        | InvocationTargetException
        | ClassCastException e) {
      e.printStackTrace();
    }
    return bitmap;
  }

  /**
   * Attempts to extract the FlutterEngine object from an object.
   *
   * @param object object that might holds the FlutterEngine.
   * @return the FlutterEngine object instance or {@code null}.
   */
  private Object getFlutterEngine(Object object, Class<?> clazz) {
    Object flutterEngine = null;
    try {
      // The method is looked up on the matched Flutter base class, not on the runtime subclass,
      // because getDeclaredMethod ignores inherited methods. setAccessible lets a non-public
      // accessor be invoked.
      Method getFlutterEngine = clazz.getDeclaredMethod("getFlutterEngine");
      getFlutterEngine.setAccessible(true);
      flutterEngine = getFlutterEngine.invoke(object);
    } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
    }
    return flutterEngine;
  }

  /**
   * Calls FlutterEngine getRenderer method to get a FlutterRenderer instance.
   *
   * @param flutterEngine FlutterEngine instance.
   * @return a FlutterRenderer object.
   */
  private Object getFlutterRenderer(Object flutterEngine) {
    Object flutterRenderer = null;
    try {
      Method getRenderer = flutterEngine.getClass().getDeclaredMethod("getRenderer");
      flutterRenderer = getRenderer.invoke(flutterEngine);
    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
    }
    return flutterRenderer;
  }

  /**
   * Check if Flutter is currently drawing frames.
   *
   * @return true if is currently displaying frames.
   */
  private boolean isDisplayingFlutterUi() {
    try {
      if (flutterRendererRef != null) {
        Object flutterRenderer = flutterRendererRef.get();
        if (flutterRenderer == null) {
          return false;
        }
        Object isDisplayingFlutterUi =
            flutterRenderer
                .getClass()
                .getDeclaredMethod("isDisplayingFlutterUi")
                .invoke(flutterRenderer);
        // A result that is not a Boolean counts as not displaying.
        return (isDisplayingFlutterUi instanceof Boolean) ? (boolean) isDisplayingFlutterUi : false;
      }
    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
      Log.w("Failed to determine if FlutterUi is displaying ");
    }
    return false;
  }

  /**
   * Check a class's superclasses in search of a specific one.
   *
   * @param subClass class to check.
   * @param className target super class name.
   * @return the matching superclass or {@code null}.
   * @see #checkInstanceOf(Object, String)
   */
  private Class<?> iterateSuperclass(Class<?> subClass, String className) {
    // Recurses up to Object and returns null once getSuperclass() returns null.
    Class<?> superClass = subClass.getSuperclass();
    if (superClass != null) {
      if (className.equals(superClass.getCanonicalName())) {
        return superClass;
      } else {
        return iterateSuperclass(superClass, className);
      }
    }
    return null;
  }

  /**
   * Main method to capture Flutter content and draw to passed canvas.
   *
   * @param activity current activity - that can be the FlutterActivity or a FragmentActivity
   *     hosting a FlutterFragment.
   * @param destCanvas canvas to draw the flutter stuff.
   * @return {@code true} if any Flutter content was captured into canvas.
   */
  public boolean process(Activity activity, Canvas destCanvas) {
    // Android Flutter default activity
    final String FlutterActivity = "io.flutter.embedding.android.FlutterActivity";
    // A FlutterActivity returns true even if the engine, renderer or bitmap lookup failed and
    // nothing was drawn.
    Class<?> isFlutterActivity = checkInstanceOf(activity, FlutterActivity);
    if (isFlutterActivity != null) {
      drawFlutterToCanvas(isFlutterActivity, activity, destCanvas);
      return true;
    }

    // Android Flutter FlutterFragment
    if (activity instanceof FragmentActivity) {
      final String FlutterFragment = "io.flutter.embedding.android.FlutterFragment";
      // Only visible fragments directly in the support FragmentManager are checked, and the first
      // match wins. Child fragments are not searched.
      for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
        if (fragment.isVisible()) {
          Class<?> isFlutterFragment = checkInstanceOf(fragment, FlutterFragment);
          if (isFlutterFragment != null) {
            drawFlutterToCanvas(isFlutterFragment, fragment, destCanvas);
            return true;
          }
        }
      }
    }

    // Try to use a FlutterRenderer to draw the last frame.
    // When the Activity is using FlutterActivity or FlutterFragment we grab a new Bitmap
    // instance on each capture - see drawFlutterToCanvas method.
    // Otherwise, the renderer object held from a previous capture is used to draw a copy of the
    // Flutter content while it is still displaying FlutterUi frames.
    Object keptRenderer = flutterRendererRef != null ? flutterRendererRef.get() : null;
    if (keptRenderer != null && isDisplayingFlutterUi()) {
      // Reached only when the renderer kept from a previous capture still reports that it is
      // displaying Flutter frames.
      Bitmap bitmap = getFlutterBitmap(keptRenderer);
      if (bitmap != null) {
        destCanvas.drawBitmap(bitmap, 0, 0, null);
        return true;
      }
    } else {
      // flutter is not currently in use
      flutterRendererRef = null;
    }

    // Returns false when no Flutter host was found and no kept renderer produced a bitmap.
    return false;
  }
}
