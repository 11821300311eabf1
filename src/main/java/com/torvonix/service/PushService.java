/*
 * Service that can be started but returns no binder, so binding to it gives clients nothing to
 * call.
 */
package com.torvonix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push service MainActivityGroup starts. No push source exists for it, so it only runs.
 */
public class PushService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
