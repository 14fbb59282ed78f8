/* Test helper: sends what native code prints on standard output into a file for a while. */
#include <jni.h>
#include <stdio.h>
#include <fcntl.h>
#include <unistd.h>

static int saved = -1;

JNIEXPORT void JNICALL Java_com_belrelix_NativeCapture_begin(JNIEnv *env, jclass cls, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    fflush(stdout);
    int fd = open(p, O_CREAT | O_TRUNC | O_WRONLY, 0600);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (saved < 0) saved = dup(1);
    dup2(fd, 1);
    close(fd);
}

JNIEXPORT void JNICALL Java_com_belrelix_NativeCapture_end(JNIEnv *env, jclass cls) {
    fflush(stdout);
    if (saved >= 0) {
        dup2(saved, 1);
        close(saved);
        saved = -1;
    }
}
