/*
 * Draws a vertical index strip: a search-tip bitmap at the top, then a column of labels, by
 * default "#" and A to Z. It reports which label the finger is over. onMeasure sets the font size
 * and the height of each label, and decides whether the column must scroll. onDraw records the
 * tip's top in mTipTop, and onTouchEvent subtracts that offset and the tip height from the touch Y
 * to pick a label index.
 */
package com.soltavan.contactpro.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.ui.theme.ThemeSkin;

/**
 * 
 * 索引条（联系人Activity右侧的A~Z竖排的View的实现）
 * 
 */

public class RulerView extends View {
	
	/**
	 * Index is -1 and letter null when the touch lies on or above the search tip; touchY is the
	 * raw Y in view coordinates.
	 */
	public interface RulerViewListener {
		
		public void onRuleChange(int  index, String letter, int touchY);
	}
	
	private Paint mTextPaint;
	private RulerViewListener mListener;

	private static String[] mDefaultLetter = {"#","A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",};
	private String[] mLetters = null;
	private float mFontSize = 22;
	private float mLetterHight = 22;
	private int mHeight, mWidth;
	private int mWindowHeight = 0;
	private int mRulerHeight = 0;
	private int mFlingerTouchPt = 0;
	private float mScrollRatio = 0;
	private int mScrollRange = 0;
	private int mPaddingTop = 0;
	private int mPaddingBottom = 0;
	private boolean mIsNeedScroll = false;
	private int mPreTouchPt = 0;
	private int mMoveSpan = 20; //激发滑屏的最小值
	
	private Bitmap mSearchTip;
	private Drawable mBackground;
	private static final int mGap = 2;

	public RulerView(Context context) {
		super(context);
		initLabelView();
		initBitmap();
		mLetters = mDefaultLetter;
	}

	public RulerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLabelView();
		initBitmap();
		mLetters = mDefaultLetter;
	}

	public final void initLabelView() {

		// The label color comes from the current theme skin; when the skin has none, a fixed
		// fallback color is used.
		ThemeSkin skin = ThemeSkin.getInstance(GoContactApp.getInstances());
		Integer color = skin.getColor("Color", "contact_ruler_letter_color", "android:textColor", 29);
		
		int hightlight;
		if(color != null)
		{
			hightlight = color;
		}
		else
		{
			hightlight = 0x4C000000;
		}
		
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(hightlight);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	}
	
	private void initBitmap() {
		// Keeps the layout's background so onDraw can restore it while the strip is pressed,
		// because onDraw clears the background otherwise.
		mBackground = getBackground();
		setBackgroundDrawable(mBackground);
		mSearchTip = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.little_search_tip);
	}
	
	/**
     * Determines the height of this view
     * 
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Only an EXACTLY spec updates mHeight; any other mode returns the previously stored
        // height, which is 0 before the first exact measure.
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
            mHeight = result;
        }
        return mHeight;
    }
    
    /**
	 * Determines the width of this view
	 * @param measureSpec A measureSpec packed into an int
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
            mWidth = result;
        }
        return mWidth;
    }

	
	public void setLabel(String[] ru) {
		// Only replaces the array; letter height and scrolling are recomputed in the next
		// onMeasure.
		this.mLetters = ru;
	}

	public String getLabel( int index ) {
		return mLetters[index];
	}
	
	public int getRuleLength() {
		return mLetters.length;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		if(isPressed())
		{
	        setBackgroundDrawable(mBackground);
		}
		else
		{
	        setBackgroundResource(0);
		}
		
		// When scrolling, the content is shifted up by the finger position times mScrollRatio,
		// clamped between mPaddingTop and -(mScrollRange - mPaddingBottom).
		int left = mPaddingTop;
		if(mIsNeedScroll)
		{
			left = (int) (-mFlingerTouchPt * mScrollRatio + mPaddingTop);
			if(left > mPaddingTop)
			{
				left = mPaddingTop;
			}
			else if(left < -(mScrollRange - mPaddingBottom))
			{
				left = -(mScrollRange - mPaddingBottom);
			}
		}
		
		// Saved so onTouchEvent can measure the touch Y relative to the scrolled tip.
		mTipTop = left;
		canvas.drawBitmap(mSearchTip, (getWidth() - mSearchTip.getWidth()) / 2 + 1, left, null);
		
		// The first baseline sits the font ascent below the tip and the gap; each later label is
		// mLetterHight lower.
		float i = (int) -mTextPaint.ascent() + mSearchTip.getHeight() + left + mGap;
		float x = mWidth / 2;
		for (int k = 0; k < mLetters.length; k++) {
			String label = mLetters[k];			
			canvas.drawText(label, x, i, mTextPaint);
			i += mLetterHight;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);  

		int fontSize;
		int len = 27;
		// Height left for labels: the view height minus both paddings, the tip bitmap and two
		// pixels.
		int tmpH = mHeight - this.getPaddingTop() - this.getPaddingBottom() - mSearchTip.getHeight() - 2;
		// Smaller strips fit fewer rows; at 500 or more, len stays 27, so the 27 default labels
		// never scroll.
		if (tmpH < 250) {
			len = 15;
		} else if (tmpH < 300) {
			len = 17;
		} else if (tmpH < 350) {
			len = 20;
		} else if (tmpH < 400) {
			len = 23;
		} else if (tmpH < 450) {
			len = 25;
		} else if (tmpH < 500) {
			len = 27;
		}
		// Example: tmpH 420 gives len 25 and font size 16, and 27 labels exceed 25, so the column
		// scrolls with 16 px rows; tmpH 540 gives 540 / 27 = 20 px rows and no scrolling.
		fontSize = tmpH / len;
		
		mFontSize = fontSize;

		if (this.getRuleLength() > len) {
			mLetterHight = mFontSize;
			mIsNeedScroll = true;
		}
		else {
			mLetterHight = tmpH * 1.0f / this.getRuleLength();
			mIsNeedScroll = false;
		}
		
		mPaddingBottom = this.getPaddingBottom();
		mPaddingTop = this.getPaddingTop();
		
		mWindowHeight = mHeight - mPaddingTop - mPaddingBottom;
		// Full content height, labels at font size plus the tip, used for the scroll range and
		// ratio.
		mRulerHeight = (int) mFontSize * this.getRuleLength() + mSearchTip.getHeight();
		// Example: a 600 px ruler in a 400 px window gives mScrollRatio 0.5 and mScrollRange 200.
		mScrollRatio = mRulerHeight * 1.0f / mWindowHeight - 1;
		mScrollRange = mRulerHeight - mWindowHeight;
		
		if (null != mTextPaint) {
			mTextPaint.setTextSize(mFontSize);
		}
	}
	
	int mTipTop = 0;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			invalidate();
			
			final int action = event.getAction();
			switch (action) 
			{
			// The down event falls through into the move case, so a tap also selects a label.
			case MotionEvent.ACTION_DOWN:
				mPreTouchPt = (int) event.getY();
			case MotionEvent.ACTION_MOVE:
				setPressed(true);
				
				final int Y = (int) event.getY();
				int tmpWidth = Y - mTipTop;
				if(Math.abs(Y - mPreTouchPt) > mMoveSpan)
				{
					mFlingerTouchPt = Y;
					// After the first move beyond mMoveSpan, |Y + 20| exceeds 20 for any positive
					// Y, so every later move updates the scroll position.
					mPreTouchPt = -mMoveSpan;
				}
				
				tmpWidth -= mSearchTip.getHeight() + mGap;//减去TIP所占高度
				// With mTipTop 0, a 30 px tip, gap 2, Y 80 and 16 px rows, (80 - 32) / 16 = 3,
				// which is "C" in the default labels.
				int indx = (int) ( tmpWidth / mLetterHight);
				
				if(tmpWidth <= 0)
				{
					if (null != this.mListener) 
					this.mListener.onRuleChange(-1, null, (int) event.getY()); 
				}
				else
				{
				if (indx >= 0 && indx < this.getRuleLength() && null != this.mListener) {
					this.mListener.onRuleChange(indx, this.getLabel(indx), (int) event.getY()); 
				}
				}
				break;
			default:
				// Up, cancel and other actions clear the pressed state, hiding the background on
				// the next draw.
				setPressed(false);
			}
		}
		// Always consumes the event, so the view keeps getting the rest of the gesture.
		return true;
	}

	public void setListener(RulerViewListener l) {
		this.mListener = l;
	}
	
	 /**
	  * The drawable, when given, must be a BitmapDrawable for the cast to succeed.
	  */
	 public void SetBackground(Drawable searchicon) {
	        mBackground = getBackground();
	        setBackgroundDrawable(mBackground);
	        if(searchicon != null)
	        {
	        	mSearchTip = ((BitmapDrawable) searchicon).getBitmap();
	        }
	    }

}
