/*
 * NumLocationTool_Contact: the native side of
 * com.soltavan.contactpro.util.phonenuminfo.NumLocationTool, which finds where a Chinese phone
 * number belongs from the data of the number-location plugin (package
 * com.soltavan.contact.numdb.chs).
 *
 * NumLocationTool opens each data file as a raw resource of the plugin with openRawResourceFd
 * and passes its file descriptor, offset and length to initFileHandlerNative, so the files must
 * be stored uncompressed in the plugin's package. This library only reads them (it neither
 * moves nor closes the descriptor). The raw resource names and file types are:
 *
 *   areafile  type 0  area codes
 *   cardtype  type 1  card types
 *   cityfile  type 2  places
 *   n130 ... n189  type 3  one file per mobile prefix (the first three digits), aParam = prefix
 *
 * Data format (the same for every file): UTF-8 text, one record per line, fields separated by
 * spaces or tabs; empty lines and lines starting with '#' are ignored, as is a leading byte
 * order mark and a '\r' before the line end. Where the last field is a name it runs to the end
 * of the line and may hold spaces.
 *
 *   cityfile   CITYID PLACE        a number and the place's name, e.g. "7 广东 深圳"
 *   cardtype   CARDID NAME         a number and the card type's name, e.g. "1 中国移动 全球通"
 *   areafile   AREACODE CITYID     the area code with its leading 0, e.g. "0755 7"
 *   n1XX       FROM[-TO] CARDID CITYID
 *                                  the four digits that follow the prefix (digits 4 to 7 of the
 *                                  number), alone or as an inclusive range, e.g. "0000-0999 1 1"
 *                                  in n138 covers 1380000xxxx to 1380999xxxx
 *
 * A file with no valid record fails to load (-1); lines that don't fit are skipped. Loading a
 * type again (or the same prefix) replaces what it held. seachPhoneNumNative gives the place of
 * an area code, "" when unknown; seachMobileNumNative gives {card type, place} of a mobile
 * number from its prefix's file, "" for each part that is unknown. ReleaseNative frees all.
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

#define TYPE_AREA 0
#define TYPE_CARDTYPE 1
#define TYPE_CITY 2
#define TYPE_HAODUAN 3
#define MAX_HAODUAN 1000

typedef struct { int id; char *name; } Named;        /* a city or a card type */
typedef struct { char code[8]; int cityId; } Area;
typedef struct { int from, to, cardId, cityId; } Range;

typedef struct { Named *items; int count; } NamedTable;
typedef struct { Area *items; int count; } AreaTable;
typedef struct { Range *items; int count; } RangeTable;

static pthread_mutex_t gLock = PTHREAD_MUTEX_INITIALIZER;
static NamedTable gCities, gCardTypes;
static AreaTable gAreas;
static RangeTable gHaoduan[MAX_HAODUAN];

static int isBlank(char c) {
	return c == ' ' || c == '\t';
}

/*
 * Splits aText in place into records: calls aOnLine with each line that is not empty or a
 * comment, its '\r' and trailing blanks cut. Returns how many lines aOnLine took.
 */
static int forEachLine(char *aText, int (*aOnLine)(char *, void *), void *aArg) {
	char *p = aText;
	int taken = 0;
	if ((unsigned char) p[0] == 0xEF && (unsigned char) p[1] == 0xBB && (unsigned char) p[2] == 0xBF) {
		p += 3;
	}
	while (*p != '\0') {
		char *line = p, *end = strchr(p, '\n');
		if (end != NULL) {
			*end = '\0';
			p = end + 1;
		} else {
			end = line + strlen(line);
			p = end;
		}
		while (end > line && (end[-1] == '\r' || isBlank(end[-1]))) {
			*--end = '\0';
		}
		while (isBlank(*line)) {
			line++;
		}
		if (*line == '\0' || *line == '#') {
			continue;
		}
		if (aOnLine(line, aArg)) {
			taken++;
		}
	}
	return taken;
}

/* Reads a non-negative decimal number of at most aMaxDigits digits; *aLine moves past it. */
static int readNumber(char **aLine, int aMaxDigits, int *aOut) {
	char *p = *aLine;
	int value = 0, digits = 0;
	while (*p >= '0' && *p <= '9') {
		if (++digits > aMaxDigits) {
			return 0;
		}
		value = value * 10 + (*p - '0');
		p++;
	}
	if (digits == 0) {
		return 0;
	}
	*aOut = value;
	*aLine = p;
	return 1;
}

/* Steps over the blanks that end a field; 0 when there are none. */
static int skipBlanks(char **aLine) {
	char *p = *aLine;
	if (!isBlank(*p)) {
		return 0;
	}
	while (isBlank(*p)) {
		p++;
	}
	*aLine = p;
	return 1;
}

static int countLines(const char *aText) {
	int n = 1;
	for (; *aText != '\0'; aText++) {
		if (*aText == '\n') {
			n++;
		}
	}
	return n;
}

static void freeNamed(NamedTable *t) {
	int i;
	for (i = 0; i < t->count; i++) {
		free(t->items[i].name);
	}
	free(t->items);
	t->items = NULL;
	t->count = 0;
}

static int onNamedLine(char *aLine, void *aArg) {
	NamedTable *t = (NamedTable *) aArg;
	int id;
	char *name;
	if (!readNumber(&aLine, 9, &id) || !skipBlanks(&aLine) || *aLine == '\0') {
		return 0;
	}
	name = strdup(aLine);
	if (name == NULL) {
		return 0;
	}
	t->items[t->count].id = id;
	t->items[t->count].name = name;
	t->count++;
	return 1;
}

static int onAreaLine(char *aLine, void *aArg) {
	AreaTable *t = (AreaTable *) aArg;
	Area *a = &t->items[t->count];
	int len = 0;
	while (aLine[len] >= '0' && aLine[len] <= '9') {
		len++;
	}
	if (len == 0 || len >= (int) sizeof(a->code)) {
		return 0;
	}
	memcpy(a->code, aLine, (size_t) len);
	a->code[len] = '\0';
	aLine += len;
	if (!skipBlanks(&aLine) || !readNumber(&aLine, 9, &a->cityId) || *aLine != '\0') {
		return 0;
	}
	t->count++;
	return 1;
}

static int onRangeLine(char *aLine, void *aArg) {
	RangeTable *t = (RangeTable *) aArg;
	Range *r = &t->items[t->count];
	if (!readNumber(&aLine, 4, &r->from)) {
		return 0;
	}
	r->to = r->from;
	if (*aLine == '-') {
		aLine++;
		if (!readNumber(&aLine, 4, &r->to) || r->to < r->from) {
			return 0;
		}
	}
	if (!skipBlanks(&aLine) || !readNumber(&aLine, 9, &r->cardId) || !skipBlanks(&aLine)
			|| !readNumber(&aLine, 9, &r->cityId) || *aLine != '\0') {
		return 0;
	}
	t->count++;
	return 1;
}

static const char *findName(const NamedTable *t, int aId) {
	int i;
	for (i = 0; i < t->count; i++) {
		if (t->items[i].id == aId) {
			return t->items[i].name;
		}
	}
	return "";
}

/* A Java string from UTF-8 (NewStringUTF wants modified UTF-8, which differs above U+FFFF). */
static jstring newString(JNIEnv *env, const char *aUtf8) {
	size_t n = strlen(aUtf8), i = 0;
	jsize len = 0;
	jstring s;
	jchar *buf = (jchar *) malloc((n + 1) * sizeof(jchar));
	if (buf == NULL) {
		return NULL;
	}
	while (i < n) {
		unsigned char c = (unsigned char) aUtf8[i];
		unsigned int cp;
		int more;
		if (c < 0x80) { cp = c; more = 0; }
		else if ((c & 0xE0) == 0xC0) { cp = c & 0x1F; more = 1; }
		else if ((c & 0xF0) == 0xE0) { cp = c & 0x0F; more = 2; }
		else if ((c & 0xF8) == 0xF0) { cp = c & 0x07; more = 3; }
		else { cp = 0xFFFD; more = 0; }
		i++;
		while (more > 0 && i < n && ((unsigned char) aUtf8[i] & 0xC0) == 0x80) {
			cp = (cp << 6) | ((unsigned char) aUtf8[i] & 0x3F);
			i++;
			more--;
		}
		if (more > 0) {
			cp = 0xFFFD;
		}
		if (cp >= 0x10000) {
			cp -= 0x10000;
			buf[len++] = (jchar) (0xD800 + (cp >> 10));
			buf[len++] = (jchar) (0xDC00 + (cp & 0x3FF));
		} else {
			buf[len++] = (jchar) cp;
		}
	}
	s = (*env)->NewString(env, buf, len);
	free(buf);
	return s;
}

/* Returns the number of records loaded, or -1 when the file can't be read or holds none. */
JNIEXPORT jint JNICALL Java_com_soltavan_contactpro_util_phonenuminfo_NumLocationTool_initFileHandlerNative(
		JNIEnv *env, jobject thiz, jint fileType, jobject fd, jlong offset, jlong length, jint aParam) {
	char *text;
	int lines, count = -1;
	(void) thiz;
	if (fileType < TYPE_AREA || fileType > TYPE_HAODUAN
			|| (fileType == TYPE_HAODUAN && (aParam < 0 || aParam >= MAX_HAODUAN))) {
		return -1;
	}
	text = readPart(getFd(env, fd), (long long) offset, (long long) length, NULL);
	if (text == NULL) {
		return -1;
	}
	lines = countLines(text);
	pthread_mutex_lock(&gLock);
	if (fileType == TYPE_AREA) {
		AreaTable t;
		t.count = 0;
		t.items = (Area *) malloc((size_t) lines * sizeof(Area));
		if (t.items != NULL && forEachLine(text, onAreaLine, &t) > 0) {
			free(gAreas.items);
			gAreas = t;
			count = t.count;
		} else {
			free(t.items);
		}
	} else if (fileType == TYPE_HAODUAN) {
		RangeTable t;
		t.count = 0;
		t.items = (Range *) malloc((size_t) lines * sizeof(Range));
		if (t.items != NULL && forEachLine(text, onRangeLine, &t) > 0) {
			free(gHaoduan[aParam].items);
			gHaoduan[aParam] = t;
			count = t.count;
		} else {
			free(t.items);
		}
	} else {
		NamedTable *target = fileType == TYPE_CITY ? &gCities : &gCardTypes;
		NamedTable t;
		t.count = 0;
		t.items = (Named *) malloc((size_t) lines * sizeof(Named));
		if (t.items != NULL && forEachLine(text, onNamedLine, &t) > 0) {
			freeNamed(target);
			*target = t;
			count = t.count;
		} else {
			freeNamed(&t);
		}
	}
	pthread_mutex_unlock(&gLock);
	free(text);
	return count;
}

/* The place of an area code such as "010" or "0755", or "" when it is unknown. */
JNIEXPORT jstring JNICALL Java_com_soltavan_contactpro_util_phonenuminfo_NumLocationTool_seachPhoneNumNative(
		JNIEnv *env, jobject thiz, jstring num) {
	const char *code, *place = "";
	jstring result;
	int i;
	(void) thiz;
	if (num == NULL) {
		return newString(env, "");
	}
	code = (*env)->GetStringUTFChars(env, num, NULL);
	if (code == NULL) {
		return NULL;
	}
	pthread_mutex_lock(&gLock);
	for (i = 0; i < gAreas.count; i++) {
		if (strcmp(gAreas.items[i].code, code) == 0) {
			place = findName(&gCities, gAreas.items[i].cityId);
			break;
		}
	}
	result = newString(env, place);
	pthread_mutex_unlock(&gLock);
	(*env)->ReleaseStringUTFChars(env, num, code);
	return result;
}

/*
 * {card type, place} of a mobile number whose first three digits are haoduan: digits 4 to 7
 * (other characters, such as spaces, are stepped over) pick the range in that prefix's file.
 * Both are "" when the prefix's file is not loaded or has no range for the number.
 */
JNIEXPORT jobjectArray JNICALL Java_com_soltavan_contactpro_util_phonenuminfo_NumLocationTool_seachMobileNumNative(
		JNIEnv *env, jobject thiz, jstring num, jint haoduan) {
	const char *number, *cardType = "", *place = "";
	jclass stringClass;
	jobjectArray result;
	jstring s;
	(void) thiz;
	stringClass = (*env)->FindClass(env, "java/lang/String");
	if (stringClass == NULL) {
		return NULL;
	}
	result = (*env)->NewObjectArray(env, 2, stringClass, NULL);
	if (result == NULL) {
		return NULL;
	}
	number = num != NULL ? (*env)->GetStringUTFChars(env, num, NULL) : NULL;
	pthread_mutex_lock(&gLock);
	if (number != NULL && haoduan >= 0 && haoduan < MAX_HAODUAN) {
		const char *p = number;
		int digits = 0, middle = 0, i;
		while (*p != '\0' && digits < 7) {
			if (*p >= '0' && *p <= '9') {
				if (digits >= 3) {
					middle = middle * 10 + (*p - '0');
				}
				digits++;
			}
			p++;
		}
		if (digits == 7) {
			const RangeTable *t = &gHaoduan[haoduan];
			for (i = 0; i < t->count; i++) {
				if (middle >= t->items[i].from && middle <= t->items[i].to) {
					cardType = findName(&gCardTypes, t->items[i].cardId);
					place = findName(&gCities, t->items[i].cityId);
					break;
				}
			}
		}
	}
	s = newString(env, cardType);
	if (s != NULL) {
		(*env)->SetObjectArrayElement(env, result, 0, s);
		(*env)->DeleteLocalRef(env, s);
		s = newString(env, place);
		if (s != NULL) {
			(*env)->SetObjectArrayElement(env, result, 1, s);
			(*env)->DeleteLocalRef(env, s);
		}
	}
	pthread_mutex_unlock(&gLock);
	if (number != NULL) {
		(*env)->ReleaseStringUTFChars(env, num, number);
	}
	return result;
}

JNIEXPORT void JNICALL Java_com_soltavan_contactpro_util_phonenuminfo_NumLocationTool_ReleaseNative(
		JNIEnv *env, jobject thiz) {
	int i;
	(void) env;
	(void) thiz;
	pthread_mutex_lock(&gLock);
	freeNamed(&gCities);
	freeNamed(&gCardTypes);
	free(gAreas.items);
	gAreas.items = NULL;
	gAreas.count = 0;
	for (i = 0; i < MAX_HAODUAN; i++) {
		free(gHaoduan[i].items);
		gHaoduan[i].items = NULL;
		gHaoduan[i].count = 0;
	}
	pthread_mutex_unlock(&gLock);
}
