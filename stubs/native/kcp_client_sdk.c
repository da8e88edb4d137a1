// Stand-in for the vendor's native KCP client library `_kcp_client_sdk` (not served): the JNI functions that
// com.cyviro.kcp.BJKCPClient declares, over plain UDP (no KCP protocol).
#include <jni.h>
#include <errno.h>
#include <netdb.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

typedef struct {
    jobject obj;             /* global ref to the BJKCPClient */
    char *url;
    int fd;
    pthread_t thread;
    int running;             /* receiving thread started and not yet joined */
    volatile int stop;       /* set by release: the thread then ends without callbacks */
    int orphan;              /* released from its own callback: the thread frees the client */
    int timeout_ms;          /* kept: plain UDP has no handshake to time out */
    int network_type;
    jobject client_info;
} kcp_client;

static JavaVM *jvm;
static char *log_path;

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved) {
    jvm = vm;
    return JNI_VERSION_1_6;
}

static kcp_client *client(jlong id) {
    return (kcp_client *) (intptr_t) id;
}

static void call(JNIEnv *env, kcp_client *c, const char *name, const char *sig, ...) {
    jclass cls = (*env)->GetObjectClass(env, c->obj);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    va_list ap;
    va_start(ap, sig);
    (*env)->CallVoidMethodV(env, c->obj, m, ap);
    va_end(ap);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env);
    (*env)->DeleteLocalRef(env, cls);
}

static void stop_thread(kcp_client *c) {
    if (c->running) {
        c->stop = 1;
        shutdown(c->fd, SHUT_RDWR);
        pthread_join(c->thread, NULL);
        c->running = 0;
    }
    if (c->fd >= 0) close(c->fd);
    c->fd = -1;
}

static void destroy(JNIEnv *env, kcp_client *c) {
    if (c->fd >= 0) close(c->fd);
    if (c->client_info) (*env)->DeleteGlobalRef(env, c->client_info);
    (*env)->DeleteGlobalRef(env, c->obj);
    free(c->url);
    free(c);
}

static void *receive_loop(void *arg) {
    kcp_client *c = arg;
    JNIEnv *env;
    if ((*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL) != JNI_OK) return NULL;
    /* connect() is synchronized: taking the monitor reports the connection only once it has returned */
    (*env)->MonitorEnter(env, c->obj);
    call(env, c, "onConnected", "()V");
    (*env)->MonitorExit(env, c->obj);
    jclass str = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, str, "<init>", "([BLjava/lang/String;)V");
    jstring utf8 = (*env)->NewStringUTF(env, "UTF-8");
    char buf[65536];
    for (;;) {
        ssize_t n = recv(c->fd, buf, sizeof buf, 0);
        if (c->stop) break;
        if (n < 0 && errno == EINTR) continue;
        if (n < 0) {
            call(env, c, "onDisconnected", "(I)V", (jint) errno);
            break;
        }
        jbyteArray bytes = (*env)->NewByteArray(env, (jsize) n);
        (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) n, (jbyte *) buf);
        jobject message = (*env)->NewObject(env, str, ctor, bytes, utf8);
        call(env, c, "onMessageReceived", "(Ljava/lang/String;)V", message);
        (*env)->DeleteLocalRef(env, message);
        (*env)->DeleteLocalRef(env, bytes);
    }
    if (c->orphan) destroy(env, c);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

JNIEXPORT jlong JNICALL Java_com_cyviro_kcp_BJKCPClient_createClient(JNIEnv *env, jobject obj, jstring url) {
    kcp_client *c = calloc(1, sizeof *c);
    c->obj = (*env)->NewGlobalRef(env, obj);
    c->fd = -1;
    if (url) {
        const char *s = (*env)->GetStringUTFChars(env, url, NULL);
        c->url = strdup(s);
        (*env)->ReleaseStringUTFChars(env, url, s);
    }
    return (jlong) (intptr_t) c;
}

JNIEXPORT jint JNICALL Java_com_cyviro_kcp_BJKCPClient_connect(JNIEnv *env, jobject obj, jstring ip, jint port,
                                                              jlong id) {
    kcp_client *c = client(id);
    stop_thread(c); /* a reconnect replaces the earlier socket */
    struct addrinfo hints = {.ai_socktype = SOCK_DGRAM, .ai_flags = AI_NUMERICHOST | AI_NUMERICSERV}, *ai;
    char service[12];
    snprintf(service, sizeof service, "%d", (int) port);
    const char *host = (*env)->GetStringUTFChars(env, ip, NULL);
    int rc = getaddrinfo(host, service, &hints, &ai);
    (*env)->ReleaseStringUTFChars(env, ip, host);
    if (rc != 0) return rc;
    c->fd = socket(ai->ai_family, SOCK_DGRAM, 0);
    if (c->fd < 0 || connect(c->fd, ai->ai_addr, ai->ai_addrlen) != 0) rc = errno;
    freeaddrinfo(ai);
    if (rc != 0) {
        stop_thread(c);
        return rc;
    }
    c->stop = 0;
    if ((rc = pthread_create(&c->thread, NULL, receive_loop, c)) != 0) {
        stop_thread(c);
        call(env, c, "onConnectFailed", "(I)V", (jint) rc);
        return 0;
    }
    c->running = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyviro_kcp_BJKCPClient_send(JNIEnv *env, jobject obj, jstring message, jlong id) {
    kcp_client *c = client(id);
    if (c->fd < 0) return -1;
    jclass cls = (*env)->GetObjectClass(env, message);
    jmethodID getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (*env)->CallObjectMethod(env, message, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    jsize n = (*env)->GetArrayLength(env, bytes);
    jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
    ssize_t sent = send(c->fd, data, n, 0);
    int rc = sent == n ? 0 : (sent < 0 ? errno : -1);
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    return rc;
}

JNIEXPORT void JNICALL Java_com_cyviro_kcp_BJKCPClient_release(JNIEnv *env, jobject obj, jlong id) {
    kcp_client *c = client(id);
    if (c->running && pthread_equal(c->thread, pthread_self())) {
        /* released from one of its own callbacks: the receiving thread frees it on its way out */
        c->stop = c->orphan = 1;
        shutdown(c->fd, SHUT_RDWR);
        pthread_detach(c->thread);
        return;
    }
    stop_thread(c);
    destroy(env, c);
}

JNIEXPORT void JNICALL Java_com_cyviro_kcp_BJKCPClient_setConnectionTimeout(JNIEnv *env, jobject obj, jint ms,
                                                                           jlong id) {
    client(id)->timeout_ms = ms;
}

JNIEXPORT void JNICALL Java_com_cyviro_kcp_BJKCPClient_setKCPLogPath(JNIEnv *env, jclass cls, jstring path) {
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    free(log_path);
    log_path = strdup(s);
    (*env)->ReleaseStringUTFChars(env, path, s);
}

JNIEXPORT void JNICALL Java_com_cyviro_kcp_BJKCPClient_releaseKCPLogPath(JNIEnv *env, jclass cls) {
    free(log_path);
    log_path = NULL;
}

JNIEXPORT void JNICALL Java_com_cyviro_kcp_BJKCPClient_notifyNetworkSwitch(JNIEnv *env, jobject obj, jint type,
                                                                          jlong id) {
    client(id)->network_type = type;
}

JNIEXPORT void JNICALL Java_com_cyviro_kcp_BJKCPClient_setClientInfo(JNIEnv *env, jobject obj, jobject info,
                                                                    jlong id) {
    kcp_client *c = client(id);
    if (c->client_info) (*env)->DeleteGlobalRef(env, c->client_info);
    c->client_info = info ? (*env)->NewGlobalRef(env, info) : NULL;
}
