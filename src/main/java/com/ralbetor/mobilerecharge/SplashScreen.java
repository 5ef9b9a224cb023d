/*
 * Shows the splash layout for up to three seconds while a background thread waits, then stores
 * "activitystack" as 1 and opens MobileRechargeActivity. A touch ends the wait early.
 */
package com.ralbetor.mobilerecharge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

public class SplashScreen extends Activity {

	/**
	 * volatile so the waiting thread sees the flag cleared by a touch on the UI thread.
	 */
	protected volatile boolean _active = true;
	protected int _splashTime = 3000; // time to display the splash screen in ms

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		// thread for displaying the SplashScreen
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// Polls every 100 ms; after a touch the counter stops and the loop exits, for
					// example at 1200 ms instead of 3000.
					while (_active && (waited < _splashTime)) {
						sleep(100);
						if (_active) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {
					
					// Runs in finally, so the handoff happens whether the wait completed, was cut
					// short or was interrupted; commit writes the value before the next screen
					// starts.
					SharedPreferences sharedPrefs =PreferenceManager.getDefaultSharedPreferences(SplashScreen.this);
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putInt("activitystack", 1);
					editor.commit();
					
					finish();

					Intent intent = new Intent(SplashScreen.this,
							MobileRechargeActivity.class);

					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_left);
				}
			}
		};
		splashTread.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			_active = false;
		}
		// Returns true to consume every touch event, not only ACTION_DOWN.
		return true;
	}
}
