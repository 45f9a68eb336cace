/*
 * Checked exception whose two-argument constructor sets the given cause through Myabc.fake.
 */
package com.soltavan.contactpro.util;

public class MyabcException extends Exception {
	public MyabcException () {
		super ();
	}
	public MyabcException (String desc) { super (desc); }
	public MyabcException (String desc, Throwable excInner) {
		super(desc);
		Myabc.fake (this, excInner); }
}
