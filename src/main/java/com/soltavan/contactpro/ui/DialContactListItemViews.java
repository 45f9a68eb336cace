package com.soltavan.contactpro.ui;

import android.widget.TextView;

import com.soltavan.contactpro.ui.components.quickactionbar.QuickContactBar;

/**
 * View holder for dialer list item.
 */
final class DialContactListItemViews {
    /** Whether this item holds a contact. */
	public boolean isContact;

    /** The skin applied to this item, -1 if none yet. */
    public int currentSkin = -1;
    
    /** The text view for the contact name */
    public TextView nameView;

    /** The text view for the phone number */
    public TextView telView;

    /** The quick contact bar for the contact photo. */
    public QuickContactBar photoView;

    /** The text view for the date. */
    public TextView dateView;

    /** The text view for the time. */
    public TextView timeView;
}
