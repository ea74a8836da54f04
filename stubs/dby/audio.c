// Stands in for the live SDK's native library dbyAudioUtil: DBYSDK loads it; the stand-in calls nothing in it.
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
