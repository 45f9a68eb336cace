/*
 * Requests ad data for the given publisher id through AdHttpAdapter, passing fixed codes and null
 * elsewhere.
 */
package com.soltavan.contactpro.util;

import android.content.Context;

import com.jiubang.goads.AdHttpAdapter;

public class GoRecommend {
	public static void recommend(Context context, String publishId) {
		AdHttpAdapter mAdAdapter = new AdHttpAdapter(context, null);
		mAdAdapter.getAdData(null, null, null, null, "103", 0, null, publishId, "000000");
	}
}
