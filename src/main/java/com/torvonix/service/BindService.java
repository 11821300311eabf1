/*
 * Binds a service and keeps its instance in the public field service from the moment the system
 * connects it until it disconnects. The binder is cast to MessageService.MessageBinder, so
 * serviceClass must name a service whose onBind returns that type.
 */
package com.torvonix.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds a MessageService of the given class; once it is bound, service holds it and the handle
 * is told through onServiceBindded.
 */
public class BindService {
	public MessageService service;
	private ServiceHandle mHandle;

	public BindService(Context ctx, ServiceHandle handle, Class<?> serviceClass) {
		mHandle = handle;
		// mConnection is already set here, because field initializers run before the constructor
		// body. service stays null until the callback runs later.
		ctx.bindService(new Intent(ctx, serviceClass), mConnection, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ((MessageService.MessageBinder) binder).getService();
			mHandle.onServiceBindded();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};
}
