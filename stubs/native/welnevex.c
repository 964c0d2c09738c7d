/*
 * Stand-in for the native game engine (stubs/, see README): the library that therunactivity loads.
 * Each native method that the Java side calls prints one line with its arguments and returns a
 * plain value. It draws nothing, plays nothing and never calls back into Java; its gate natives
 * do nothing else, so the licence state is left to the Java side.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CORE(cls, m) JNICALL Java_com_welnevex_core_##cls##_##m
#define ONLINE(cls, m) JNICALL Java_com_welnevex_online_##cls##_##m
#define NUM_OPTIONS 64

static int s_initialized = 0;
static jboolean s_options[NUM_OPTIONS];

static void say(const char *fmt, ...)
{
    va_list args;
    va_start(args, fmt);
    fputs("native ", stdout);
    vprintf(fmt, args);
    fputs("\n", stdout);
    fflush(stdout);
    va_end(args);
}

/* A copy of a Java string, "(null)" for null; the caller frees it. */
static char *utf(JNIEnv *env, jstring s)
{
    const char *chars;
    char *copy;
    if (s == NULL) {
        return strdup("(null)");
    }
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static void sayString(JNIEnv *env, const char *call, jstring s)
{
    char *c = utf(env, s);
    say("%s(\"%s\")", call, c);
    free(c);
}

static void sayStrings(JNIEnv *env, const char *call, jstring a, jstring b)
{
    char *x = utf(env, a), *y = utf(env, b);
    say("%s(\"%s\", \"%s\")", call, x, y);
    free(x);
    free(y);
}

static void sayCtxKey(JNIEnv *env, const char *call, jlong ctx, jstring k)
{
    char *c = utf(env, k);
    say("%s(%lld, \"%s\")", call, (long long) ctx, c);
    free(c);
}

#define B(b) ((b) ? "true" : "false")

/* gamewindow */
void CORE(gamewindow, nativeLibInit)(JNIEnv *env, jclass c) { say("gamewindow.nativeLibInit()"); }
void CORE(gamewindow, nativeLibShutdown)(JNIEnv *env, jclass c) { say("gamewindow.nativeLibShutdown()"); }
void CORE(gamewindow, nativeInit)(JNIEnv *env, jclass c, jstring params)
{
    sayString(env, "gamewindow.nativeInit", params);
    s_initialized = 1;
}
void CORE(gamewindow, nativeDone)(JNIEnv *env, jclass c)
{
    say("gamewindow.nativeDone()");
    s_initialized = 0;
}
void CORE(gamewindow, nativeOnLowMemory)(JNIEnv *env, jclass c) { say("gamewindow.nativeOnLowMemory()"); }
void CORE(gamewindow, nativeResize)(JNIEnv *env, jclass c, jint w, jint h) { say("gamewindow.nativeResize(%d, %d)", w, h); }
void CORE(gamewindow, nativePauseAnimation)(JNIEnv *env, jclass c, jboolean p) { say("gamewindow.nativePauseAnimation(%s)", B(p)); }
void CORE(gamewindow, nativePauseRendering)(JNIEnv *env, jclass c, jboolean p) { say("gamewindow.nativePauseRendering(%s)", B(p)); }
jboolean CORE(gamewindow, nativeBackButton)(JNIEnv *env, jclass c)
{
    say("gamewindow.nativeBackButton()");
    return JNI_FALSE;
}
void CORE(gamewindow, nativePauseGame)(JNIEnv *env, jclass c) { say("gamewindow.nativePauseGame()"); }
void CORE(gamewindow, nativeRender)(JNIEnv *env, jclass c, jfloat ms) { say("gamewindow.nativeRender(%.3f)", ms); }
jboolean CORE(gamewindow, nativeMainMenuActive)(JNIEnv *env, jclass c)
{
    say("gamewindow.nativeMainMenuActive()");
    return JNI_FALSE;
}
jboolean CORE(gamewindow, nativeOptionsReady)(JNIEnv *env, jclass c)
{
    say("gamewindow.nativeOptionsReady()");
    return s_initialized ? JNI_TRUE : JNI_FALSE;
}
void CORE(gamewindow, nativeSetOption)(JNIEnv *env, jclass c, jint option, jboolean value)
{
    say("gamewindow.nativeSetOption(%d, %s)", option, B(value));
    if (option >= 0 && option < NUM_OPTIONS) {
        s_options[option] = value;
    }
}
jboolean CORE(gamewindow, nativeGetOption)(JNIEnv *env, jclass c, jint option)
{
    say("gamewindow.nativeGetOption(%d)", option);
    return (option >= 0 && option < NUM_OPTIONS) ? s_options[option] : JNI_FALSE;
}
void CORE(gamewindow, nativeNewContext)(JNIEnv *env, jclass c) { say("gamewindow.nativeNewContext()"); }

/* input */
void CORE(input, nativeHWConfig)(JNIEnv *env, jclass c, jboolean multiTouch, jboolean keyPad, jboolean accel)
{
    say("input.nativeHWConfig(%s, %s, %s)", B(multiTouch), B(keyPad), B(accel));
}
jboolean CORE(input, nativeKeyDown)(JNIEnv *env, jclass c, jint key) { say("input.nativeKeyDown(%d)", key); return JNI_TRUE; }
jboolean CORE(input, nativeKeyUp)(JNIEnv *env, jclass c, jint key) { say("input.nativeKeyUp(%d)", key); return JNI_TRUE; }
jboolean CORE(input, nativeControllerState)(JNIEnv *env, jclass c, jint state, jstring name)
{
    char *n = utf(env, name);
    say("input.nativeControllerState(%d, \"%s\")", state, n);
    free(n);
    return JNI_TRUE;
}
jboolean CORE(input, nativeControllerDown)(JNIEnv *env, jclass c, jint code) { say("input.nativeControllerDown(%d)", code); return JNI_TRUE; }
jboolean CORE(input, nativeControllerUp)(JNIEnv *env, jclass c, jint code) { say("input.nativeControllerUp(%d)", code); return JNI_TRUE; }
jboolean CORE(input, nativeControllerAnalog)(JNIEnv *env, jclass c, jfloat lx, jfloat ly, jfloat rx, jfloat ry,
        jfloat tl, jfloat tr, jfloat gas, jfloat brake, jfloat throttle)
{
    say("input.nativeControllerAnalog(%.3f, %.3f, %.3f, %.3f, %.3f, %.3f, %.3f, %.3f, %.3f)",
        lx, ly, rx, ry, tl, tr, gas, brake, throttle);
    return JNI_TRUE;
}
void CORE(input, nativeTouchBegin)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) { say("input.nativeTouchBegin(%d, %.1f, %.1f)", id, x, y); }
void CORE(input, nativeTouchMove)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) { say("input.nativeTouchMove(%d, %.1f, %.1f)", id, x, y); }
void CORE(input, nativeTouchEnd)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) { say("input.nativeTouchEnd(%d, %.1f, %.1f)", id, x, y); }
void CORE(input, nativeAccelerometer)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z) { say("input.nativeAccelerometer(%.3f, %.3f, %.3f)", x, y, z); }

/* fileloading */
void CORE(fileloading, nativeInit)(JNIEnv *env, jclass c, jstring storageDir, jstring dataDir)
{
    sayStrings(env, "fileloading.nativeInit", storageDir, dataDir);
}
void CORE(fileloading, nativeShutdown)(JNIEnv *env, jclass c) { say("fileloading.nativeShutdown()"); }
void CORE(fileloading, loadFile)(JNIEnv *env, jclass c, jstring name, jbyteArray data, jint size)
{
    char *n = utf(env, name);
    say("fileloading.loadFile(\"%s\", %d bytes, %d)", n, (*env)->GetArrayLength(env, data), size);
    free(n);
}
void CORE(fileloading, loadPrefs)(JNIEnv *env, jclass c, jstring key, jstring value)
{
    sayStrings(env, "fileloading.loadPrefs", key, value);
}

/* gate */
void CORE(gate, nativeInit)(JNIEnv *env, jclass c) { say("gate.nativeInit()"); }
void CORE(gate, nx76B714573BF14649A63CA3F8812C9A80)(JNIEnv *env, jclass c) { say("gate.nx76B714573BF14649A63CA3F8812C9A80()"); }
void CORE(gate, nx76B714573BF14649A63CA3F9812C9A81)(JNIEnv *env, jclass c) { say("gate.nx76B714573BF14649A63CA3F9812C9A81()"); }
void CORE(gate, nx76B714573BF14649A63CA3F9812C9A80)(JNIEnv *env, jclass c) { say("gate.nx76B714573BF14649A63CA3F9812C9A80()"); }
void CORE(gate, nx76B714573DF14649A63CA3F9812C9A80)(JNIEnv *env, jclass c) { say("gate.nx76B714573DF14649A63CA3F9812C9A80()"); }
void CORE(gate, nx76B714573BE14649A63CA3F9812C9A80)(JNIEnv *env, jclass c) { say("gate.nx76B714573BE14649A63CA3F9812C9A80()"); }
void CORE(gate, nx649A63DA3F8722C9A8076B714573BF14)(JNIEnv *env, jclass c) { say("gate.nx649A63DA3F8722C9A8076B714573BF14()"); }
void CORE(gate, nx76B714573BF14649A63CA3F8822C9A80)(JNIEnv *env, jclass c) { say("gate.nx76B714573BF14649A63CA3F8822C9A80()"); }

/* ads */
jboolean CORE(adverts, nativeInit)(JNIEnv *env, jclass c) { say("adverts.nativeInit()"); return JNI_TRUE; }
jboolean CORE(adlooper, nativeInitialize)(JNIEnv *env, jclass c) { say("adlooper.nativeInitialize()"); return JNI_TRUE; }
void CORE(adlooper, nativeShutdown)(JNIEnv *env, jclass c) { say("adlooper.nativeShutdown()"); }
jboolean CORE(chartboost, nativeShouldDisplayInterstitial)(JNIEnv *env, jclass c)
{
    say("chartboost.nativeShouldDisplayInterstitial()");
    return JNI_TRUE;
}
jboolean CORE(chartboost, nativeShouldRequestInterstitial)(JNIEnv *env, jclass c)
{
    say("chartboost.nativeShouldRequestInterstitial()");
    return JNI_TRUE;
}
void CORE(chartboost, nativeDidFailToLoadInterstitial)(JNIEnv *env, jclass c) { say("chartboost.nativeDidFailToLoadInterstitial()"); }
void CORE(chartboost, nativeDidDismissInterstitial)(JNIEnv *env, jclass c) { say("chartboost.nativeDidDismissInterstitial()"); }
void CORE(chartboost, nativeDidCloseInterstitial)(JNIEnv *env, jclass c) { say("chartboost.nativeDidCloseInterstitial()"); }
void CORE(chartboost, nativeDidClickInterstitial)(JNIEnv *env, jclass c) { say("chartboost.nativeDidClickInterstitial()"); }
jboolean CORE(heyzap, nativeInit)(JNIEnv *env, jclass c) { say("heyzap.nativeInit()"); return JNI_TRUE; }
void CORE(heyzap, nativeOnShow)(JNIEnv *env, jclass c) { say("heyzap.nativeOnShow()"); }
void CORE(heyzap, nativeOnClick)(JNIEnv *env, jclass c) { say("heyzap.nativeOnClick()"); }
void CORE(heyzap, nativeOnHide)(JNIEnv *env, jclass c) { say("heyzap.nativeOnHide()"); }
void CORE(heyzap, nativeOnFailedToShow)(JNIEnv *env, jclass c) { say("heyzap.nativeOnFailedToShow()"); }
void CORE(heyzap, nativeOnAvailable)(JNIEnv *env, jclass c) { say("heyzap.nativeOnAvailable()"); }
void CORE(heyzap, nativeOnFailedToFetch)(JNIEnv *env, jclass c) { say("heyzap.nativeOnFailedToFetch()"); }

/* online */
jboolean ONLINE(online, nativeInitialize)(JNIEnv *env, jclass c, jstring agent, jboolean cloud, jboolean boards, jboolean achievements)
{
    char *a = utf(env, agent);
    say("online.nativeInitialize(\"%s\", %s, %s, %s)", a, B(cloud), B(boards), B(achievements));
    free(a);
    return JNI_TRUE;
}
void ONLINE(online, nativeShutdown)(JNIEnv *env, jclass c) { say("online.nativeShutdown()"); }
void ONLINE(online, nativeLoginResult)(JNIEnv *env, jclass c, jlong ctx, jboolean success)
{
    say("online.nativeLoginResult(%lld, %s)", (long long) ctx, B(success));
}
void ONLINE(online, nativeOnGetSuccess)(JNIEnv *env, jclass c, jlong ctx, jstring k, jstring v, jboolean changed)
{
    char *ks = utf(env, k), *vs = utf(env, v);
    say("online.nativeOnGetSuccess(%lld, \"%s\", \"%s\", %s)", (long long) ctx, ks, vs, B(changed));
    free(ks);
    free(vs);
}
void ONLINE(online, nativeOnGetFailure)(JNIEnv *env, jclass c, jlong ctx, jstring k) { sayCtxKey(env, "online.nativeOnGetFailure", ctx, k); }
void ONLINE(online, nativeOnStoreSuccess)(JNIEnv *env, jclass c, jlong ctx, jstring k) { sayCtxKey(env, "online.nativeOnStoreSuccess", ctx, k); }
void ONLINE(online, nativeOnStoreFailure)(JNIEnv *env, jclass c, jlong ctx, jstring k) { sayCtxKey(env, "online.nativeOnStoreFailure", ctx, k); }
void ONLINE(online, nativeOnSubmitScoreSuccess)(JNIEnv *env, jclass c, jlong ctx) { say("online.nativeOnSubmitScoreSuccess(%lld)", (long long) ctx); }
void ONLINE(online, nativeOnSubmitScoreFailure)(JNIEnv *env, jclass c, jlong ctx) { say("online.nativeOnSubmitScoreFailure(%lld)", (long long) ctx); }
void ONLINE(online, nativeOnUpdateAchievementSuccess)(JNIEnv *env, jclass c, jlong ctx) { say("online.nativeOnUpdateAchievementSuccess(%lld)", (long long) ctx); }
void ONLINE(online, nativeOnUpdateAchievementFailure)(JNIEnv *env, jclass c, jlong ctx) { say("online.nativeOnUpdateAchievementFailure(%lld)", (long long) ctx); }

/* analytics */
jboolean ONLINE(analytics, nativeInitialize)(JNIEnv *env, jclass c) { say("analytics.nativeInitialize()"); return JNI_TRUE; }
void ONLINE(analytics, nativeShutdown)(JNIEnv *env, jclass c) { say("analytics.nativeShutdown()"); }
