/*
 * Reading the part of a file that a java.io.FileDescriptor, an offset and a length name (a raw
 * resource inside a package), shared by the JNI libraries of this folder.
 */
#ifndef FD_READ_H
#define FD_READ_H

#include <jni.h>
#include <errno.h>
#include <stdlib.h>
#include <sys/stat.h>
#include <unistd.h>

/* The int behind a java.io.FileDescriptor: "descriptor" on Android, "fd" on the JDK. */
static int getFd(JNIEnv *env, jobject aFileDescriptor) {
	jclass cls;
	jfieldID field;
	if (aFileDescriptor == NULL) {
		return -1;
	}
	cls = (*env)->GetObjectClass(env, aFileDescriptor);
	field = (*env)->GetFieldID(env, cls, "descriptor", "I");
	if (field == NULL) {
		(*env)->ExceptionClear(env);
		field = (*env)->GetFieldID(env, cls, "fd", "I");
		if (field == NULL) {
			(*env)->ExceptionClear(env);
			return -1;
		}
	}
	return (*env)->GetIntField(env, aFileDescriptor, field);
}

/*
 * Reads aLength bytes at aOffset without moving the descriptor's position; a negative length
 * means up to the end of the file. The buffer gets a closing '\0', and its length goes to aOutLen
 * unless that is NULL. Returns NULL on failure.
 */
static char *readPart(int aFd, long long aOffset, long long aLength, size_t *aOutLen) {
	char *buf;
	size_t got = 0;
	if (aFd < 0 || aOffset < 0) {
		return NULL;
	}
	if (aLength < 0) {
		struct stat st;
		if (fstat(aFd, &st) != 0) {
			return NULL;
		}
		aLength = (long long) st.st_size - aOffset;
	}
	if (aLength <= 0) {
		return NULL;
	}
	buf = (char *) malloc((size_t) aLength + 1);
	if (buf == NULL) {
		return NULL;
	}
	while (got < (size_t) aLength) {
		ssize_t n = pread(aFd, buf + got, (size_t) aLength - got, (off_t) (aOffset + (long long) got));
		if (n < 0 && errno == EINTR) {
			continue;
		}
		if (n <= 0) {
			free(buf);
			return NULL;
		}
		got += (size_t) n;
	}
	buf[got] = '\0';
	if (aOutLen != NULL) {
		*aOutLen = got;
	}
	return buf;
}

#endif
