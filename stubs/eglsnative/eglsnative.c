/*
 * Stand-in for the eglsnative library that EglsNative (com.norlavex.nat.components) loads with
 * System.loadLibrary("eglsnative"). The library itself is not available: each native method of
 * EglsNative that the app calls is a thin JNI function here that forwards to a static method of
 * the Java class eglsnative.PassportServer, which holds the passport server's state and does the
 * work. Natives that nothing calls have no function here.
 *
 * Setters go to PassportServer.set(name, value) and plain getters to PassportServer.get(name),
 * named after the method without its "set"/"get"; every other native goes to the static method of
 * the same name and signature. FindClass runs inside the native call, so it uses the class loader
 * of EglsNative (the Robolectric sandbox's one); this library starts no threads of its own.
 */
#include <jni.h>
#include <stdarg.h>

#define SERVER "eglsnative/PassportServer"
#define S "Ljava/lang/String;"
#define J(name) Java_com_norlavex_nat_components_EglsNative_##name

static jclass server(JNIEnv *env) {
    return (*env)->FindClass(env, SERVER);
}

static jmethodID method(JNIEnv *env, jclass cls, const char *name, const char *sig) {
    return cls == NULL ? NULL : (*env)->GetStaticMethodID(env, cls, name, sig);
}

static void call_void(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass cls = server(env);
    jmethodID id = method(env, cls, name, sig);
    if (id != NULL) {
        va_list args;
        va_start(args, sig);
        (*env)->CallStaticVoidMethodV(env, cls, id, args);
        va_end(args);
    }
    if (cls != NULL) (*env)->DeleteLocalRef(env, cls);
}

static jobject call_object(JNIEnv *env, const char *name, const char *sig, ...) {
    jobject result = NULL;
    jclass cls = server(env);
    jmethodID id = method(env, cls, name, sig);
    if (id != NULL) {
        va_list args;
        va_start(args, sig);
        result = (*env)->CallStaticObjectMethodV(env, cls, id, args);
        va_end(args);
    }
    if (cls != NULL) (*env)->DeleteLocalRef(env, cls);
    return result;
}

static jboolean call_boolean(JNIEnv *env, const char *name, const char *sig, ...) {
    jboolean result = JNI_FALSE;
    jclass cls = server(env);
    jmethodID id = method(env, cls, name, sig);
    if (id != NULL) {
        va_list args;
        va_start(args, sig);
        result = (*env)->CallStaticBooleanMethodV(env, cls, id, args);
        va_end(args);
    }
    if (cls != NULL) (*env)->DeleteLocalRef(env, cls);
    return result;
}

static void set_value(JNIEnv *env, const char *key, jstring value) {
    jstring name = (*env)->NewStringUTF(env, key);
    if (name == NULL) return;
    call_void(env, "set", "(" S S ")V", name, value);
    (*env)->DeleteLocalRef(env, name);
}

static jstring get_value(JNIEnv *env, const char *key) {
    jstring name = (*env)->NewStringUTF(env, key);
    if (name == NULL) return NULL;
    jstring result = (jstring) call_object(env, "get", "(" S ")" S, name);
    (*env)->DeleteLocalRef(env, name);
    return result;
}

#define SETTER(key) \
    JNIEXPORT void JNICALL J(set##key)(JNIEnv *env, jclass cls, jstring value) { set_value(env, #key, value); }
#define GETTER(key) \
    JNIEXPORT jstring JNICALL J(get##key)(JNIEnv *env, jclass cls) { return get_value(env, #key); }

#define VOID0(n) JNIEXPORT void JNICALL J(n)(JNIEnv *env, jclass cls) { \
    call_void(env, #n, "()V"); }
#define VOID1(n) JNIEXPORT void JNICALL J(n)(JNIEnv *env, jclass cls, jstring a) { \
    call_void(env, #n, "(" S ")V", a); }
#define VOID2(n) JNIEXPORT void JNICALL J(n)(JNIEnv *env, jclass cls, jstring a, jstring b) { \
    call_void(env, #n, "(" S S ")V", a, b); }
#define VOID3(n) JNIEXPORT void JNICALL J(n)(JNIEnv *env, jclass cls, jstring a, jstring b, jstring c) { \
    call_void(env, #n, "(" S S S ")V", a, b, c); }
#define VOID4(n) JNIEXPORT void JNICALL J(n)(JNIEnv *env, jclass cls, jstring a, jstring b, jstring c, \
    jstring d) { call_void(env, #n, "(" S S S S ")V", a, b, c, d); }
#define VOID5(n) JNIEXPORT void JNICALL J(n)(JNIEnv *env, jclass cls, jstring a, jstring b, jstring c, \
    jstring d, jstring e) { call_void(env, #n, "(" S S S S S ")V", a, b, c, d, e); }
#define VOID6(n) JNIEXPORT void JNICALL J(n)(JNIEnv *env, jclass cls, jstring a, jstring b, jstring c, \
    jstring d, jstring e, jstring f) { call_void(env, #n, "(" S S S S S S ")V", a, b, c, d, e, f); }
#define VOID7(n) JNIEXPORT void JNICALL J(n)(JNIEnv *env, jclass cls, jstring a, jstring b, jstring c, \
    jstring d, jstring e, jstring f, jstring g) { call_void(env, #n, "(" S S S S S S S ")V", a, b, c, d, e, f, g); }

/* Values the app hands across. */
SETTER(SdkVersion)
SETTER(PlatformVersion)
SETTER(PlatformIsRoot)
SETTER(AppId)
SETTER(Locale)
SETTER(Brand)
SETTER(Device)
SETTER(UserRoleId)
SETTER(UserLevel)
SETTER(UserVipLevel)
SETTER(UserSubgame)
SETTER(From)
SETTER(Chip)
SETTER(PayAppId)
SETTER(ClientVersion)
SETTER(Package)
SETTER(Mac)
SETTER(EnableLog)
SETTER(Adid)
SETTER(Udid)
SETTER(PassportUrl)
SETTER(QQAppId)
SETTER(WeChatAppId)
SETTER(AliAppId)
SETTER(GoogleClientId)
SETTER(OneStoreAppId)

/* Values of the last operation. */
GETTER(PortalURL)
GETTER(PassportUrl)
GETTER(UserId)
GETTER(UserToken)
GETTER(UserMobile)
GETTER(UserMail)
GETTER(UserPassport)
GETTER(UserIdentityNumber)
GETTER(UserNewSign)
GETTER(TradeResult)
GETTER(ChannelOpenId)
GETTER(ChannelAccessToken)
GETTER(ClientVersionStatus)
GETTER(AgreementURI)
GETTER(PolicyURI)

JNIEXPORT jboolean JNICALL J(isHaveUserRecord)(JNIEnv *env, jclass cls) {
    return call_boolean(env, "isHaveUserRecord", "()Z");
}

/* Requests: each one answers through EglsNative.handleNativeMessage. */
VOID1(requestEglsGuestLogin)
VOID2(requestEglsAccountLogin)
VOID2(requestEglsPasswordReset)
VOID3(requestEglsMailRegister)
VOID3(requestEglsMobileRegister)
VOID2(requestEglsPasswordModify)
VOID1(requestEglsMailVerifyForBind)
VOID1(requestEglsMobileVerifyForBind)
VOID1(requestEglsMailVerifyForRegister)
VOID1(requestEglsMobileVerifyForRegister)
VOID4(requestEglsMailBind)
VOID4(requestEglsMobileBind)
VOID2(requestEglsMailRebind)
VOID2(requestEglsMobileRebind)
VOID3(requestEglsCaptchaSend)
VOID1(requestEglsCaptchaValidate)
VOID4(requestChannelAuth)
VOID4(requestChannelBind)
VOID1(requestEglsSdkProfile)
VOID2(requestIdentityCardVerify)
VOID1(requestEglsSdkActivity)
VOID0(requestEglsAccountQuery)

/* Pay orders. */
VOID3(wxPay)
VOID3(aliPay)
VOID3(ecPay)
VOID3(ebPay)
VOID3(googlePay)
VOID7(adyenPay)
VOID6(myCardPay)
VOID5(gashPay)
VOID6(cardPay)
VOID3(oneStorePay)

VOID0(initialize)
VOID0(release)
