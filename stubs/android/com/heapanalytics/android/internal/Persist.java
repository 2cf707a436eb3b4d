package com.heapanalytics.android.internal;

/**
 * Stand-in for the analytics SDK's persistence interface (a service that can't be had here): HeapBailer closes it.
 */
public interface Persist {
    void close();
}
