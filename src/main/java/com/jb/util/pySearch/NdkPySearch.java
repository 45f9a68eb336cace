package com.jb.util.pySearch;

import java.util.ArrayList;

/**
 * JNI wrapper for pinyin matching used when searching contacts.
 */
public class NdkPySearch {

	private static boolean mIsLoadLibOk = false;

	static {
		// UnsatisfiedLinkError is an Error, not an Exception, so this second catch keeps a missing
		// library from breaking class loading.
		try { 
			System.loadLibrary("NdkSearch_Contact");
			mIsLoadLibOk = true;
		} catch (Exception e) {
			e.printStackTrace();
			mIsLoadLibOk = false;
		} catch (Error e) {
			e.printStackTrace();
			mIsLoadLibOk = false;
		}
	}
  
	/**
	 * Computes the pinyin match value of the key against the given pinyin data.
	 * Does nothing if the native library could not be loaded.
	 * @param aKey search key
	 * @param aPyList pinyin data of the contacts
	 * @param aResultItem receives the result
	 * @param aIsT9 whether T9 search is used
	 * @param aLanguage current language type
	 */ 
	public static void GetPYMatchValueEx(String aKey,
			ArrayList<String[]> aPyList,
			SearchResultItem aResultItem,
			boolean aIsT9,
			int aLanguage) {
		// Without the library this returns silently and aResultItem stays as the caller passed it.
		if (!mIsLoadLibOk) {
			return;
		}
		GetPYMatchValue(aKey, aPyList, aResultItem, aIsT9, aLanguage);
	}
	
	private native static void GetPYMatchValue(String aKey,
			ArrayList<String[]> aPyList,
			SearchResultItem aResultItem,
			boolean aIsT9, 
			int aLanguage); 
}
