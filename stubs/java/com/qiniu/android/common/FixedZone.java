/*
 * Replacement for the part of the Qiniu upload SDK that the app calls (the served SDK lacks the
 * resumable-upload settings the code uses). Every file goes up as one multipart form POST.
 */
package com.qiniu.android.common;

/** The first of the given upload hosts. */
public class FixedZone extends Zone {
    private final String[] upDomains;

    public FixedZone(String[] upDomains) {
        this.upDomains = upDomains;
    }

    @Override
    public String upHost() {
        // This stub uses only the first host, while the SDK's FixedZone can fall back to the
        // others.
        return upDomains[0];
    }
}
