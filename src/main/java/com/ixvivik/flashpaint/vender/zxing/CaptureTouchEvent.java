/*
 * Lets a capture component receive touch events and report whether it handled them.
 */
package com.ixvivik.flashpaint.vender.zxing;

import android.view.MotionEvent;

public interface CaptureTouchEvent {

  boolean onTouchEvent(MotionEvent event);
}
