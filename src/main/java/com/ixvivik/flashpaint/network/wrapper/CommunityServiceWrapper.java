/*
 * Handles community uploads in two steps. fetchQiNiuUploadToken posts file details as JSON to get
 * an upload token, and uploadFileToQinNiu then sends a file to Qiniu storage with a key and that
 * token. The upload runs asynchronously in the Qiniu SDK, and its outcome reaches the app only
 * through App.notifyCommunityPhotoUploadComplete. Cancellation works through a token set held by
 * WebViewAndJs: the SDK stops an upload once its token is in the set, and the token is removed
 * when the upload ends.
 */
package com.ixvivik.flashpaint.network.wrapper;

import com.ixvivik.flashpaint.App;
import com.ixvivik.flashpaint.entities.QiNiuUploadTokenDTO;
import com.ixvivik.flashpaint.network.CommunityService;
import com.ixvivik.flashpaint.utils.WebViewAndJs;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.FileRecorder;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.Utils;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityServiceWrapper extends BaseServiceWrapper {

    private static class ServiceInstanceHolder {
        private static final CommunityService SERVICE_INSTANCE = sharedRetrofitInstance().create(CommunityService.class);
    }

    public static final CommunityService getServiceInstance() {
        return ServiceInstanceHolder.SERVICE_INSTANCE;
    }

    public static Observable<QiNiuUploadTokenDTO> fetchQiNiuUploadToken(Integer fileType, String suffix, Long size) {
        // Builds a body such as {"suffix":"jpg","size":2048,"filetype":1}. A null argument removes
        // its key instead of writing null. If a put fails, the error is only printed and the
        // partial object is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("suffix", suffix);
            jsonObject.put("size", size);
            jsonObject.put("filetype", fileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        return getServiceInstance().fetchQiNiuUploadToken(requestBody);
    }

    /**
     * Upload File to QiNiu
     */
    public static void uploadFileToQinNiu(final String key, final String uptoken, File file, final String remoteUrl, String host) {
        // If the recorder directory cannot be set up, the configuration receives a null recorder.
        FileRecorder fileRecorder = null;
        try {
            fileRecorder = new FileRecorder(Utils.sdkDirectory() + "/recorder");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // AutoZone is used unless a host is given; a non-empty host pins uploads to that single
        // host through FixedZone.
        Zone zone = new AutoZone();
        if (!host.isEmpty()) {
            zone = new FixedZone(new String[]{host});
        }

        // The threshold is 1024*1024*4 = 4,194,304 bytes, so a 5 MB file takes the resumable path
        // and a 1 MB file goes in a single request.
        Configuration config = new Configuration.Builder()
                .zone(zone)
                .connectTimeout(90)
                .responseTimeout(90)
                .useHttps(true)
                .putThreshold(1024 * 1024 * 4) //设置了大于此阀值则会使用断点续传
                .useConcurrentResumeUpload(true)
                .resumeUploadVersion(Configuration.RESUME_UPLOAD_VERSION_V2)
                .recorder(fileRecorder)
                .build();

        UploadManager uploadManager = new UploadManager(config);
        // Progress updates are ignored; the options matter here only for the cancellation check.
        UploadOptions opt = new UploadOptions(null, null, true, new UpProgressHandler() {
            public void progress(String key, double percent) {
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                HashSet<String> cancellationToken = WebViewAndJs.getCancellationToken();
                if (cancellationToken != null) {
                    return cancellationToken.contains(uptoken);
                }
                return false;
            }
        });
        // put returns at once, and the handler runs later when the upload ends, so this method
        // reports nothing to its caller.
        uploadManager.put(file, key, uptoken,
                new UpCompletionHandler() {
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        // Success requires a non-null info reporting OK; any other outcome,
                        // cancellation included, is reported as false.
                        if (info != null && info.isOK()) {
                            //上传资源成功，标记素材为已经上传
                            App.getInstance().notifyCommunityPhotoUploadComplete(key, remoteUrl, true);
                        } else {
                            //上传资源失败，标记素材为上传失败
                            App.getInstance().notifyCommunityPhotoUploadComplete(key, remoteUrl, false);
                        }
                        //上传完成后，移除 cancel tag
                        if (WebViewAndJs.getCancellationToken() != null) {
                            // Removing the token afterwards stops a later upload with the same
                            // token from being cancelled right away.
                            WebViewAndJs.getCancellationToken().remove(uptoken);
                        }
                    }
                }, opt);
    }
}
