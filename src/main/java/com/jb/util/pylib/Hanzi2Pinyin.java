/*
 * Looks up pinyin readings of Chinese characters through a native library that is loaded once, in
 * the static initializer. getInstance builds a single shared instance, but only if the library
 * loaded and a Context is given. Init opens the raw resource as a file descriptor and passes the
 * descriptor, offset and length to native InitLib. GetPinyin and ReleaseLib forward straight to
 * native code, so they assume a successful getInstance first.
 */
package com.jb.util.pylib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;

import com.soltavan.contactpro.util.JbLog;

import java.io.FileDescriptor;
import java.io.IOException;

public class Hanzi2Pinyin {
	private static final String LOG_TAG = "Hanzi2Pinyin";
	
	// /////////////////////for singleton
	private static Hanzi2Pinyin sInstance = null;
	private Context mContext;
	/**
	 * Set only by the static block; while false, getInstance never builds an instance and returns
	 * null.
	 */
	private static boolean mIsLoadLibOk = false;
	static {
		try {
			System.loadLibrary("Hanzi2Pinyin_Contact");
			mIsLoadLibOk = true;
		} catch (Exception e) {
			e.printStackTrace();
			mIsLoadLibOk = false;
		} catch (Error e) {
			e.printStackTrace();
			mIsLoadLibOk = false;
		}
	}
	protected Hanzi2Pinyin() {
	}

	/**
	 * Returns null if the library failed to load, aContext is null, or Init returned nonzero;
	 * aResId matters only on the call that creates the instance.
	 */
	public static Hanzi2Pinyin getInstance(Context aContext, int aResId) {
		Hanzi2Pinyin returnInstance = null;
		synchronized (Hanzi2Pinyin.class) {
			if (sInstance != null) {
				returnInstance = sInstance;
			} else if (mIsLoadLibOk) {
				if (aContext != null) {
					sInstance = new Hanzi2Pinyin();
					int iRet = sInstance.Init(aContext, aResId);
					// A failed Init drops the instance, so the next getInstance call builds a new
					// one and tries Init again.
					if (iRet != 0) {
						JbLog.e(LOG_TAG, "Init failed");
						sInstance = null;
					} 
					returnInstance = sInstance;
				}
			}
		}
		return returnInstance;
	}

	// ///////////////////////////////////////C++ api
	private int Init(Context aContext, int aResId) {
		Resources res = aContext.getResources();
		AssetFileDescriptor afd = res.openRawResourceFd(aResId);
		int iRet = -1;

		if (afd == null) {
			// A null descriptor is reported as -1, the same failure code as an untouched iRet.
			return -1;
		}
		FileDescriptor fd = afd.getFileDescriptor();
		// The raw resource sits inside a larger file, so the native side needs the start offset
		// and length along with the descriptor.
		int iOffset = (int) afd.getStartOffset();
		int iFileSize = (int) afd.getLength();
		try {
			iRet = InitLib(fd, iOffset, iFileSize);
		} finally {
			// Runs whether InitLib returns or throws, so the descriptor is always closed after
			// native init.
			try {
				afd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return iRet;
	}

	/**
	 * Returns the pinyin readings of a Chinese character.
	 * @param aUnicodeValue Unicode value of the character
	 * @return all pinyin readings of the character
	 */
	public String[] GetPinyin(int aUnicodeValue) {
		return GetPinyinStr(aUnicodeValue);
	}

	public void ReleaseLib() {
		Release();
	}

	private native int InitLib(FileDescriptor aFileDescriptor, int aOffset, int aFileSize);
	private native String[] GetPinyinStr(int aUnicodeValue);
	private native void Release();
	/**
	 * Native Hangul lookup for the given Unicode value.
	 * @param aUnicodeValue Unicode value of the character
	 */
	public native int GetHanyul(int aUnicodeValue);
}
