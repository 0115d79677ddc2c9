/*
 * Runs the scan in a fixed order: onCreate builds the managers, onResume opens the camera at once
 * or waits for surfaceCreated, and initCamera starts the preview and asks for one frame. Each
 * frame is decoded on a single worker thread. handleDecode then runs back on the main thread and
 * either asks for the next frame or delivers the text. The scanning flag is the shared switch,
 * checked when a frame arrives and again when its result returns, so work in flight after onPause
 * or a handled result is dropped. vibrate, tooDarkLux and brightEnoughLux reach managers made in
 * onCreate, so they need onCreate to have run first.
 */
package com.ixvivik.flashpaint.vender.zxing;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.ixvivik.flashpaint.vender.zxing.camera.CameraManager;
import com.ixvivik.flashpaint.vender.zxing.camera.FrontLightMode;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a scan on a SurfaceView: opens the camera, decodes its preview frames in the chosen
 * formats off the main thread, and hands the text of the first code found to the callback on the
 * main thread.
 */
@SuppressWarnings("deprecation")
public class CaptureHelper implements CaptureLifecycle, CaptureTouchEvent, CaptureManager,
    SurfaceHolder.Callback, Camera.PreviewCallback {

  private static final String TAG = CaptureHelper.class.getSimpleName();

  /**
   * A code narrower than this part of the frame counts as small, and auto zoom zooms in on it.
   */
  private static final int SMALL_CODE_RATIO = 5;

  private final Activity activity;
  private final SurfaceView surfaceView;
  private final View ivTorch;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private ExecutorService decodeExecutor;

  private CameraManager cameraManager;
  private AmbientLightManager ambientLightManager;
  private BeepManager beepManager;
  private InactivityTimer inactivityTimer;
  private OnCaptureCallback onCaptureCallback;

  private boolean hasSurface;
  private boolean scanning;
  private boolean supportAutoZoom;
  private boolean supportVerticalCode;
  private boolean supportLuminanceInvert;
  private Collection<BarcodeFormat> decodeFormats;
  private FrontLightMode frontLightMode = FrontLightMode.OFF;
  private float lastPointerSpan;

  public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView, View ivTorch) {
    this.activity = activity;
    this.surfaceView = surfaceView;
    this.ivTorch = ivTorch;
  }

  @Override
  public void onCreate() {
    cameraManager = new CameraManager();
    ambientLightManager = new AmbientLightManager(activity);
    beepManager = new BeepManager(activity);
    inactivityTimer = new InactivityTimer(activity);
    // Readings between the two lux thresholds make no call, so the torch keeps its last state
    // there.
    ambientLightManager.setOnLightSensorEventListener((dark, lux) -> setTorch(dark));
    if (ivTorch != null) {
      ivTorch.setOnClickListener(v -> setTorch(!cameraManager.isTorchOn()));
    }
  }

  @Override
  public void onResume() {
    inactivityTimer.onResume();
    decodeExecutor = Executors.newSingleThreadExecutor();
    SurfaceHolder holder = surfaceView.getHolder();
    if (hasSurface) {
      // If the surface outlived the pause, the camera opens right away; otherwise surfaceCreated
      // opens it.
      initCamera(holder);
    } else {
      holder.addCallback(this);
    }
  }

  @Override
  public void onPause() {
    // Cleared first, so a decode still running on the worker is thrown away in handleDecode
    // instead of asking a closed camera for frames.
    scanning = false;
    inactivityTimer.onPause();
    ambientLightManager.stop();
    cameraManager.stopPreview();
    cameraManager.closeDriver();
    if (decodeExecutor != null) {
      decodeExecutor.shutdownNow();
    }
    if (!hasSurface) {
      surfaceView.getHolder().removeCallback(this);
    }
  }

  @Override
  public void onDestroy() {
    inactivityTimer.shutdown();
  }

  private void initCamera(SurfaceHolder holder) {
    // Both onResume and surfaceCreated lead here; the guard keeps a second call from opening the
    // camera twice.
    if (cameraManager.isOpen()) {
      return;
    }
    try {
      cameraManager.openDriver(holder);
      cameraManager.startPreview();
      if (frontLightMode == FrontLightMode.ON) {
        setTorch(true);
      } else if (frontLightMode == FrontLightMode.AUTO) {
        ambientLightManager.start();
      }
      // Set before the first frame is requested, since onPreviewFrame drops frames while it is
      // false.
      scanning = true;
      cameraManager.requestPreviewFrame(this);
    } catch (IOException | RuntimeException e) {
      Log.w(TAG, "Camera could not be opened", e);
    }
  }

  private void setTorch(boolean on) {
    cameraManager.setTorch(on);
    if (ivTorch != null) {
      ivTorch.setVisibility(View.VISIBLE);
      ivTorch.setSelected(cameraManager.isTorchOn());
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    if (!hasSurface) {
      hasSurface = true;
      initCamera(holder);
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    hasSurface = false;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    Camera.Size size = cameraManager.getPreviewSize();
    // The preview size is null once the camera is closed, so a late frame after onPause stops
    // here.
    if (!scanning || data == null || size == null || decodeExecutor == null) {
      return;
    }
    final int width = size.width;
    final int height = size.height;
    // Frames are one-shot and the next is asked for only in handleDecode, so at most one frame is
    // decoded at a time.
    decodeExecutor.execute(() -> {
      final Result result = decode(data, width, height);
      mainHandler.post(() -> handleDecode(result, width));
    });
  }

  /**
   * Tries the frame as it is, then each setting that is on: the inverted image, and the frame
   * turned a quarter for vertical codes.
   */
  Result decode(byte[] data, int width, int height) {
    // A new reader per frame means no reader state carries over from one frame to the next; a null
    // decodeFormats leaves the choice of formats to the reader's defaults.
    MultiFormatReader reader = new MultiFormatReader();
    Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    if (decodeFormats != null) {
      hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
    }
    hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    reader.setHints(hints);

    // Only the first width*height bytes, the luminance plane of the preview frame, are read, over
    // the whole frame with no crop.
    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    Result result = decode(reader, source);
    if (result == null && supportVerticalCode) {
      // Pixel (x, y) lands at row x, column height-1-y of an image height pixels wide, a clockwise
      // quarter turn; with width 4 and height 3 the top-left pixel goes to index 2, the right end
      // of the first row.
      byte[] rotated = new byte[width * height];
      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
          rotated[x * height + height - y - 1] = data[x + y * width];
        }
      }
      result = decode(reader, new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
    }
    return result;
  }

  private Result decode(MultiFormatReader reader, LuminanceSource source) {
    try {
      // The reset in finally clears the reader before the inverted try or the next frame.
      return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
    } catch (ReaderException e) {
      // Without inversion a miss ends here; with it, control falls through to a second try on the
      // inverted luminance, for light codes on a dark ground.
      if (!supportLuminanceInvert) {
        return null;
      }
    } finally {
      reader.reset();
    }
    try {
      return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source.invert())));
    } catch (ReaderException e) {
      return null;
    } finally {
      reader.reset();
    }
  }

  private void handleDecode(Result result, int frameWidth) {
    if (!scanning) {
      return;
    }
    if (result == null) {
      cameraManager.requestPreviewFrame(this);
      return;
    }
    // A small code first zooms in one step and this result is thrown away, so the next frame is
    // decoded at the new zoom; once zoom reports no change, the result is delivered even if still
    // small.
    if (supportAutoZoom && isSmallCode(result, frameWidth) && cameraManager.zoom(1)) {
      cameraManager.requestPreviewFrame(this);
      return;
    }
    inactivityTimer.onActivity();
    beepManager.playBeepSoundAndVibrate();
    boolean handled = onCaptureCallback != null && onCaptureCallback.onResultCallback(result.getText());
    if (handled) {
      // No further frame is asked for; only another onPause and onResume start scanning again.
      scanning = false;
    } else {
      cameraManager.requestPreviewFrame(this);
    }
  }

  private static boolean isSmallCode(Result result, int frameWidth) {
    ResultPoint[] points = result.getResultPoints();
    if (points == null || points.length < 2) {
      return false;
    }
    // The distance between the first two result points is taken as the code's size: with
    // SMALL_CODE_RATIO 5 and a 1280-pixel frame, a span of 200 is small (1000 < 1280) and 300 is
    // not (1500).
    float span = ResultPoint.distance(points[0], points[1]);
    return span * SMALL_CODE_RATIO < frameWidth;
  }

  /**
   * Two fingers spreading zoom in, pinching zoom out.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getPointerCount() < 2) {
      return false;
    }
    float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    int action = event.getActionMasked();
    if (action == MotionEvent.ACTION_POINTER_DOWN) {
      lastPointerSpan = span;
    } else if (action == MotionEvent.ACTION_MOVE && Math.abs(span - lastPointerSpan) > 10) {
      cameraManager.zoom(span > lastPointerSpan ? 1 : -1);
      lastPointerSpan = span;
    }
    return true;
  }

  public CaptureHelper setOnCaptureCallback(OnCaptureCallback callback) {
    this.onCaptureCallback = callback;
    return this;
  }

  public CaptureHelper vibrate(boolean vibrate) {
    beepManager.setVibrate(vibrate);
    return this;
  }

  public CaptureHelper supportAutoZoom(boolean supportAutoZoom) {
    this.supportAutoZoom = supportAutoZoom;
    return this;
  }

  public CaptureHelper supportVerticalCode(boolean supportVerticalCode) {
    this.supportVerticalCode = supportVerticalCode;
    return this;
  }

  public CaptureHelper decodeFormats(Collection<BarcodeFormat> decodeFormats) {
    this.decodeFormats = decodeFormats;
    return this;
  }

  /**
   * Read only in initCamera, so it must be set before the camera opens to take effect.
   */
  public CaptureHelper frontLightMode(FrontLightMode mode) {
    this.frontLightMode = mode;
    return this;
  }

  public CaptureHelper tooDarkLux(float tooDarkLux) {
    ambientLightManager.setTooDarkLux(tooDarkLux);
    return this;
  }

  public CaptureHelper brightEnoughLux(float brightEnoughLux) {
    ambientLightManager.setBrightEnoughLux(brightEnoughLux);
    return this;
  }

  public CaptureHelper supportLuminanceInvert(boolean supportLuminanceInvert) {
    this.supportLuminanceInvert = supportLuminanceInvert;
    return this;
  }

  @Override
  public CameraManager getCameraManager() {
    return cameraManager;
  }

  @Override
  public AmbientLightManager getAmbientLightManager() {
    return ambientLightManager;
  }

  @Override
  public BeepManager getBeepManager() {
    return beepManager;
  }

  @Override
  public InactivityTimer getInactivityTimer() {
    return inactivityTimer;
  }
}
