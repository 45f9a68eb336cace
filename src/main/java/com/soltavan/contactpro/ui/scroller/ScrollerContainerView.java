/*
 * Hosts a fixed set of four full-size screens laid out side by side and lets a ScreenScroller
 * handle touch-driven paging, drawing and transition effects between them. Touches first pass
 * through onInterceptTouchEvent, where a GestureDetector calls back into onScroll to decide
 * whether a drag is horizontal enough to be taken from the children. Once taken, every event goes
 * to the scroller, which reports progress through the ScreenScrollerListener callbacks. At scroll
 * start mLastScreen and mTurnScreen are recorded, and getSubScreen reads them to ask the activity
 * for each screen's view; onScrollFinish tells the activity which screen is now showing.
 */
package com.soltavan.contactpro.ui.scroller;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.soltavan.contactpro.ui.MainEntry;

public class ScrollerContainerView extends ViewGroup implements ScreenScroller.ScreenScrollerListener,
        GestureDetector.OnGestureListener, ViewGroup.OnHierarchyChangeListener {

    public final static boolean DEBUG = true;
    /**
     * Replaced in the constructor by the instance that setCycleMode returns, so any other field or
     * method must read it through this field and not keep its own reference.
     */
    ScreenScroller mScreenScroller = new ScreenScroller(this); // 屏幕管理器
    private MainEntry mActivity; // Activity

    private boolean mUseAnimation; // 是否启用动画
    private boolean mIsMoveTouch; // true:处于滑动界面的动作
    protected GestureDetector mGestureDetector = null; // 手势检测器
    private boolean useFixScreenNum = true; // 使用固定的屏幕数
    private boolean mTurnScreen;
    /**
     * -1 means no screen is recorded; it is set on a scroll start or a programmatic screen change
     * and cleared by getSubScreen.
     */
    private int mLastScreen = -1;
    private int mMoveYOffset = 0; //当手指在屏幕上移动时，
    // 上下移动的距离+MoveYOffset大于左右移动距离，则继续传递touch事件给子View，
    // 否则认为要控制滑动屏幕
    int mEffectorType;
    Paint mPaint = null; // 绘图工具

    public ScrollerContainerView(MainEntry context) {
        super(context);
        // The content view's top is read once, here, and never updated afterwards.
        int offsetY = ((Activity) this.getContext()).getWindow().findViewById(android.R.id.content).getTop();
        mScreenScroller.setScreenOffsetY(offsetY);
        mScreenScroller.setMaxOvershootPercent(0);
        setOnHierarchyChangeListener(this);
        mActivity = context;
        mGestureDetector = new GestureDetector(this);
        // The offset, overshoot and count must be set before setCycleMode, because that call
        // builds a new scroller and these values reach it only through copyScrollerAttributes.
        mScreenScroller.setScreenCount(4); // 设置屏幕数量
        // The returned scroller has to replace the field, since the old one is recycled; the new
        // one keeps this view as its listener.
        mScreenScroller = ScrollerUtil.setCycleMode(mScreenScroller, true);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(20);
        mPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childLeft = 0;
        int childTop = 0;
        final int childCount = getChildCount();
        final int width = right - left;
        final int height = bottom - top;
        final int offset = 0;
        // Child i is placed at x = i * width, so with a 480 px width the third child spans 960 to
        // 1440; GONE children still advance childLeft, which keeps each slot matched to its child
        // index.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(childLeft, childTop, childLeft + width, childTop + height + offset);
            }
            childLeft += width;
            childTop += offset;
        }
    }

    /**
     * 设置是否启用动画
     *
     * @param value
     */
    public void setUseAnimation(boolean value) {
        mUseAnimation = value;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;

        if (mUseAnimation) {
            // While a scroll is still running, every event is taken so the children cannot react
            // mid-transition.
            if (!mScreenScroller.isFinished()) {
                intercept = true;
            } else {
                //识别手势
                mGestureDetector.onTouchEvent(ev);
                switch (ev.getAction()) {
                    //按下的时候，立刻停止屏幕的滑动，防止没有按根据就进行拖拽
                    case MotionEvent.ACTION_DOWN:
                        // Each new gesture starts unclaimed and is forwarded to the scroller, so
                        // if it later turns into a horizontal drag the scroller already has its
                        // starting event.
                        mIsMoveTouch = false;
                        mScreenScroller.onTouchEvent(ev, ev.getAction());
                        break;
                    default:
                        break;
                }
                intercept = mIsMoveTouch;
            }
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        // Returning true keeps the rest of the gesture coming here; with animation off, false
        // leaves the events unconsumed.
        if (mUseAnimation) {
            mScreenScroller.onTouchEvent(event, event.getAction());
            ret = true;
        }
        return ret;
    }

    @Override
    public void computeScroll() {
        mScreenScroller.computeScrollOffset();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // super.dispatchDraw is not called, so what appears on screen is whatever the scroller
        // draws.
        mScreenScroller.drawViews(canvas);
    }

    @Override
    public void onScrollStart() {
        mLastScreen = mScreenScroller.getCurrentScreen();
        mTurnScreen = true;
    }

    @Override
    public void onFlingStart() {
    }

    @Override
    public void onScrollChanged(int dstScreen, int oldScreen) {
    }

    @Override
    public void onScreenChanged(int dstScreen, int oldScreen) {
    }

    @Override
    public void onScrollFinish(int currentScreen) {
        // The activity is told the settled screen, passing true as the second argument.
        mActivity.setCurView(currentScreen, true);
    }

    /**
     * 预览切换效果.
     */
    public boolean onOptionsItemSelected(int type) {
        // Reapplied only on a change; mEffectorType starts at 0, so choosing type 0 first does
        // nothing.
        if (type != mEffectorType) {
            mEffectorType = type;
            ScrollerUtil.setEffector(mScreenScroller, mEffectorType);
        }
        return true;
    }

    /**
     * 设置当前显示的SubScreen
     *
     * @param aScreenId the aScreenId to set
     */
    public void setCurScreen(int aScreenId) {
        // Nothing happens when the id is already current, so mTurnScreen is not raised for a
        // no-op.
        if (mScreenScroller != null) {
            int curScreen = mScreenScroller.getCurrentScreen();
            if (curScreen != aScreenId) {
                mLastScreen = mScreenScroller.getCurrentScreen();
                mScreenScroller.setCurrentScreen(aScreenId);
                mTurnScreen = true;
            }
        }
    }

    @Override
    public SubScreen getSubScreen(int index) {
        SubScreen adapter = null;
        // A negative index yields null and leaves mTurnScreen untouched.
        if (index < 0) { // 起始索引0
            return adapter;
        }

        if (mActivity != null) {
            View view = null;
            // After a turn, the first request for a screen other than mLastScreen gets true, and
            // the flag is cleared so later requests get false; with mLastScreen = 1, a request for
            // 1 gets false while a request for 2 gets true once.
            if (mTurnScreen && (index != mLastScreen)) {
                view = mActivity.getView(index, mTurnScreen);
                mTurnScreen = false;
                mLastScreen = -1;
            } else {
                view = mActivity.getView(index, false);
            }

            // A view that does not implement SubScreen is reported as null.
            if (view instanceof SubScreen) {
                adapter = (SubScreen) view;
            }
        }

        return adapter;
    }

    // 手势识别接口函数
    @Override
    public boolean onDown(MotionEvent paramMotionEvent) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1,
                           float paramFloat2) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent paramMotionEvent) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float paramFloat1, float paramFloat2) {
        boolean ret = false;
        if (mUseAnimation) {
            if (e1 != null && e2 != null) {
                // Needs both the starting and current events; only horizontal versus vertical
                // travel is compared, not speed.
                boolean re = isNeedMove(e1.getX(), e2.getX(), e1.getY(), e2.getY());
                if (re == true) {
                    mIsMoveTouch = true;
                    // Once the drag is claimed as a screen swipe, a pending long press on a child
                    // must not fire.
                    cancelLongPress();
                    ret = true;
                }
            } else {
                Log.i("Gesture", "e1 or e2 is null");
            }
        }
        return ret;
    }

    @Override
    public void onShowPress(MotionEvent paramMotionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent paramMotionEvent) {
        return false;
    }

    private boolean isNeedMove(float ax1, float ax2, float ay1, float ay2) {
        //当手指在屏幕上移动时，上下移动的距离+mMoveYOffset大于左右移动距离，则继续传递touch事件给子View
        //否则认为要控制滑动屏幕
        if (Math.abs(ay1 - ay2) + mMoveYOffset > Math.abs(ax1 - ax2)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The scroller needs the current size to set up its screen geometry.
        mScreenScroller.setScreenSize(w, h);
    }

    @Override
    public void onChildViewAdded(View arg0, View arg1) {
        // useFixScreenNum is never changed here, so the count stays at the 4 set in the
        // constructor.
        if (!useFixScreenNum) {
            mScreenScroller.setScreenCount(getChildCount());
        }
    }

    @Override
    public void onChildViewRemoved(View arg0, View arg1) {
        if (!useFixScreenNum) {
            mScreenScroller.setScreenCount(getChildCount());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Every child gets the parent's own specs, so each may take the full container size to
            // match onLayout.
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Larger values need a more clearly horizontal drag before the screen takes over from the
     * children.
     */
    public void SetMoveYOffset(int MoveYOffset) {
        this.mMoveYOffset = MoveYOffset;
    }
}
