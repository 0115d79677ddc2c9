/*
 * Tracks the accelerometer auto-rotation system setting. It reads the value once when constructed,
 * treating a missing setting as 0. onChange re-reads the setting and replaces the cached copy only
 * when the value differs. isScreenRotationLock answers from that cached copy, so it reflects only
 * the onChange calls that have been delivered.
 */
package com.ixvivik.flashpaint;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

public class SettingsObserver extends ContentObserver {
    private static final String TAG = "SettingsObserver";

    private Context mContext;
    private int mAccelerometerRotation;

    public SettingsObserver(Handler handler, Context context) {
        super(handler);
        mContext = context;
        mAccelerometerRotation = Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    public boolean isScreenRotationLock() {
        //1 means enabled
        //0 means disabled
        return mAccelerometerRotation == 0;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        int accelerometerRotation = Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        if (accelerometerRotation != mAccelerometerRotation) {
            mAccelerometerRotation = accelerometerRotation;
            Log.i(TAG, "SettingsObserver:::::::: accelerometerRotation: " + mAccelerometerRotation);
        }
    }
}
