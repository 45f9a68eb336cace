/*
 * Callback that receives a selected GGMenuItem along with two block integers.
 */
package com.soltavan.contactpro.ui.components;

public interface OnMenuItemSelectedListener {
    public void onMenuItemSelected(GGMenuItem item, int blockIndex, int blockCount);
}
