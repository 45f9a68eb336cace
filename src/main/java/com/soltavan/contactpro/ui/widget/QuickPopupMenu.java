/*
 * Shows an anchored popup dialog with up to five image buttons placed near a view, with an
 * arrow-shaped background pointing at it, and reports how it ended through IPopupMenuListener. A
 * caller creates it with a listener and may set a contact, a style and button images. It then
 * either registers an anchor view, whose click shows the menu, or sets the active view and calls
 * show. onStart measures the menu, positions the window relative to the anchor and applies the
 * style. Every ending passes through mEventDismiss: button taps report their CLICK_ id at once,
 * while outside touches, drags and back presses store a DIALOG_DISMISS_ code that the dismiss
 * listener reports.
 */
package com.soltavan.contactpro.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.util.AndroidDevice;
import com.soltavan.contactpro.util.JbLog;
import com.soltavan.contactpro.util.NumberType;
import com.soltavan.contactpro.util.ResourceManager;

public class QuickPopupMenu extends Dialog implements View.OnClickListener {
	final private static String TAG = "QuickPopupMenu";

	public interface IPopupMenuListener {
		void onMenuClick(View view, int id, float x, float y,
				ContactInfo contactInfo);
	}

	/**
	 * All DIALOG_DISMISS_ codes are below CLICK_BUTTON0. The dismiss listener reports only values
	 * below it, so a button tap is never reported a second time when the dialog closes.
	 */
	final static public int DIALOG_DISMISS_NONE = 0;
	final static public int DIALOG_DISMISS_UP = 1;
	final static public int DIALOG_DISMISS_MOVE = 2;
	final static public int DIALOG_DISMISS_BACK = 3;

	/**
	 * These ids are stored as view tags in iniChildView and read back in mClickListener.
	 * CLICK_BLANKPAD marks a tap on the menu body outside any button.
	 */
	final static public int CLICK_BUTTON0 = 4096;
	final static public int CLICK_BUTTON1 = CLICK_BUTTON0 +1;
	final static public int CLICK_BUTTON2 = CLICK_BUTTON0 +2;
	final static public int CLICK_BUTTON3 = CLICK_BUTTON0 +3;
	final static public int CLICK_BUTTON4 = CLICK_BUTTON0 +4;
	final static public int CLICK_BLANKPAD = CLICK_BUTTON0 +5; // 在button外点击的Id

	final static public int STYLE_CONTACT_OPT = 8193; // 联系人快捷操作风格
	final static public int STYLE_NUMBER_OPT = 8194;// 拨号盘快捷操作风格

	private LinearLayout mButton0 = null;
	private LinearLayout mButton1 = null;
	private LinearLayout mButton2 = null;
	private LinearLayout mButton3 = null;
	private LinearLayout mButton4 = null;
	private ImageView mPhoto = null;
	private TextView mName = null;
	private TextView mphoneNumber = null;
	private LinearLayout mMainLayout = null;
	private ContactInfo mContactInfo = null;

	private IPopupMenuListener mListener = null;

	private View mActView = null;
	public MotionEvent mLastMotionEvent = null;

	private Context mContext = null;

	private int mStyle = STYLE_CONTACT_OPT;

	/**
	 * Default size in dip. The constructor converts it to pixels, and onStart replaces it with the
	 * measured layout size once that is known.
	 */
	private int mWidth = 480;
	private int mHeight = 282;

	private int mDocorHeight = 25;
	private int mScreenHeight = 0;
	private int mScreenWeight = 0;
	private float mX = 0;
	private float mY = 0;

	/**
	 * Holds the outcome of the current showing. It starts at the DIALOG_DISMISS_BACK value, and
	 * onStart resets it to 0.
	 */
	private int mEventDismiss = 3;

	private final static int TOUCH_MOVESPAN = 20;// 无边框窗口只允许移动的dip大小
	/**
	 * Distance threshold for a drag outside the window, compared in onTouchEvent. Field
	 * initializers run after the super constructor, so getContext() is already available here.
	 */
	int touch_moveSpan = AndroidDevice.getDipFromPix(TOUCH_MOVESPAN, getContext());

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag was set as an Integer, so toString and Integer.valueOf recover the id, and
			// an untagged view gives 0. The listener gets x = y = 0. cancel() then leads to the
			// dismiss listener, which skips the report because the id is at least CLICK_BUTTON0.
			if (v.getTag() != null) {
				mEventDismiss = Integer.valueOf(v.getTag().toString());
			} else {
				mEventDismiss = 0;
			}

			if (mListener != null) {
				mListener.onMenuClick(mActView, mEventDismiss, 0, 0,
						mContactInfo);
			}

			cancel();
		}
	};
	private DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// mX and mY hold the raw position of the last ACTION_DOWN outside the window, or 0 if
			// none occurred since onStart.
			if (mListener != null) {
				if (mEventDismiss < QuickPopupMenu.CLICK_BUTTON0) {
					mListener.onMenuClick(mActView, mEventDismiss, mX, mY,
							mContactInfo);
				}
			}
		}
	};

	public QuickPopupMenu(Context context, IPopupMenuListener listerer) {
		super(context, R.style.popupmenu);

		JbLog.i(TAG, "QuickPopupMenu");
		this.mContext = context;
		this.mListener = listerer;

		// Screen metrics must be read before iniWindowStyle, which uses them to choose the window
		// width. setContentView must come before iniChildView, whose findViewById calls need the
		// inflated layout.
		mDocorHeight = AndroidDevice.getDocorHeight(mContext);
		mScreenHeight = AndroidDevice.getPhysicalMetricsForSonsor(mContext).getMetricsY();
		mScreenWeight = AndroidDevice.getPhysicalMetricsForSonsor(mContext).getMetricsX();

		mHeight = AndroidDevice.getPixFromDip(mHeight, context);
		mWidth = AndroidDevice.getPixFromDip(mWidth, context);

		setCanceledOnTouchOutside(true);
		setContentView(R.layout.popupmenu_layout);

		iniWindowStyle();
		iniChildView();

		setOnDismissListener(mDismissListener);

	}

	@Override
	protected void onStart() {
		// Resetting on each start keeps an outcome or touch point from the previous showing from
		// leaking into this one.
		mEventDismiss = 0;
		mX = 0;
		mY = 0;

		if (mActView != null) {
			Rect vRect = new Rect();
			mActView.getGlobalVisibleRect(vRect);
			// Before the first layout pass the measured size is 0, so the first showing positions
			// with the converted defaults. Later showings use the real size.
			int h = mMainLayout.getMeasuredHeight();
			int w = mMainLayout.getMeasuredWidth();
			if (h > 0 && w > 0) {
				mHeight = h;
				mWidth = w;
			}
			calDisplayPos(vRect);
		}

		// The style is applied after positioning. An unknown style value leaves the buttons as
		// they are.
		switch (mStyle) {
		case STYLE_CONTACT_OPT:
			setContactStyle();
			break;
		case STYLE_NUMBER_OPT:
			setNumberStyle();
			break;
		}
		super.onStart();
	}

	@Override
	public void show() {
		super.show();
		// A static reference to the menu being shown. dismiss() clears it, and cancel() also ends
		// in dismiss().
		GoContactApp.sQuickPopupMenu = this;

	}

	@Override
	public void dismiss() {
		super.dismiss();
		GoContactApp.sQuickPopupMenu = null;

	}

	public void setStyle(int style) {
		mStyle = style;
	}

	/**
	 * Only indexes 0 to 4 are handled, and any other index does nothing. The chosen button's
	 * container is made visible as well as given the image.
	 */
	public void setButtonImageResource(int resouce, int buttonIndex) {
		ImageButton ib = null;

		switch (buttonIndex) {
		case 0:
			mButton0.setVisibility(View.VISIBLE);
			ib = (ImageButton) mButton0.findViewById(R.id.imagebutton0);
			ib.setImageResource(resouce);
			break;
		case 1:
			mButton1.setVisibility(View.VISIBLE);
			ib = (ImageButton) mButton1.findViewById(R.id.imagebutton1);
			ib.setImageResource(resouce);
			break;
		case 2:
			mButton2.setVisibility(View.VISIBLE);
			ib = (ImageButton) mButton2.findViewById(R.id.imagebutton2);
			ib.setImageResource(resouce);
			break;
		case 3:
			mButton3.setVisibility(View.VISIBLE);
			ib = (ImageButton) mButton3.findViewById(R.id.imagebutton3);
			ib.setImageResource(resouce);
			break;
		case 4:
			mButton4.setVisibility(View.VISIBLE);
			ib = (ImageButton) mButton4.findViewById(R.id.imagebutton4);
			ib.setImageResource(resouce);
			break;
		}
	}

	public void setButtonImageDrawable(Drawable drawable, int buttonIndex) {
		ImageButton ib = null;

		switch (buttonIndex) {
		case 0:
			mButton0.setVisibility(View.VISIBLE);
			ib = (ImageButton) mButton0.findViewById(R.id.imagebutton0);
			ib.setImageDrawable(drawable);
			break;
		case 1:
			mButton1.setVisibility(View.VISIBLE);
			ib = (ImageButton) mButton1.findViewById(R.id.imagebutton1);
			ib.setImageDrawable(drawable);
			break;
		case 2:
			mButton2.setVisibility(View.VISIBLE);
			ib = (ImageButton) mButton2.findViewById(R.id.imagebutton2);
			ib.setImageDrawable(drawable);
			break;
		case 3:
			mButton3.setVisibility(View.VISIBLE);
			ib = (ImageButton) mButton3.findViewById(R.id.imagebutton3);
			ib.setImageDrawable(drawable);
			break;
		case 4:
			mButton4.setVisibility(View.VISIBLE);
			ib = (ImageButton) mButton4.findViewById(R.id.imagebutton4);
			ib.setImageDrawable(drawable);
			break;
		}
	}

	/**
	 * Buttons 0 and 2 are hidden when the contact has no m_Number and no phone entries, and button
	 * 3 is hidden when it has no mail entries. Buttons 1 and 4 keep their state. Without a contact
	 * nothing changes.
	 */
	private void setContactStyle() {
		if (mContactInfo != null) {
			if (mContactInfo.m_Number == null
					&& (mContactInfo.m_PhoneList == null || mContactInfo.m_PhoneList
							.size() < 1)) {
				mButton0.setVisibility(View.GONE);
				mButton2.setVisibility(View.GONE);
			} else {
				mButton0.setVisibility(View.VISIBLE);
				mButton2.setVisibility(View.VISIBLE);
			}

			if (mContactInfo.m_MailList == null
					|| mContactInfo.m_MailList.size() < 1) {
				mButton3.setVisibility(View.GONE);
			} else {
				mButton3.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows only buttons 0 and 1, with fixed icons and a fixed width, and replaces any images set
	 * earlier through the setButtonImage methods.
	 */
	private void setNumberStyle() {
		ImageButton ib = null;
		LinearLayout.LayoutParams params = null;
		int BUTTONWIDTH = 100;
		int width = AndroidDevice.getDipFromPix(BUTTONWIDTH, mContext);

		mButton0.setVisibility(View.VISIBLE);
		ib = (ImageButton) mButton0.findViewById(R.id.imagebutton0);
		ib.setImageResource(R.drawable.ic_speeddial_add);
		params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.FILL_PARENT);
		ib.setLayoutParams(params);

		mButton1.setVisibility(View.VISIBLE);
		ib = (ImageButton) mButton1.findViewById(R.id.imagebutton1);
		ib.setImageResource(R.drawable.ic_speeddial_clear);
		params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.FILL_PARENT);
		ib.setLayoutParams(params);

		mButton2.setVisibility(View.GONE);
		mButton3.setVisibility(View.GONE);
		mButton4.setVisibility(View.GONE);
	}

	public void iniWindowStyle() {

		setCanceledOnTouchOutside(true);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// LEFT|TOP gravity makes lp.x and lp.y offsets from the screen's top-left, which is how
		// setPos places the window.
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		JbLog.i(TAG, "iniWindowStyle screenHeight=" + mScreenHeight
				+ ", screenWeight=" + mScreenWeight);
		// When the screen is taller than wide the menu spans the full width. Otherwise it takes
		// the screen height, the shorter side, as its width.
		if (mScreenHeight > mScreenWeight) {
			lp.width = ViewGroup.LayoutParams.FILL_PARENT;
		} else {
			lp.width = mScreenHeight;
		}
		lp.format = PixelFormat.TRANSPARENT;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.5f;
		getWindow().setAttributes(lp);
	}

	private void iniChildView() {

		mMainLayout = (LinearLayout) findViewById(R.id.layout_root);

		mButton0 = (LinearLayout) findViewById(R.id.button0);
		mButton1 = (LinearLayout) findViewById(R.id.button1);
		mButton2 = (LinearLayout) findViewById(R.id.button2);
		mButton3 = (LinearLayout) findViewById(R.id.button3);
		mButton4 = (LinearLayout) findViewById(R.id.button4);

		// Each tag lets the shared mClickListener tell which button was pressed. The root layout
		// also gets a tag and the listener, so a tap between buttons ends the menu too.
		ImageButton imageButton = (ImageButton) mButton0
				.findViewById(R.id.imagebutton0);
		imageButton.setOnClickListener(mClickListener);
		imageButton.setTag(CLICK_BUTTON0);
		ImageButton imageButton1 = (ImageButton) mButton1
				.findViewById(R.id.imagebutton1);
		imageButton1.setOnClickListener(mClickListener);
		imageButton1.setTag(CLICK_BUTTON1);
		ImageButton imageButton2 = (ImageButton) mButton2
				.findViewById(R.id.imagebutton2);
		imageButton2.setOnClickListener(mClickListener);
		imageButton2.setTag(CLICK_BUTTON2);
		ImageButton imageButton3 = (ImageButton) mButton3
				.findViewById(R.id.imagebutton3);
		imageButton3.setOnClickListener(mClickListener);
		imageButton3.setTag(CLICK_BUTTON3);
		ImageButton imageButton4 = (ImageButton) mButton4
				.findViewById(R.id.imagebutton4);
		imageButton4.setOnClickListener(mClickListener);
		imageButton4.setTag(CLICK_BUTTON4);
		mMainLayout.setTag(CLICK_BLANKPAD);
		mMainLayout.setOnClickListener(mClickListener);
		mPhoto = (ImageView) findViewById(R.id.dial_icon);
		mName = (TextView) findViewById(R.id.nametext);
		mphoneNumber = (TextView) findViewById(R.id.numbertext);
	}

	public void setContact(ContactInfo info) {
		mContactInfo = info;
		if (info != null) {
			if (info.m_Name == null || info.m_Name.m_Value == null
					|| info.m_Name.m_Value.length() <= 0) {
				mName.setText("");
			} else {
				mName.setText(info.m_Name.m_Value);
			}

			// A type-based placeholder is shown first, and the asynchronous load by m_PhotoId can
			// replace it later.
			Drawable img = ResourceManager.getContactsPhoto(GoContactApp.getInstances().getApplicationContext(),info.m_Type, 1);
			mPhoto.setImageDrawable(img);
			GoContactApp.getInstances().GetContactLogic()
					.asynLoadPhoto(mPhoto, info.m_PhotoId);

			if (info.m_Number == null || info.m_Number.m_Value == null
					|| info.m_Number.m_Value.length() <= 0) {
				mphoneNumber.setText("");
			} else {
				// When the number's type has no label, the label for TYPE_OTHER is used, so the
				// text always reads "label number".
				String typeLabel = NumberType.getNumberType(mContext,
						info.m_Number.m_Type);
				if (typeLabel == null) {
					typeLabel = NumberType
							.getNumberType(
									mContext,
									android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
				}
				mphoneNumber.setText(typeLabel + " " + info.m_Number.m_Value);
			}
		}
	}

	public void setPos(int x, int y) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.y = y;
		lp.x = x;
		getWindow().setAttributes(lp);
	}

	public void bindEvent(Activity activity) {
		setOwnerActivity(activity);
	}

	public void setOnPopupMenuListener(IPopupMenuListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The clicked view becomes the anchor, and onStart reads its on-screen rectangle to place
		// the menu.
		mActView = v;
		show();
	}

	public void setActiveView(View v) {
		mActView = v;
	}

	public void registerClickEvent(View v) {
		v.setOnClickListener(this);
	}

	private void calDisplayPos(Rect rectView) {
		// span is -20 dip converted to pixels. y and yB are the anchor's top and bottom with
		// mDocorHeight subtracted. The menu goes above the anchor when the space above exceeds
		// mHeight, and below otherwise. The anchor's centre Xc picks the arrow by screen thirds.
		// With mScreenWeight = 480, the limits are 160 and 320, so Xc = 100 gives a left arrow and
		// Xc = 400 a right one.
		int span = AndroidDevice.getPixFromDip(-20, mContext);
		int y = rectView.top - mDocorHeight;
		int yB = rectView.bottom - mDocorHeight;
		int Xc = rectView.centerX();
		// In landscape, a left arrow puts the menu's left edge 87 px left of Xc, and a right arrow
		// puts its right edge 87 px right of Xc. For example, Xc = 700 and mWidth = 600 give x =
		// 187 and a right edge at 787.
		int fixSpan = 87; // 箭头相对菜单边缘的偏移
		if (mScreenHeight > mScreenWeight) {
			
			JbLog.i(TAG, "portrail");
			// In portrait the window is full width, so only y changes and x is always 0.
			if (y > mHeight) {
				setPos(0, y - mHeight - span);
				if (Xc < mScreenWeight / 3) {
					setMenuBackground(R.drawable.down_left);// 竖屏左菜单下三角
				} else if (Xc > mScreenWeight / 3 * 2) {
					setMenuBackground(R.drawable.down_right);// 竖屏右菜单下三角
				} else {
					setMenuBackground(R.drawable.down_center);// 竖屏中间菜单下三角
				}
			} else {

				setPos(0, yB + span); // 竖屏

				if (Xc < mScreenWeight / 3) {
					setMenuBackground(R.drawable.up_left);// 竖屏左菜单上三角
				} else if (Xc > mScreenWeight / 3 * 2) {
					setMenuBackground(R.drawable.up_right);// 竖屏右菜单上三角
				} else {
					setMenuBackground(R.drawable.up_center);// 竖屏中间菜单上三角
				}
			}
		} else {
			JbLog.i(TAG, "landscape");
			// The landscape test uses the anchor's top edge.
			if (y > mHeight) {
				// 上方区域大于菜单，在上面显示
				JbLog.i(TAG, "show top");
				if (Xc < mScreenWeight / 3) {
					setPos(Xc - fixSpan, y - mHeight);
					setMenuBackground(R.drawable.down_left);// 横屏左菜单下三角
				} else if (Xc > mScreenWeight / 3 * 2) {
					setPos(Xc - mWidth + fixSpan, y - mHeight);
					setMenuBackground(R.drawable.down_right);// 横屏右菜单下三角
				} else {
					setPos(Xc - mWidth / 2, y - mHeight);
					setMenuBackground(R.drawable.down_center);// 横屏中间菜单下三角
				}
			} else {
				// 展示底部菜单
				JbLog.i(TAG, "show buttom");
				// The position set here is replaced by one of the three calls below, which differ
				// only in x.
				setPos(0, yB + span);
				if (Xc < mScreenWeight / 3) {
					setPos(Xc - fixSpan, yB);
					setMenuBackground(R.drawable.up_left);// 横屏左菜单上三角
				} else if (Xc > mScreenWeight / 3 * 2) {
					setPos(Xc - mWidth + fixSpan, yB);
					setMenuBackground(R.drawable.up_right);// 横屏右菜单上三角
				} else {
					setPos(Xc - mWidth / 2, yB);
					setMenuBackground(R.drawable.up_center);// 横屏中间菜单上三角
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean bRet = false;
		JbLog.i(TAG, "pMemu::action: " + event.getAction() + ", rawX:"
				+ event.getRawX() + ", rawY" + event.getRawY());
		// Only touches outside the window, allowing for slop, are handled. The method returns true
		// only when it cancels the menu.
		if (isOutOfBounds(event)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mX = event.getRawX();
				mY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				int x = (int) (event.getRawX() - mX);
				int y = (int) (event.getRawY() - mY);
				// Straight-line drag distance: dx = 12 and dy = 16 give 20.
				int moveSpan = (int) Math.sqrt(x * x + y * y);
				if (moveSpan > touch_moveSpan) {
					JbLog.i(TAG, "is move enough,touch_moveSpan:"
							+ touch_moveSpan + ",moveSpan:" + moveSpan);
					mEventDismiss = DIALOG_DISMISS_MOVE;
					cancel();
					bRet = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				// Lifting outside ends the menu. mX and mY still hold the ACTION_DOWN point, which
				// the dismiss listener reports.
				mEventDismiss = DIALOG_DISMISS_UP;
				cancel();
				bRet = true;
				break;
			default:
				break;
			}
		}

		return bRet;
	}

	private void setMenuBackground(int rs) {
		mMainLayout.setBackgroundResource(rs);
	}

	/**
	 * Returns true if the event occurs outside of this window.
	 */
	private boolean isOutOfBounds(MotionEvent event) {
		// getX and getY are relative to the window. The touch slop widens its bounds so touches
		// just past the edge still count as inside.
		int x = (int) event.getX();
		int y = (int) event.getY();
		final int slop = ViewConfiguration.get(mContext)
				.getScaledWindowTouchSlop();
		final View decorView = getWindow().getDecorView();
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	@Override
	public void onBackPressed() {
		// The code is set before super.onBackPressed() cancels the dialog, so the dismiss listener
		// reports DIALOG_DISMISS_BACK.
		mEventDismiss = DIALOG_DISMISS_BACK;
		super.onBackPressed();
	}
}
