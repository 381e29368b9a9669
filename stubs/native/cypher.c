/*
 * Stand-in for libcypher, the native key source of com.taldaro.container.lib.Cypher.
 *
 * getKey() and getIV() return the AES key and IV from a setting, never from this code: the Java
 * system property taldaro.cypher.key / taldaro.cypher.iv, else the environment variable
 * TALDARO_CYPHER_KEY / TALDARO_CYPHER_IV. The replacement server (stubs/server) reads the same
 * setting to decrypt the password the app sends. With the setting missing, the call throws
 * IllegalStateException naming it.
 *
 * Built by the Maven build (exec-maven-plugin, execution "native-cypher") into
 * target/native/libcypher.so, which the tests find through java.library.path.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *property, const char *variable) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system == NULL) return NULL;
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
                                                      "(Ljava/lang/String;)Ljava/lang/String;");
    if (getProperty == NULL) return NULL;
    jstring name = (*env)->NewStringUTF(env, property);
    if (name == NULL) return NULL;
    jobject value = (*env)->CallStaticObjectMethod(env, system, getProperty, name);
    if ((*env)->ExceptionCheck(env)) return NULL;
    if (value != NULL) return (jstring) value;

    const char *fromEnvironment = getenv(variable);
    if (fromEnvironment != NULL) return (*env)->NewStringUTF(env, fromEnvironment);

    jclass error = (*env)->FindClass(env, "java/lang/IllegalStateException");
    if (error != NULL) {
        char message[160];
        snprintf(message, sizeof message, "libcypher stand-in: set the system property %s or the environment variable %s",
                 property, variable);
        (*env)->ThrowNew(env, error, message);
    }
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_taldaro_container_lib_Cypher_getKey(JNIEnv *env, jclass cls) {
    (void) cls;
    return setting(env, "taldaro.cypher.key", "TALDARO_CYPHER_KEY");
}

JNIEXPORT jstring JNICALL Java_com_taldaro_container_lib_Cypher_getIV(JNIEnv *env, jclass cls) {
    (void) cls;
    return setting(env, "taldaro.cypher.iv", "TALDARO_CYPHER_IV");
}
