/*
 * Keeps at most one delayed finish() of the activity pending on the main looper. onActivity and
 * onResume cancel it and post it again, so it fires five minutes after the latest of them; onPause
 * and shutdown only cancel it.
 */
package com.ixvivik.flashpaint.vender.zxing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanner after five minutes without a decode or a resume, so the camera is not kept
 * open by an unattended screen.
 */
public final class InactivityTimer {

  private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

  private final Activity activity;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable finishTask;

  public InactivityTimer(Activity activity) {
    this.activity = activity;
    // One Runnable instance, so removeCallbacks finds the one that was posted.
    this.finishTask = activity::finish;
  }

  public void onActivity() {
    handler.removeCallbacks(finishTask);
    handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
  }

  public void onResume() {
    onActivity();
  }

  public void onPause() {
    handler.removeCallbacks(finishTask);
  }

  public void shutdown() {
    handler.removeCallbacks(finishTask);
  }
}
