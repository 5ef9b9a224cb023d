/*
 * Registers a device's push id with the server by posting it with a name, email and mobile, then
 * records success through GCMRegistrar so later checks can see it. It also holds one static wake
 * lock: a second acquire first releases the lock already held, and releasing when none is held
 * does nothing.
 */
package com.ralbetor.mobilerecharge;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * Helper class used to communicate with the push server.
 */
public final class ServerUtilities {

	private static final String TAG = "ServerUtilities";
	private static PowerManager.WakeLock wakeLock;

	/**
	 * Registers the device with the push server.
	 */
	static void register(final Context context, String regId, String name,
			String email, String mobile) {
		Log.i(TAG, "registering device (regId = " + regId + ")");
		CommonUtilities.displayMessage(context,
				context.getString(R.string.server_registering));
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("regId", regId));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("mobile", mobile));
		// A failed post leaves the registered-on-server flag untouched and only shows the error
		// message, so the exception never reaches the caller.
		try {
			CustomHttpClient.executeHttpPost(CommonUtilities.SERVER_URL
					+ "register", params);
			GCMRegistrar.setRegisteredOnServer(context, true);
			CommonUtilities.displayMessage(context,
					context.getString(R.string.server_registered));
		} catch (Exception e) {
			Log.e(TAG, "Failed to register on the push server", e);
			CommonUtilities.displayMessage(context,
					context.getString(R.string.server_register_error));
		}
	}

	static void acquireWakeLock(Context context) {
		if (wakeLock != null) {
			wakeLock.release();
		}
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// These flags turn the screen on at full brightness when acquired and keep it lit briefly
		// after release.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "mobilerecharge:wakelock");
		wakeLock.acquire();
	}

	static void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
		}
		wakeLock = null;
	}
}
