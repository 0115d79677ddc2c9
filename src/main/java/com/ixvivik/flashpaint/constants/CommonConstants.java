package com.ixvivik.flashpaint.constants;

/**
 * Extract some common constants
 */
public class CommonConstants {

    /**
     * FileProvider key of APK file
     */
    public static final String APK_FILE_PROVIDER = "com.ixvivik.flashpaint.ApkFileProvider";

    /**
     * Apk save directory.
     */
    public static final String APK_DIRECTORY = "ixvivik";

    /**
     * For the camera captured photos, specify a directory for storing.
     */
    public static final String CAPTURE_DIRECTORY = "IxvivikCapture";

    /**
     * Camera Caputure file prefix
     */
    public static final String CAPTURE_FILE_PREFIX = "capture_";

    /**
     * ImagePicker FileProvider key
     */
    public static final String IMAGE_PICKER_PROVIDER = "com.ixvivik.flashpaint.imagepicker.provider";

    /**
     * HTTP connnect timeout
     */
    public static final int HTTP_CONNECT_TIMEOUT = 15000;

    /**
     * HTTP read timeout
     */
    public static final int HTTP_READ_TIMEOUT = 20000;

    /**
     * Server response success api code
     */
    public static final int SERVICE_API_RESP_CODE_SUCCESS = 0;

    /**
     * HTTP Response cache size
     */
    public static final int HTTP_CACHE_SIZE = 20*1024*1024;
}
