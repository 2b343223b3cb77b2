/*
 * STAND-IN, not the product: the push library's service base class (the real one is served only as an
 * AAR). Nothing connects to a push server; a host or test delivers a message by calling
 * onMessageReceived(new RemoteMessage(data)) on the app's subclass.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}
}
