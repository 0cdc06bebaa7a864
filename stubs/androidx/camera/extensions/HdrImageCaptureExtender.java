// Stand-in for CameraX's HdrImageCaptureExtender (absent from the served camera-extensions 1.5.3): HDR is the device maker's extension library; where it is missing no camera offers HDR.
package androidx.camera.extensions;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;

public class HdrImageCaptureExtender {

    private static final String VENDOR_HDR_IMPL = "androidx.camera.extensions.impl.HdrImageCaptureExtenderImpl";

    private final ImageCapture.Builder builder;

    private HdrImageCaptureExtender(ImageCapture.Builder builder) {
        this.builder = builder;
    }

    public static HdrImageCaptureExtender create(ImageCapture.Builder builder) {
        return new HdrImageCaptureExtender(builder);
    }

    /** True when the device maker's HDR library is on the device. */
    public boolean isExtensionAvailable(CameraSelector cameraSelector) {
        try {
            Class.forName(VENDOR_HDR_IMPL);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** The vendor's HDR processing is not wired in; the capture asks for maximum quality instead. */
    public void enableExtension(CameraSelector cameraSelector) {
        if (isExtensionAvailable(cameraSelector)) {
            builder.setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY);
        }
    }
}
