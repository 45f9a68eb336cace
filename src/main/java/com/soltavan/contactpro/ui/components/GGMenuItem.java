/*
 * Menu cell pairing an icon with a label. Both child views are found by id once XML inflation
 * finishes; bind fills them, and bindState enables or dims the cell.
 */
package com.soltavan.contactpro.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltavan.contactpro.R;

public class GGMenuItem extends RelativeLayout {
	private ImageView mImage;
	private TextView mText;

	public GGMenuItem(Context context) {
		super(context);
	}

	public GGMenuItem(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	protected void onFinishInflate() {
		mImage = (ImageView) findViewById(R.id.bottom_item_image);
		mText = (TextView) findViewById(R.id.bottom_item_text);
	}

	public void bind(String str, int resId) {
		mText.setText(str);
		mImage.setImageResource(resId);
	}
	
	public TextView getTextView(){
		return mText;
	}
	
	public ImageView getImageView(){
		return mImage;
	}

	/**
	 * A disabled cell draws its icon at alpha 0x7f and its label in the same gray at half alpha.
	 * The null check covers a cell built in code, where onFinishInflate never runs.
	 */
	public void bindState(boolean enabled) {
		setEnabled(enabled);
		if (mImage != null && mText != null) {
			if (enabled) {
				mImage.setAlpha(0xff);
				mText.setTextColor(0xff2C2C2C);
			} else {
				mImage.setAlpha(0x7f);
				mText.setTextColor(0x7f2C2C2C);
			}
		}
	}
}
