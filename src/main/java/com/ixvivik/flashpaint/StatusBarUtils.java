/*
 * Shows or hides the status bar by replacing the decor view's whole system UI flag set. Both
 * states keep stable layout, sticky immersive mode and dark status bar icons. Hiding also adds
 * fullscreen layout and the fullscreen flag.
 */
package com.ixvivik.flashpaint;

import android.view.View;

public class StatusBarUtils {
    public static void setStatusBarVisible(View decorView, boolean visible) {
        if (visible) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
