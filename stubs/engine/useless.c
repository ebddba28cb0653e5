/*
 * Stand-in for the native game engine libuseless, whose game logic and GL drawing are not
 * rebuilt here. Each entry point that the Java side calls prints one line with its name and
 * arguments to standard error, through System.err so that the lines keep their order with the
 * Java side's own output. nativeCheckDisplayAdOk always allows an ad. It starts nothing itself.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *format, ...)
{
	char line[512];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);

	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID errField = (*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;");
	jobject err = (*env)->GetStaticObjectField(env, system, errField);
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));
}

/* Useless */

JNIEXPORT jboolean JNICALL Java_com_lorvitix_goalie_Useless_nativeCheckDisplayAdOk(JNIEnv *env, jclass cls)
{
	say(env, "engine: nativeCheckDisplayAdOk -> true");
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_lorvitix_goalie_Useless_nativeFinishedAd(JNIEnv *env, jclass cls)
{
	say(env, "engine: nativeFinishedAd");
}

JNIEXPORT void JNICALL Java_com_lorvitix_goalie_Useless_nativeButton(JNIEnv *env, jclass cls, jint button)
{
	say(env, "engine: nativeButton %d", button);
}

/* DemoGLSurfaceView */

JNIEXPORT void JNICALL Java_com_lorvitix_goalie_DemoGLSurfaceView_nativePause(JNIEnv *env, jclass cls)
{
	say(env, "engine: nativePause");
}

JNIEXPORT void JNICALL Java_com_lorvitix_goalie_DemoGLSurfaceView_nativeResume(JNIEnv *env, jclass cls)
{
	say(env, "engine: nativeResume");
}

JNIEXPORT void JNICALL Java_com_lorvitix_goalie_DemoGLSurfaceView_nativeAccelerometer(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
	say(env, "engine: nativeAccelerometer %.2f %.2f", x, y);
}

JNIEXPORT void JNICALL Java_com_lorvitix_goalie_DemoGLSurfaceView_nativeShake(JNIEnv *env, jclass cls)
{
	say(env, "engine: nativeShake");
}

JNIEXPORT void JNICALL Java_com_lorvitix_goalie_DemoGLSurfaceView_nativeAddTouch(JNIEnv *env, jclass cls, jfloat x, jfloat y, jboolean up, jint doubletap)
{
	say(env, "engine: nativeAddTouch %.2f %.2f %s %d", x, y, up ? "true" : "false", doubletap);
}

JNIEXPORT void JNICALL Java_com_lorvitix_goalie_DemoGLSurfaceView_nativeMoveTouch(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
	say(env, "engine: nativeMoveTouch %.2f %.2f", x, y);
}

/* DemoRenderer */

JNIEXPORT void JNICALL Java_com_lorvitix_goalie_DemoRenderer_nativeInit(JNIEnv *env, jclass cls)
{
	say(env, "engine: nativeInit");
}

JNIEXPORT void JNICALL Java_com_lorvitix_goalie_DemoRenderer_nativeResize(JNIEnv *env, jclass cls, jint width, jint height)
{
	say(env, "engine: nativeResize %d %d", width, height);
}

JNIEXPORT void JNICALL Java_com_lorvitix_goalie_DemoRenderer_nativeRender(JNIEnv *env, jclass cls, jfloatArray matrix)
{
	jfloat *m = (*env)->GetFloatArrayElements(env, matrix, NULL);
	say(env, "engine: nativeRender %.2f %.2f %.2f %.2f %.2f %.2f %.2f %.2f %.2f %.2f %.2f %.2f %.2f %.2f %.2f %.2f",
		m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7], m[8], m[9], m[10], m[11], m[12], m[13], m[14], m[15]);
	(*env)->ReleaseFloatArrayElements(env, matrix, m, JNI_ABORT);
}
