/*
 * Wraps one file path in a public, mutable field set by the constructor.
 */
package com.ixvivik.flashpaint.transmit;

/**
 * A local photo queued for transmission.
 */
public class LocalPhotoItem {
    public String path;

    public LocalPhotoItem(String path) {
        this.path = path;
    }
}
