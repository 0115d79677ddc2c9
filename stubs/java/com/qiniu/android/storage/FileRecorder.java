/*
 * Replacement for the part of the Qiniu upload SDK that the app calls (the served SDK lacks the
 * resumable-upload settings the code uses). Every file goes up as one multipart form POST.
 */
package com.qiniu.android.storage;

import java.io.File;
import java.io.IOException;

/** The folder where resumable uploads keep their progress. */
public final class FileRecorder {
    public final String directory;

    /**
     * This stub only checks and keeps the folder, while the SDK's FileRecorder also stores, reads
     * and deletes upload records in it.
     */
    public FileRecorder(String directory) throws IOException {
        File f = new File(directory);
        if (!f.exists() && !f.mkdirs()) {
            throw new IOException("mkdir failed: " + directory);
        }
        if (!f.isDirectory()) {
            throw new IOException("not a directory: " + directory);
        }
        this.directory = directory;
    }
}
