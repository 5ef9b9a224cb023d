/*
 * Covers the way into the app and the mode chosen on the start screen. The splash screen must
 * start MobileRechargeActivity after a touch. Choosing SMS must store commode = 1 and open the
 * home screen. Choosing GPRS must open login and be restored on the next visit. A message saved
 * straight into the store must appear in the start screen's list.
 */
package com.ralbetor.mobilerecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.demo.sqlite.GcmMessageDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	@Test
	public void splashTouchOpensStartScreen() throws Exception {
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		// The splash screen may start the next screen after a delay, so the loop polls up to 50
		// times at 100 ms, about 5 seconds, before the null check fails.
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent next = null;
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(MobileRechargeActivity.class.getName(), next.getComponent().getClassName());
		// Setting up the start screen from the splash screen's intent checks that it starts
		// cleanly with whatever that intent carries.
		Robolectric.buildActivity(MobileRechargeActivity.class, next).setup();
	}

	@Test
	public void smsNextStoresModeAndOpensHome() {
		MobileRechargeActivity start = Robolectric.setupActivity(MobileRechargeActivity.class);
		start.findViewById(R.id.radiobtnmodesms).performClick();
		start.findViewById(R.id.btnmodenext).performClick();
		// The SMS radio button together with Next stores 1 under commode, the value the SMS tests
		// preset.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(start).getInt("commode", 0));
		assertEquals(HomeScreenActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gprsNextOpensLoginAndModeIsRestored() {
		ActivityController<MobileRechargeActivity> controller = Robolectric.buildActivity(MobileRechargeActivity.class).setup();
		MobileRechargeActivity start = controller.get();
		start.findViewById(R.id.radiobtnmodegprs).performClick();
		start.findViewById(R.id.btnmodenext).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		// A fresh instance shows the GPRS button checked, so the choice was saved by Next and not
		// only held in the first instance.
		MobileRechargeActivity again = Robolectric.setupActivity(MobileRechargeActivity.class);
		assertEquals(R.id.radiobtnmodegprs,
				((android.widget.RadioGroup) again.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
	}

	@Test
	public void storedMessageShowsInStartList() {
		GcmMessageDataSource store = new GcmMessageDataSource(RuntimeEnvironment.getApplication());
		store.open();
		// Saved directly into the store with no push involved, so the row must come from the store
		// read when the start screen opens.
		store.save("2026-12-10 10:00:00", "Recharge offer today", "Admin", "Offer");
		MobileRechargeActivity start = Robolectric.setupActivity(MobileRechargeActivity.class);
		ListView list = (ListView) start.findViewById(R.id.listmsg);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Offer", ((TextView) row.findViewById(R.id.titleTxt)).getText().toString());
		assertEquals("Admin", ((TextView) row.findViewById(R.id.senderTxt)).getText().toString());
	}
}
