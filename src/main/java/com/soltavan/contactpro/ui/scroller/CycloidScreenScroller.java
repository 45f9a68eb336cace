package com.soltavan.contactpro.ui.scroller;

/**
 * ScreenScroller whose screens form a ring: past the last screen comes the first again, and
 * before the first the last. The scroll position is kept within the ring, 0 up to the screen
 * count times the screen size.
 */
public class CycloidScreenScroller extends ScreenScroller {

	public CycloidScreenScroller(ScreenScrollerListener listener) {
		super(listener);
		mCycloid = true;
	}

	@Override
	protected int toScreenIndex(int screen) {
		return mScreenCount > 0 ? floorMod(screen, mScreenCount) : -1;
	}

	@Override
	protected int limitScreen(int screen) {
		return mScreenCount > 0 ? floorMod(screen, mScreenCount) : 0;
	}

	/**
	 * No end to drag past: normalizeScroll brings the position back into the ring.
	 */
	@Override
	protected int limitDragScroll(int scroll) {
		return scroll;
	}

	/**
	 * The fling may go one screen past either end; it comes to rest on the wrapped screen.
	 */
	@Override
	protected int limitDstScreen(int dst) {
		return dst;
	}

	@Override
	protected int normalizeScroll(int scroll) {
		final int ring = mScreenCount * getScreenSize();
		return ring > 0 ? floorMod(scroll, ring) : scroll;
	}

	private static int floorMod(int a, int b) {
		return a - floorDiv(a, b) * b;
	}
}
