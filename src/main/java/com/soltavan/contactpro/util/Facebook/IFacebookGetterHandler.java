package com.soltavan.contactpro.util.Facebook;

import java.util.ArrayList;

/**
 * Told by FacebookProfileOperator, on the thread that built it, how a picture query ended. aRet is
 * one of FacebookProfileOperator's RET_ codes; the list holds the records queried.
 */
public interface IFacebookGetterHandler {
	void onFBThumbnailQueryComplete(ArrayList<FacebookPicDataStruct> aFacebookDataList, int aRet);
}
