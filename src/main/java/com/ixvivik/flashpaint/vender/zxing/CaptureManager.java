/*
 * Gives access to the camera, ambient light, beep and inactivity timer helpers that a capture
 * component shares.
 */
package com.ixvivik.flashpaint.vender.zxing;

import com.ixvivik.flashpaint.vender.zxing.camera.CameraManager;

public interface CaptureManager {
  CameraManager getCameraManager();

  AmbientLightManager getAmbientLightManager();

  BeepManager getBeepManager();

  InactivityTimer getInactivityTimer();
}
