/*
 * Handles push-messaging callbacks from the GCM library in the background. On registration it
 * sends the registration id, with the stored user details, to the server. On each message it posts
 * a notification; then, on the main thread, it stores the message with a timestamp in SQLite and,
 * if the message screen is on top, adds the message there as well. The data source is opened on
 * the first message and kept in a field until the service is destroyed. Deleted-message and error
 * callbacks are reported through the display-message broadcast.
 */
package com.ralbetor.mobilerecharge;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.demo.sqlite.GcmMessageDataSource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GCMIntentService extends GCMBaseIntentService {

	private SharedPreferences sharedPrefs;
	private GcmMessageDataSource gcmMessageDataSource1;

	public GCMIntentService() {

		// The sender id tells the base class which project to register with.
		super(CommonUtilities.SENDER_ID);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (gcmMessageDataSource1 != null) {
			gcmMessageDataSource1.close();
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		String userName = sharedPrefs.getString(AppUtils.UN_PREFERENCE,
				"Unknown");
		String mobNo = sharedPrefs.getString(AppUtils.USER_NAME_EDIT_TEXT_PREFERENCE,
				"");

		String emailAddress = sharedPrefs.getString(AppUtils.GTALK_USERID_PREFERENCE, "");
		// A stored email of four characters or fewer is treated as missing and is rebuilt from the
		// mobile number plus a suffix from a string resource.
		if (emailAddress.length() <= 4)
			emailAddress = mobNo + context.getString(R.string.reg_email);

		// The id is reported to the server only when a mobile number is stored; otherwise
		// registration completes locally without any report.
		if (!mobNo.equalsIgnoreCase("")) {

			ServerUtilities.register(context, registrationId, userName,
					emailAddress, mobNo);
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

	}

	@Override
	protected void onMessage(final Context context, final Intent intent) {
		final String message = intent.getExtras().getString("message");
		String title22 = intent.getExtras().getString("title");

		System.out.println("on message");
		generateNotification(context, message, title22);
		// The database write and the call into GCMmessageActivity are posted to the main looper,
		// so the static addNotification runs on the UI thread. The notification itself is issued
		// before this, on the service thread.
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {

			@Override
			public void run() {
				String sender = intent.getExtras().getString("sender");
				String title = intent.getExtras().getString("title");
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.US);
					String currentDate = sdf.format(new Date());
					// The data source is created and opened once, reused for later messages, and
					// closed in onDestroy.
					if (gcmMessageDataSource1 == null) {
						gcmMessageDataSource1 = new GcmMessageDataSource(
								context);
						gcmMessageDataSource1.open();
					}
					gcmMessageDataSource1.save(currentDate, message, sender,
							title);
					System.out.println("save msg database==" + message);
				} catch (Exception e) {
					e.printStackTrace();

				}
				if (isForeground("com.ralbetor.mobilerecharge.GCMmessageActivity")) {
					// show the new message on the open message screen
					GCMmessageActivity.addNotification(title, message, sender,
							"if demoactivity inforground");

				}

			}
		});
	}

	/**
	 * Walks every running task and returns true as soon as a task's top activity has exactly the
	 * given full class name; otherwise it returns false.
	 */
	public boolean isForeground(String myPackage) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(Integer.MAX_VALUE);

		boolean c=false;
        for ( int i=0; i<runningTaskInfo.size() ; i++ ){
		ComponentName componentInfo = runningTaskInfo.get(i).topActivity;

		if (componentInfo.getClassName().equals(myPackage) ){
			c=true;
			break;
		}
		else
			c=false;
        }

		return c;
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		String message = getString(R.string.gcm_deleted, total);
		CommonUtilities.displayMessage(context, message);

		// notifies user
		generateNotification(context, message, "");
	}

	@Override
	public void onError(Context context, String errorId) {
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_recoverable_error, errorId));
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private void generateNotification(Context context, String message,
			String title22) {
		System.out.println("generate notification");

		// Embedded blocks of the form {img:...,data:...} are replaced in the notification text by
		// numbered placeholders, so blocks on two separate lines become <Image1> and <Image2>.
		// Because .* is greedy and does not cross line breaks, two blocks on the same line match
		// as one span and become a single <Image1>.
		if (message.contains(",data:")) {
			final String REGEX = "\\{img:.*,data:.*\\}";
			Pattern p = Pattern.compile(REGEX);
			Matcher m = p.matcher(message); // get a matcher object
			int count = 1;
			while (m.find()) {
				String pat = m.group();
				String placeholder = "<Image" + count + ">";
				message = message.replace(pat, placeholder);
				count = count + 1;
			}
		}

		// A wake lock is held from here until the notification is posted and the sound is started.
		ServerUtilities.acquireWakeLock(context);
		int icon = R.drawable.smallicon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		String title = context.getString(R.string.app_name);
		Intent notificationIntent = new Intent(context,
				GCMmessageActivity.class);
		notificationIntent.putExtra("noti", "gcm");
		// set intent so it does not start a new activity
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// A random request code from 0 to 99 usually gives a distinct PendingIntent. When codes
		// collide, FLAG_UPDATE_CURRENT replaces the extras of the existing one.
		int ran = (int) (Math.random() * 100);
		PendingIntent intent = PendingIntent.getActivity(context, ran,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(message).setWhen(when).setContentTitle(title).setContentText(message).setContentIntent(intent).build();
		// Auto-cancel removes the notification when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Every notification uses id 0, so each new message replaces the previous notification
		// instead of stacking.
		notificationManager.notify(0, notification);
		playSound(context);

		ServerUtilities.releaseWakeLock();
	}

	/**
	 * Plays the default notification sound. Any exception is ignored, so a sound problem never
	 * interrupts notification handling.
	 */
	public static void playSound(Context context) {
		try {

			Ringtone r = RingtoneManager.getRingtone(context, Settings.System.DEFAULT_NOTIFICATION_URI);
			r.play();
		} catch (Exception e) {
		}

	}
}
