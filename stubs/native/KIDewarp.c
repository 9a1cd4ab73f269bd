/*
 * Stand-in for the fisheye dewarp renderer library (libKIDewarp), which is not served and ships only as
 * Android native code: the JNI methods com.tutk.module.kidewarp.KIDewarp declares, as a plain stand-in
 * that draws nothing. The lens profile is taken as a circle filling the frame's centre, the scale is
 * kept at 1 or more, offsets and pictures are handed back unchanged.
 */
#include <jni.h>

#define KI(name) Java_com_tutk_module_kidewarp_KIDewarp_##name

static jint mode;

JNIEXPORT void JNICALL KI(nativeOnSurfaceCreated)(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL KI(nativeOnSurfaceChanged)(JNIEnv *env, jclass cls, jint w, jint h) {
}

JNIEXPORT void JNICALL KI(nativeOnDrawFrame)(JNIEnv *env, jclass cls) {
}

JNIEXPORT jfloatArray JNICALL KI(nativeOffsetTexture)(JNIEnv *env, jclass cls, jfloat x, jfloat y) {
    jfloat offset[2] = {x, y};
    jfloatArray result = (*env)->NewFloatArray(env, 2);
    if (result != NULL) (*env)->SetFloatArrayRegion(env, result, 0, 2, offset);
    return result;
}

static void set_float(JNIEnv *env, jobject profile, jclass type, const char *name, jfloat value) {
    jfieldID field = (*env)->GetFieldID(env, type, name, "F");
    if (field != NULL) (*env)->SetFloatField(env, profile, field, value);
}

JNIEXPORT void JNICALL KI(nativeAdjust)(JNIEnv *env, jclass cls, jobject bitmap, jobject profile) {
    if (bitmap == NULL || profile == NULL) return;
    jclass bitmapType = (*env)->GetObjectClass(env, bitmap);
    jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapType, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapType, "getHeight", "()I"));
    jfloat radius = (w < h ? w : h) / 2.0f;
    jclass type = (*env)->GetObjectClass(env, profile);
    set_float(env, profile, type, "X0", w / 2.0f);
    set_float(env, profile, type, "Y0", h / 2.0f);
    set_float(env, profile, type, "Radius", radius);
    set_float(env, profile, type, "RSPH", radius);
    set_float(env, profile, type, "VisualAngle", 180.0f);
    set_float(env, profile, type, "CutOff", 0.0f);
}

JNIEXPORT void JNICALL KI(nativeSetCamProfile)(JNIEnv *env, jclass cls, jobject profile) {
}

JNIEXPORT jfloat JNICALL KI(nativeSetScale)(JNIEnv *env, jclass cls, jfloat scale) {
    return scale < 1.0f ? 1.0f : scale;
}

JNIEXPORT void JNICALL KI(nativeUpdateTexture)(JNIEnv *env, jclass cls, jobject bitmap) {
}

JNIEXPORT jstring JNICALL KI(nativeGetVerKiCore)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in");
}

JNIEXPORT jstring JNICALL KI(nativeGetVerKiDewarp)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in");
}

JNIEXPORT jstring JNICALL KI(nativeGetVerKiDewarpAndroid)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in");
}

JNIEXPORT void JNICALL KI(nativeSetMode)(JNIEnv *env, jclass cls, jint newMode) {
    mode = newMode;
}

JNIEXPORT void JNICALL KI(nativeCheckAuth)(JNIEnv *env, jclass cls, jobject context) {
}

JNIEXPORT jobject JNICALL KI(nativeToCylin)(JNIEnv *env, jclass cls, jobject bitmap) {
    return bitmap;
}
