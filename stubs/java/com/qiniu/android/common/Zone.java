/*
 * Replacement for the part of the Qiniu upload SDK that the app calls (the served SDK lacks the
 * resumable-upload settings the code uses). Every file goes up as one multipart form POST.
 */
package com.qiniu.android.common;

public abstract class Zone {
    /** The host uploads go to. */
    public abstract String upHost();
}
