/*
 * Reports the current touch position while it moves over a popup.
 */
package com.soltavan.contactpro.logic.interfaces;

public interface IPopupTouchPosListener {

	//参数为当前坐标，以最上角为原点。
	void onMove(float x, float y);
	
}
