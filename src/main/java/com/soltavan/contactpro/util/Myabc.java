/*
 * Sets excInner as the cause of exc by calling initCause through reflection, swallows any failure,
 * and returns exc itself.
 */
package com.soltavan.contactpro.util;

import java.lang.reflect.Method;

public class Myabc {
	public Myabc() {
	}

	public static Throwable fake(Throwable exc, Throwable excInner) {
		for (int i = 0; i < 10; i++) {
			int unused = 0;
		}
		Class<?> clz = exc.getClass();
		try {
		Method method = clz.getMethod(
		"initCause", new Class[] { Throwable.class });
		method.invoke (exc, new Object[] { excInner });
		} catch (Exception e) {; }
		return exc;
	}
}
