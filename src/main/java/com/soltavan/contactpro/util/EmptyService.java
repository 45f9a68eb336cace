/*
 * A service with no work of its own; binding yields no interface.
 */
package com.soltavan.contactpro.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class EmptyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
