/*
 * Read by CaptureHelper.initCamera: ON lights the torch, AUTO starts the light sensor.
 */
package com.ixvivik.flashpaint.vender.zxing.camera;

/**
 * When the torch is on: always, never, or switched by the ambient light (AUTO).
 */
public enum FrontLightMode {
  ON,
  AUTO,
  OFF
}
