/*
 * Resolves the app's storage locations: an HTTP cache folder, a per-user folder named after the
 * current user id under internal files, a Transmit folder and database path inside that, and a
 * shared Receive folder. The user, transmit and receive getters create their folder when it is
 * missing; the cache getter only builds the path.
 */
package com.ixvivik.flashpaint;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageHelper {
    private static final String TAG = "StorageHelper";

    public static File getHttpCacheDir(Context context) {
        File cachePath;
        // Uses the external cache only while external storage is mounted; otherwise it falls back
        // to the internal cache with the same subfolder name.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cachePath = new File(context.getExternalCacheDir(), "http_cache");
        } else {
            cachePath = new File(context.getCacheDir(), "http_cache");
        }
        return cachePath;
    }

    public static File getCurrentUserDir(Context context) {
        File userDir = new File(context.getFilesDir(), String.valueOf(ClientUserManager.getInstance().getCurrentUserId()));
        if (!userDir.exists()) {
            userDir.mkdirs();
        }
        return userDir;
    }

    public static File getCurrentUserTransmitDir(Context context) {
        File userDir = getCurrentUserDir(context);
        File transmitDir = new File(userDir, "Transmit");
        if (!transmitDir.exists()) {
            transmitDir.mkdirs();
        }
        return transmitDir;
    }

    public static String getCurrentUserTransmitDatabasePath(Context context) {
        File transmitDir = getCurrentUserTransmitDir(context);
        // Returns the path only; this method does not create the database file.
        return new File(transmitDir, "Transmit.db").getPath();
    }

    public static File getReceiveDir(Context context) {
        File receiveDir = new File(context.getFilesDir(), "Receive");
        if (!receiveDir.exists()) {
            receiveDir.mkdirs();
        }
        return receiveDir;
    }
}
