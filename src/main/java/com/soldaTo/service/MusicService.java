/*
 * Declares a bare Android service whose onBind returns null, so clients cannot bind to it.
 */
package com.soldaTo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MusicService extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
