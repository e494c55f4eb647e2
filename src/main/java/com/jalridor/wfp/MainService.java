package com.jalridor.wfp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background service of the task screens; ChatActivity only names its type.
 */
public class MainService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
