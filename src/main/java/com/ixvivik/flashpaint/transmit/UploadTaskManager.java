/*
 * Keeps one process-wide Qiniu UploadManager, set up for resumable chunked uploads, and starts
 * file uploads through it. initialize must run exactly once before getInstance; calling either out
 * of that order throws. The constructor stores per-file upload progress under the app's files
 * directory, so an interrupted upload of an unchanged file can resume. uploadFile gives each
 * upload a cancellation signal that reads the shared cancelUploadFile flag.
 */
package com.ixvivik.flashpaint.transmit;

import android.content.Context;

import com.ixvivik.flashpaint.App;
import com.ixvivik.flashpaint.EncryptUtils;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.FileRecorder;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class UploadTaskManager {
    private static final String TAG = "UploadTaskManager";

    private Context mContext;

    private CompositeDisposable disposables;

    /**
     * Stays null if the progress recorder cannot be created. In that case uploadFile does nothing.
     */
    private UploadManager qiNiuUploadManager = null;

    private static UploadTaskManager sharedInstance;

    /**
     * One flag for the whole instance. Every upload's cancellation signal reads it, and it is
     * reset to false when each new upload starts.
     */
    private boolean cancelUploadFile = false;

    private UploadTaskManager(Context context) {
        mContext = context;
        disposables = new CompositeDisposable();
        try {
            // Creating the recorder directory can throw IOException, which skips the rest of the
            // setup and leaves the upload manager null.
            FileRecorder fileRecorder = new FileRecorder(App.getContext().getFilesDir() + "/upload");
            KeyGenerator keyGen = new KeyGenerator() {
                @Override
                public String gen(String key, File file) {
                    // Record file name from key, file path and modification time; falls back to a timestamp
                    String path = key + ":" + file.getAbsolutePath() + ":" + file.lastModified();
                    try {
                        // Because the hash covers key, path and modification time, editing the
                        // file changes lastModified, so the file gets a new record and uploads
                        // from the start.
                        path = EncryptUtils.encryptSHA1(path) + ".progress";
                    } catch (RuntimeException e) {
                        // A timestamp name differs on each call, so a later upload of the same
                        // file cannot find this record and starts over.
                        path = System.currentTimeMillis() + ".progress";
                    }
                    return path;
                }
            };
            Configuration config = new Configuration.Builder().connectTimeout(90) // 链接超时
                    .useHttps(true) // 是否使用https上传域名
                    .resumeUploadVersion(Configuration.RESUME_UPLOAD_VERSION_V2) // 使用v2版本上传
                    .useConcurrentResumeUpload(true) // 使用并发分片上传
                    .concurrentTaskCount(3) // 分片上传的并发任务数
                    .responseTimeout(90) // 服务器响应超时
                    .recorder(fileRecorder, keyGen) // recorder分片上传时，已上传片记录器。keyGen分片上传时，生成标识符，用于片记录器区分是那个文件的上传记录
                    .build();
            qiNiuUploadManager = new UploadManager(config);
        } catch (IOException ex) {

        }
    }

    /**
     * Synchronized so two threads cannot both create the instance. A second call throws instead of
     * replacing the existing instance.
     */
    public synchronized static void initialize(Context context) {
        if (null != sharedInstance) {
            throw new RuntimeException("UploadTaskManager has already been initialized");
        } else {
            sharedInstance = new UploadTaskManager(context);
        }
    }

    public synchronized static UploadTaskManager getInstance() {
        if (null == sharedInstance) {
            throw new RuntimeException("UploadTaskManager has not been initialized. Call initialize first");
        }
        return sharedInstance;
    }

    public void uploadFile(String uptoken,
                           final Map<String, String> params,
                           String key,
                           File file,
                           UpProgressHandler progressHandler,
                           UpCompletionHandler upCompletionHandler) {
        // Returns without calling upCompletionHandler, so a caller waiting for completion gets no
        // callback when setup failed.
        if (null == qiNiuUploadManager) {
            return;
        }
        // Reset so that a cancel requested during an earlier upload does not stop this one.
        cancelUploadFile = false;
        // Passes params as custom variables, with no MIME type and no CRC check. The library polls
        // the signal while the upload runs.
        UploadOptions uploadOptions = new UploadOptions(params,
                null,
                false,
                progressHandler,
                new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        return cancelUploadFile;
                    }
                });
        // put returns without waiting; progress and the final result arrive through
        // progressHandler and upCompletionHandler.
        qiNiuUploadManager.put(file,
                key,
                uptoken,
                upCompletionHandler,
                uploadOptions);
    }
}
