/*
 * Stand-in for the request class of an outside ad SDK (com.jiubang.goads), which can't be had.
 * Ad services are not rebuilt: this plain stand-in only lets GoRecommend compile and run. It has
 * the constructor and the getAdData that GoRecommend calls; getAdData sends no request and
 * gets no ads.
 */
package com.jiubang.goads;

import android.content.Context;

public class AdHttpAdapter {

	public AdHttpAdapter(Context context, Object observer) {
	}

	/**
	 * Does nothing: there is no ad server to ask.
	 */
	public void getAdData(String arg0, String arg1, String arg2, String arg3, String arg4,
			int arg5, String arg6, String publishId, String arg8) {
	}
}
