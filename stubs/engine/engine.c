/*
 * Stand-in for the game's native engine (JNI). It draws nothing: it prints each call it receives
 * on one line through Java's System.out ("engine: <call> <args>"), and keeps the text that
 * nativeInsertText/nativeDeleteBackward edit for nativeGetContentText.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static char text[4096];
static size_t textLength;

/* Printed through Java so the line lands where the JVM's own output goes. */
static void say(JNIEnv *env, const char *format, ...)
{
	char line[8192];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jclass stream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
	jstring message = (*env)->NewStringUTF(env, line);
	(*env)->CallVoidMethod(env, out, println, message);
}

/* Copies a Java string into buffer ("null" for null). */
static const char *str(JNIEnv *env, jstring value, char *buffer, size_t size)
{
	if (value == NULL)
	{
		snprintf(buffer, size, "null");
		return buffer;
	}
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	snprintf(buffer, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	return buffer;
}

static const char *ints(JNIEnv *env, jintArray array, char *buffer, size_t size)
{
	jsize n = (*env)->GetArrayLength(env, array);
	jint *values = (*env)->GetIntArrayElements(env, array, NULL);
	size_t used = 0;
	buffer[0] = 0;
	for (jsize i = 0; i < n && used < size; i++)
		used += snprintf(buffer + used, size - used, i ? ",%d" : "%d", values[i]);
	(*env)->ReleaseIntArrayElements(env, array, values, JNI_ABORT);
	return buffer;
}

static const char *floats(JNIEnv *env, jfloatArray array, char *buffer, size_t size)
{
	jsize n = (*env)->GetArrayLength(env, array);
	jfloat *values = (*env)->GetFloatArrayElements(env, array, NULL);
	size_t used = 0;
	buffer[0] = 0;
	for (jsize i = 0; i < n && used < size; i++)
		used += snprintf(buffer + used, size - used, i ? ",%g" : "%g", values[i]);
	(*env)->ReleaseFloatArrayElements(env, array, values, JNI_ABORT);
	return buffer;
}

/* --- MainActivity --- */

JNIEXPORT void JNICALL Java_com_zalvovan_sknightsjp_MainActivity_InitializeGame(JNIEnv *env, jobject self, jint width, jint height, jstring dir)
{
	char b[1024];
	say(env, "engine: InitializeGame %d %d %s", width, height, str(env, dir, b, sizeof b));
}

JNIEXPORT void JNICALL Java_com_zalvovan_sknightsjp_MainActivity_RenderGame(JNIEnv *env, jobject self, jdouble delta)
{
	say(env, "engine: RenderGame %g", delta);
}

JNIEXPORT void JNICALL Java_com_zalvovan_sknightsjp_MainActivity_OnTouchEvent(JNIEnv *env, jobject self, jint action, jfloat x, jfloat y, jfloat dx, jfloat dy)
{
	say(env, "engine: OnTouchEvent %d %g %g %g %g", action, x, y, dx, dy);
}

JNIEXPORT void JNICALL Java_com_zalvovan_sknightsjp_MainActivity_OnTouchEvent2(JNIEnv *env, jobject self, jintArray ids, jintArray actions,
		jfloatArray x, jfloatArray y, jfloatArray dx, jfloatArray dy)
{
	char b[6][1024];
	say(env, "engine: OnTouchEvent2 %s %s %s %s %s %s", ints(env, ids, b[0], 1024), ints(env, actions, b[1], 1024),
			floats(env, x, b[2], 1024), floats(env, y, b[3], 1024), floats(env, dx, b[4], 1024), floats(env, dy, b[5], 1024));
}

JNIEXPORT void JNICALL Java_com_zalvovan_sknightsjp_MainActivity_OnGameScreenResize(JNIEnv *env, jobject self, jint width, jint height)
{
	say(env, "engine: OnGameScreenResize %d %d", width, height);
}

JNIEXPORT void JNICALL Java_com_zalvovan_sknightsjp_MainActivity_OnGameGLContextRecreated(JNIEnv *env, jobject self)
{
	say(env, "engine: OnGameGLContextRecreated");
}

JNIEXPORT void JNICALL Java_com_zalvovan_sknightsjp_MainActivity_FinalizeGame(JNIEnv *env, jobject self)
{
	say(env, "engine: FinalizeGame");
}

JNIEXPORT void JNICALL Java_com_zalvovan_sknightsjp_MainActivity_OnGameSystemMessageStatic(JNIEnv *env, jclass cls, jstring msg, jstring key, jstring value)
{
	char b[3][2048];
	say(env, "engine: OnGameSystemMessage %s %s %s", str(env, msg, b[0], 2048), str(env, key, b[1], 2048), str(env, value, b[2], 2048));
}

JNIEXPORT void JNICALL Java_com_zalvovan_sknightsjp_MainActivity_OnGameSystemMessageManyValueStatic(JNIEnv *env, jclass cls, jstring msg, jstring key, jobject list)
{
	char b[2][1024], joined[6000], item[1024];
	size_t used = 0;
	joined[0] = 0;
	if (list != NULL)
	{
		jclass listClass = (*env)->GetObjectClass(env, list);
		jmethodID size = (*env)->GetMethodID(env, listClass, "size", "()I");
		jmethodID get = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
		jint n = (*env)->CallIntMethod(env, list, size);
		for (jint i = 0; i < n && used < sizeof joined; i++)
		{
			jstring value = (jstring) (*env)->CallObjectMethod(env, list, get, i);
			used += snprintf(joined + used, sizeof joined - used, i ? ",%s" : "%s", str(env, value, item, sizeof item));
		}
	}
	say(env, "engine: OnGameSystemMessageManyValue %s %s %s", str(env, msg, b[0], 1024), str(env, key, b[1], 1024), joined);
}

/* --- GLES2Renderer --- */

JNIEXPORT void JNICALL Java_com_zalvovan_sknightsjp_GLES2Renderer_nativeOnPause(JNIEnv *env, jclass cls)
{
	say(env, "engine: OnPause");
}

JNIEXPORT void JNICALL Java_com_zalvovan_sknightsjp_GLES2Renderer_nativeOnResume(JNIEnv *env, jclass cls)
{
	say(env, "engine: OnResume");
}

JNIEXPORT void JNICALL Java_com_zalvovan_sknightsjp_GLES2Renderer_nativeInsertText(JNIEnv *env, jclass cls, jstring value)
{
	char b[2048];
	str(env, value, b, sizeof b);
	size_t n = strlen(b);
	if (textLength + n < sizeof text)
	{
		memcpy(text + textLength, b, n + 1);
		textLength += n;
	}
	say(env, "engine: InsertText %s", b);
}

JNIEXPORT void JNICALL Java_com_zalvovan_sknightsjp_GLES2Renderer_nativeDeleteBackward(JNIEnv *env, jclass cls)
{
	/* One character back, stepping over UTF-8 continuation bytes. */
	while (textLength > 0 && (text[--textLength] & 0xC0) == 0x80)
		;
	text[textLength] = 0;
	say(env, "engine: DeleteBackward");
}

JNIEXPORT jstring JNICALL Java_com_zalvovan_sknightsjp_GLES2Renderer_nativeGetContentText(JNIEnv *env, jclass cls)
{
	say(env, "engine: GetContentText %s", text);
	return (*env)->NewStringUTF(env, text);
}
