/*
 * Water ripples for presentation/Rippler: one step of a damped wave over a two-buffer height map.
 * Each map holds width x height cells between a padding row above and one below (height + 2 rows
 * of pitch ints); the padding rows stay 0, as do the cells beyond the left and right edges.
 */
#include <jni.h>

/* height of still water in the pixels' encoding (Rippler's u_steadyRippleHeight) */
#define STEADY_HEIGHT 1024
/* each step keeps 31/32 of the wave */
#define DAMPING 5

/*
 * Computes the next state from input (the current map) into output (the previous map, which the
 * step reads as the state before input), and writes each new height into pixels as an opaque
 * colour: height + STEADY_HEIGHT as red * 256 + green. Returns the number of cells in motion.
 */
JNIEXPORT jint JNICALL
Java_com_lordaren_moments_presentation_Rippler_prepareNextFrame(JNIEnv *env, jobject self,
        jintArray input, jint width, jint height, jint pitch, jintArray output, jintArray pixels)
{
    jint *cur = (*env)->GetIntArrayElements(env, input, NULL);
    jint *next = (*env)->GetIntArrayElements(env, output, NULL);
    jint *pix = (*env)->GetIntArrayElements(env, pixels, NULL);
    jint moving = 0;

    for (int y = 1; y <= height; y++) {
        for (int x = 0; x < width; x++) {
            int i = y * pitch + x;
            int left = x > 0 ? cur[i - 1] : 0;
            int right = x < width - 1 ? cur[i + 1] : 0;
            int h = ((left + right + cur[i - pitch] + cur[i + pitch]) >> 1) - next[i];
            h -= h >> DAMPING;
            next[i] = h;
            if (h != 0) {
                moving++;
            }

            int e = h + STEADY_HEIGHT;
            e = e < 0 ? 0 : (e > 0xffff ? 0xffff : e);
            pix[(y - 1) * pitch + x] = (jint) (0xff000000u | ((e >> 8) << 16) | ((e & 0xff) << 8));
        }
    }

    (*env)->ReleaseIntArrayElements(env, input, cur, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, output, next, 0);
    (*env)->ReleaseIntArrayElements(env, pixels, pix, 0);
    return moving;
}
