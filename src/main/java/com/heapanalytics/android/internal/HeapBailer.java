package com.heapanalytics.android.internal;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Once {@code bail(Throwable)} has been called, {@code hasBailed()} returns true. This allows you
 * to do the following:
 * <pre>{@code
 * try {
 *    doSomething();
 * } catch (OutOfMemoryError oom) {
 *    HeapBailer.bail(oom);
 * }
 * ...
 * if (!HeapBailer.hasBailed()) {
 *   // Guarded.
 *   doSomething();
 * }
 * }</pre>
 *
 * <p>Bailing is best-effort: it writes to the log and closes persistence.</p>
 */
public final class HeapBailer {
  private static final AtomicBoolean bailCalled = new AtomicBoolean(false);
  private static volatile boolean bailed = false;
  private static final String EXT_TAG = "Heap";
  private static Persist persist;

  public static void setPersist(Persist persist) {
    HeapBailer.persist = persist;
  }

  public static boolean hasBailed() {
    return bailed;
  }

  public static void bail(Throwable oom) {
    try {
      // Only the first caller logs and closes persistence. hasBailed turns true even when close
      // throws.
      if (bailCalled.compareAndSet(false, true)) {
        bailed = true;
        Log.e(EXT_TAG, "Disabling Heap due to unhandled exception/error:\n" + Log.getStackTraceString(oom));
        if (persist != null) {
          persist.close();
        }
      }
    } catch (ThreadDeath td) {
      throw td;
    } catch (Throwable skip) {
      // Do nothing.
    }
  }

  static void reset() {
    bailed = false;
  }
}
