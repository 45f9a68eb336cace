package com.soltavan.contactpro.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.ui.theme.ThemeSkin;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter for the dialer's new-number rows (new contact, add to contact) that applies the
 * current skin to each row.
 */
public class DialerNewNumberAdapter extends SimpleAdapter {

	private Context mContext;

	public DialerNewNumberAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mContext = context;
	}

	/**
	 * A row is reskinned only when the skin it was last drawn with differs from the current one.
	 * That skin is kept under its own tag key, because older SimpleAdapter versions keep their
	 * view holder in the plain tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (view != null) {
			ThemeSkin skin = ThemeSkin.getInstance(mContext.getApplicationContext());
			int curSkin = skin.getCurrentSkin();
			Object tag = view.getTag(R.id.newnumber_skin);
			if (!(tag instanceof Integer) || ((Integer) tag).intValue() != curSkin) {
				try {
					skin.loadSkin(view, ThemeSkin.ROOT_VIEW_ID, ThemeSkin.DIAL_NEWNUMBER_LISTITEM);
					view.setTag(R.id.newnumber_skin, Integer.valueOf(curSkin));
				} catch (OutOfMemoryError e) {
					view.setTag(R.id.newnumber_skin, null);
					System.gc();
				}
			}
		}
		return view;
	}
}
