/*
 * Keeps one camera with its preview and torch state, and every method is synchronized on the
 * instance. The expected order is openDriver, startPreview, then requestPreviewFrame once per
 * wanted frame, with stopPreview before closeDriver. While no camera is open, the other calls
 * return without touching a camera.
 */
package com.ixvivik.flashpaint.vender.zxing.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the back camera on a surface, hands out preview frames one at a time and drives the
 * torch and zoom.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

  private Camera camera;
  private boolean previewing;
  private boolean torchOn;

  public synchronized void openDriver(SurfaceHolder holder) throws IOException {
    if (camera == null) {
      // Camera.open() gives the first back-facing camera, or null on a device without one.
      camera = Camera.open();
      if (camera == null) {
        throw new IOException("No camera can be opened");
      }
    }
    camera.setPreviewDisplay(holder);
  }

  public synchronized boolean isOpen() {
    return camera != null;
  }

  public synchronized void closeDriver() {
    if (camera != null) {
      camera.release();
      camera = null;
      // The flag only described the released camera, so it goes back to false.
      torchOn = false;
    }
  }

  public synchronized void startPreview() {
    if (camera != null && !previewing) {
      camera.startPreview();
      previewing = true;
    }
  }

  public synchronized void stopPreview() {
    if (camera != null && previewing) {
      // Clearing the one-shot callback first keeps a pending frame request from outliving the
      // preview.
      camera.setOneShotPreviewCallback(null);
      camera.stopPreview();
      previewing = false;
    }
  }

  /**
   * The next preview frame goes to callback, once.
   */
  public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
    if (camera != null && previewing) {
      camera.setOneShotPreviewCallback(callback);
    }
  }

  public synchronized Camera.Size getPreviewSize() {
    return camera == null ? null : camera.getParameters().getPreviewSize();
  }

  public synchronized boolean isTorchOn() {
    return torchOn;
  }

  public synchronized void setTorch(boolean on) {
    // Asking for the current state skips the parameter round trip; with no camera the flag stays
    // unchanged.
    if (camera == null || on == torchOn) {
      return;
    }
    Camera.Parameters parameters = camera.getParameters();
    parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
    camera.setParameters(parameters);
    torchOn = on;
  }

  /**
   * Steps the zoom by a tenth of its range; a negative step zooms out. Returns false when the
   * camera cannot zoom further that way.
   */
  public synchronized boolean zoom(int direction) {
    if (camera == null) {
      return false;
    }
    Camera.Parameters parameters = camera.getParameters();
    if (!parameters.isZoomSupported()) {
      return false;
    }
    int max = parameters.getMaxZoom();
    // The step is a tenth of the range, at least 1, clamped to 0..max: with max 30 the step is 3
    // and 28 goes to 30; with max 5 the step is 1.
    int zoom = Math.max(0, Math.min(max, parameters.getZoom() + direction * Math.max(1, max / 10)));
    if (zoom == parameters.getZoom()) {
      return false;
    }
    parameters.setZoom(zoom);
    camera.setParameters(parameters);
    return true;
  }
}
