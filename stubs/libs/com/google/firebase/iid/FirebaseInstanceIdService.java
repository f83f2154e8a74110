/*
 * Stand-in for the class com.google.firebase.iid.FirebaseInstanceIdService of the old Firebase
 * Instance ID library; the served firebase-iid (20.x) no longer has it. Written from the app's
 * calls (FirebaseService extends it and overrides onTokenRefresh()).
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that is told when the push registration token changes. Started with the action
 * "com.google.firebase.INSTANCE_ID_EVENT" (the manifest entry of a subclass declares it as its
 * intent filter), it calls onTokenRefresh() on a worker thread and then stops.
 */
public class FirebaseInstanceIdService extends Service {

	private static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

	/** Called on a worker thread when the token has changed. */
	public void onTokenRefresh() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						onTokenRefresh();
					} finally {
						stopSelf(startId);
					}
				}
			}).start();
		} else {
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
