/*
 * Groups three final settings that are set once in the constructor and read directly as public
 * fields, so an instance cannot change after it is built.
 */
package com.ixvivik.flashpaint;

/**
 * Where CaptureUtils puts a new photo: the public Pictures folder or the app's own, an optional
 * subfolder, and the FileProvider authority that shares it with the camera app.
 */
public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
