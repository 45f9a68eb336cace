/*
 * A RelativeLayout that acts as a SubScreen and caches its children for drawing.
 * buildChildrenDrawingCache switches on ViewGroup's children-drawn-with-cache mode through the
 * overriding setter, which records the state in mChildrenDrawnWithCache. It then has ScrollerUtil
 * build the caches once per build/destroy cycle. destroyChildrenDrawingCache only drops the built
 * caches, so the cache mode stays on and the next build just rebuilds them.
 */
package com.soltavan.contactpro.ui.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.soltavan.contactpro.ui.scroller.ScrollerUtil;
import com.soltavan.contactpro.ui.scroller.SubScreen;

public class RelativeSubScreen extends RelativeLayout implements SubScreen {
    private boolean mChildrenDrawnWithCache;
    private boolean mChildrenDrawingCacheBuilt;

    public RelativeSubScreen(Context context) {
        super(context);
    }

    public RelativeSubScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        mChildrenDrawnWithCache = enabled;
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }

    /**
     * The setter call also sets mChildrenDrawnWithCache, so this branch runs at most once while
     * the mode stays enabled.
     */
    public void buildChildrenDrawingCache() {
        if (!mChildrenDrawnWithCache) {
            setChildrenDrawnWithCacheEnabled(true);
        }
        if (!mChildrenDrawingCacheBuilt) {
            ScrollerUtil.buildChildrenDrawingCache(this);
            mChildrenDrawingCacheBuilt = true;
        }
    }

    /**
     * Resetting the flag lets the next buildChildrenDrawingCache call ScrollerUtil again.
     */
    public void destroyChildrenDrawingCache() {
        mChildrenDrawingCacheBuilt = false;
        ScrollerUtil.destroyChildrenDrawingCache(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
