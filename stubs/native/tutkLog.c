/*
 * Stand-in for the camera SDK's native log library (libtutkLog), which is not served and ships only as
 * Android native code: the JNI methods com.tutk.log.Log declares. Each line goes to the host's Android
 * log (android.util.Log.println) with the priority of the method called; where the host has no Android
 * log it is written to standard error as "P/tag: message".
 */
#include <jni.h>
#include <stdio.h>

static void log_line(JNIEnv *env, jint priority, char letter, jstring tag, jstring msg) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID println = log == NULL ? NULL
            : (*env)->GetStaticMethodID(env, log, "println", "(ILjava/lang/String;Ljava/lang/String;)I");
    if (println != NULL) {
        (*env)->CallStaticIntMethod(env, log, println, priority, tag, msg);
        return;
    }
    (*env)->ExceptionClear(env);
    const char *t = tag == NULL ? NULL : (*env)->GetStringUTFChars(env, tag, NULL);
    const char *m = msg == NULL ? NULL : (*env)->GetStringUTFChars(env, msg, NULL);
    fprintf(stderr, "%c/%s: %s\n", letter, t == NULL ? "null" : t, m == NULL ? "null" : m);
    fflush(stderr);
    if (t != NULL) (*env)->ReleaseStringUTFChars(env, tag, t);
    if (m != NULL) (*env)->ReleaseStringUTFChars(env, msg, m);
}

JNIEXPORT void JNICALL Java_com_tutk_log_Log_d(JNIEnv *env, jclass cls, jstring tag, jstring msg) {
    log_line(env, 3, 'D', tag, msg);
}

JNIEXPORT void JNICALL Java_com_tutk_log_Log_i(JNIEnv *env, jclass cls, jstring tag, jstring msg) {
    log_line(env, 4, 'I', tag, msg);
}

JNIEXPORT void JNICALL Java_com_tutk_log_Log_w(JNIEnv *env, jclass cls, jstring tag, jstring msg) {
    log_line(env, 5, 'W', tag, msg);
}

JNIEXPORT void JNICALL Java_com_tutk_log_Log_e(JNIEnv *env, jclass cls, jstring tag, jstring msg) {
    log_line(env, 6, 'E', tag, msg);
}
