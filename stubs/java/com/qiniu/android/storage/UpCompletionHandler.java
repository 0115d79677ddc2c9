/*
 * Replacement for the part of the Qiniu upload SDK that the app calls (the served SDK lacks the
 * resumable-upload settings the code uses). Every file goes up as one multipart form POST.
 */
package com.qiniu.android.storage;

public interface UpCompletionHandler {
    void complete(String key, com.qiniu.android.http.ResponseInfo info, org.json.JSONObject response);
}
