/* Stand-in for the device's native library "cputype" (libcputype.so), which
 * game.wod.android.CodeUpdateActivity loads. It answers this machine's CPU in the
 * codes CodeUpdateActivity reads: 2 x86, 3 arm64, anything else arm. */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_game_wod_android_CodeUpdateActivity_intFromCpuJNI(JNIEnv *env, jobject thiz) {
  (void) env; (void) thiz;
#if defined(__x86_64__) || defined(__i386__)
  return 2;
#elif defined(__aarch64__)
  return 3;
#else
  return 1;
#endif
}
