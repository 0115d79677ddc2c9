/*
 * Replacement for the part of the Qiniu upload SDK that the app calls (the served SDK lacks the
 * resumable-upload settings the code uses). Every file goes up as one multipart form POST.
 */
package com.qiniu.android.common;

/** Qiniu's usual upload host. */
public class AutoZone extends Zone {
    @Override
    public String upHost() {
        // This stub always returns this one host, while the SDK's AutoZone looks hosts up by the
        // bucket's region.
        return "upload.qiniup.com";
    }
}
