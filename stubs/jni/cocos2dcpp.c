/*
 * Stand-in for the game's native side (the C++ engine and game, not part of this project), built
 * into libcocos2dcpp.so: each native method of the project prints one line on standard output,
 * <Class>.<method>(<args>) with args separated by ", ", strings plain (null as null), numbers in
 * decimal and arrays as [length], and does nothing else.
 */
#include <jni.h>
#include <stdio.h>

static void print_string(JNIEnv *env, jstring s) {
    if (s == NULL) {
        fputs("null", stdout);
        return;
    }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    fputs(c, stdout);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void print_array(JNIEnv *env, jarray a) {
    if (a == NULL)
        fputs("null", stdout);
    else
        printf("[%d]", (int) (*env)->GetArrayLength(env, a));
}

static void done(void) {
    fputs(")\n", stdout);
    fflush(stdout);
}

/* com.belrelix.cocos2dx.Cocos2dxHandlerExt */

JNIEXPORT void JNICALL Java_com_belrelix_cocos2dx_Cocos2dxHandlerExt_changeRect(JNIEnv *env, jobject self, jint directionCode) {
    printf("Cocos2dxHandlerExt.changeRect(%d", (int) directionCode);
    done();
}

JNIEXPORT void JNICALL Java_com_belrelix_cocos2dx_Cocos2dxHandlerExt_callUnSuccess(JNIEnv *env, jobject self) {
    fputs("Cocos2dxHandlerExt.callUnSuccess(", stdout);
    done();
}

JNIEXPORT void JNICALL Java_com_belrelix_cocos2dx_Cocos2dxHandlerExt_videoFinished(JNIEnv *env, jobject self) {
    fputs("Cocos2dxHandlerExt.videoFinished(", stdout);
    done();
}

JNIEXPORT void JNICALL Java_com_belrelix_cocos2dx_Cocos2dxHandlerExt_dialogClick(JNIEnv *env, jobject self, jint i) {
    printf("Cocos2dxHandlerExt.dialogClick(%d", (int) i);
    done();
}

JNIEXPORT void JNICALL Java_com_belrelix_cocos2dx_Cocos2dxHandlerExt_dialogOkClick(JNIEnv *env, jobject self) {
    fputs("Cocos2dxHandlerExt.dialogOkClick(", stdout);
    done();
}

JNIEXPORT void JNICALL Java_com_belrelix_cocos2dx_Cocos2dxHandlerExt_callbackJS(JNIEnv *env, jobject self, jstring url, jlong webviewPointer) {
    fputs("Cocos2dxHandlerExt.callbackJS(", stdout);
    print_string(env, url);
    printf(", %lld", (long long) webviewPointer);
    done();
}

JNIEXPORT void JNICALL Java_com_belrelix_cocos2dx_Cocos2dxHandlerExt_callSuccess(JNIEnv *env, jobject self) {
    fputs("Cocos2dxHandlerExt.callSuccess(", stdout);
    done();
}

/* com.belrelix.cpp.AppActivity */

JNIEXPORT void JNICALL Java_com_belrelix_cpp_AppActivity_callSuccess(JNIEnv *env, jobject self, jstring sku) {
    fputs("AppActivity.callSuccess(", stdout);
    print_string(env, sku);
    done();
}

JNIEXPORT void JNICALL Java_com_belrelix_cpp_AppActivity_callError(JNIEnv *env, jobject self, jstring sku) {
    fputs("AppActivity.callError(", stdout);
    print_string(env, sku);
    done();
}

JNIEXPORT void JNICALL Java_com_belrelix_cpp_AppActivity_callInfo(JNIEnv *env, jobject self, jobjectArray details, jstring sku) {
    fputs("AppActivity.callInfo(", stdout);
    print_array(env, details);
    fputs(", ", stdout);
    print_string(env, sku);
    done();
}

/* com.belrelix.util.VolumeChecker */

JNIEXPORT void JNICALL Java_com_belrelix_util_VolumeChecker_volumeCallback(JNIEnv *env, jobject self, jint state) {
    printf("VolumeChecker.volumeCallback(%d", (int) state);
    done();
}

/* com.belrelix.camera.CameraEventHandlerBridge */

JNIEXPORT void JNICALL Java_com_belrelix_camera_CameraEventHandlerBridge_callSuccess(JNIEnv *env, jclass cls, jbyteArray data, jint width, jint height) {
    fputs("CameraEventHandlerBridge.callSuccess(", stdout);
    print_array(env, data);
    printf(", %d, %d", (int) width, (int) height);
    done();
}

JNIEXPORT void JNICALL Java_com_belrelix_camera_CameraEventHandlerBridge_callCancel(JNIEnv *env, jobject self) {
    fputs("CameraEventHandlerBridge.callCancel(", stdout);
    done();
}

/* com.belrelix.audiorecord.AudioRecordHandler */

JNIEXPORT void JNICALL Java_com_belrelix_audiorecord_AudioRecordHandler_recordingEnd(JNIEnv *env, jobject self, jint soundID) {
    printf("AudioRecordHandler.recordingEnd(%d", (int) soundID);
    done();
}

/* com.belrelix.cocos2dx.Cocos2dxRendererExt */

JNIEXPORT void JNICALL Java_com_belrelix_cocos2dx_Cocos2dxRendererExt_nativeRender(JNIEnv *env, jclass cls) {
    fputs("Cocos2dxRendererExt.nativeRender(", stdout);
    done();
}
