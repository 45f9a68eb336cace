package com.soltavan.contactpro.util.vcard.android.syncml.pim.vcard;

/**
 * A vCard could not be read or written.
 */
public class VCardException extends Exception {
	private static final long serialVersionUID = 1L;

	public VCardException() {
		super();
	}

	public VCardException(String message) {
		super(message);
	}
}
