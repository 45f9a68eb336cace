package com.soltavan.contactpro.ui.theme;

/**
 * One cell of PopupMenu: the id reported on click, an image resource and a string resource.
 */
public class PopupMenuItem {
	private int mId;
	private int mResource;
	private int mText;

	public PopupMenuItem(int id, int resource, int text) {
		mId = id;
		mResource = resource;
		mText = text;
	}

	public int getId() {
		return mId;
	}

	public int getResource() {
		return mResource;
	}

	public int getText() {
		return mText;
	}
}
