/*
 * Stand-in for the native Qt core (a whole host program that is not in this repository).
 * It implements every native method of com.ixvivik.flashpaint.CommonEventNotify and
 * com.ixvivik.ixvivik.QtThread.sendMsgToQT. Each call is recorded as one line, "method(arg, ...)",
 * handed to com.ixvivik.standin.QtCoreStandIn.record, where tests and the start example read it.
 * The two queries answer from QtCoreStandIn's state; sendMsgToQT answers true.
 * The build compiles it with gcc and places it under every library name QtThread loads.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#define STANDIN "com/ixvivik/standin/QtCoreStandIn"

static jclass standin(JNIEnv *env) { return (*env)->FindClass(env, STANDIN); }

/* fmt: one letter per argument: s jstring, i jint, z jboolean, d jdouble */
static void rec(JNIEnv *env, const char *method, const char *fmt, ...) {
    char *line = NULL; size_t len = 0;
    FILE *out = open_memstream(&line, &len);
    va_list ap; va_start(ap, fmt);
    fprintf(out, "%s(", method);
    for (const char *f = fmt; *f; f++) {
        if (f != fmt) fputs(", ", out);
        if (*f == 's') {
            jstring s = va_arg(ap, jstring);
            if (s == NULL) { fputs("null", out); continue; }
            const char *c = (*env)->GetStringUTFChars(env, s, NULL);
            fputs(c, out);
            (*env)->ReleaseStringUTFChars(env, s, c);
        } else if (*f == 'i') fprintf(out, "%d", va_arg(ap, int));
        else if (*f == 'z') fputs(va_arg(ap, int) ? "true" : "false", out);
        else if (*f == 'd') fprintf(out, "%g", va_arg(ap, double));
    }
    va_end(ap);
    fputc(')', out); fclose(out);
    jclass cls = standin(env);
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "record", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, cls, m, (*env)->NewStringUTF(env, line));
    free(line);
}

#define N(name) JNIEXPORT void JNICALL Java_com_ixvivik_flashpaint_CommonEventNotify_##name
#define V0(name) N(name)(JNIEnv *e, jobject o) { rec(e, #name, ""); }
#define VS(name) N(name)(JNIEnv *e, jobject o, jstring a) { rec(e, #name, "s", a); }
#define VSS(name) N(name)(JNIEnv *e, jobject o, jstring a, jstring b) { rec(e, #name, "ss", a, b); }
#define VI(name) N(name)(JNIEnv *e, jobject o, jint a) { rec(e, #name, "i", a); }
#define VIS(name) N(name)(JNIEnv *e, jobject o, jint a, jstring b) { rec(e, #name, "is", a, b); }
#define VZ(name) N(name)(JNIEnv *e, jobject o, jboolean a) { rec(e, #name, "z", (int) a); }
#define VZS(name) N(name)(JNIEnv *e, jobject o, jboolean a, jstring b) { rec(e, #name, "zs", (int) a, b); }
#define VZSS(name) N(name)(JNIEnv *e, jobject o, jboolean a, jstring b, jstring c) { rec(e, #name, "zss", (int) a, b, c); }

VSS(onTransmitDialog)
VI(onTransmitState)
VS(onQiNiuUpload)
VIS(onInputDialogResult)
V0(onNetworkConnected)
V0(onNetworkDisconnected)
VZS(onNotifyDidAlertAction)
VI(onLocalAlbumPermissionStatus)
VS(onFetchAlbumMediaList)
VSS(onUploadFile)
N(onCapturePhotoResult)(JNIEnv *e, jobject o, jint a, jstring b, jstring c) { rec(e, "onCapturePhotoResult", "iss", a, b, c); }
VSS(onStoragePermissionGrantedForImagePicker)
V0(onStoragePermissionGrantedForDocumentPicker)
V0(onStoragePermissionGrantedForCreateDocument)
N(onDocumentPickerResult)(JNIEnv *e, jobject o, jint a, jstring b, jstring c, jstring d) { rec(e, "onDocumentPickerResult", "isss", a, b, c, d); }
V0(onGrantUserBenefitsSuccess)
VS(onUserHeadImageUpdated)
V0(onUserAccountCanceled)
VS(onWebviewPageLoadFinished)
V0(onWebviewClosed)
V0(onQiNiuCancellationSignal)
VZ(onShowSysNavBar)
V0(onBackPressed)
V0(onGetCanvasSnapShot)
VI(onKeyboardChangeWindowDisplayFrame)
N(onCommunityPhotoUploadComplete)(JNIEnv *e, jobject o, jstring a, jstring b, jboolean c) { rec(e, "onCommunityPhotoUploadComplete", "ssz", a, b, (int) c); }
N(onCommunityPhotoUploadProgress)(JNIEnv *e, jobject o, jstring a, jdouble b) { rec(e, "onCommunityPhotoUploadProgress", "sd", a, b); }
VS(onLocalAlbumInfoLoaded)
VS(onLocalAlbumInfoUpdated)
VIS(onPict2VideoResponse)
VIS(onWeChatResponse)
V0(onAppBecameForeground)
V0(onAppBecameBackground)
V0(onCameraPermissionGranted)
V0(onCameraPermissionDenied)
V0(onStoragePermissionDenied)
VS(onOpenCloudSpaceData)
N(onThirdPullUpLogin)(JNIEnv *e, jobject o, jboolean a, jstring b, jstring c, jstring d, jstring f) { rec(e, "onThirdPullUpLogin", "zssss", (int) a, b, c, d, f); }
VZ(onLenovoSDKInitResponse)
VZS(onLenovoLoginResponse)
VZS(onLenovoLogoutResponse)
VZSS(onLenovoPayResponse)
VS(onXfRecognizerResult)
V0(onXfRecognizerEnd)

/* The two queries answer from the stand-in's state. */
JNIEXPORT jstring JNICALL Java_com_ixvivik_flashpaint_CommonEventNotify_onQueryUserToken(JNIEnv *e, jobject o) {
    rec(e, "onQueryUserToken", "");
    jclass cls = standin(e);
    return (jstring) (*e)->CallStaticObjectMethod(e, cls,
            (*e)->GetStaticMethodID(e, cls, "userToken", "()Ljava/lang/String;"));
}

JNIEXPORT jboolean JNICALL Java_com_ixvivik_flashpaint_CommonEventNotify_onQueryAllowReadClipboard(JNIEnv *e, jobject o) {
    rec(e, "onQueryAllowReadClipboard", "");
    jclass cls = standin(e);
    return (*e)->CallStaticBooleanMethod(e, cls,
            (*e)->GetStaticMethodID(e, cls, "allowReadClipboard", "()Z"));
}

JNIEXPORT jboolean JNICALL Java_com_ixvivik_ixvivik_QtThread_sendMsgToQT(JNIEnv *e, jobject o, jstring msg) {
    rec(e, "sendMsgToQT", "s", msg);
    return JNI_TRUE;
}
