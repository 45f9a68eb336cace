/*
 * Static helpers around ScreenScroller: swap a scroller for its cyclic or plain variant, pick a
 * transition effector by type code, and turn child drawing caches on or off. Switching the mode
 * builds a new scroller, copies the old one's settings and listener onto it and recycles the old
 * one, so callers must keep the returned instance. Effector selection either builds one effector
 * for a type or draws at random from a lazily built pool kept on the scroller.
 */
package com.soltavan.contactpro.ui.scroller;

import android.view.View;
import android.view.ViewGroup;

/**
 * Wrapper of ScreenScroller to provide some useful functions
 *
 */
public class ScrollerUtil {

    static final int MODE_DEFAULT			= 0;
    static final int MODE_CYCLE				= 1;

    public static final int EFFECTOR_TYPE_DEFAULT	= 0;
    public static final int EFFECTOR_TYPE_CUBOID2	= 1;
    public static final int EFFECTOR_TYPE_FLIP2 	= 2;
    public static final int EFFECTOR_TYPE_BOUNCE 	= 3;
    public static final int EFFECTOR_TYPE_ROLL 		= 4;
    public static final int EFFECTOR_TYPE_BULLDOZE 	= 5;
    public static final int EFFECTOR_TYPE_CUBOID1 	= 6;
    public static final int EFFECTOR_TYPE_WINDMILL 	= 7;
    public static final int EFFECTOR_TYPE_FLIP 		= 8;
    public static final int EFFECTOR_TYPE_WAVE 		= 9;
    public static final int EFFECTOR_TYPE_RANDOM 	= -1;

    /**
     * Set cycle mode of a scroller
     *
     * @param ss
     * @param cycle
     * @return
     */
    public static ScreenScroller setCycleMode(ScreenScroller ss, boolean cycle) {
        ScreenScroller result = null;
        // A null scroller gives null; when the mode already matches, the same instance is returned
        // and nothing is copied.
        if (ss != null) {
            if (ss.mCycloid != cycle) {
                final ScreenScroller.ScreenScrollerListener listener = ss.mListener;
                // The listener is passed to the new scroller's constructor; all other settings
                // come across in copyScrollerAttributes.
                result = cycle? new CycloidScreenScroller(listener) : new ScreenScroller(listener);
                copyScrollerAttributes(ss, result);
                // The old scroller is recycled only after its settings have been copied.
                ss.recycle();
            } else {
                result = ss;
            }
        }
        return result;
    }

    /**
     * Set screen effector of a scroller
     *
     * @param ss
     * @param type
     */
    public static void setEffector(ScreenScroller ss, int type) {
        if (ss != null) {
            ScreenScroller.ScreenEffector effector = null;
            // Any value at or below -1 counts as random, not just -1.
            if (type <= EFFECTOR_TYPE_RANDOM) {
                // The pool is built once and reused on later random picks, since the field
                // persists on the scroller.
                if (ss.mRandomEffectors == null) {
                    ss.mRandomEffectors = new ScreenScroller.ScreenEffector[]{
                            new BounceEffector(),
                            new BulldozeEffector(),
                            new CuboidInsideEffector(),
                            new CuboidOutsideEffector(),
                            new FlipEffector(),
                            new RollEffector(),
                            new WaveEffector(),
                            new WindmillEffector()
                    };
                }
                // Math.random() is below 1, so i runs from 0 to length - 1; with eight effectors,
                // 0.99 gives 7, WindmillEffector.
                int i = (int)(Math.random() * ss.mRandomEffectors.length);
                effector = ss.mRandomEffectors[i];
            } else {
                // Choosing a fixed type drops the random pool, so the next random pick rebuilds
                // it.
                ss.mRandomEffectors = null;
                switch (type) {
                    case EFFECTOR_TYPE_CUBOID1:
                        effector = new CuboidInsideEffector();
                        break;
                    case EFFECTOR_TYPE_CUBOID2:
                        effector = new CuboidOutsideEffector();
                        break;
                    // Here FLIP2, like DEFAULT and any value without a case, leaves effector null,
                    // and null is what setEffector receives.
                    case EFFECTOR_TYPE_FLIP2:
                        break;
                    case EFFECTOR_TYPE_BOUNCE:
                        effector = new BounceEffector();
                        break;
                    case EFFECTOR_TYPE_ROLL:
                        effector = new RollEffector();
                        break;
                    case EFFECTOR_TYPE_BULLDOZE:
                        effector = new BulldozeEffector();
                        break;
                    case EFFECTOR_TYPE_WINDMILL:
                        effector = new WindmillEffector();
                        break;
                    case EFFECTOR_TYPE_FLIP:
                        effector = new FlipEffector();
                        break;
                    case EFFECTOR_TYPE_WAVE:
                        effector = new WaveEffector();
                        break;
                }
            }
            ss.setEffector(effector);
        }
    }

    /**
     * let new scroller copy the other`s attributes
     *
     * @param scroller
     * @param newScroller
     */
    private static void copyScrollerAttributes(ScreenScroller scroller, ScreenScroller newScroller) {
        // Plain fields go first, then the setter-backed values, so each setter runs with the
        // screen count, offset and orientation already in place.
        newScroller.mScroll						= scroller.mScroll;
        newScroller.mRandomEffectors			= scroller.mRandomEffectors;
        newScroller.mScreenOffsetY				= scroller.mScreenOffsetY;
        newScroller.mPaddingFactor				= scroller.mPaddingFactor;
        newScroller.mScreenCount				= scroller.mScreenCount;
        newScroller.mOrientation				= scroller.mOrientation;
        newScroller.setScreenSize(scroller.mScreenWidth, scroller.mScreenHeight);
        // The destination screen, not the current one, is carried over, so a scroll in progress
        // ends settled on its target.
        newScroller.setCurrentScreen(scroller.getDstScreen());
        newScroller.setInterpolator(scroller.getInterpolator());
        newScroller.setDuration(scroller.mScrollingDuration);
        newScroller.setEffector(scroller.mEffector);
        newScroller.setBackground(scroller.mBackgroundDrawable);
        newScroller.setBackgroundAlwaysDrawn(scroller.mBgAlwaysDrawn);
        newScroller.setMaxDrawingQuality(scroller.mMaxDrawingQuality);
        newScroller.setMaxOvershootPercent(scroller.mMaxOverShootPercent);
        newScroller.setBackgroundScrollEnabled(scroller.mBackgroundScrollEnabled);
    }

    // build a drawing cache for every child view
    public static void buildChildrenDrawingCache(ViewGroup parent) {
        final int count = parent.getChildCount();
        for (int i=0; i<count; i++) {
            View child = parent.getChildAt(i);
            // Each child is given automatic quality and enabled caching before the cache is built,
            // with autoscaling turned on.
            child.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
            child.setDrawingCacheEnabled(true);
            child.buildDrawingCache(true);
        }
    }

    // disable the drawing cache of every child view
    public static void destroyChildrenDrawingCache(ViewGroup parent) {
        final int count = parent.getChildCount();
        for (int i=0; i<count; i++) {
            // Only caching is switched off; quality settings from buildChildrenDrawingCache are
            // left as they were.
            parent.getChildAt(i).setDrawingCacheEnabled(false);
        }
    }
}
