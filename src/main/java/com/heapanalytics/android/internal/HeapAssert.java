package com.heapanalytics.android.internal;

import android.util.Log;

/**
 * Convenience methods to encapsulate Java assertions. We have three assertions:
 * <ul>
 *   <li>{@link #notNull} asserts the expression is not null
 *   <li>{@link #is} asserts the expression is true
 *   <li>{@link #fail} asserts that the code should never be reached
 * </ul>
 *
 * <p>We use these <i>instead</i> of traditional exception handling because these assertions are
 * used to guard against programmer error. That is, they are used to find bugs in our own
 * implementation.</p>
 *
 * <p>The message used is the failure description followed by the stack trace without its
 * first line.</p>
 */
public class HeapAssert {
  /**
   * Builds the assertion message only when assertions are enabled, so release builds pay nothing
   * for the stack trace.
   */
  public static void fail(Throwable throwable) {
    assert false : "HeapAssert.fail() with throwable: "
        + Log.getStackTraceString(throwable);
  }

  public static void fail(Throwable throwable, StackTraceElement[] creationStackTraceElements) {
    // This Throwable is never thrown. It only carries the supplied creation frames so
    // getStackTrace can format them.
    Throwable currentThreadHolder = new Throwable();
    currentThreadHolder.setStackTrace(creationStackTraceElements);
    assert false : "HeapAssert.fail() with throwable: "
        + Log.getStackTraceString(throwable) + "in thread "
        + Thread.currentThread()
        + " created at: "
        + getStackTrace(currentThreadHolder);
  }

  /**
   * Returns obj so a call can wrap an expression inline. With assertions off, a null passes
   * straight through.
   */
  public static <T> T notNull(T obj) {
    assert obj != null : "HeapAssert.notNull() failure: "
        + getStackTrace();
    return obj;
  }

  public static void is(boolean expression) {
    assert expression : "HeapAssert.is() failure: " + getStackTrace();
  }

  private static String getStackTrace() {
    return getStackTrace(new Throwable());
  }

  private static String getStackTrace(Throwable throwable) {
    String stackTrace = Log.getStackTraceString(throwable);
    // Drops the first line, the bare Throwable description, and keeps the leading newline so the
    // frames start on their own line.
    return stackTrace.substring(stackTrace.indexOf('\n'));
  }
}
