package com.soltavan.contactpro.ui.components.quickactionbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.ui.GoContactApp;

import java.util.ArrayList;

/**
 * A row of ActionItems in a popup next to an anchor view: above it when there is room, below it
 * otherwise, with the arrow of the background toward the anchor. While shown it is
 * GoContactApp.sQuickActionBar, so GoContactApp.dismissQuickDialog can close it.
 */
public class QuickActionBar {
	private static final int ANIM_DURATION = 300;

	private final View mAnchor;
	private final Context mContext;
	private final PopupWindow mWindow;
	private final LinearLayout mActionsLayout;
	private final ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private boolean mEnableActionsLayoutAnim = false;

	public QuickActionBar(View anchor) {
		mAnchor = anchor;
		mContext = anchor.getContext();

		mActionsLayout = new LinearLayout(mContext);
		mActionsLayout.setOrientation(LinearLayout.HORIZONTAL);
		mActionsLayout.setGravity(Gravity.CENTER);

		mWindow = new PopupWindow(mContext);
		mWindow.setContentView(mActionsLayout);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is needed for touches outside to close the popup; the arrow background is
		// on the content.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setFocusable(true);
		mWindow.setTouchable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (GoContactApp.sQuickActionBar == QuickActionBar.this) {
					GoContactApp.sQuickActionBar = null;
				}
			}
		});
	}

	/**
	 * When enabled, the actions pop up one after another as the bar shows.
	 */
	public void setEnableActionsLayoutAnim(boolean enable) {
		mEnableActionsLayoutAnim = enable;
	}

	/**
	 * Adds an action at the end of the row. A null item is skipped.
	 */
	public void addActionItem(ActionItem action) {
		if (action != null) {
			mActionItems.add(action);
		}
	}

	public void show() {
		// Only one quick action bar is shown at a time.
		if (GoContactApp.sQuickActionBar != null && GoContactApp.sQuickActionBar != this) {
			GoContactApp.sQuickActionBar.dismissQuickActionBar();
		}
		if (mWindow.isShowing()) {
			return;
		}

		createActionViews();

		final int[] location = new int[2];
		mAnchor.getLocationOnScreen(location);
		final Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ mAnchor.getWidth(), location[1] + mAnchor.getHeight());
		final Rect frame = new Rect();
		mAnchor.getWindowVisibleDisplayFrame(frame);

		// Measured with one of the arrow backgrounds, whose padding the size includes.
		mActionsLayout.setBackgroundResource(R.drawable.down_center);
		mActionsLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		final int width = mActionsLayout.getMeasuredWidth();
		final int height = mActionsLayout.getMeasuredHeight();

		// The arrow points at the third of the screen that holds the anchor's centre.
		final int centerX = anchorRect.centerX();
		final int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		final boolean above = anchorRect.top - frame.top > height;
		if (centerX < screenWidth / 3) {
			mActionsLayout.setBackgroundResource(above ? R.drawable.down_left
					: R.drawable.up_left);
		} else if (centerX > screenWidth / 3 * 2) {
			mActionsLayout.setBackgroundResource(above ? R.drawable.down_right
					: R.drawable.up_right);
		} else {
			mActionsLayout.setBackgroundResource(above ? R.drawable.down_center
					: R.drawable.up_center);
		}

		int x = centerX - width / 2;
		x = Math.max(0, Math.min(x, screenWidth - width));
		final int y = above ? anchorRect.top - height : anchorRect.bottom;

		mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, x, y);
		GoContactApp.sQuickActionBar = this;
	}

	public void dismissQuickActionBar() {
		if (mWindow.isShowing()) {
			mWindow.dismiss();
		}
		if (GoContactApp.sQuickActionBar == this) {
			GoContactApp.sQuickActionBar = null;
		}
	}

	/**
	 * One view per action: its icon with its name below when it has one, clicked through the
	 * action's listener.
	 */
	private void createActionViews() {
		mActionsLayout.removeAllViews();
		final int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
		for (int i = 0; i < mActionItems.size(); i++) {
			final ActionItem item = mActionItems.get(i);
			final LinearLayout actionView = new LinearLayout(mContext);
			actionView.setOrientation(LinearLayout.VERTICAL);
			actionView.setGravity(Gravity.CENTER);
			actionView.setPadding(padding, padding, padding, padding);
			actionView.setBackgroundResource(android.R.drawable.list_selector_background);
			actionView.setFocusable(true);
			actionView.setClickable(true);
			actionView.setOnClickListener(item.getOnClickListener());

			if (item.getIcon() != null) {
				final ImageView icon = new ImageView(mContext);
				icon.setImageDrawable(item.getIcon());
				actionView.addView(icon);
			}
			final String name = item.getActionName();
			if (name != null && name.length() > 0) {
				final TextView text = new TextView(mContext);
				text.setText(name);
				text.setGravity(Gravity.CENTER);
				actionView.addView(text);
			}
			mActionsLayout.addView(actionView);
		}

		if (mEnableActionsLayoutAnim) {
			final Animation anim = new ScaleAnimation(0f, 1f, 0f, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(ANIM_DURATION);
			anim.setInterpolator(new CustomInterpolator());
			mActionsLayout.setLayoutAnimation(new LayoutAnimationController(anim, 0.3f));
		} else {
			mActionsLayout.setLayoutAnimation(null);
		}
	}
}
