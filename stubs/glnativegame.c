/*
 * Stand-in for libglnativegame, the native game engine, which can't be had here.
 * Each native that the Java side calls prints what it received as one line on stderr,
 * "glnativegame: NAME ARGS". No game logic and no GL. getTimeStampLocal answers the last
 * stamp that sendTimeStamp gave it (0 before any).
 */
#include <jni.h>
#include <stdio.h>

static jlong localStamp = 0;

JNIEXPORT void JNICALL Java_eu_vellafen_garfieldwr_SplashScreenActivity_initPathDirectory(JNIEnv *env, jclass c, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    fprintf(stderr, "glnativegame: initPathDirectory %s\n", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
}

JNIEXPORT void JNICALL Java_eu_vellafen_garfieldwr_SplashScreenActivity_nativeassetmanager(JNIEnv *env, jclass c, jobject assets) {
    fprintf(stderr, "glnativegame: nativeassetmanager %s\n", assets ? "AssetManager" : "null");
}

JNIEXPORT void JNICALL Java_eu_vellafen_garfieldwr_SplashScreenActivity_nativedevicelanguage(JNIEnv *env, jclass c, jint id) {
    fprintf(stderr, "glnativegame: nativedevicelanguage %d\n", (int) id);
}

JNIEXPORT void JNICALL Java_eu_vellafen_garfieldwr_SplashScreenActivity_initGame(JNIEnv *env, jclass c) {
    fprintf(stderr, "glnativegame: initGame\n");
}

JNIEXPORT void JNICALL Java_eu_vellafen_garfieldwr_GlBufferView_nativedisplayresolution(JNIEnv *env, jclass c, jint w, jint h) {
    fprintf(stderr, "glnativegame: nativedisplayresolution %d %d\n", (int) w, (int) h);
}

JNIEXPORT void JNICALL Java_eu_vellafen_garfieldwr_GlBufferView_native_1initGame(JNIEnv *env, jclass c) {
    fprintf(stderr, "glnativegame: native_initGame\n");
}

JNIEXPORT void JNICALL Java_eu_vellafen_garfieldwr_GlBufferView_native_1gl_1resize(JNIEnv *env, jclass c, jint w, jint h) {
    fprintf(stderr, "glnativegame: native_gl_resize %d %d\n", (int) w, (int) h);
}

JNIEXPORT void JNICALL Java_eu_vellafen_garfieldwr_GlBufferView_native_1gl_1render(JNIEnv *env, jclass c) {
}

JNIEXPORT void JNICALL Java_eu_vellafen_garfieldwr_GarfieldWR_sendTimeStamp(JNIEnv *env, jclass c, jlong stamp) {
    fprintf(stderr, "glnativegame: sendTimeStamp %lld\n", (long long) stamp);
    localStamp = stamp;
}

JNIEXPORT jlong JNICALL Java_eu_vellafen_garfieldwr_GarfieldWR_getTimeStampLocal(JNIEnv *env, jclass c) {
    fprintf(stderr, "glnativegame: getTimeStampLocal %lld\n", (long long) localStamp);
    return localStamp;
}
