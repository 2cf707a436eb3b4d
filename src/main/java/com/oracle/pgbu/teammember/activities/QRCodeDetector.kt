/*
 * Wraps another barcode detector so that it only sees a centred window of each camera frame.
 * detect crops the frame's grayscale data to that window through a JPEG round trip. It then builds
 * a new Frame from the resulting bitmap, keeping the original rotation, and passes it to the
 * wrapped detector. isOperational and setFocus simply delegate to the wrapped detector.
 */
package com.oracle.pgbu.teammember.activities

import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.util.SparseArray
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import java.io.ByteArrayOutputStream

class QRCodeDetector(
    private val detector: Detector<Barcode>, private val width: Int,
    private val height: Int
) : Detector<Barcode>() {
    override fun detect(frame: Frame): SparseArray<Barcode> {
        val frameWidth = frame.metadata.width
        val frameHeight = frame.metadata.height
        // Camera frames are landscape, so the scan area's height spans the frame width
        val left = (frameWidth / 2) - height / 2
        val top = (frameHeight / 2) - width / 2
        val right = (frameWidth / 2) + height / 2
        val bottom = (frameHeight / 2) + width / 2
        // The grayscale buffer is read as NV21 at the full frame size, and quality 100 keeps the
        // JPEG crop as close to the source as the format allows.
        val yuvImage = YuvImage(frame.grayscaleImageData.array(),
            ImageFormat.NV21, frameWidth, frameHeight, null)
        val byteArrayOutputStream = ByteArrayOutputStream()
        yuvImage.compressToJpeg(Rect(left, top, right, bottom), 100, byteArrayOutputStream)
        val byteForBitmap = byteArrayOutputStream.toByteArray()
        val bitmap = BitmapFactory.decodeByteArray(
            byteForBitmap,
            0,
            byteForBitmap.size
        )
        val croppedFrame = Frame.Builder()
            .setBitmap(bitmap)
            .setRotation(frame.metadata.rotation)
            .build()
        return detector.detect(croppedFrame)
    }

    override fun isOperational(): Boolean {
        return detector.isOperational
    }

    override fun setFocus(id: Int): Boolean {
        return detector.setFocus(id)
    }

}
