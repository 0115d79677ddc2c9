/*
 * Declares the calls Java code makes to tell native code about app events: permission outcomes,
 * picker and capture results, uploads, network and foreground changes, dialog answers, sign-in and
 * payment replies, and recognized speech. Every method is native, so each body comes from a JNI
 * implementation. Calling one before its native library is loaded throws UnsatisfiedLinkError. The
 * class holds no state, so any instance forwards the same way.
 */
package com.ixvivik.flashpaint;

public class CommonEventNotify {
    /**
     * Only two methods return a value to Java: this one yields a token string, and
     * onQueryAllowReadClipboard yields a boolean. The rest are one-way notifications.
     */
    public native String onQueryUserToken();
    public native void onTransmitDialog(String phoneNum, String fileToken);
    public native void onTransmitState(int state);
    public native void onQiNiuUpload(String fileUrl);
    public native void onInputDialogResult(int confirm, String dialogResult);
    public native void onNetworkConnected();
    public native void onNetworkDisconnected();

    public native void onNotifyDidAlertAction(boolean substantiveBtn, String infoData);

    public native void onLocalAlbumPermissionStatus(int status);
    public native void onFetchAlbumMediaList(String infoData);
    
    public native void onUploadFile(String remoteUrl, String localPath);

    public native void onCapturePhotoResult(int code, String photoPath, String photoName);
    public native void onStoragePermissionGrantedForImagePicker(String pickerId, String category);
    public native void onStoragePermissionGrantedForDocumentPicker();
    public native void onStoragePermissionGrantedForCreateDocument();

    public native void onDocumentPickerResult(int state, String uri, String filePath, String displayName);

    public native void onGrantUserBenefitsSuccess();

    public native void onUserHeadImageUpdated(String infoData);

    public native void onUserAccountCanceled();
    public native void onWebviewPageLoadFinished(String eventData);
    public native void onWebviewClosed();
    public native void onQiNiuCancellationSignal();

    public native void onShowSysNavBar(boolean success);

    public native void onBackPressed();
    public native void onGetCanvasSnapShot();

    public native boolean onQueryAllowReadClipboard();

    public native void onKeyboardChangeWindowDisplayFrame(int keyboardHeight);

    public native void onCommunityPhotoUploadComplete(String taskId, String fileUrl, boolean success);
    public native void onCommunityPhotoUploadProgress(String infoData, double progress);

    public native void onLocalAlbumInfoLoaded(String infoData);
    public native void onLocalAlbumInfoUpdated(String infoData);

    public native void onPict2VideoResponse(int state, String msg);

    public native void onWeChatResponse(int state, String msg);

    public native void onAppBecameForeground();
    public native void onAppBecameBackground();

    public native void onCameraPermissionGranted();
    public native void onCameraPermissionDenied();
    public native void onStoragePermissionDenied();

    public native void onOpenCloudSpaceData(String eventData);

    public native void onThirdPullUpLogin(boolean success, String nickname, String mail, String platform, String userId);

    public native void onLenovoSDKInitResponse(boolean success);
    public native void onLenovoLoginResponse(boolean success, String msg);
    public native void onLenovoLogoutResponse(boolean success, String msg);
    public native void onLenovoPayResponse(boolean result, String jsonString, String msg);

    public native void onXfRecognizerResult(String text);
    public native void onXfRecognizerEnd();

}
