/* Stand-in for the app's libmp3lame.so JNI wrapper: the natives of com.lanvatia.lame.Lames on Debian's LAME (libmp3lame). */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *gf;

JNIEXPORT void JNICALL Java_com_lanvatia_lame_Lames_init(JNIEnv *env, jobject self, jint inSampleRate,
        jint inChannel, jint outSampleRate, jint outBitrate, jint quality) {
    if (gf != NULL) {
        lame_close(gf);
    }
    gf = lame_init();
    lame_set_in_samplerate(gf, inSampleRate);
    lame_set_num_channels(gf, inChannel);
    lame_set_out_samplerate(gf, outSampleRate);
    lame_set_brate(gf, outBitrate);
    lame_set_quality(gf, quality);
    if (inChannel == 1) {
        lame_set_mode(gf, MONO);
    }
    lame_init_params(gf);
}

JNIEXPORT jint JNICALL Java_com_lanvatia_lame_Lames_encode(JNIEnv *env, jobject self, jshortArray left,
        jshortArray right, jint samples, jbyteArray mp3buf) {
    jshort *l = (*env)->GetShortArrayElements(env, left, NULL);
    jshort *r = (*env)->GetShortArrayElements(env, right, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int n = lame_encode_buffer(gf, l, r, samples, (unsigned char *) out, (*env)->GetArrayLength(env, mp3buf));
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    (*env)->ReleaseShortArrayElements(env, right, r, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, left, l, JNI_ABORT);
    return n;
}

JNIEXPORT jint JNICALL Java_com_lanvatia_lame_Lames_flush(JNIEnv *env, jobject self, jbyteArray mp3buf) {
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int n = lame_encode_flush(gf, (unsigned char *) out, (*env)->GetArrayLength(env, mp3buf));
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return n;
}

JNIEXPORT void JNICALL Java_com_lanvatia_lame_Lames_close(JNIEnv *env, jobject self) {
    if (gf != NULL) {
        lame_close(gf);
        gf = NULL;
    }
}
