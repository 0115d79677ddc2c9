/*
 * Declares the create, resume, pause and destroy callbacks for a capture component.
 */
package com.ixvivik.flashpaint.vender.zxing;

public interface CaptureLifecycle {

  void onResume();

  void onPause();

  void onDestroy();

  void onCreate();
}
