/*
 * Stand-in for the FFmpeg-based native library "moments" (outside code) behind
 * com.lordaren.moments.ffmpeg.FFmpeg: it hands the work to the system's ffmpeg program.
 * convert(in, out) runs it (the output format follows the output file's extension) and returns
 * its exit status: 0 on success, 127 when ffmpeg could not be started, -1 when it did not exit
 * normally.
 */
#include <jni.h>
#include <spawn.h>
#include <sys/wait.h>

extern char **environ;

JNIEXPORT jint JNICALL
Java_com_lordaren_moments_ffmpeg_FFmpeg_convert(JNIEnv *env, jobject thiz, jstring input, jstring output) {
    const char *in = (*env)->GetStringUTFChars(env, input, NULL);
    const char *out = (*env)->GetStringUTFChars(env, output, NULL);
    char *argv[] = {"ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-i", (char *) in, "-vn", (char *) out, NULL};
    pid_t pid;
    int status = -1;

    if (posix_spawnp(&pid, "ffmpeg", NULL, NULL, argv, environ) != 0) {
        status = 127;
    } else if (waitpid(pid, &status, 0) != pid || !WIFEXITED(status)) {
        status = -1;
    } else {
        status = WEXITSTATUS(status);
    }

    (*env)->ReleaseStringUTFChars(env, input, in);
    (*env)->ReleaseStringUTFChars(env, output, out);
    return status;
}
