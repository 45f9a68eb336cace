/*
 * A LinearLayout that acts as a SubScreen and can turn drawing caches on and off around work
 * handed to ScrollerUtil. buildChildrenDrawingCache enables this layout's own drawing cache and
 * has ScrollerUtil build the children's caches, each step guarded by a flag so repeated calls do
 * nothing more. destroyChildrenDrawingCache resets both flags and tears the caches down, so the
 * next build redoes both steps. Touch events go straight to LinearLayout.
 */
package com.soltavan.contactpro.ui.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.soltavan.contactpro.ui.scroller.ScrollerUtil;
import com.soltavan.contactpro.ui.scroller.SubScreen;

public class LinearSubScreen extends LinearLayout implements SubScreen {
    private boolean mChildrenDrawnWithCache;
    private boolean mDrawnWithCache;

    private boolean mChildrenDrawingCacheBuilt;
    private boolean mDrawingCacheBuilt;


    public LinearSubScreen(Context context) {
        super(context);
    }

    public LinearSubScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Records the requested state before forwarding it to ViewGroup.
     */
    public void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        mChildrenDrawnWithCache = enabled;
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }

    public void buildChildrenDrawingCache() {
        // Turns on this layout's own drawing cache once, until destroyChildrenDrawingCache clears
        // the flag.
        if (!mDrawnWithCache) {
            setDrawingCacheEnabled(true);
            mDrawnWithCache = true;
        }
        // mDrawingCacheBuilt stays true until destroyChildrenDrawingCache, so repeated builds
        // during a scroll call ScrollerUtil only once.
        if (!mDrawingCacheBuilt) {
            ScrollerUtil.buildChildrenDrawingCache(this);
            mDrawingCacheBuilt = true;
        }
    }

    /**
     * Clears the children's caches through ScrollerUtil first, then disables and frees this
     * layout's own cache.
     */
    public void destroyChildrenDrawingCache() {
        mDrawingCacheBuilt = false;
        ScrollerUtil.destroyChildrenDrawingCache(this);
        setDrawingCacheEnabled(false);
        mDrawnWithCache = false;
        destroyDrawingCache();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
