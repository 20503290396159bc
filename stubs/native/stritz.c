/*
 * Stand-in for the native game engine libstritz (the engine is not in this repository). It holds
 * only the natives that the Java code declares: PlatformProxy.createNativeInstance makes the
 * activity's PlatformProxy and keeps it, and AdProvider's natives keep one state per ad state
 * machine address. The engine's calls into Java are made by whoever plays the engine.
 */
#include <jni.h>

#define MAX_INSTANCES 64
#define MAX_STATE_MACHINES 64
#define STATE_PLAYING 5
#define STATE_PLAYING_PAUSED 13
#define STATE_PLAYING_RESUMED 14

static jobject proxies[MAX_INSTANCES];
static int proxyCount;

static jlong machineAddresses[MAX_STATE_MACHINES];
static jint machineStates[MAX_STATE_MACHINES];
static int machineCount;

JNIEXPORT jint JNICALL Java_com_king_candycrushsodasaga_PlatformProxy_createNativeInstance(JNIEnv *env, jclass cls, jobject activity)
{
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(Lcom/king/candycrushsodasaga/StritzActivity;)V");
    jobject proxy;
    if (ctor == NULL || proxyCount == MAX_INSTANCES)
        return 0;
    proxy = (*env)->NewObject(env, cls, ctor, activity);
    if (proxy == NULL)
        return 0;
    proxies[proxyCount] = (*env)->NewGlobalRef(env, proxy);
    return ++proxyCount;
}

/* The state of the machine at this address; a new machine starts in Init (0). */
static jint *stateOf(jlong address)
{
    int i;
    for (i = 0; i < machineCount; i++)
        if (machineAddresses[i] == address)
            return &machineStates[i];
    if (machineCount == MAX_STATE_MACHINES)
        machineCount = 0;
    machineAddresses[machineCount] = address;
    machineStates[machineCount] = 0;
    return &machineStates[machineCount++];
}

JNIEXPORT void JNICALL Java_com_king_adprovider_AdProvider_moveTo(JNIEnv *env, jclass cls, jint state, jstring metadata, jlong address)
{
    *stateOf(address) = state;
}

JNIEXPORT jboolean JNICALL Java_com_king_adprovider_AdProvider_tryMoveTo(JNIEnv *env, jclass cls, jint state, jlong address)
{
    jint *current = stateOf(address);
    if (state == STATE_PLAYING_PAUSED && *current != STATE_PLAYING && *current != STATE_PLAYING_RESUMED)
        return JNI_FALSE;
    if (state == STATE_PLAYING_RESUMED && *current != STATE_PLAYING_PAUSED)
        return JNI_FALSE;
    *current = state;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_king_adprovider_AdProvider_currentState(JNIEnv *env, jclass cls, jlong address)
{
    return *stateOf(address);
}

JNIEXPORT void JNICALL Java_com_king_adprovider_AdProvider_moveToErrorState(JNIEnv *env, jclass cls, jint state, jstring tag, jint errorCode, jstring errorDetails, jlong address)
{
    *stateOf(address) = state;
}
