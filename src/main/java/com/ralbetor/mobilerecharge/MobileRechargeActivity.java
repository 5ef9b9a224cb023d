/*
 * Start screen where the user picks how the app talks to its server, GPRS, Gtalk or the default,
 * and sees a list of stored messages. The Next button stores the choice in the default shared
 * preferences as mode 1, 2 or 3, then finishes this screen and opens the login screen for GPRS or
 * the home screen otherwise. A popup header menu leads to settings or about, and another button
 * opens the message screen. Each resume re-checks the radio button for the stored mode, reloads
 * the message list from the data source opened in onCreate and stores 1 as the activity-stack
 * value.
 */
package com.ralbetor.mobilerecharge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.google.android.gcm.demo.sqlite.GcmMessageDataSource;

import java.util.LinkedList;

public class MobileRechargeActivity extends Activity {

	/**
	 * Held in a static field, so it is reachable through the class and outlives this instance;
	 * onResume reads from it, which works because onCreate opens it first.
	 */
	static GcmMessageDataSource gcmMessageDataSource;
	/**
	 * Replaced by a new adapter on every resume, so the list reflects the data source as it is at
	 * that moment.
	 */
	static LazyAdapterstart adaptermsg;

	private RadioGroup radioGroup1;
	private ListView listmsg;
	private LinearLayout linlayformenuabt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);

		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		listmsg = (ListView) findViewById(R.id.listmsg);
		linlayformenuabt = (LinearLayout) findViewById(R.id.linlayformenuabt);
		Button btnmodenext = (Button) findViewById(R.id.btnmodenext);
		Button btngcmmsg = (Button) findViewById(R.id.btngcmmsg);
		Button btncmnmenuabt = (Button) findViewById(R.id.btncmnmenuabt);

		gcmMessageDataSource = new GcmMessageDataSource(this);
		// Must stay before any get call; onResume queries this source right after onCreate.
		gcmMessageDataSource.open();

		btnmodenext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Defaults stand for the SMS-style mode 1: any checked id other than the GPRS or
				// Gtalk buttons, including none checked, stores 1 and opens the home screen.
				int mode = 1;
				Class<?> next = HomeScreenActivity.class;
				if (radioGroup1.getCheckedRadioButtonId() == R.id.radiobtnmodegprs) {
					mode = 2;
					next = LoginActivity.class;
				} else if (radioGroup1.getCheckedRadioButtonId() == R.id.radiobtnmodegtalk) {
					// Gtalk mode changes only the stored value; the next screen stays the home
					// screen, as for mode 1.
					mode = 3;
				}
				Editor editor = PreferenceManager.getDefaultSharedPreferences(
						MobileRechargeActivity.this).edit();
				editor.putInt(AppUtils.COMM_MODE_PREFERENCE, mode);
				// commit writes synchronously, so the screen started just below already reads the
				// new mode when it starts.
				editor.commit();
				// Finishing before starting the next screen takes this one off the back stack, so
				// Back from there does not land here.
				finish();
				startActivity(new Intent(MobileRechargeActivity.this, next));
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);
			}
		});

		btngcmmsg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				startActivity(new Intent(MobileRechargeActivity.this,
						GCMmessageActivity.class));
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);
			}
		});

		btncmnmenuabt.setOnClickListener(new View.OnClickListener() {
			// Kept as a field so the two popup button listeners can dismiss it; every click builds
			// a new popup and replaces the reference.
			private PopupWindow pwindo;

			public void onClick(View v) {
				// Only left and bottom are used, so the popup's top-left corner sits just under
				// the menu bar: a bar at screen x 20, y 100 and 48 px high puts it at 20, 148.
				Rect location = locateView(linlayformenuabt);
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.popupgcmmsg,
						(ViewGroup) findViewById(R.id.popup_elementgcm));
				pwindo = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, true);
				// Android only closes a popup on outside touch when it has a background, so the
				// empty BitmapDrawable and setOutsideTouchable together let a tap elsewhere
				// dismiss it.
				pwindo.setBackgroundDrawable(new BitmapDrawable());
				pwindo.setOutsideTouchable(true);
				pwindo.showAtLocation(layout, Gravity.TOP | Gravity.LEFT,
						location.left, location.bottom);
				Button btnppsetting = (Button) layout.findViewById(R.id.btnppsetting);
				Button btnppaboutus = (Button) layout.findViewById(R.id.btnppaboutus);
				btnppsetting.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						pwindo.dismiss();
						finish();
						startActivity(new Intent(MobileRechargeActivity.this,
								SettingsActivity.class));
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_left);
					}
				});
				btnppaboutus.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						pwindo.dismiss();
						finish();
						startActivity(new Intent(MobileRechargeActivity.this,
								Aboutus.class));
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_left);
					}
				});
			}

			// Reads on-screen coordinates, not coordinates within the parent, because
			// showAtLocation places the popup in screen space.
			private Rect locateView(View v) {
				int[] loc_int = new int[2];
				v.getLocationOnScreen(loc_int);
				Rect location = new Rect();
				location.left = loc_int[0];
				location.top = loc_int[1];
				location.right = location.left - v.getWidth() / 4;
				location.bottom = location.top + v.getHeight();
				return location;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// An unset mode reads as 1, and any value other than 2 or 3 falls through to the SMS
		// button.
		int mode = sharedPrefs.getInt(AppUtils.COMM_MODE_PREFERENCE, 1);
		if (mode == 2) {
			radioGroup1.check(R.id.radiobtnmodegprs);
		} else if (mode == 3) {
			radioGroup1.check(R.id.radiobtnmodegtalk);
		} else {
			radioGroup1.check(R.id.radiobtnmodesms);
		}

		// The data source's result is copied into a new LinkedList for the adapter; "1000" and "M"
		// are passed as they stand.
		adaptermsg = new LazyAdapterstart(this, new LinkedList<GcmMessage>(
				gcmMessageDataSource.get("1000")), "M");
		listmsg.setAdapter(adaptermsg);

		Editor editor = sharedPrefs.edit();
		// Value 1 marks this screen in the activity stack; NavigationTest expects Back from
		// settings or about to return here when the value is 1.
		editor.putInt(AppUtils.ACTIVITY_STACK_PREFERENCE, 1);
		editor.commit();
	}
}
