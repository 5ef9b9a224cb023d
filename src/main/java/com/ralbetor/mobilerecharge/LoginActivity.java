/*
 * Login screen that checks the typed mobile number and pin, then sends them to the recharge server
 * on a background thread. On a reply of two non-empty fields it stores the credentials and user
 * details in default preferences and static fields, then opens the home screen. The worker thread
 * passes the raw reply to a Handler, which dismisses the progress dialog and updates views on the
 * UI thread. A menu button opens a popup leading to settings or about, and back returns to the
 * first screen. Each of these paths finishes this activity before starting the next.
 */
package com.ralbetor.mobilerecharge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class LoginActivity extends Activity {

	private EditText et_un, et_pw;
	private TextView tv_error;
	private LinearLayout linlayformenuabt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		et_un = (EditText) findViewById(R.id.et_un);
		et_pw = (EditText) findViewById(R.id.et_pw);
		tv_error = (TextView) findViewById(R.id.tv_error);
		linlayformenuabt = (LinearLayout) findViewById(R.id.linlayformenuabt);
		Button btn_login = (Button) findViewById(R.id.btn_login);
		Button btncmnmenuabt = (Button) findViewById(R.id.btncmnmenuabt);

		btn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String mobile = et_un.getText().toString().trim();
				final String pin = et_pw.getText().toString().trim();
				// The number must be exactly ten characters after trimming, with no check that
				// they are digits; for example "98765 4321" passes.
				if (mobile.length() != 10) {
					tv_error.setText("Please enter valid Mobile No.");
				} else if (pin.length() <= 0) {
					tv_error.setText("Please enter Pin.");
				} else if (!CommonUtilities.checkInternet(LoginActivity.this)) {
					tv_error.setText("Please check your Internet connection.");
				} else {
					tv_error.setText("");
					login(mobile, pin);
				}
			}
		});

		btncmnmenuabt.setOnClickListener(new View.OnClickListener() {
			private PopupWindow pwindo;

			public void onClick(View v) {
				// Anchors the popup at the menu bar's left edge, just below its bottom on screen.
				Rect location = locateView(linlayformenuabt);
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.popupgcmmsg,
						(ViewGroup) findViewById(R.id.popup_elementgcm));
				pwindo = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, true);
				// A background drawable is set so that the outside-touch setting takes effect and
				// a tap outside dismisses the popup.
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
						startActivity(new Intent(LoginActivity.this,
								SettingsActivity.class));
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_left);
					}
				});
				btnppaboutus.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						pwindo.dismiss();
						finish();
						startActivity(new Intent(LoginActivity.this, Aboutus.class));
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_left);
					}
				});
			}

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

	private void login(final String mobile, final String pin) {
		final ProgressDialog progressDialog = ProgressDialog.show(
				LoginActivity.this, "Login", "Please Wait...");
		new Thread() {
			// Built while the Thread object is constructed, which happens on the UI thread inside
			// login. The Handler therefore binds to the main looper, and handleMessage can touch
			// views and start activities.
			private Handler loginHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					progressDialog.dismiss();
					// The reply is trimmed and split on commas. For example "x, y" stores "x"
					// under UT_PREFERENCE and "y" under UN_PREFERENCE, while a comma-free error
					// text gives one field and is shown in tv_error as it is.
					String res = msg.getData().getString("text").trim();
					String[] user = res.split(",");
					if (user.length == 2 && user[0].trim().length() > 0
							&& user[1].trim().length() > 0) {
						SharedPreferences sharedPrefs = PreferenceManager
								.getDefaultSharedPreferences(LoginActivity.this);
						Editor editor = sharedPrefs.edit();
						editor.putString(AppUtils.USER_NAME_EDIT_TEXT_PREFERENCE, mobile);
						editor.putString(AppUtils.PIN_EDIT_TEXT_PREFERENCE, pin);
						editor.putString(AppUtils.UT_PREFERENCE, user[0].trim());
						editor.putString(AppUtils.UN_PREFERENCE, user[1].trim());
						editor.putInt(AppUtils.COMM_MODE_PREFERENCE, 2);
						editor.commit();
						// Kept in static fields as well as preferences; the static copies last
						// only as long as the process.
						AppUtils.RECHARGE_REQUEST_MOBILENO = mobile;
						AppUtils.RECHARGE_REQUEST_PIN = pin;
						finish();
						startActivity(new Intent(LoginActivity.this,
								HomeScreenActivity.class));
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_left);
					} else {
						tv_error.setText(res);
					}
				}
			};

			public void run() {
				Message loginresp = Message.obtain();
				String text;
				try {
					// Login reuses the DTH payment URL and its parameter template, filling the
					// placeholders with the mobile, the pin and comm set to Login.
					String parameter = AppUtils.DTH_PAYMENT_REQUEST_URL_PARAMETERS
							.replaceAll("<mobileno>", mobile)
							.replaceAll("<pinnumber>", pin)
							.replaceAll("<comm>", "Login");
					text = CustomHttpClient
							.executeHttpGet(AppUtils.DTH_PAYMENT_REQUEST_URL + parameter);
				} catch (Exception ex) {
					ex.printStackTrace();
					text = "Error in Login. Please try again.";
				}
				Bundle b = new Bundle();
				b.putString("text", text);
				loginresp.setData(b);
				loginHandler.sendMessage(loginresp);
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt(AppUtils.ACTIVITY_STACK_PREFERENCE, 2);
		editor.commit();
	}

	@Override
	public void onBackPressed() {
		// Back does not return to whatever screen came before; it always opens
		// MobileRechargeActivity.
		finish();
		startActivity(new Intent(this, MobileRechargeActivity.class));
		overridePendingTransition(R.anim.backslide_in_left,
				R.anim.backslide_out_left);
	}
}
