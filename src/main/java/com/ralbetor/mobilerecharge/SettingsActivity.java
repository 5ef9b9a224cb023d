/*
 * Shows the app's preference screen inside a custom layout with menu and home buttons. It fills
 * the gateway-number list from a comma-separated stored string, and keeps each preference's
 * summary and the static AppUtils request fields in step with the stored values. onCreate builds
 * the list entries and the button handlers. onResume reads the stored "activitystack" value that
 * decides where Back goes, registers this activity as the change listener and refreshes the three
 * keys; onPause unregisters it, so changes are only handled while the screen is visible. Every
 * change runs through updatePreference.
 */
package com.ralbetor.mobilerecharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private Button btncmnmenuabt, btncmnhomeabt;

	private LinearLayout linlayformenuabt;

	private int activitystack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setttings);
		addPreferencesFromResource(R.xml.setting);

		btncmnmenuabt = (Button) findViewById(R.id.btncmnmenuabt);
		btncmnhomeabt = (Button) findViewById(R.id.btncmnhomeabt);
		linlayformenuabt = (LinearLayout) findViewById(R.id.linlayformenuabt);

		ListView lv = getListView();
		lv.setBackgroundColor(Color.TRANSPARENT);

		// Set cacheColorHint in code for listview
		lv.setCacheColorHint(Color.TRANSPARENT);

		// Set listview divider height
		lv.setDividerHeight(4);

		// For example, "111,222" yields the entries {"111", "222"}, while a missing or empty value
		// leaves an empty array, so the list offers no choices.
		String val = PreferenceManager.getDefaultSharedPreferences(
				SettingsActivity.this).getString("all_gatewaynumbers", "");
		System.out.println("val gtwy nolist pref=" + val);

		String[] entries = {};
		if (val != null && !val.equals(""))
			entries = val.split(",");

		ListPreference gatewayNumberListPref = (ListPreference) getPreferenceScreen()
				.findPreference("gatewaynumber");
		// Entries and entry values are the same strings, so the stored value is exactly the text
		// the user picked.
		gatewayNumberListPref.setEntries(entries);
		gatewayNumberListPref.setEntryValues(entries);
		gatewayNumberListPref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// The summary is updated before the value is saved, and returning true
						// lets the preference store newValue.
						preference.setSummary(String.valueOf(newValue));
						preference.setDefaultValue(newValue);
						return true;
					}
				});

		gatewayNumberListPref.setEnabled(true);

		btncmnmenuabt.setOnClickListener(new OnClickListener() {

			private PopupWindow pwindo;

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				// The popup is anchored to the menu bar: its left edge lines up with the bar's
				// left edge and it opens just below the bar's bottom.
				Rect location = locateView(linlayformenuabt);
				LayoutInflater inflater = (LayoutInflater) SettingsActivity.this
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.popupgcmmsg,
						(ViewGroup) findViewById(R.id.popup_elementgcm));
				pwindo = new PopupWindow(layout,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT, true);
				// A background drawable is set so that setOutsideTouchable works and a touch
				// outside the popup dismisses it.
				pwindo.setBackgroundDrawable(new BitmapDrawable());
				pwindo.setOutsideTouchable(true);

				pwindo.showAtLocation(layout, Gravity.TOP | Gravity.LEFT,
						location.left, location.bottom);

				Button btnppsetting = (Button) layout
						.findViewById(R.id.btnppsetting);
				Button btnppaboutus = (Button) layout
						.findViewById(R.id.btnppaboutus);

				// The settings entry is hidden because this is already the settings screen, so
				// only "about us" stays usable.
				btnppsetting.setVisibility(View.GONE);

				btnppsetting.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						pwindo.dismiss();
					}
				});

				btnppaboutus.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						pwindo.dismiss();
						// This screen is finished before the about screen starts, so it is not
						// left on the back stack.
						finish();
						Intent inten = new Intent(SettingsActivity.this,
								Aboutus.class);
						startActivity(inten);
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_left);
					}
				});
			}

			// Builds a Rect from the view's on-screen position. For example, a view at (0, 120)
			// with height 60 gives bottom 180, so the popup shows at y = 180. It returns null if
			// the view is null or the position lookup throws.
			private Rect locateView(View v) {

				Rect location = null;
				int[] loc_int = new int[2];

				if (v != null) {
					try {
						v.getLocationOnScreen(loc_int);
					} catch (NullPointerException e) {
						return location;
					}

					location = new Rect();
					location.left = loc_int[0];
					location.top = loc_int[1];
					location.right = location.left - (v.getWidth() / 4);
					location.bottom = location.top + v.getHeight();
				}

				return location;
			}
		});

		btncmnhomeabt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Finishes and goes straight to MobileRechargeActivity with the backward slide
				// animation, whatever screen opened settings.
				finish();
				Intent inten = new Intent(SettingsActivity.this,
						MobileRechargeActivity.class);
				startActivity(inten);
				overridePendingTransition(R.anim.backslide_in_left,
						R.anim.backslide_out_left);

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Defaults to 1 when the key has never been written, so Back then returns to
		// MobileRechargeActivity.
		activitystack = PreferenceManager.getDefaultSharedPreferences(this)
				.getInt("activitystack", 1);
		// Set up a listener whenever a key changes
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		// All three summaries are refreshed on each resume, because the stored values may have
		// changed while the listener was unregistered.
		updatePreference("pin");
		updatePreference("username");
		updatePreference("gatewaynumber");
	}

	@Override
	public void onBackPressed() {
		// Each value from 1 to 4 maps to one screen to return to. Any other value makes Back do
		// nothing, because super.onBackPressed is never called.
		if (activitystack == 1) {
			finish();
			Intent inten = new Intent(SettingsActivity.this,
					MobileRechargeActivity.class);
			startActivity(inten);
			overridePendingTransition(R.anim.backslide_in_left,
					R.anim.backslide_out_left);
		} else if (activitystack == 2) {
			finish();
			Intent inten = new Intent(SettingsActivity.this,
					LoginActivity.class);
			startActivity(inten);
			overridePendingTransition(R.anim.backslide_in_left,
					R.anim.backslide_out_left);
		} else if (activitystack == 3) {
			finish();
			Intent inten = new Intent(SettingsActivity.this,
					HomeScreenActivity.class);
			startActivity(inten);
			overridePendingTransition(R.anim.backslide_in_left,
					R.anim.backslide_out_left);
		} else if (activitystack == 4) {
			finish();
			Intent inten = new Intent(SettingsActivity.this,
					GatewaySettingsActivity.class);
			startActivity(inten);
			overridePendingTransition(R.anim.backslide_in_left,
					R.anim.backslide_out_left);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This pairs with the registration in onResume, so no callbacks arrive while the screen is
		// paused.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Fires for every changed key; updatePreference ignores keys other than pin, username and
		// gatewaynumber.
		updatePreference(key);
	}

	private void updatePreference(String key) {
		// The PIN field takes numeric input with a password mask. The summary shows one asterisk
		// per character, so "1234" shows "****", and the PIN is copied into
		// AppUtils.RECHARGE_REQUEST_PIN; an empty PIN clears that field and shows a prompt
		// instead.
		if (key.equals("pin")) {
			Preference preference = findPreference(key);

			if (preference instanceof EditTextPreference) {
				EditTextPreference editTextPreference = (EditTextPreference) preference;
				editTextPreference.getEditText().setInputType(
						InputType.TYPE_CLASS_NUMBER);
				// The filter is given the bounds 0 and 4 for the PIN field.
				editTextPreference.getEditText().setFilters(
						new InputFilter[] { new InputFilterMinMaxLength(0, 4) });

				editTextPreference.getEditText().setTransformationMethod(
						PasswordTransformationMethod.getInstance());

				if (editTextPreference != null) {
					if (!TextUtils.isEmpty(editTextPreference.getText())) {
						String maskedPw = "";
						if (editTextPreference.getText() != null) {
							for (int j = 0; j < editTextPreference.getText()
									.length(); j++) {
								maskedPw = maskedPw + "*";
							}
							editTextPreference.setSummary(maskedPw);
							AppUtils.RECHARGE_REQUEST_PIN = editTextPreference
									.getText();
						}
					} else {
						editTextPreference.setSummary("Enter PIN");
						AppUtils.RECHARGE_REQUEST_PIN = "";
					}
				}

			}
		} else if (key.equals("username")) {
			Preference preference = findPreference(key);

			if (preference instanceof EditTextPreference) {
				EditTextPreference editTextPreference = (EditTextPreference) preference;

				// The username field gets the same filter with the bounds 0 and 10; its summary
				// shows the text as entered, or a prompt when empty.
				editTextPreference
						.getEditText()
						.setFilters(
								new InputFilter[] { new InputFilterMinMaxLength(
										0, 10) });

				if (editTextPreference != null) {
					if (!TextUtils.isEmpty(editTextPreference.getText())) {
						editTextPreference.setSummary(editTextPreference
								.getText());
					} else {
						editTextPreference.setSummary("Enter Mobile No");
					}
				}
			}
		} else if (key.equals("gatewaynumber")) {
			Preference preference = findPreference(key);

			if (preference instanceof ListPreference) {
				ListPreference listPreference = (ListPreference) preference;

				if (listPreference != null) {
					// A non-empty selected value becomes the summary and
					// AppUtils.RECHARGE_REQUEST_MOBILENO. If there are no entries, no value or an
					// empty value, all three branches set the same fixed number and a prompt
					// summary.
					if (listPreference.getEntries().length > 0) {
						Log.i("Settings:listp:", ":"
								+ listPreference.getValue());
						if (listPreference.getValue() != null) {
							if (!TextUtils.isEmpty(listPreference
									.getValue())) {
								preference.setSummary(listPreference
										.getValue());
								listPreference.setSummary(listPreference
										.getValue());
								AppUtils.RECHARGE_REQUEST_MOBILENO = listPreference
										.getValue();

							} else {
								AppUtils.RECHARGE_REQUEST_MOBILENO = "9000000000";
								listPreference
										.setSummary("Enter Mobile No");
							}
						} else {
							AppUtils.RECHARGE_REQUEST_MOBILENO = "9000000000";
							listPreference.setSummary("Enter Mobile No");
						}
					} else {
						AppUtils.RECHARGE_REQUEST_MOBILENO = "9000000000";
						listPreference.setSummary("Enter Mobile No");
					}
				}

			}
		}
	}

}
