/*
 * Replacement for the part of the Qiniu upload SDK that the app calls (the served SDK lacks the
 * resumable-upload settings the code uses). Every file goes up as one multipart form POST.
 */
package com.qiniu.android.utils;

import java.io.File;

public final class Utils {
    /** The folder the SDK keeps its own files in. */
    public static String sdkDirectory() {
        return new File(System.getProperty("java.io.tmpdir"), "qiniu").getPath();
    }
}
