package com.soltavan.contactpro.ui.scroller;

import android.graphics.Canvas;

// sub-screen must implement this interface to interact with ScreenScroller
public interface SubScreen {
    /**
     * Views from MainEntry.getView must implement this, or getSubScreen yields null.
     */
    void setChildrenDrawnWithCacheEnabled(boolean enable);
    void buildChildrenDrawingCache();
    void destroyChildrenDrawingCache();
    void draw(Canvas canvs);
    int  getVisibility();
}
