/*
 * Robolectric tests for the QR scan screen, its typed-phone fallback, the CameraX capture screen
 * and the system camera intent. setUp launches MainActivity, stores a picture path and an account
 * in SpUtils, replays a successful onUserRegister from Qt, and then clears QtCoreStandIn. Each
 * test therefore sees only its own Qt calls and requests. qrFrame builds preview frames that the
 * scan test pushes through the camera's preview callback. field reads private members by
 * reflection to reach the capture helper, the camera and the camera provider.
 */
package com.ixvivik.flashpaint;

import static com.ixvivik.flashpaint.TestSupport.qtCalls;
import static com.ixvivik.flashpaint.TestSupport.qtRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import androidx.camera.core.ImageCapture;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixvivik.flashpaint.constants.CommonConstants;
import com.ixvivik.flashpaint.transmit.InputPhoneForTransmitPhotoDialog;
import com.ixvivik.flashpaint.utils.SpUtils;
import com.ixvivik.flashpaint.vender.zxing.CaptureHelper;
import com.ixvivik.standin.QtCoreStandIn;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanAndCaptureTest {
    private SpUtils sp;

    @Before
    public void setUp() {
        TestSupport.startMainActivity();
        sp = new SpUtils().newInstance(RuntimeEnvironment.getApplication());
        // p.jpg is the picture the typed-phone flow is expected to send.
        sp.sString(ApplicationUtils.PIC_PATH, "/sdcard/Pictures/p.jpg");
        sp.sString(ApplicationUtils.ACCOUNT, "13800000000");
        // The registration reply is sent before the clear, so it never appears in a test's
        // qtRequests.
        TestSupport.fromQt("{\"type\":\"onUserRegister\",\"success\":true,\"errno\":0}");
        QtCoreStandIn.clear();
    }

    /** A camera preview frame (NV21) showing a QR code of text, dark on light or inverted. */
    public static byte[] qrFrame(String text, int width, int height, boolean inverted) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int mx = x - (width - 200) / 2, my = y - (height - 200) / 2;
                boolean dark = mx >= 0 && my >= 0 && mx < 200 && my < 200 && matrix.get(mx, my);
                // dark != inverted swaps the colours when inverted is true: modules become 255 and
                // the background 0.
                frame[y * width + x] = (byte) (dark != inverted ? 0 : 255);
            }
        }
        return frame;
    }

    /**
     * Looks only at fields declared on the object's own class, not inherited ones. It rethrows
     * reflection failures unchecked so that lambdas can call it.
     */
    private static Object field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void scannedCodeReachesParseScanResultAndTheScreenCloses() throws Exception {
        CaptureQrCodeActivity scan = Robolectric.buildActivity(CaptureQrCodeActivity.class).setup().get();
        SurfaceView surface = scan.findViewById(R.id.surfaceView);
        // The fake surface holder never reports a surface on its own, so every registered callback
        // is told by hand before the camera is read below.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        CaptureHelper helper = (CaptureHelper) field(scan, "mCaptureHelper");
        Camera camera = (Camera) field(helper.getCameraManager(), "camera");
        Camera.Parameters parameters = camera.getParameters();
        // The preview size matches the 320x240 frame, so the frame bytes are read with the right
        // dimensions.
        parameters.setPreviewSize(320, 240);
        camera.setParameters(parameters);

        // An inverted code: the activity turns luminance inversion on.
        shadowOf(camera).invokePreviewCallback(qrFrame("10.0.0.7:5354", 320, 240, true));
        TestSupport.waitUntil(scan::isFinishing);
        // Only the part before the colon is expected as targetIP.
        assertTrue(qtRequests("setScanResult").get(0).contains("\"targetIP\":\"10.0.0.7\""));
    }

    @Test
    public void typedPhoneNumberIsKeptAndSent() {
        CaptureQrCodeActivity scan = Robolectric.buildActivity(CaptureQrCodeActivity.class).setup().get();
        scan.findViewById(R.id.tv_phone_num).performClick();
        InputPhoneForTransmitPhotoDialog dialog = (InputPhoneForTransmitPhotoDialog) ShadowDialog.getLatestDialog();
        // Cancelling closes the dialog but leaves the scan screen open.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(scan.isFinishing());

        scan.findViewById(R.id.tv_phone_num).performClick();
        dialog = (InputPhoneForTransmitPhotoDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_phone)).setText("13900000000");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("13900000000", sp.gString(ApplicationUtils.TARGET));
        assertEquals("13900000000", sp.gString(ApplicationUtils.ACCOUNT));
        String send = qtRequests("sendfile").get(0);
        assertTrue(send.contains("\"target\":\"13900000000\"") && send.contains("p.jpg"));
        assertTrue(scan.isFinishing());

        // A fresh screen shows that the close button alone finishes it.
        CaptureQrCodeActivity other = Robolectric.buildActivity(CaptureQrCodeActivity.class).setup().get();
        other.findViewById(R.id.iv_close).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void capturedPhotoGoesToMainActivityAndTheQtCore() throws Exception {
        // Registered under MediaStore's authority so the saved-image URI resolves to row 31's full
        // path.
        Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY);
        Uri saved = MediaProviderStandIn.addImage(31, "/sdcard/Pictures/IxvivikCapture/shot.jpg", "b1", "IxvivikCapture");
        // The device's two cameras, as the camera service describes them to CameraX.
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // Two cameras, back and front, each reported as FULL-level and backward-compatible with
        // 1280x720 outputs. Each one is registered under its facing constant as a string id.
        for (int facing : new int[]{CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT}) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
            shadow.set(CameraCharacteristics.LENS_FACING, facing);
            shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
            shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
            shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[]{CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
            StreamConfigurationMapBuilder streams = StreamConfigurationMapBuilder.newBuilder();
            for (int format : new int[]{0x21, 0x22, 0x23}) { // blob (JPEG), private, YUV_420_888
                streams.addOutputSize(format, new Size(1280, 720));
            }
            shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams.build());
            shadowOf(cameras).addCamera(String.valueOf(facing), characteristics);
        }
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity camera = controller.get();
        // A tap on the shutter before the camera is ready takes nothing.
        camera.findViewById(R.id.takePicture).performClick();
        // The provider field is set once CameraX finishes starting; only then is switching
        // checked.
        TestSupport.waitUntil(() -> field(camera, "cameraProvider") != null);
        assertTrue("two cameras allow switching", camera.findViewById(R.id.switchCamera).isEnabled());

        // Called directly with the row's URI. The activity must report result 0 with the full path
        // and the file name to Qt, store the path as PIC_PATH, and finish.
        camera.onImageSaved(new ImageCapture.OutputFileResults(saved));
        assertEquals("onCapturePhotoResult(0, /sdcard/Pictures/IxvivikCapture/shot.jpg, shot.jpg)", qtCalls("onCapturePhotoResult").get(0));
        assertEquals("/sdcard/Pictures/IxvivikCapture/shot.jpg", sp.gString(ApplicationUtils.PIC_PATH));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void systemCameraIntentCarriesAFileProviderUri() {
        CaptureQrCodeActivity host = Robolectric.buildActivity(CaptureQrCodeActivity.class).setup().get();
        File pictures = host.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Marks the capture directory's storage as mounted so the helper will create the photo
        // file there.
        ShadowEnvironment.setExternalStorageState(new File(pictures, CommonConstants.CAPTURE_DIRECTORY), Environment.MEDIA_MOUNTED);
        // The strategy supplies the provider authority and the directory that the URI and file
        // below are checked against.
        CaptureUtils.setCaptureStrategy(new CaptureStrategy(false, CommonConstants.IMAGE_PICKER_PROVIDER, CommonConstants.CAPTURE_DIRECTORY));
        // true asks for the front camera, as the two extras checked below show.
        CaptureUtils.dispatchCaptureIntent(host, 7, true);

        Intent capture = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output extra must be the same URI that CaptureUtils remembers as the current photo.
        assertEquals(CaptureUtils.getCurrentPhotoUri(), output);
        assertEquals(CommonConstants.IMAGE_PICKER_PROVIDER, output.getAuthority());
        assertTrue(capture.getBooleanExtra("android.intent.extra.USE_FRONT_CAMERA", false));
        assertEquals("front facing", 1, capture.getIntExtra("android.intent.extras.CAMERA_FACING", -1));
        File file = new File(CaptureUtils.getCurrentPhotoPath());
        assertEquals(CommonConstants.CAPTURE_DIRECTORY, file.getParentFile().getName());
        // The name is capture_, eight digits, an underscore, six digits, then .jpg.
        assertTrue(CaptureUtils.getCurrentPhotoName().matches("capture_\\d{8}_\\d{6}\\.jpg"));
        assertNotNull(CaptureUtils.getCurrentPhotoName());
    }
}
