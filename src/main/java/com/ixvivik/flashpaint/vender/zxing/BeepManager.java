/*
 * Vibrates once for a fixed 200 ms on each call, and only after setVibrate(true); vibrate starts
 * false and no sound is ever played.
 */
package com.ixvivik.flashpaint.vender.zxing;

import android.content.Context;
import android.os.Vibrator;

/**
 * Signals a decoded code to the user: a short vibration when vibrate is on.
 */
public final class BeepManager {

  private static final long VIBRATE_DURATION = 200L;

  private final Context context;
  private boolean vibrate;

  public BeepManager(Context context) {
    this.context = context;
  }

  public void setVibrate(boolean vibrate) {
    this.vibrate = vibrate;
  }

  @SuppressWarnings("deprecation")
  public synchronized void playBeepSoundAndVibrate() {
    if (vibrate) {
      Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
      // When there is no vibrator service this is null, and the call then does nothing.
      if (vibrator != null) {
        vibrator.vibrate(VIBRATE_DURATION);
      }
    }
  }
}
