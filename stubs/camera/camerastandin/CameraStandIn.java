/*
 * Stand-in for the device's camera and for the barcode reader that Google Play services lends play-services-vision.
 * Neither exists under Robolectric, so ScanQRCodeActivity could start no preview and read no code. Used by the tests
 * only (register Device and Reader with @Config(shadows = ...)); not part of the app.
 *
 * The camera is a back camera on Robolectric's camera shadow: CameraSource opens it, sets it up and starts its
 * preview as on a device. show(code) holds a code in front of it: the camera delivers one preview frame through the
 * callback CameraSource set, CameraSource hands the frame to the app's QRCodeDetector, which crops it and asks the
 * BarcodeDetector, and the reader answers with the code shown (a blank frame carries no pixels to decode). The beep the
 * app plays on a hit gets a sound of 100 ms.
 */
package camerastandin;

import android.hardware.Camera;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

public final class CameraStandIn {

    private static volatile String codeInView;
    private static volatile Camera opened;

    private CameraStandIn() {
    }

    /** Puts a back camera into the device and gives every sound a length; call before the scan screen starts. */
    public static void install() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        codeInView = null;
        opened = null;
    }

    /** Holds a code with this text in front of the camera, which delivers one preview frame; false if no preview runs. */
    public static boolean show(String code) {
        ShadowCamera camera = opened == null ? null : Shadow.extract(opened);
        if (camera == null || !camera.isPreviewing() || camera.getAddedCallbackBuffers().isEmpty()) {
            return false;
        }
        codeInView = code;
        camera.invokePreviewCallback(camera.getAddedCallbackBuffers().get(0));
        return true;
    }

    /** The camera: Robolectric's camera, remembering the one opened. */
    @Implements(Camera.class)
    public static class Device extends ShadowCamera {

        @Implementation
        protected static Camera open(int cameraId) {
            opened = ShadowCamera.open(cameraId);
            return opened;
        }
    }

    /** The barcode reader: reports the code in view as one QR code. */
    @Implements(BarcodeDetector.class)
    public static class Reader {

        @Implementation
        protected SparseArray<Barcode> detect(Frame frame) {
            SparseArray<Barcode> found = new SparseArray<>();
            String code = codeInView;
            if (code != null) {
                Barcode barcode = new Barcode();
                barcode.format = Barcode.QR_CODE;
                barcode.valueFormat = Barcode.TEXT;
                barcode.rawValue = code;
                barcode.displayValue = code;
                found.put(0, barcode);
            }
            return found;
        }

        @Implementation
        protected boolean isOperational() {
            return true;
        }

        @Implementation
        protected void release() {
        }
    }
}
