/*
 * Service whose binder hands back the service object itself, so a client bound in the same process
 * calls setInhibitory on it directly.
 */
package com.torvonix.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The message service the settings page binds (through BindService) to pass on whether the user
 * declines messages.
 */
public class MessageService extends Service {
	/**
	 * Starts false and holds only the last value set.
	 */
	boolean inhibitory;

	public class MessageBinder extends Binder {
		public MessageService getService() {
			return MessageService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new MessageBinder();
	}

	public void setInhibitory(boolean inhibitory) {
		this.inhibitory = inhibitory;
	}
}
