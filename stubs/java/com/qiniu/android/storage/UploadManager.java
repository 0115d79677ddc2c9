/*
 * Replacement for the part of the Qiniu upload SDK that the app calls (the served SDK lacks the
 * resumable-upload settings the code uses). Every file goes up as one multipart form POST.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a file as one multipart form (key, token, the options' params, file) to the zone's host;
 * a file that can't be read is answered failed at once, with nothing sent.
 * Progress goes to the progress handler, and the cancellation signal is polled while the file is
 * written. The completion handler runs on the main thread.
 */
public final class UploadManager {
    private final Configuration config;
    private final OkHttpClient client;

    public UploadManager(Configuration config) {
        this.config = config;
        this.client = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .writeTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .build();
    }

    public void put(File file, String key, String token, UpCompletionHandler completionHandler, UploadOptions options) {
        // Only an unreadable file is refused up front; the SDK's manager also refuses an empty
        // file or an invalid token before sending.
        if (!file.canRead()) {
            complete(completionHandler, key, new ResponseInfo(ResponseInfo.FileError, "cannot read " + file), null);
            return;
        }
        final UploadOptions opt = options != null ? options : new UploadOptions(null, null, false, null, null);
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (key != null) {
            form.addFormDataPart("key", key);
        }
        form.addFormDataPart("token", token == null ? "" : token);
        for (Map.Entry<String, String> param : opt.params.entrySet()) {
            form.addFormDataPart(param.getKey(), param.getValue());
        }
        // checkCrc is ignored here and no crc32 field is sent, while the SDK adds one when it is
        // asked to.
        form.addFormDataPart("file", file.getName(), new ProgressFileBody(file, MediaType.parse(opt.mimeType), key, opt));
        String url = (config.useHttps ? "https://" : "http://") + config.zone.upHost() + "/";
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(form.build()).build();

        // There is a single attempt, and a failure is reported at once, while the SDK retries and
        // can switch to another upload host.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                int code = isCancelled(opt) ? ResponseInfo.Cancelled : ResponseInfo.NetworkError;
                complete(completionHandler, key, new ResponseInfo(code, String.valueOf(e.getMessage())), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                JSONObject json = null;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    // not a JSON answer
                }
                String error = response.code() == 200 ? null
                        : (json != null && json.has("error") ? json.optString("error") : body);
                complete(completionHandler, key, new ResponseInfo(response.code(), error), json);
            }
        });
    }

    private void complete(UpCompletionHandler handler, String key, ResponseInfo info, JSONObject json) {
        new Handler(Looper.getMainLooper()).post(() -> handler.complete(key, info, json));
    }

    private static boolean isCancelled(UploadOptions opt) {
        return opt.cancellationSignal != null && opt.cancellationSignal.isCancelled();
    }

    private static final class ProgressFileBody extends RequestBody {
        private final File file;
        private final MediaType type;
        private final String key;
        private final UploadOptions opt;

        ProgressFileBody(File file, MediaType type, String key, UploadOptions opt) {
            this.file = file;
            this.type = type;
            this.key = key;
            this.opt = opt;
        }

        @Override
        public MediaType contentType() {
            return type;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            long written = 0;
            try (BufferedSource source = Okio.buffer(Okio.source(file))) {
                Buffer buffer = new Buffer();
                long read;
                while ((read = source.read(buffer, 8192)) != -1) {
                    if (isCancelled(opt)) {
                        throw new IOException("cancelled by user");
                    }
                    sink.write(buffer, read);
                    written += read;
                    if (opt.progressHandler != null) {
                        opt.progressHandler.progress(key, total == 0 ? 1.0 : (double) written / total);
                    }
                }
            }
        }
    }
}
