package com.jalridor.wfp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The background service the task screens bind by the action com.jalridor.wfp.action.CONNECT;
 * a bound client gets the service itself through LocalBinder. ChatActivity only names its type.
 */
public class MainService extends Service {

	/**
	 * One binder for the service's life, so every client gets the same instance.
	 */
	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
		public MainService getService() {
			// The cast to LocalBinder works only for clients in this app's process.
			return MainService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
