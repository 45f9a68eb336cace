package com.soltavan.contactpro.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.soltavan.contactpro.ui.theme.ThemeSkin;

/**
 * ListView whose rows are reordered by dragging: a long press on a row lifts an image of it, the
 * image follows the finger, the row it would land on is highlighted, and releasing it tells the
 * DropListener which row moved where. Moving near the top or bottom edge scrolls the list.
 * The list uses its own OnItemLongClickListener for the long press.
 */
public class DragListView extends ListView {

	public interface DropListener {
		/**
		 * The row at adapter position from was dropped at position to.
		 */
		void drop(int from, int to);
	}

	/** Part of the list's height at either end that scrolls while a row is dragged there. */
	private static final float SCROLL_ZONE = 0.2f;
	/** Pixels scrolled per move event at the outer edge of a scroll zone. */
	private static final int MAX_SCROLL_STEP = 16;
	/** Highlight of the target row when the skin gives none. */
	private static final int DEFAULT_HIGHLIGHT_COLOR = 0x4033b5e5;

	private DropListener mDropListener;
	private ThemeSkin mSkin;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowParams;
	private ImageView mDragView;
	private Bitmap mDragBitmap;

	private int mDragSrcPos = INVALID_POSITION;
	private int mDragPos = INVALID_POSITION;
	/** Where the row was touched, from its top. */
	private int mDragPointY;
	/** The list's top on the screen. */
	private int mCoordOffsetY;
	private int mDownY;

	private View mHighlightRow;
	private Drawable mHighlightRowBackground;
	private Drawable mHighlight;

	public DragListView(Context context) {
		super(context);
		init();
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mDropListener == null) {
					return false;
				}
				startDragging(view, position);
				return true;
			}
		});
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	/**
	 * The skin gives the highlight of the row a dragged row would land on.
	 */
	public void setThemeskin(ThemeSkin skin) {
		mSkin = skin;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = (int) ev.getY();
			mCoordOffsetY = (int) ev.getRawY() - mDownY;
		}
		// While a row is dragged the list takes every event, whichever row was touched.
		if (mDragView != null) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragView == null) {
			return super.onTouchEvent(ev);
		}
		final int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragView(y);
			final int target = getTargetPosition(y);
			if (target != INVALID_POSITION && target != mDragPos) {
				mDragPos = target;
			}
			autoScroll(y);
			highlightTarget();
			break;
		case MotionEvent.ACTION_UP: {
			final int from = mDragSrcPos - getHeaderViewsCount();
			final int to = mDragPos - getHeaderViewsCount();
			stopDragging();
			final int count = getAdapter() != null ? getCount() - getHeaderViewsCount()
					- getFooterViewsCount() : 0;
			if (from != to && from >= 0 && to >= 0 && from < count && to < count) {
				mDropListener.drop(from, to);
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			stopDragging();
			break;
		}
		return true;
	}

	private void startDragging(View row, int position) {
		stopDragging();

		mDragSrcPos = position;
		mDragPos = position;
		mDragPointY = mDownY - row.getTop();

		mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(),
				Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(mDragBitmap));

		mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
		int[] location = new int[2];
		getLocationOnScreen(location);
		mWindowParams.x = location[0];
		mWindowParams.y = mDownY - mDragPointY + mCoordOffsetY;
		mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The image takes neither focus nor touches, so the events keep coming to the list.
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.alpha = 0.8f;
		mWindowParams.windowAnimations = 0;

		mDragView = new ImageView(getContext());
		mDragView.setImageBitmap(mDragBitmap);
		mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(mDragView, mWindowParams);

		mHighlight = null;
		if (mSkin != null) {
			mHighlight = mSkin.getDrawable("ImageView", "group_list_dragadd",
					ThemeSkin.GROUPMAIN_ID);
		}
		if (mHighlight == null) {
			mHighlight = new ColorDrawable(DEFAULT_HIGHLIGHT_COLOR);
		}
		highlightTarget();
	}

	private void dragView(int y) {
		mWindowParams.y = y - mDragPointY + mCoordOffsetY;
		mWindowManager.updateViewLayout(mDragView, mWindowParams);
	}

	private void stopDragging() {
		clearHighlight();
		if (mDragView != null) {
			mWindowManager.removeView(mDragView);
			mDragView.setImageDrawable(null);
			mDragView = null;
		}
		if (mDragBitmap != null) {
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
	}

	/**
	 * The row under y; above the first row or below the last, the first or last row.
	 */
	private int getTargetPosition(int y) {
		int position = pointToPosition(getWidth() / 2, y);
		if (position == INVALID_POSITION && getChildCount() > 0) {
			if (y < getChildAt(0).getTop()) {
				position = getFirstVisiblePosition();
			} else if (y >= getChildAt(getChildCount() - 1).getBottom()) {
				position = getLastVisiblePosition();
			}
		}
		return position;
	}

	/**
	 * Scrolls the list while the finger is in the zone at its top or bottom, faster nearer the
	 * edge.
	 */
	private void autoScroll(int y) {
		final int height = getHeight();
		final int zone = (int) (height * SCROLL_ZONE);
		int step = 0;
		if (y < zone) {
			step = -MAX_SCROLL_STEP * (zone - y) / zone;
		} else if (y > height - zone) {
			step = MAX_SCROLL_STEP * (y - (height - zone)) / zone;
		}
		if (step == 0 || getChildCount() == 0) {
			return;
		}
		final View first = getChildAt(0);
		setSelectionFromTop(getFirstVisiblePosition(), first.getTop() - step);
	}

	private void highlightTarget() {
		final View row = getChildAt(mDragPos - getFirstVisiblePosition());
		if (row == mHighlightRow) {
			return;
		}
		clearHighlight();
		if (row != null) {
			mHighlightRow = row;
			mHighlightRowBackground = row.getBackground();
			row.setBackgroundDrawable(mHighlight);
		}
	}

	private void clearHighlight() {
		if (mHighlightRow != null) {
			mHighlightRow.setBackgroundDrawable(mHighlightRowBackground);
			mHighlightRow = null;
			mHighlightRowBackground = null;
		}
	}
}
