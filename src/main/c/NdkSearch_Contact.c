/*
 * NdkSearch_Contact: the native side of com.jb.util.pySearch.NdkPySearch, the name search of
 * ContactSearch for English, Chinese (simplified and traditional) and Dutch.
 *
 * GetPYMatchValue(key, pyList, resultItem, isT9, language) matches the key against a name's
 * spelling list and writes into the SearchResultItem its int fields mMatchValue (0 for no
 * match), mMatchPos (the list index where the match starts) and mMatchWords (the number of list
 * entries from there to the last one the key touches), so that ContactSearch highlights the
 * entries mMatchPos to mMatchPos + mMatchWords of the name.
 *
 * Each list entry holds the spellings of one character of the name: the toneless readings of a
 * Chinese character, or a single character for anything else (ContactLogic's English form gives
 * "j", "o", "h", "n", " ", "s", ... for "John Smith"). Entries are taken as words:
 *  - an entry of one Latin (or other alphabetic) letter or digit joins the letters next to it
 *    into one word, so "john" and "smith" are words;
 *  - a space or punctuation entry separates words and is stepped over;
 *  - any other entry (a Chinese character's readings, a Hangul initial, ...) is a word by itself.
 * The key (spaces dropped, case ignored) must be consumed from the start of some word by a
 * non-empty prefix of one spelling of that word, then of the next word, and so on: whole
 * syllables ("zhangsan"), initials ("zs") and mixes ("zhangs", "jsmith") all match, a key that
 * starts inside a word does not. With isT9 a digit key stands for its letters (2 abc, 3 def,
 * 4 ghi, 5 jkl, 6 mno, 7 pqrs, 8 tuv, 9 wxyz) and for itself; other keys match as they are.
 * The language argument is not used: the four languages this search serves share that table.
 *
 * The score has ContactSearch's layout, so it ranks with its other scores:
 *   bit 28 (1 << KMAX_SEARCH_LEN)   the match starts at the first word and reaches the last one;
 *   bit 27 - start word             an earlier start ranks higher (none from word 28 on);
 *   KMAX_SEARCH_LEN + KMAX_WEIGHT - words spanned - separators stepped over
 *                   + words whose whole syllable the key spells    (at least 1)
 * so "zs" on zhang san gives (1 << 28) + (1 << 27) + 31, as GetPYMatchValueEx does, and
 * "zhangsan" gives 2 more. Where one key matches in several ways, the earliest start wins, then
 * the highest score.
 */
#include <jni.h>
#include <limits.h>
#include <stdlib.h>
#include <string.h>

#define KMAX_SEARCH_LEN 28
#define KMAX_WEIGHT 5
#define FULL_BONUS (1 << KMAX_SEARCH_LEN)
#define UNSET INT_MIN
#define NO_MATCH (INT_MIN + 1)

enum { KIND_SEP, KIND_LETTER, KIND_SYLLABLE };

typedef struct { int off; int len; } Spelling;          /* chars in the pool */
typedef struct { int kind; int first; int count; } Entry; /* spellings of one list entry */
typedef struct {
	int firstEntry; /* list index of the word's first entry */
	int first;      /* its spellings */
	int count;
	int seps;       /* separator entries between the previous word and this one */
	int isLetters;  /* one entry per letter, so a prefix of length L ends at entry firstEntry+L-1 */
} Word;

typedef struct {
	jchar *pool;
	int poolLen, poolCap;
	Spelling *spellings;
	int spellingCount, spellingCap;
	Entry *entries;
	int entryCount;
	Word *words;
	int wordCount;
	jchar *key;
	int keyLen;
	int t9;
	int *memo;    /* best gain from (full, word, key position) on */
	int *memoEnd; /* and the list index of the last entry that path touches */
} Search;

static const char *const T9_LETTERS[10] = {
	"", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"
};

static jchar lowerChar(jchar c) {
	if ((c >= 'A' && c <= 'Z') || (c >= 0xC0 && c <= 0xDE && c != 0xD7)) {
		return (jchar) (c + 32);
	}
	return c;
}

static int isSeparator(jchar c) {
	if (c <= 0x20 || c == 0xA0 || (c >= 0x3000 && c <= 0x303F)) {
		return 1;
	}
	return c < 0x80 && !((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'));
}

static int keyMatches(jchar aKey, jchar c, int aIsT9) {
	if (aKey == c) {
		return 1;
	}
	if (aIsT9 && aKey >= '0' && aKey <= '9' && c < 0x80 && c != 0) {
		return strchr(T9_LETTERS[aKey - '0'], (int) c) != NULL;
	}
	return 0;
}

static int growPool(Search *s, int aMore) {
	if (s->poolLen + aMore > s->poolCap) {
		int cap = (s->poolCap + aMore) * 2 + 16;
		jchar *p = (jchar *) realloc(s->pool, (size_t) cap * sizeof(jchar));
		if (p == NULL) {
			return 0;
		}
		s->pool = p;
		s->poolCap = cap;
	}
	return 1;
}

static int addSpelling(Search *s, int aOff, int aLen) {
	if (s->spellingCount == s->spellingCap) {
		int cap = s->spellingCap * 2 + 16;
		Spelling *p = (Spelling *) realloc(s->spellings, (size_t) cap * sizeof(Spelling));
		if (p == NULL) {
			return 0;
		}
		s->spellings = p;
		s->spellingCap = cap;
	}
	s->spellings[s->spellingCount].off = aOff;
	s->spellings[s->spellingCount].len = aLen;
	s->spellingCount++;
	return 1;
}

static void freeSearch(Search *s) {
	free(s->pool);
	free(s->spellings);
	free(s->entries);
	free(s->words);
	free(s->key);
	free(s->memo);
	free(s->memoEnd);
}

/* Copies the list's spellings, lowercased, into s. Returns 0 on failure or a Java exception. */
static int readList(JNIEnv *env, Search *s, jobject aPyList) {
	jclass listClass = (*env)->GetObjectClass(env, aPyList);
	jmethodID sizeId = (*env)->GetMethodID(env, listClass, "size", "()I");
	jmethodID getId = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
	int n, i, j;
	if (sizeId == NULL || getId == NULL) {
		return 0;
	}
	n = (*env)->CallIntMethod(env, aPyList, sizeId);
	if ((*env)->ExceptionCheck(env) || n < 0) {
		return 0;
	}
	s->entries = (Entry *) malloc((size_t) (n > 0 ? n : 1) * sizeof(Entry));
	if (s->entries == NULL) {
		return 0;
	}
	for (i = 0; i < n; i++) {
		Entry *e = &s->entries[i];
		jobjectArray arr = (jobjectArray) (*env)->CallObjectMethod(env, aPyList, getId, (jint) i);
		if ((*env)->ExceptionCheck(env)) {
			return 0;
		}
		e->first = s->spellingCount;
		e->count = 0;
		if (arr != NULL) {
			jsize m = (*env)->GetArrayLength(env, arr);
			for (j = 0; j < m; j++) {
				jstring str = (jstring) (*env)->GetObjectArrayElement(env, arr, j);
				jsize len, k;
				if (str == NULL) {
					continue;
				}
				len = (*env)->GetStringLength(env, str);
				if (len > 0) {
					if (!growPool(s, len)) {
						return 0;
					}
					(*env)->GetStringRegion(env, str, 0, len, s->pool + s->poolLen);
					for (k = 0; k < len; k++) {
						s->pool[s->poolLen + k] = lowerChar(s->pool[s->poolLen + k]);
					}
					if (!addSpelling(s, s->poolLen, len)) {
						return 0;
					}
					s->poolLen += len;
					e->count++;
				}
				(*env)->DeleteLocalRef(env, str);
			}
			(*env)->DeleteLocalRef(env, arr);
		}
		if (e->count == 0) {
			e->kind = KIND_SEP;
		} else if (e->count == 1 && s->spellings[e->first].len == 1) {
			jchar c = s->pool[s->spellings[e->first].off];
			e->kind = isSeparator(c) ? KIND_SEP : (c < 0x2E80 ? KIND_LETTER : KIND_SYLLABLE);
		} else {
			e->kind = KIND_SYLLABLE;
		}
	}
	s->entryCount = n;
	return 1;
}

/* Groups the entries into words; letters of one word get one spelling at the pool's end. */
static int makeWords(Search *s) {
	int i, pendingSeps = 0, inLetters = 0;
	s->words = (Word *) malloc((size_t) (s->entryCount > 0 ? s->entryCount : 1) * sizeof(Word));
	if (s->words == NULL) {
		return 0;
	}
	for (i = 0; i < s->entryCount; i++) {
		const Entry *e = &s->entries[i];
		Word *w;
		if (e->kind == KIND_SEP) {
			pendingSeps++;
			inLetters = 0;
			continue;
		}
		if (e->kind == KIND_LETTER) {
			jchar c = s->pool[s->spellings[e->first].off];
			if (!growPool(s, 1)) {
				return 0;
			}
			if (!inLetters) {
				w = &s->words[s->wordCount++];
				w->firstEntry = i;
				w->first = s->spellingCount;
				w->count = 1;
				w->seps = pendingSeps;
				w->isLetters = 1;
				if (!addSpelling(s, s->poolLen, 0)) {
					return 0;
				}
				pendingSeps = 0;
				inLetters = 1;
			}
			/* the word's spelling is the last one added, so it grows at the pool's end */
			s->pool[s->poolLen++] = c;
			s->spellings[s->spellingCount - 1].len++;
			continue;
		}
		w = &s->words[s->wordCount++];
		w->firstEntry = i;
		w->first = e->first;
		w->count = e->count;
		w->seps = pendingSeps;
		w->isLetters = 0;
		pendingSeps = 0;
		inLetters = 0;
	}
	return 1;
}

/*
 * The best gain for matching key[aPos..] from the start of word aWord on, or NO_MATCH. The gain
 * is 1 for each word whose whole spelling the key spells, minus 1 for each further word and each
 * separator stepped over, plus FULL_BONUS when aFull and the path ends in the last word.
 */
static int bestFrom(Search *s, int aWord, int aPos, int aFull, int *aOutEnd) {
	int idx = (aFull * s->wordCount + aWord) * (s->keyLen + 1) + aPos;
	const Word *w = &s->words[aWord];
	int best = NO_MATCH, bestEnd = -1, c;
	if (s->memo[idx] != UNSET) {
		*aOutEnd = s->memoEnd[idx];
		return s->memo[idx];
	}
	for (c = 0; c < w->count; c++) {
		const Spelling *sp = &s->spellings[w->first + c];
		const jchar *text = s->pool + sp->off;
		int len;
		for (len = 1; len <= sp->len && aPos + len <= s->keyLen; len++) {
			int gain = (len == sp->len) ? 1 : 0;
			int value, end;
			if (!keyMatches(s->key[aPos + len - 1], text[len - 1], s->t9)) {
				break;
			}
			if (aPos + len == s->keyLen) {
				value = gain + ((aFull && aWord == s->wordCount - 1) ? FULL_BONUS : 0);
				end = w->isLetters ? w->firstEntry + len - 1 : w->firstEntry;
			} else if (aWord + 1 < s->wordCount) {
				int sub = bestFrom(s, aWord + 1, aPos + len, aFull, &end);
				if (sub == NO_MATCH) {
					continue;
				}
				value = gain - 1 - s->words[aWord + 1].seps + sub;
			} else {
				continue; /* no word left after this one: only a longer prefix can end the key */
			}
			if (value > best) {
				best = value;
				bestEnd = end;
			}
		}
	}
	s->memo[idx] = best;
	s->memoEnd[idx] = bestEnd;
	*aOutEnd = bestEnd;
	return best;
}

static void setResult(JNIEnv *env, jobject aResultItem, jint aValue, jint aPos, jint aWords) {
	jclass cls = (*env)->GetObjectClass(env, aResultItem);
	jfieldID valueId = (*env)->GetFieldID(env, cls, "mMatchValue", "I");
	jfieldID posId = valueId ? (*env)->GetFieldID(env, cls, "mMatchPos", "I") : NULL;
	jfieldID wordsId = posId ? (*env)->GetFieldID(env, cls, "mMatchWords", "I") : NULL;
	if (wordsId == NULL) {
		return; /* NoSuchFieldError is pending for the caller */
	}
	(*env)->SetIntField(env, aResultItem, valueId, aValue);
	(*env)->SetIntField(env, aResultItem, posId, aPos);
	(*env)->SetIntField(env, aResultItem, wordsId, aWords);
}

JNIEXPORT void JNICALL Java_com_jb_util_pySearch_NdkPySearch_GetPYMatchValue(JNIEnv *env, jclass clazz,
		jstring aKey, jobject aPyList, jobject aResultItem, jboolean aIsT9, jint aLanguage) {
	Search s;
	jint value = 0, pos = 0, words = 0;
	int i;
	(void) clazz;
	(void) aLanguage;
	if (aResultItem == NULL) {
		return;
	}
	memset(&s, 0, sizeof(s));
	s.t9 = aIsT9 ? 1 : 0;
	if (aKey != NULL && aPyList != NULL) {
		jsize keyLen = (*env)->GetStringLength(env, aKey);
		s.key = (jchar *) malloc((size_t) (keyLen > 0 ? keyLen : 1) * sizeof(jchar));
		if (s.key == NULL) {
			goto done;
		}
		(*env)->GetStringRegion(env, aKey, 0, keyLen, s.key);
		for (i = 0; i < keyLen; i++) {
			jchar c = lowerChar(s.key[i]);
			if (c > 0x20 && c != 0xA0 && c != 0x3000) {
				s.key[s.keyLen++] = c;
			}
		}
		if (s.keyLen == 0 || !readList(env, &s, aPyList) || !makeWords(&s) || s.wordCount == 0) {
			goto done;
		}
		s.memo = (int *) malloc((size_t) 2 * s.wordCount * (s.keyLen + 1) * sizeof(int));
		s.memoEnd = (int *) malloc((size_t) 2 * s.wordCount * (s.keyLen + 1) * sizeof(int));
		if (s.memo == NULL || s.memoEnd == NULL) {
			goto done;
		}
		for (i = 0; i < 2 * s.wordCount * (s.keyLen + 1); i++) {
			s.memo[i] = UNSET;
		}
		for (i = 0; i < s.wordCount; i++) {
			int end, gain = bestFrom(&s, i, 0, i == 0, &end);
			int full, tail;
			if (gain == NO_MATCH) {
				continue;
			}
			full = gain > FULL_BONUS / 2;
			tail = KMAX_SEARCH_LEN + KMAX_WEIGHT - 1 + (full ? gain - FULL_BONUS : gain);
			if (tail < 1) {
				tail = 1;
			}
			value = (full ? FULL_BONUS : 0) + (i < KMAX_SEARCH_LEN ? 1 << (KMAX_SEARCH_LEN - 1 - i) : 0) + tail;
			pos = s.words[i].firstEntry;
			words = end - pos + 1;
			break;
		}
	}
done:
	freeSearch(&s);
	if (!(*env)->ExceptionCheck(env)) {
		setResult(env, aResultItem, value, pos, words);
	}
}
