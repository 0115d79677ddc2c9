/*
 * Replacement for the part of the Qiniu upload SDK that the app calls (the served SDK lacks the
 * resumable-upload settings the code uses). Every file goes up as one multipart form POST.
 */
package com.qiniu.android.storage;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.Zone;

/** Upload settings. The chunked and resumable ones are kept as values only. */
public final class Configuration {
    public static final int RESUME_UPLOAD_VERSION_V1 = 0;
    public static final int RESUME_UPLOAD_VERSION_V2 = 1;

    public final Zone zone;
    public final int connectTimeout;
    public final int responseTimeout;
    public final boolean useHttps;
    public final int putThreshold;
    public final boolean useConcurrentResumeUpload;
    public final int resumeUploadVersion;
    public final int concurrentTaskCount;
    public final FileRecorder recorder;
    public final KeyGenerator keyGen;

    private Configuration(Builder b) {
        zone = b.zone;
        connectTimeout = b.connectTimeout;
        responseTimeout = b.responseTimeout;
        useHttps = b.useHttps;
        putThreshold = b.putThreshold;
        useConcurrentResumeUpload = b.useConcurrentResumeUpload;
        resumeUploadVersion = b.resumeUploadVersion;
        concurrentTaskCount = b.concurrentTaskCount;
        recorder = b.recorder;
        keyGen = b.keyGen;
    }

    public static class Builder {
        private Zone zone = new AutoZone();
        private int connectTimeout = 10;
        private int responseTimeout = 60;
        private boolean useHttps = true;
        private int putThreshold = 4 * 1024 * 1024;
        private boolean useConcurrentResumeUpload = false;
        private int resumeUploadVersion = RESUME_UPLOAD_VERSION_V1;
        private int concurrentTaskCount = 3;
        private FileRecorder recorder;
        private KeyGenerator keyGen;

        public Builder zone(Zone zone) { this.zone = zone; return this; }
        public Builder connectTimeout(int seconds) { this.connectTimeout = seconds; return this; }
        public Builder responseTimeout(int seconds) { this.responseTimeout = seconds; return this; }
        public Builder useHttps(boolean useHttps) { this.useHttps = useHttps; return this; }
        public Builder putThreshold(int bytes) { this.putThreshold = bytes; return this; }
        public Builder useConcurrentResumeUpload(boolean use) { this.useConcurrentResumeUpload = use; return this; }
        public Builder resumeUploadVersion(int version) { this.resumeUploadVersion = version; return this; }
        public Builder concurrentTaskCount(int count) { this.concurrentTaskCount = count; return this; }
        public Builder recorder(FileRecorder recorder) { this.recorder = recorder; return this; }
        public Builder recorder(FileRecorder recorder, KeyGenerator keyGen) { this.recorder = recorder; this.keyGen = keyGen; return this; }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
