package com.oracle.pgbu.teammember.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds bitmaps in memory under an int id, so that the photo screens can hand a bitmap to each
 * other through an intent extra that carries only the id (a bitmap is too large for an intent).
 * The screen that takes a bitmap removes it again.
 */
public class BitmapHelper {

    private static final Map<Integer, Bitmap> bitmaps = new HashMap<>();
    private static int lastId = 0;

    /**
     * Stores the bitmap and returns the id to read it back with.
     */
    public static synchronized int putBitmap(Bitmap bitmap) {
        lastId++;
        bitmaps.put(lastId, bitmap);
        return lastId;
    }

    /**
     * Returns the bitmap stored under the id, or null if there is none.
     */
    public static synchronized Bitmap getBitmapById(Integer id) {
        return bitmaps.get(id);
    }

    public static synchronized void removeBitmapById(Integer id) {
        bitmaps.remove(id);
    }
}
