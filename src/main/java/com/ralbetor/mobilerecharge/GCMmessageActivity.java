/*
 * Shows a list of received push messages, keeps it in step with a local message store and the GCM
 * registration state, and sends the user to another screen on leaving. onCreate prunes and loads
 * stored messages into the static notificationListmsg, binds that list to a LazyAdapter, registers
 * the static broadcast receiver, and then checks registration. Incoming DISPLAY_MESSAGE broadcasts
 * and the empty-list placeholder both go through the static addNotification, which changes the
 * shared list and refreshes the adapter when one exists. Back and the home button choose a
 * destination from the "activitystack" and "commode" preferences. onDestroy unregisters the
 * receiver and cancels any pending server registration.
 */
package com.ralbetor.mobilerecharge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.demo.sqlite.GcmMessageDataSource;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class GCMmessageActivity extends Activity {

	private String mobNo;
	private String userName;
	private String emailAddress;

	/**
	 * Stays null until the first onCreate; addNotification checks for that before refreshing.
	 */
	static LazyAdapter adaptermsg;
	private ListView listmsg;

	private Button btncmnhomeabt;
	private Context context11;

	
	static GcmMessageDataSource gcmMessageDataSource;
	/**
	 * Age limit in days for stored messages; onCreate subtracts it from the current time to build
	 * the deletion cutoff.
	 */
	private int olderDeleteDays = 30;
	
	static AsyncTask<Void, Void, Void> mRegisterTask = null;

	/**
	 * Shared by the cutoff in onCreate and the timestamp in addNotification, so both strings use
	 * the same pattern, and the fixed locale keeps the output the same on any device locale.
	 */
	private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.US);

	/**
	 * Static so the static addNotification and receiver can reach it without an instance; it
	 * outlives the activity, which is why onCreate clears it before reloading.
	 */
	static LinkedList<GcmMessage> notificationListmsg = new LinkedList<GcmMessage>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.gcmlist);

		context11 = this;

		
		listmsg = (ListView) findViewById(R.id.listmsg);
		btncmnhomeabt = (Button) findViewById(R.id.btncmnhomeabt);

		// Drop stored messages older than olderDeleteDays, then load the rest
		gcmMessageDataSource = new GcmMessageDataSource(this);
		gcmMessageDataSource.open();
		
		Calendar c = Calendar.getInstance();
		// With the default of 30, the cutoff is the current date and time moved back thirty days,
		// formatted with the pattern above.
		c.add(Calendar.DAY_OF_MONTH, -olderDeleteDays);
		gcmMessageDataSource.delete(simpleDateFormat.format(c.getTime()));

		List<GcmMessage> gMessagesList = gcmMessageDataSource
				.get("1000");
		// The list is static, so without clearing, messages loaded by an earlier onCreate would be
		// listed twice.
		notificationListmsg.clear();
		notificationListmsg.addAll(gMessagesList);

		adaptermsg = new LazyAdapter(this, notificationListmsg, "M");
		listmsg.setAdapter(adaptermsg);
		adaptermsg.notifyDataSetChanged();

		// Register receiver for incoming GCM messages to display
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"com.ralbetor.mobilerecharge.DISPLAY_MESSAGE"));

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		userName = sharedPrefs.getString("un_name", "Unknown");
		mobNo = sharedPrefs.getString("username", "");
		emailAddress = sharedPrefs.getString("gtalkuser", "");
		// A stored address of four characters or fewer, including the empty default, is replaced
		// by the mobile number followed by the reg_email string resource.
		if (emailAddress.length() <= 4) {
			emailAddress = mobNo + context11.getString(R.string.reg_email);
		}
		// Registration is attempted only once a mobile number has been saved under "username".
		if (!mobNo.equalsIgnoreCase("")) {
			final String regId = GCMRegistrar.getRegistrationId(this);
			System.out.println("regid=" + regId);
			if (regId.equals("")) {
				// Automatically registers application on startup.
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			} else {
				// Device is already registered on GCM, check server.
				if (GCMRegistrar.isRegisteredOnServer(this)) {
					// When registration is complete on both sides and the store held nothing, a
					// placeholder entry is shown; addNotification removes it when the first real
					// message arrives.
					if (notificationListmsg.size() == 0) {
						addNotification("", "No message.", "", "no message");
					}
				} else {
					// Try to register again, but not in the UI thread.
					// It's also necessary to cancel the thread onDestroy(),
					// hence the use of AsyncTask instead of a raw thread.
					if (!mobNo.equalsIgnoreCase("")) {
						final Context context = this;
						mRegisterTask = new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								ServerUtilities.register(context, regId.trim(),
										userName, emailAddress, mobNo);
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								// Clearing the field marks the task finished, so onDestroy does
								// not try to cancel it.
								mRegisterTask = null;
							}

						};
						mRegisterTask.execute(null, null, null);
					}
				}
			}
		}

		btncmnhomeabt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				SharedPreferences sharedPrefs = PreferenceManager
						.getDefaultSharedPreferences(context11);
				// Same routing as onBackPressed; with the defaults of 1 and 10, a user with no
				// stored values reaches the last branch, which finishes and moves the task to the
				// back.
				int mode = sharedPrefs.getInt("commode", 1);
				int activitystack = sharedPrefs.getInt("activitystack", 10);
				if (activitystack == 1) {
					finish();
					Intent homeScreenIntent = new Intent(context11,
							MobileRechargeActivity.class);
					startActivity(homeScreenIntent);
					overridePendingTransition(R.anim.backslide_in_left,
							R.anim.backslide_out_left);
				} else if (activitystack == 3) {
					if (mode == 2) {
						finish();
						Intent homeScreenIntent = new Intent(context11,
								HomeScreenActivity.class);
						startActivity(homeScreenIntent);
						overridePendingTransition(R.anim.backslide_in_left,
								R.anim.backslide_out_left);
					}
					else {
						finish();
						moveTaskToBack(true);
					}
				}
				else {
					finish();
					moveTaskToBack(true);
				}
			}

		});

		// Handles the launching intent the same way as intents delivered later to an existing
		// instance.
		onNewIntent(getIntent());
	}
	
	// Unregister receivers on activity's OnDestroy()
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Cancels a server registration that is still in progress.
			if (mRegisterTask != null) {
				mRegisterTask.cancel(true);
			}
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(getApplicationContext());
		}
		// Receiving push messages
		static final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("broadcast receiver");
				// The extras are read without a null check, so each broadcast must carry a bundle;
				// a missing title is turned into an empty string by addNotification.
				String newMessage = intent.getExtras().getString("message");
				String gcmsender = intent.getExtras().getString("sender");
				String gcmtitle = intent.getExtras().getString("title");
				// Waking up mobile if it is sleeping
				ServerUtilities.acquireWakeLock(context);
				// The wake lock is held only while the entry is added and the list is refreshed.
				addNotification(gcmtitle, newMessage, gcmsender,
						"broadcast receiver");
				ServerUtilities.releaseWakeLock();
			}
		};

	@Override
	protected void onNewIntent(Intent paramIntent) {
		super.onNewIntent(paramIntent);
		Bundle bundle = paramIntent.getExtras();

		if (bundle != null) {
			String userName = bundle.getString("noti");
			System.out.println("bundle extra != null\nuserName=" + userName);
			// Only an intent whose "noti" extra equals "gcm", ignoring case, refreshes the list;
			// other intents leave it alone.
			if (userName != null && !userName.equalsIgnoreCase("")
					&& userName.equalsIgnoreCase("gcm")) {
				adaptermsg.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Adds a new GCM message
	 */
	public static void addNotification(String title, String msg,
			String gcm_sender, String bywhom) {

		System.out.println("add notification method enter");
		System.out.println("addnotifaction called by=" + bywhom);
		// The entry's time is the moment it is added here, not a time carried in the message.
		String now = simpleDateFormat.format(new Date());

		if (title == null) {
			title = "";
		}

		GcmMessage gMessage = new GcmMessage();
		gMessage.setMessage(msg);
		gMessage.setTitle(title);
		gMessage.setSender(gcm_sender);
		gMessage.setDateTime(now);

		// A list is treated as showing the placeholder only when it holds exactly one entry whose
		// text contains "No message"; that entry is dropped before the new one goes in.
		if (notificationListmsg.size() == 1
				&& notificationListmsg.get(0).getMessage() != null) {
			if (notificationListmsg.get(0).getMessage().indexOf("No message") >= 0) {
				// Remove the "No message." placeholder entry
				notificationListmsg.remove(0);
			}
		}

		// Added at the front so the newest message is listed first.
		notificationListmsg.addFirst(gMessage);
		// Null when no activity has been created yet; the message is then only held in the static
		// list until an adapter is built.
		if (adaptermsg != null) {
			adaptermsg.notifyDataSetChanged();
		}

	}

	public void onBackPressed() {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context11);
		int mode = sharedPrefs.getInt("commode", 1);
		// A value of 1 returns to MobileRechargeActivity, and 3 with commode 2 returns to
		// HomeScreenActivity; any other combination finishes and sends the task to the background.
		// GatewaySettingsActivity stores 4, which takes that last branch.
		int activitystack = sharedPrefs.getInt("activitystack", 10);
		if (activitystack == 1) {
			finish();
			Intent homeScreenIntent = new Intent(context11,
					MobileRechargeActivity.class);
			startActivity(homeScreenIntent);
			overridePendingTransition(R.anim.backslide_in_left,
					R.anim.backslide_out_left);
		} else if (activitystack == 3) {
			if (mode == 2) {
				finish();
				Intent homeScreenIntent = new Intent(context11,
						HomeScreenActivity.class);
				startActivity(homeScreenIntent);
				overridePendingTransition(R.anim.backslide_in_left,
						R.anim.backslide_out_left);
			}
			else {
				finish();
				moveTaskToBack(true);
			}
		}
		else {
			finish();
			moveTaskToBack(true);
		}
	}
}
