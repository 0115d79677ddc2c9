/*
 * Declares how a scanning screen receives decoded text from CaptureHelper.
 */
package com.ixvivik.flashpaint.vender.zxing;

public interface OnCaptureCallback {

  /**
   * Gets the text of a decoded code on the main thread. Returning true stops scanning; false goes
   * on with the next frame.
   */
  boolean onResultCallback(String result);
}
