/*
 * Shows a list of contacts as a horizontally paged grid of tappable items, with each page one
 * screen wide. Items are built from the contact list, either at construction or in
 * reLayoutAndUpdate, and laid out page by page. Touch drags scroll the content directly; on
 * release, snapToScreen animates to a page through the Scroller. computeScroll drives that
 * animation and commits the new current page when it ends. Page changes and item clicks are
 * reported to the registered IViewEventListener, and photos for the page being entered are
 * requested asynchronously.
 */
package com.soltavan.contactpro.ui.components;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.ui.theme.ThemeSkin;
import com.soltavan.contactpro.util.JbLog;
import com.soltavan.contactpro.util.ResourceManager;

import java.util.ArrayList;

public class PageView extends ViewGroup implements View.OnClickListener {
	// 加速动画
	private static final int ACCELERATE_FACTOR = 1;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * Used both as the velocity unit (pixels per 1000 ms) and as the fling threshold in pixels per
	 * second.
	 */
	private static final int SNAP_VELOCITY = 1000;
	
	//触发组件事件常量
	public static final int SCREENCHANGE = 1;
	public static final int ENTERLONGPRESS = 2;
	public static final int LEAVELONGPRESS = 3;
	public static final int INLONGPRESSMOVEING = 4;
	/**
	 * Value of mNextScreen when no snap target is pending.
	 */
	private static final int INVALID_SCREEN = -1;
	
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;
	private ArrayList<ContactInfo> mThemeDataArrayL = null;
	private ArrayList<ViewGroup> mThemeItemArrayL = new ArrayList<ViewGroup>();
	private MImage mStampImage = null;
	private MImage mBoxImage = null;
	private int mItemWidth = 120;
	private int mItemHeight = 120;
	private IViewEventListener mViewEventListener = null;
	/**
	 * When false, onTouchEvent returns false at once, so drags no longer page the view.
	 */
	private boolean mIsResTouch = true;
	private ViewGroup mCurListenedView = null;
	private int mOneScreenW = 0;
	private boolean mIsRequestLayout = false;
	private int mCurrentScreen = 0;
	private int mTotalScreenNum = 0;
	/**
	 * Pixels the content may be dragged past the first or last page before scrolling stops.
	 */
	private final int mScrollingBounce = 50;
	private int initThemeNum = 0;
	private int itemsOfScreen = 0;
	/**
	 * Scroll correction computed in moveScrollerAfterRotate and applied once in the next onLayout.
	 */
	private int mScrollerBias = 0;
	private boolean mChgOrientation = false;
	private Scroller mScroller;	
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMaximumVelocity;
	private int mNextScreen = -1;
	private LayoutInflater mInflater = null;
	/**
	 * Overwritten by countTotalNum with 3 columns, and 3 rows in portrait or 2 in landscape.
	 */
	public int mRowNum = 3;
	public int mColNum = 3;
	
	public PageView(Context context, ArrayList<ContactInfo> themeDataArray) {
		super(context);
		mThemeDataArrayL = themeDataArray;
		mInflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		// mThemeItemArrayL is still empty here, so this gives 0 pages; onMeasure recomputes the
		// count after the items exist.
		countTotalNum();
		initThemeItem();
		new AccelerateInterpolator(ACCELERATE_FACTOR);
		mScroller = new Scroller(context);
		mCurrentScreen = 0;
	}
	
	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		countTotalNum();
		initThemeItem();
		
		new AccelerateInterpolator(ACCELERATE_FACTOR);
		mScroller = new Scroller(context);
		mCurrentScreen = 0;
	}

	public boolean onTouchEvent(MotionEvent event) {
    	if (!mIsResTouch)
    		return false; 		
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		
		// 用于获得触摸的直接格式
		final int action = event.getAction();
		final float x = event.getX();

		// A DOWN that lands mid-animation stops the Scroller, so the finger takes over from the
		// current position.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if(!mScroller.isFinished())
				mScroller.abortAnimation();
			mLastMotionX = x;
			break;
			
		case MotionEvent.ACTION_MOVE:
			int deltaX = 0;
			int oldX = 0;
			final int xDiff = (int) Math.abs(x - mLastMotionX);
			boolean xMoved = xDiff > mTouchSlop;
			if (xMoved) {
				// 完成滑动切换
				mTouchState = TOUCH_STATE_SCROLLING;				
			}
			if(mTouchState == TOUCH_STATE_SCROLLING) {
		    	deltaX	 = (int) (mLastMotionX - x);
		    	oldX = getScrollX();
				
				mLastMotionX = x;

				if (deltaX < 0) {
					// deltaX is negative here, so Math.min returns deltaX itself; the step is
					// allowed only while scrollX stays above -mScrollingBounce.
					if (oldX > 0 + mScrollingBounce * -1 ) {
						scrollBy(Math.min(deltaX, mScrollingBounce), 0);	
					}				
				}
				else if (deltaX > 0) {
			        final int availableToScroll = getChildCount() - 1;	 		
		            if (availableToScroll >= 0) {
		            	final int childWidth = mTotalScreenNum * mOneScreenW;
		    			final int rightBounce = (mScrollingBounce * 1);
		    			// Room left before the overscroll limit past the last page. With 3 pages
		    			// of width 720: total 2160, and at scrollX 1440 this is 2160-1440-720+50 =
		    			// 50, so the step runs; at 1490 it is 0, so it is blocked.
		    			final int availableToScroll2 = childWidth - getScrollX() - mOneScreenW + rightBounce;
		    			if (availableToScroll2 > 0 ) {							
		    				scrollBy(deltaX, 0);
		    			}
		            }
				}
			}			
			break;
			
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {  
				final VelocityTracker velocityTracker = mVelocityTracker;  
				velocityTracker.computeCurrentVelocity(SNAP_VELOCITY, mMaximumVelocity);
				// Positive velocity means the finger moved right, so the previous page is shown.
				// Slower releases settle on the nearest page.
				int velocityX = (int) velocityTracker.getXVelocity();
				JbLog.i("DiyThemeScan", "velocity is " +velocityX);
				if (velocityX > SNAP_VELOCITY) {
					// fling while -> right
					snapToScreen(mCurrentScreen - 1, 0);
				}else if (velocityX < -SNAP_VELOCITY) {
					// fling while -> left
					snapToScreen(mCurrentScreen + 1, 0);
				}else {
					snapToDestination();
				}
				
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
			}
			mTouchState = TOUCH_STATE_REST;				
			break;
			
		case MotionEvent.ACTION_CANCEL:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				snapToDestination();
			}
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mTouchState = TOUCH_STATE_REST;				
			break;
		}
		
		return true;
	}
	
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
        // Once a drag is in progress, every further MOVE is taken from the child items.
        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
        	return true;
        }
		
		final float x = ev.getX();
		
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {

			mLastMotionX = x;
			
			// A DOWN during a running snap animation counts as scrolling, so the gesture goes to
			// this view instead of the item under the finger.
			mTouchState = mScroller.isFinished()?TOUCH_STATE_REST:TOUCH_STATE_SCROLLING;
			break;
		}
			
			
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(x - mLastMotionX);
			boolean xMoved = xDiff > mTouchSlop;	
					
			if (xMoved) {
				// done draging
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
			
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		}

        // Returning true after the touch slop is crossed steals the gesture from the item, so a
        // drag does not also fire onClick.
        return mTouchState != TOUCH_STATE_REST;
	}

	// 重载ViewGroup中onMeasure方法
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		// 判断有多少个Screen
		countTotalNum();		
		// Measured width spans all pages, while mOneScreenW keeps one page's width for snapping
		// and layout.
		int needw = mTotalScreenNum * width;
		this.mOneScreenW = width;
		setMeasuredDimension(needw, height);

		// 每一个布局默认的大小显示
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			if (view != null) {
				view.measure(needw, height);
			}
		}
	}

	// 重载onLayout()方法
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Layout runs only when the size changed or reLayoutAndUpdate asked for it. After a
		// rotation it also applies the pending bias once and announces the current page.
		if (mIsRequestLayout || changed) {
			layoutChildViews();
			mIsRequestLayout = false;
			if (mChgOrientation) {
				this.scrollBy(mScrollerBias, 0);
				if (mViewEventListener != null) {
					LoadPhoto(mCurrentScreen);
					mViewEventListener.onReceiveViewEvent(this,
							PageView.SCREENCHANGE, mCurrentScreen, null);
				}
				mChgOrientation = false;
				invalidate();
			}
		}
	}

	/**
	 * Places each item in a grid cell, centred horizontally within its column, with page p
	 * starting at x = p * mOneScreenW. Example, portrait 3x3 with width 720: column width 240;
	 * item 10 is on page 1 (startx 720), at row 0 and column 1. An item 200 wide gets offset 20,
	 * so x = 720+20+240 = 980 and y = 0.
	 */
	private void layoutChildViews() {
		final int count = mThemeItemArrayL.size();

		ViewGroup view;
		int x = 0;
		int startx = 0;
		int nRow = 0;
		int nCol = 0;
		int oneThemeW = mOneScreenW / mColNum;
		int offsetx = 0;
		int screenCount = mColNum * mRowNum;
		int nRowH = getHeight() / mRowNum;
		for (int i = 0; i < count; i++) {
			// A new page begins at every multiple of the per-page item count.
			if( i % screenCount == 0 )
			{
				startx = i / screenCount * mOneScreenW;
			}
			view = mThemeItemArrayL.get(i);
			if( view == null )
				break;
			
			mItemWidth = view.getMeasuredWidth();
			mItemHeight = view.getMeasuredHeight();

			nRow = (i % screenCount) / mColNum;
			nCol = (i % screenCount) % mColNum;
			offsetx = (oneThemeW - mItemWidth) / 2;
			if( nCol == 0 )
				x = startx + offsetx;
			else
			{
				x = startx + offsetx + nCol * oneThemeW;
			}

			int y = nRow * nRowH;
			
			view.layout(x, y, x + mItemWidth, y + mItemHeight);
		}
	}

	// 计算页数
	private void countTotalNum() {
		int size = mThemeItemArrayL.size();
		
		// The grid shape follows the display's current orientation, not the view's own size.
		int width = this.getResources().getDisplayMetrics().widthPixels; 
		int height = this.getResources().getDisplayMetrics().heightPixels;

		if( height > width )
		{
			mColNum = 3;
			mRowNum = 3;
			itemsOfScreen = mColNum * mRowNum;
			initThemeNum = mColNum * mRowNum * 2;			
		}
		else
		{
			mColNum = 3;
			mRowNum = 2;
			itemsOfScreen = mColNum * mRowNum;
			initThemeNum = mColNum * mRowNum * 2;			
		}				
		// Ceiling division: 20 items at 9 per page gives 2 full pages plus a remainder, so 3
		// pages. No items gives 0.
		mTotalScreenNum = size / itemsOfScreen;
		if (size  % itemsOfScreen > 0) {
			mTotalScreenNum++;
		}
		
		return;
	}

	private void initThemeItem() {
		if (mThemeDataArrayL != null) {
			int size = mThemeDataArrayL.size(); 
			for (int i = 0; i < size; i++) {
				ContactInfo contactInfo = mThemeDataArrayL.get(i);
				// 检查contactInfo是否为空值
				try {
					// Null entries get no item. The tag still stores the index into
					// mThemeDataArrayL, so tags and positions in mThemeItemArrayL can differ.
					if (contactInfo != null) {
						ViewGroup contactItem = (LinearLayout)mInflater.inflate(R.layout.favlistitem, null);
						TextView namev = (TextView)contactItem.findViewById(R.id.contactname);
						ImageView iconView = (ImageView)contactItem.findViewById(R.id.contactimg);
						// Type 0 is drawn as the add-favourite tile, with its icon and name
						// hidden.
						if(contactInfo.m_Type == 0){
							contactItem.setBackgroundResource(R.drawable.addfav);
							iconView.setVisibility(View.GONE);
							namev.setVisibility(View.GONE);
						}else{
							namev.setText(contactInfo.m_Name.m_Value);
							Drawable img = ResourceManager.getContactsPhoto(GoContactApp.getInstances().getApplicationContext(), contactInfo.m_Type, 1);
							iconView.setImageDrawable(img);
							
						}
						contactItem.setTag(Integer.valueOf(i));
						contactItem.setOnClickListener(this);
						// The item is added only after all setup succeeded; a NullPointerException
						// skips just that entry.
						mThemeItemArrayL.add(contactItem);
						addView(contactItem);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			final int count = mThemeItemArrayL.size();
		}
	}
	
	/* interface OnClickListener */
	public void onClick(View v) {
		if (mViewEventListener != null) {
			mCurListenedView = (ViewGroup)v;
			// Click events use action code 0 and index -1, and pass the clicked item. The item is
			// also kept for getCurListenedView.
			mViewEventListener
					.onReceiveViewEvent(this, 0, -1, v);
		}
	}

	// 监听事件侦听器
	public IViewEventListener getViewEventListener() {
		return mViewEventListener;
	}

	public void setViewEventListener(IViewEventListener viewEventListener) {
		mViewEventListener = viewEventListener;
	}

	public void setIsResTouch(boolean isResTouch) {
		mIsResTouch = isResTouch;
	}

	void snapToScreen(int whichScreen, int Velocity) {
		// A snap requested while an animation is still running is dropped.
		if (!mScroller.isFinished())
			return;
        
		// Clamps the target to the valid pages; with 0 pages, max(0, min(x, -1)) gives 0.
		whichScreen = Math.max(0, Math.min(whichScreen, mTotalScreenNum - 1));
		mNextScreen = whichScreen;
		
		// The listener is told, and photos requested, before the animation starts, not when it
		// ends.
		if (mViewEventListener != null) {
			LoadPhoto(whichScreen);
			mViewEventListener.onReceiveViewEvent(this, PageView.SCREENCHANGE, whichScreen, null);
		}

		
		final int newX = whichScreen * mOneScreenW;
		final int delta = newX - getScrollX();
		//each-screen duration related to scroll-length used as proper velocity
		if(Velocity == 0)
		{
			// Duration is 2 ms per pixel, so a 360 px move takes 720 ms. A non-zero Velocity is
			// used directly as the duration in ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta)*2 );
		}
		else
		{
			mScroller.startScroll(getScrollX(), 0, delta, 0, Velocity );
		}
		invalidate();
	}
	
	//调整屏幕位置
	public void moveScrollerAfterRotate(int orientation){
		final int ScreenW = getResources().getDisplayMetrics().widthPixels;
		int tranScreen;
		
		countTotalNum();
		// Keeps the current page if it still exists under the new grid shape, otherwise moves to
		// the last page. Example: page 2, new width 1280, scrollX 1440 gives a bias of 2560-1440 =
		// 1120. onLayout then scrolls by that amount to land on the page start.
		if(mCurrentScreen < mTotalScreenNum){
			mScrollerBias = (mCurrentScreen * ScreenW) - getScrollX();
			tranScreen = mCurrentScreen;
		}
		else{
			mScrollerBias = ((mTotalScreenNum - 1) * ScreenW) - getScrollX();
			tranScreen = mTotalScreenNum - 1;
			mCurrentScreen = Math.max(0, tranScreen);
		}
		int startPos = (tranScreen - 1) * itemsOfScreen;

		for(int i = startPos; i < mThemeDataArrayL.size() && i < (mCurrentScreen + 2) * itemsOfScreen; i++){
		}
		
		// Consumed and cleared by the next onLayout that performs a layout.
		mChgOrientation = true;
	}
	
	// 滚动结束后确定当前屏
	@Override
	public void computeScroll() {
		// While animating, each frame moves to the Scroller's position and posts another
		// invalidate, so this method keeps being called until the animation finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}else if (mNextScreen != INVALID_SCREEN) {
			// Once the animation ends, the pending target becomes the current page, and
			// mNextScreen is reset so this runs once per snap.
			mCurrentScreen = Math.max(0, Math.min(mNextScreen, mTotalScreenNum - 1));
			mNextScreen = INVALID_SCREEN;
			
			int startPos = 0;
			
			if(mCurrentScreen - 1 >= 0)
			{
				startPos =  (mCurrentScreen - 1) * itemsOfScreen;
				for(int i = startPos; i < mCurrentScreen * itemsOfScreen; i++){
					
				}
			} 
			
			startPos = mCurrentScreen * itemsOfScreen;
			for(int i = startPos; i < (mCurrentScreen + 1) * itemsOfScreen && i < mThemeItemArrayL.size(); i++){
			
			}
						
			if(mCurrentScreen + 1 < mTotalScreenNum){
				startPos = (mCurrentScreen + 1) * itemsOfScreen;
				for(int i = startPos; i < (mCurrentScreen + 2) * itemsOfScreen && i < mThemeItemArrayL.size(); i++){
				
				}
			}
			
			if(mCurrentScreen - 2 >= 0)
			{
				startPos =  (mCurrentScreen - 2) * itemsOfScreen;
				for(int i = startPos; i < (mCurrentScreen - 1) * itemsOfScreen; i++){
					
				}
			}
			
			if(mCurrentScreen + 2 < mTotalScreenNum){
				startPos = (mCurrentScreen + 2) * itemsOfScreen;
				for(int i = startPos; i < (mCurrentScreen + 3) * itemsOfScreen && i < mThemeItemArrayL.size(); i++){
				
				}
			}
		}
	}
	
	public int getTotalScreenNum(){
		// Recomputed on every call, so the result follows the current orientation.
		countTotalNum();
    	return mTotalScreenNum;
	}
	
	private void snapToDestination() {
		final int screenWidth = mOneScreenW;
		// Rounds to the nearest page: scrollX 1100 with width 720 gives (1100+360)/720 = 2.
		final int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;
		snapToScreen(whichScreen, 0);
	}

	public ViewGroup getCurListenedView() {
		return mCurListenedView;
	}

	public void reLayoutAndUpdate(ThemeSkin mSkin, ArrayList<ContactInfo> themeInfoArray) {
		// If the new list is null, only this field changes; the existing items stay in place.
		mThemeDataArrayL = themeInfoArray;
		if (mThemeDataArrayL != null) {
			int size = mThemeDataArrayL.size(); 
			mThemeItemArrayL.clear();
			removeAllViews();
			for (int i = 0; i < size; i++) {
				ContactInfo contactInfo = mThemeDataArrayL.get(i);
				// 检查contactInfo是否为空值
				try {
					if (contactInfo != null) {
						ViewGroup contactItem = (LinearLayout)mInflater.inflate(R.layout.favlistitem, null);
						try {
							// If skinning runs out of memory, a GC is requested and the item is
							// still built without the skin.
							mSkin.loadSkin(contactItem, "Theme.RootViewID", 31);
						} catch (OutOfMemoryError e) {
							System.gc();
						}
						ImageView iconView = (ImageView)contactItem.findViewById(R.id.contactimg);
						TextView namev = (TextView)contactItem.findViewById(R.id.contactname);
						
						if(contactInfo.m_Type == 0){
							// The themed add-favourite drawable is preferred, with the built-in
							// resource used when the theme has none.
							Drawable pic = ThemeSkin.getInstance(GoContactApp.getInstances().getApplicationContext()).getDrawable("ImageView","addfav",31);
							if(pic != null){
								contactItem.setBackgroundDrawable(pic);
							}else{
								contactItem.setBackgroundResource(R.drawable.addfav);
							}
							iconView.setVisibility(View.GONE);
							namev.setVisibility(View.GONE);
						}else{
							namev.setText(contactInfo.m_Name.m_Value);
							Drawable img = ResourceManager.getContactsPhoto(GoContactApp.getInstances().getApplicationContext(), contactInfo.m_Type, 1);
							iconView.setImageDrawable(img);
						}
						if( i >= (mCurrentScreen-1)*itemsOfScreen ){
						}
						contactItem.setTag(Integer.valueOf(i));
						contactItem.setOnClickListener(this);
						mThemeItemArrayL.add(contactItem);
						addView(contactItem);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			// Makes the next onLayout re-place all the new items even if the view's size is
			// unchanged.
			mIsRequestLayout = true;
			requestLayout();
			countTotalNum();
			// If the list shrank below the current page, the view returns to page 0 with a 10 ms
			// snap. The listener below is then notified again for that page.
			if (mCurrentScreen >= mTotalScreenNum) {
				mCurrentScreen = 0;
				snapToScreen(mCurrentScreen, 10);
			}
			if (mViewEventListener != null) {
				LoadPhoto(mCurrentScreen);
				mViewEventListener.onReceiveViewEvent(this, PageView.SCREENCHANGE, mCurrentScreen, null);
			}
		}
	}

	public void recycle() {		
		// Bitmaps are recycled only for images that were set, and the fields are cleared so the
		// same bitmap is not recycled twice.
		if (mBoxImage != null) {
			mBoxImage.getBitmap().recycle();
			mBoxImage = null;
		}

		if (mStampImage != null) {
			mStampImage.getBitmap().recycle();
			mStampImage = null;
		}
		
		final int count = mThemeItemArrayL.size();
		for (int i = 0; i < count; i++) {

		}
	}
	
	/**
	 * x and y are relative to the visible page. Adding the page offset turns x into content
	 * coordinates, matching the hit rects set by layoutChildViews. Only visible items on the
	 * current page are tested.
	 */
	public View getViewByPoint(int x, int y) {
		ViewGroup ItemView = null;
		int screenCount = mColNum * mRowNum;
		int CurPageIndex = mCurrentScreen * screenCount;
		int CurPageX = x + mCurrentScreen * mOneScreenW;
		/* Look-up current screen */
		for (int i = CurPageIndex; i < (CurPageIndex + screenCount) && i < mThemeItemArrayL.size(); i++) 
		{
			ItemView = mThemeItemArrayL.get(i);
			if( ItemView == null )
				break;

			if( ItemView.getVisibility() == View.VISIBLE )
			{
				Rect frame = new Rect();
				ItemView.getHitRect(frame);
				if (frame.contains(CurPageX, y))
				{
					return ItemView;
				}
			}
		}
		return null;
	}
	
	private void LoadPhoto(int nCurrentScreen)
	{
		JbLog.i("PageView", "LoadPhoto");
		int screenCount = mColNum * mRowNum;
		ViewGroup ItemView = null;
		
		// Covers the item range of one page, clipped to the item count; in a 3x2 grid, page 1 is
		// items 6 to 11.
		int endPos = nCurrentScreen * screenCount + screenCount;
		for (int i = nCurrentScreen * screenCount ; i < endPos && i < mThemeItemArrayL.size(); i++) 
		{
			ItemView = mThemeItemArrayL.get(i);
			if( ItemView == null )
				break;
			
			ImageView viewIcon = (ImageView)ItemView.findViewById( R.id.contactimg);
			// The tag is used as the index into the contact list, not the position in the item
			// list, so it still finds the right contact when null entries were skipped.
			ContactInfo info = mThemeDataArrayL.get( (Integer) ItemView.getTag() );
			if( info == null )
			{
				break;
			}
			GoContactApp.getInstances().GetContactLogic().asynLoadPhoto( viewIcon, info.m_PhotoId );
		}
	}
	
	 public int getPerPageCount () {
	    	// Tracks the grid shape last set by countTotalNum.
	    	return mColNum*mRowNum;
	    }	
}
