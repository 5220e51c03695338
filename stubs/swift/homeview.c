/*
 * Plain stand-in for the Swift peer of fein.solitaire.HomeView: the JNI exports of HomeView's
 * external functions. Each hands its call to swift.HomeViewPeer.call with the function's name,
 * the view, the peer handle and the argument, and returns what that gives back.
 */
#include <jni.h>

static jobject call(JNIEnv *env, const char *function, jobject view, jlong peer, jobject argument) {
    jclass peers = (*env)->FindClass(env, "swift/HomeViewPeer");
    if (peers == NULL) return NULL;
    jmethodID method = (*env)->GetStaticMethodID(env, peers, "call",
        "(Ljava/lang/String;Ljava/lang/Object;JLjava/lang/Object;)Ljava/lang/Object;");
    if (method == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, peers, method, (*env)->NewStringUTF(env, function), view, peer, argument);
}

#define EXPORT(NAME) Java_fein_solitaire_HomeView_Swift_1##NAME
#define ENVIRONMENT(X) \
    JNIEXPORT jstring JNICALL EXPORT(initEnvironment_1##X)(JNIEnv *env, jobject view, jlong peer) { \
        return (jstring) call(env, "initEnvironment_" #X, view, peer, NULL); } \
    JNIEXPORT void JNICALL EXPORT(syncEnvironment_1##X)(JNIEnv *env, jobject view, jlong peer, jobject support) { \
        call(env, "syncEnvironment_" #X, view, peer, support); }
#define STATE(X) \
    JNIEXPORT jobject JNICALL EXPORT(initState_1##X)(JNIEnv *env, jobject view, jlong peer) { \
        return call(env, "initState_" #X, view, peer, NULL); } \
    JNIEXPORT void JNICALL EXPORT(syncState_1##X)(JNIEnv *env, jobject view, jlong peer, jobject support) { \
        call(env, "syncState_" #X, view, peer, support); }

ENVIRONMENT(colorScheme) ENVIRONMENT(hSize) ENVIRONMENT(vSize) ENVIRONMENT(rules) ENVIRONMENT(scoreboard)
ENVIRONMENT(layout) ENVIRONMENT(gc) ENVIRONMENT(dailyStatus) ENVIRONMENT(cmdSettings) ENVIRONMENT(storefront)
ENVIRONMENT(openURL)

STATE(selectedLanguage) STATE(selection) STATE(showDetails) STATE(gridBannerDone) STATE(gridBannerShows)
STATE(previewSize) STATE(showPreview) STATE(barHeight) STATE(showFilters) STATE(starFilter) STATE(gameRatings)
STATE(tabSelection) STATE(tip) STATE(showSections) STATE(menuResetID) STATE(didLogInitialSelect)
STATE(updateOffer) STATE(showPopular) STATE(restoringSelection) STATE(gridScrollY)

JNIEXPORT jobject JNICALL EXPORT(composableBody)(JNIEnv *env, jobject view, jlong peer) {
    return call(env, "composableBody", view, peer, NULL);
}

/* The stand-in's projection takes no options; the peer is read from the view. */
JNIEXPORT jobject JNICALL EXPORT(projectionImpl)(JNIEnv *env, jobject view, jint options) {
    return call(env, "projectionImpl", view, 0, NULL);
}

JNIEXPORT void JNICALL EXPORT(release)(JNIEnv *env, jobject view, jlong peer) {
    call(env, "release", view, peer, NULL);
}
