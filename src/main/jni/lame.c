/*
 * JNI glue for com.cyrano.android.Lame over libmp3lame (Debian: libmp3lame-dev). One encoder at
 * a time: initialize starts it, encode and flush write MP3 frames into the caller's buffer and
 * return their byte count (negative: LAME's error), close ends it.
 */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *lame = NULL;

JNIEXPORT void JNICALL Java_com_cyrano_android_Lame_initialize(JNIEnv *env, jclass cls, jint sample_rate, jint channel)
{
    if (lame != NULL)
        lame_close(lame);
    lame = lame_init();
    lame_set_in_samplerate(lame, sample_rate);
    lame_set_num_channels(lame, channel);
    lame_init_params(lame);
}

JNIEXPORT jint JNICALL Java_com_cyrano_android_Lame_encode(JNIEnv *env, jclass cls, jshortArray buffer_l,
        jshortArray buffer_r, jint samples, jbyteArray mp3buf)
{
    jshort *left = (*env)->GetShortArrayElements(env, buffer_l, NULL);
    jshort *right = (*env)->GetShortArrayElements(env, buffer_r, NULL);
    jbyte *mp3 = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int bytes = lame_encode_buffer(lame, left, right, samples, (unsigned char *) mp3,
            (*env)->GetArrayLength(env, mp3buf));
    (*env)->ReleaseShortArrayElements(env, buffer_l, left, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, buffer_r, right, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3buf, mp3, 0);
    return bytes;
}

JNIEXPORT jint JNICALL Java_com_cyrano_android_Lame_flush(JNIEnv *env, jclass cls, jbyteArray mp3buf)
{
    jbyte *mp3 = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int bytes = lame_encode_flush(lame, (unsigned char *) mp3, (*env)->GetArrayLength(env, mp3buf));
    (*env)->ReleaseByteArrayElements(env, mp3buf, mp3, 0);
    return bytes;
}

JNIEXPORT void JNICALL Java_com_cyrano_android_Lame_close(JNIEnv *env, jclass cls)
{
    if (lame != NULL)
        lame_close(lame);
    lame = NULL;
}
