package com.jb.util.pySearch;

/**
 * Result of NdkPySearch.GetPYMatchValueEx, filled by the native side: the score (0 for no match),
 * the index of the first matched word in the pinyin list and the number of words the match spans.
 */
public class SearchResultItem {
	public int mMatchValue = 0;
	public int mMatchPos = 0;
	public int mMatchWords = 0;
}
