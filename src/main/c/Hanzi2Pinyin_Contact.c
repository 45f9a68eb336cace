/*
 * Hanzi2Pinyin_Contact: the native side of com.jb.util.pylib.Hanzi2Pinyin.
 *
 * InitLib reads the pinyin table (R.raw.unicode2pinyin, which is pinyin4j's
 * pinyindb/unicode_to_hanyu_pinyin.txt) from a file descriptor, starting at an offset and
 * running for a length, since the raw resource lies uncompressed inside the package file.
 * Each line of the table is a hexadecimal code point and its readings with tone numbers:
 *
 *     4E2D (zhong1,zhong4)
 *     4FA3 (lu:3)
 *     4E06 (none0)
 *
 * The readings are kept without their tone: "zhong1,zhong4" becomes the single reading "zhong",
 * "lu:3" (u with umlaut) becomes "lv" as pinyin keyboards write it, "e^1" becomes "e", and
 * "none" means the character has no reading. GetPinyinStr gives the readings of one character,
 * GetHanyul the initial consonant of a Hangul syllable, and Release frees the table.
 */
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/types.h>
#include <unistd.h>

#include "fd_read.h"

typedef struct {
	unsigned int code;   /* Unicode value of the character */
	unsigned int first;  /* index of its first reading in gReadings */
	unsigned int count;  /* number of readings, at least 1 */
} PyEntry;

static pthread_mutex_t gLock = PTHREAD_MUTEX_INITIALIZER;
static PyEntry *gEntries = NULL;
static unsigned int gEntryCount = 0;
static char *gPool = NULL;            /* the toneless readings, each ending in '\0' */
static unsigned int *gReadings = NULL; /* offsets of the readings in gPool */

static int hexValue(char c) {
	if (c >= '0' && c <= '9') return c - '0';
	if (c >= 'A' && c <= 'F') return c - 'A' + 10;
	if (c >= 'a' && c <= 'f') return c - 'a' + 10;
	return -1;
}

static int compareEntries(const void *a, const void *b) {
	unsigned int x = ((const PyEntry *) a)->code;
	unsigned int y = ((const PyEntry *) b)->code;
	return x < y ? -1 : (x > y ? 1 : 0);
}

static void freeTable(void) {
	free(gEntries);
	free(gPool);
	free(gReadings);
	gEntries = NULL;
	gPool = NULL;
	gReadings = NULL;
	gEntryCount = 0;
}

/*
 * Parses the table in aText (aLen bytes) into the globals. The pool never needs more bytes than
 * the text, nor the reading list more slots than the text has commas and lines. Returns the
 * number of characters with at least one reading.
 */
static int parseTable(const char *aText, size_t aLen) {
	size_t maxLines = 1, maxReadings = 1, i;
	unsigned int poolLen = 0, readingCount = 0, entryCount = 0;
	const char *p = aText, *end = aText + aLen;

	for (i = 0; i < aLen; i++) {
		if (aText[i] == '\n') maxLines++;
		else if (aText[i] == ',') maxReadings++;
	}
	maxReadings += maxLines;
	gEntries = (PyEntry *) malloc(maxLines * sizeof(PyEntry));
	gReadings = (unsigned int *) malloc(maxReadings * sizeof(unsigned int));
	gPool = (char *) malloc(aLen + 1);
	if (gEntries == NULL || gReadings == NULL || gPool == NULL) {
		freeTable();
		return 0;
	}

	while (p < end) {
		const char *lineEnd = memchr(p, '\n', (size_t) (end - p));
		unsigned int code = 0;
		int digits = 0, h;
		PyEntry entry;
		if (lineEnd == NULL) {
			lineEnd = end;
		}
		while (p < lineEnd && (h = hexValue(*p)) >= 0 && digits < 8) {
			code = code * 16 + (unsigned int) h;
			digits++;
			p++;
		}
		while (p < lineEnd && *p == ' ') p++;
		if (digits == 0 || p >= lineEnd || *p != '(') {
			p = lineEnd < end ? lineEnd + 1 : end; /* not a table line */
			continue;
		}
		p++;
		entry.code = code;
		entry.first = readingCount;
		entry.count = 0;
		while (p < lineEnd && *p != ')') {
			unsigned int start = poolLen, k;
			int duplicate = 0;
			/* one reading up to ',' or ')': letters kept, "u:" as 'v', tone digit and '^' dropped */
			while (p < lineEnd && *p != ',' && *p != ')') {
				char c = *p++;
				if (c >= 'A' && c <= 'Z') c = (char) (c - 'A' + 'a');
				if (c >= 'a' && c <= 'z') {
					if (c == 'u' && p < lineEnd && *p == ':') {
						c = 'v';
						p++;
					}
					gPool[poolLen++] = c;
				}
			}
			if (p < lineEnd && *p == ',') p++;
			gPool[poolLen] = '\0';
			if (poolLen == start || strcmp(gPool + start, "none") == 0) {
				poolLen = start;
				continue;
			}
			for (k = 0; k < entry.count; k++) {
				if (strcmp(gPool + gReadings[entry.first + k], gPool + start) == 0) {
					duplicate = 1;
					break;
				}
			}
			if (duplicate) {
				poolLen = start;
				continue;
			}
			poolLen++; /* keep the '\0' */
			gReadings[readingCount++] = start;
			entry.count++;
		}
		if (entry.count > 0) {
			gEntries[entryCount++] = entry;
		}
		p = lineEnd < end ? lineEnd + 1 : end;
	}
	gEntryCount = entryCount;
	if (entryCount == 0) {
		freeTable();
		return 0;
	}
	qsort(gEntries, entryCount, sizeof(PyEntry), compareEntries);
	return (int) entryCount;
}

/* Returns 0 when the table was read, -1 otherwise; a table read before is replaced. */
JNIEXPORT jint JNICALL Java_com_jb_util_pylib_Hanzi2Pinyin_InitLib(JNIEnv *env, jobject thiz,
		jobject aFileDescriptor, jint aOffset, jint aFileSize) {
	size_t len = 0;
	int ok;
	char *text = readPart(getFd(env, aFileDescriptor), (long long) aOffset, (long long) aFileSize, &len);
	(void) thiz;
	if (text == NULL) {
		return -1;
	}
	pthread_mutex_lock(&gLock);
	freeTable();
	ok = parseTable(text, len) > 0;
	pthread_mutex_unlock(&gLock);
	free(text);
	return ok ? 0 : -1;
}

/* The toneless readings of the character, most common first, or null when it has none. */
JNIEXPORT jobjectArray JNICALL Java_com_jb_util_pylib_Hanzi2Pinyin_GetPinyinStr(JNIEnv *env, jobject thiz,
		jint aUnicodeValue) {
	jobjectArray result = NULL;
	unsigned int lo = 0, hi, k;
	(void) thiz;
	pthread_mutex_lock(&gLock);
	hi = gEntryCount;
	while (lo < hi) {
		unsigned int mid = lo + (hi - lo) / 2;
		if (gEntries[mid].code < (unsigned int) aUnicodeValue) {
			lo = mid + 1;
		} else {
			hi = mid;
		}
	}
	if (lo < gEntryCount && gEntries[lo].code == (unsigned int) aUnicodeValue) {
		const PyEntry *entry = &gEntries[lo];
		jclass stringClass = (*env)->FindClass(env, "java/lang/String");
		if (stringClass != NULL) {
			result = (*env)->NewObjectArray(env, (jsize) entry->count, stringClass, NULL);
		}
		for (k = 0; result != NULL && k < entry->count; k++) {
			jstring s = (*env)->NewStringUTF(env, gPool + gReadings[entry->first + k]);
			if (s == NULL) {
				result = NULL; /* out of memory: the pending exception reaches the caller */
				break;
			}
			(*env)->SetObjectArrayElement(env, result, (jsize) k, s);
			(*env)->DeleteLocalRef(env, s);
		}
	}
	pthread_mutex_unlock(&gLock);
	return result;
}

JNIEXPORT void JNICALL Java_com_jb_util_pylib_Hanzi2Pinyin_Release(JNIEnv *env, jobject thiz) {
	(void) env;
	(void) thiz;
	pthread_mutex_lock(&gLock);
	freeTable();
	pthread_mutex_unlock(&gLock);
}

/*
 * The initial consonant of a Hangul syllable (U+AC00 to U+D7A3) as a compatibility jamo, the
 * letters the Korean dial-pad table and index use (U+3131 to U+314E); 0 for anything else.
 * Needs no table.
 */
JNIEXPORT jint JNICALL Java_com_jb_util_pylib_Hanzi2Pinyin_GetHanyul(JNIEnv *env, jobject thiz,
		jint aUnicodeValue) {
	static const jint initials[19] = {
		0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141, 0x3142, 0x3143, 0x3145,
		0x3146, 0x3147, 0x3148, 0x3149, 0x314A, 0x314B, 0x314C, 0x314D, 0x314E
	};
	(void) env;
	(void) thiz;
	if (aUnicodeValue < 0xAC00 || aUnicodeValue > 0xD7A3) {
		return 0;
	}
	/* each initial covers 21 vowels times 28 finals */
	return initials[(aUnicodeValue - 0xAC00) / (21 * 28)];
}
