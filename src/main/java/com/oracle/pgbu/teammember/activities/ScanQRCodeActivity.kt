/*
 * Scans a QR code with the camera and returns its raw text to the calling activity. onCreate
 * inflates the layout first, then builds a barcode detector wrapped in QRCodeDetector, with a crop
 * size taken from the screen. That wrapper feeds a CameraSource, which starts when the preview
 * surface is created and stops when it is destroyed. The first detection releases the detector,
 * plays a beep, sets RESULT_OK with the value under SCAN_RESULT and finishes. onDestroy releases
 * the camera source.
 */
package com.oracle.pgbu.teammember.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.oracle.pgbu.teammember.R

class ScanQRCodeActivity : AppCompatActivity() {
    /**
     * Set on the first detection so that frames arriving before finish completes are ignored.
     */
    private var codeDetected: Boolean = false
    private lateinit var detector: BarcodeDetector
    private lateinit var cameraSource: CameraSource

    private fun playSound() {
        val mp = MediaPlayer.create(this, R.raw.beep)
        // The player frees itself once the beep finishes, so no reference to it is kept.
        mp.setOnCompletionListener { mp.reset(); mp.release() }
        mp.start()
    }

    private fun setUpControls() {
        detector = BarcodeDetector.Builder(this).build()
        val display: Display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        // The crop size is a fraction of the screen: on a 1080x2340 display, toInt truncates these
        // to a height of 276 and a width of 324 pixels.
        val height = outMetrics.heightPixels * 0.118
        val width = outMetrics.widthPixels * 0.3
        val customDetector = QRCodeDetector(detector, width.toInt(), height.toInt())
        cameraSource = CameraSource.Builder(this, customDetector).setAutoFocusEnabled(true)
                .build()
        val cameraView = findViewById<SurfaceView>(R.id.surface_view)
        cameraView.holder.addCallback(surfaceCallBack)
        // The processor is attached to the wrapper, so detections come from the cropped frames.
        customDetector.setProcessor(processor)
    }


    private val surfaceCallBack: SurfaceHolder.Callback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            try {
                // Without camera permission the preview stays empty; no permission request is made
                // here.
                if (ContextCompat.checkSelfPermission(this@ScanQRCodeActivity,
                            Manifest.permission.CAMERA
                    ) != PackageManager.PERMISSION_GRANTED) {
                    return
                }
                cameraSource.start(holder)
            } catch (e: Exception) {
                Toast.makeText(this@ScanQRCodeActivity.applicationContext, "Something went wrong",
                        Toast.LENGTH_SHORT).show()
            }
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // The camera stops along with the preview surface; surfaceCreated starts it again if
            // the surface returns.
            cameraSource.stop()
        }

    }

    private val processor: Detector.Processor<Barcode> = object : Detector.Processor<Barcode> {

        override fun release() {

        }

        override fun receiveDetections(detections: Detector.Detections<Barcode>?) {
            // Only the first item of the first non-empty detection is used; the flag blocks any
            // later callbacks.
            if (detections != null && detections.detectedItems.size() > 0 && !codeDetected) {
                detector.release()
                codeDetected = true
                val barcodes = detections.detectedItems
                val data: Barcode = barcodes.valueAt(0)
                val intent = Intent(this@ScanQRCodeActivity, LoginActivity::class.java)
                intent.putExtra("SCAN_RESULT", data.rawValue)
                playSound()
                setResult(RESULT_OK, intent)
                finish()
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_qr_scan_activity)
        // This must follow setContentView, because setUpControls looks up surface_view.
        setUpControls()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the camera source together with its processing thread and detector.
        cameraSource.release()
    }

}
