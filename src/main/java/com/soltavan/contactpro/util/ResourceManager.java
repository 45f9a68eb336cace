/*
 * Picks the default contact photo from the active ThemeSkin for an account-type code and a display
 * style. getContactsPhoto maps the type code to one of four per-account getters. Each getter
 * chooses a small, large or drag image name by style and asks
 * ThemeSkin.getInstance(ctx).getDrawable for it. getNewCallLogPhoto instead returns a fixed
 * resource id.
 */
package com.soltavan.contactpro.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.ui.theme.ThemeSkin;

public class ResourceManager {
	/**
	 * Style codes compared by every photo getter; any value other than STYLE_CONTACTLIST or
	 * STYLE_FAVORITELIST, not only STYLE_DRAG, falls through to the drag image.
	 */
	public static final int STYLE_CONTACTLIST = 0;
	public static final int STYLE_FAVORITELIST = 1;
	public static final int STYLE_DRAG = 2;

	public static Drawable getPhoneDftPhoto(Context ctx, int style) {
		ThemeSkin skinRes = ThemeSkin.getInstance(ctx);
		if (style == STYLE_CONTACTLIST) {
			return skinRes.getDrawable("ImageView",
					"Contact_phone_small",
					7);
		} else if(style == STYLE_FAVORITELIST) {
			return skinRes.getDrawable("ImageView",
					"Contact_phone_large",
					7);
		} else {
			// STYLE_DRAG
			return skinRes.getDrawable("ImageView",
					"Contact_phone_drag",
					7);
		}
	}

	public static Drawable getContactsPhoto(Context ctx, int type, int style) {
		Drawable drawable;
		switch (type) {
			case 0:
			case 4:
				drawable = getPhoneDftPhoto(ctx, style);
				break;
			case 1:
				drawable = getGmailPhoto(ctx, style);
				break;
			case 2:
				drawable = getSIMPhoto(ctx, style);
				break;
			case 8:
				drawable = getFacebookPhoto(ctx, style);
				break;
			// Reached for combined or unlisted codes. For example, type 3 (bits 1 and 2) takes the
			// Gmail image and type 12 (bits 4 and 8) the Facebook image. Type 16, with none of the
			// four bits set, gets the phone image.
			default:
				// 多个账户类型时按 Facebook、Gmail、SIM、手机的优先级选择
				if((type&8) != 0) {
					drawable = getFacebookPhoto(ctx, style);
				} else if((type&1) != 0) {
					drawable = getGmailPhoto(ctx, style);
				} else if((type&2) != 0) {
					drawable = getSIMPhoto(ctx, style);
				} else if((type&4) != 0) {
					drawable = getPhoneDftPhoto(ctx, style);
				} else {
					drawable = getPhoneDftPhoto(ctx, style);
				}
				break;
		}
		return drawable;
	}

	public static Drawable getFacebookPhoto(Context ctx, int style) {
		ThemeSkin skinRes = ThemeSkin.getInstance(ctx);
		if (style == STYLE_CONTACTLIST) {
			return skinRes.getDrawable("ImageView",
					"Contact_facebook_small",
					7);
		} else if(style == STYLE_FAVORITELIST) {
			return skinRes.getDrawable("ImageView",
					"Contact_facebook_large",
					7);
		} else {
			// STYLE_DRAG
			return skinRes.getDrawable("ImageView",
					"Contact_facebook_drag",
					7);
		}
	}

	/**
	 * Returns a resource id rather than a Drawable and skips ThemeSkin, so the active skin does
	 * not change it.
	 */
	public static int getNewCallLogPhoto() {
		return R.drawable.ic_contact_type_phone_small;
	}

	public static Drawable getGmailPhoto(Context ctx, int style) {
		ThemeSkin skinRes = ThemeSkin.getInstance(ctx);
		if (style == STYLE_CONTACTLIST) {
			return skinRes.getDrawable("ImageView",
					"Contact_mail_small",
					7);
		} else if(style == STYLE_FAVORITELIST) {
			return skinRes.getDrawable("ImageView",
					"Contact_mail_large",
					7);
		} else {
			// STYLE_DRAG
			return skinRes.getDrawable("ImageView",
					"Contact_mail_drag",
					7);
		}
	}

	public static Drawable getSIMPhoto(Context ctx, int style) {
		ThemeSkin skinRes = ThemeSkin.getInstance(ctx);
		if (style == STYLE_CONTACTLIST) {
			return skinRes.getDrawable("ImageView",
					"Contact_sim_small",
					7);
		} else if(style == STYLE_FAVORITELIST) {
			return skinRes.getDrawable("ImageView",
					"Contact_sim_large",
					7);
		} else {
			// STYLE_DRAG
			return skinRes.getDrawable("ImageView",
					"Contact_sim_drag",
					7);
		}
	}

}
