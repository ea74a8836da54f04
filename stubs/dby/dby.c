// Stands in for the live SDK's native library DBYSdk: one room read from the authInfo, answered through DBYSDK's Java callbacks.
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>

static char partner[128], room[128], uid[128];
static long long begin_ms, end_ms;

static void field(const char *s, const char *key, char *out, size_t n) {
    size_t k = strlen(key);
    out[0] = 0;
    for (const char *p = s; p; p = strchr(p, '&')) {
        if (*p == '&') p++;
        if (!strncmp(p, key, k) && p[k] == '=') {
            size_t i = 0;
            for (p += k + 1; *p && *p != '&' && i < n - 1; ) out[i++] = *p++;
            out[i] = 0;
            return;
        }
    }
}

static long long now_ms(void) {
    struct timeval t;
    gettimeofday(&t, NULL);
    return t.tv_sec * 1000LL + t.tv_usec / 1000;
}

static jmethodID method(JNIEnv *e, jobject self, const char *name, const char *sig) {
    jclass c = (*e)->GetObjectClass(e, self);
    return (*e)->GetMethodID(e, c, name, sig);
}

static jbyteArray bytes(JNIEnv *e, const char *s) {
    jsize n = (jsize) strlen(s);
    jbyteArray a = (*e)->NewByteArray(e, n);
    (*e)->SetByteArrayRegion(e, a, 0, n, (const jbyte *) s);
    return a;
}

static void status(JNIEnv *e, jobject self, int code) {
    (*e)->CallVoidMethod(e, self, method(e, self, "statusCodeCallBack", "(I)V"), code);
}

static jstring str(JNIEnv *e, const char *s) {
    return *s ? (*e)->NewStringUTF(e, s) : NULL;
}

JNIEXPORT jint JNICALL Java_com_lanberio_live_DBYSDK_initPartnerIdAndAppKey(JNIEnv *e, jobject self, jstring id, jstring key) {
    if (!id || !key) return -1;
    const char *p = (*e)->GetStringUTFChars(e, id, NULL);
    strncpy(partner, p, sizeof partner - 1);
    (*e)->ReleaseStringUTFChars(e, id, p);
    return partner[0] ? 0 : -1;
}

/* Joins the room of the authInfo: connected (1) or refused (-1), then the teacher (in the room during the class time) and the head count. */
JNIEXPORT jint JNICALL Java_com_lanberio_live_DBYSDK_startDBYByAuthInfo(JNIEnv *e, jobject self, jstring auth, jint port) {
    char v[32];
    const char *a = auth ? (*e)->GetStringUTFChars(e, auth, NULL) : "";
    field(a, "roomId", room, sizeof room);
    field(a, "uid", uid, sizeof uid);
    field(a, "start", v, sizeof v);
    begin_ms = strtoll(v, NULL, 10);
    field(a, "end", v, sizeof v);
    end_ms = strtoll(v, NULL, 10);
    if (auth) (*e)->ReleaseStringUTFChars(e, auth, a);
    if (!partner[0] || !room[0] || !uid[0]) {
        room[0] = uid[0] = 0;
        status(e, self, -1);
        return -1;
    }
    status(e, self, 1);
    long long t = now_ms();
    jboolean teacher = t >= begin_ms && t < end_ms;
    (*e)->CallVoidMethod(e, self, method(e, self, "TeacherStatus", "(Z[B)V"), teacher, bytes(e, room));
    (*e)->CallVoidMethod(e, self, method(e, self, "OnlineUserCount", "(I)V"), 1 + teacher);
    return 0;
}

/* The room echoes a sent text back as one chat message {uid, msg} (UTF-8 bytes). */
JNIEXPORT jint JNICALL Java_com_lanberio_live_DBYSDK_sendTextMsg(JNIEnv *e, jobject self, jstring text) {
    if (!room[0] || !text) return -1;
    jclass sc = (*e)->GetObjectClass(e, text);
    jobject msg = (*e)->CallObjectMethod(e, text, (*e)->GetMethodID(e, sc, "getBytes", "(Ljava/lang/String;)[B"), (*e)->NewStringUTF(e, "UTF-8"));
    jclass mc = (*e)->FindClass(e, "java/util/HashMap"), lc = (*e)->FindClass(e, "java/util/ArrayList");
    jobject map = (*e)->NewObject(e, mc, (*e)->GetMethodID(e, mc, "<init>", "()V"));
    jmethodID put = (*e)->GetMethodID(e, mc, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    (*e)->CallObjectMethod(e, map, put, (*e)->NewStringUTF(e, "uid"), bytes(e, uid));
    (*e)->CallObjectMethod(e, map, put, (*e)->NewStringUTF(e, "msg"), msg);
    jobject list = (*e)->NewObject(e, lc, (*e)->GetMethodID(e, lc, "<init>", "()V"));
    (*e)->CallBooleanMethod(e, list, (*e)->GetMethodID(e, lc, "add", "(Ljava/lang/Object;)Z"), map);
    (*e)->CallVoidMethod(e, self, method(e, self, "showChatMessageUserNamebyte", "(Ljava/util/ArrayList;Z)V"), list, JNI_FALSE);
    return 0;
}

/* Leaves the room: status 0, and the room is forgotten. */
JNIEXPORT jint JNICALL Java_com_lanberio_live_DBYSDK_stopDBY(JNIEnv *e, jobject self) {
    if (!room[0]) return -1;
    room[0] = uid[0] = 0;
    begin_ms = end_ms = 0;
    status(e, self, 0);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_lanberio_live_DBYSDK_getRoomId(JNIEnv *e, jobject self) {
    return str(e, room);
}

JNIEXPORT jstring JNICALL Java_com_lanberio_live_DBYSDK_getApiUid(JNIEnv *e, jobject self) {
    return str(e, uid);
}

JNIEXPORT jlong JNICALL Java_com_lanberio_live_DBYSDK_getBeginTime(JNIEnv *e, jobject self) {
    return begin_ms;
}

JNIEXPORT jstring JNICALL Java_com_lanberio_live_DBYSDK_getCppVersion(JNIEnv *e, jobject self) {
    return (*e)->NewStringUTF(e, "CppVersion/1.0");
}

/* Loaded also as -agentpath, its natives resolve for DBYSDK in every class loader (each Robolectric sandbox). */
JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved) {
    return 0;
}
