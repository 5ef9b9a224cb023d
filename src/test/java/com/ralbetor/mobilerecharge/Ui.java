package com.ralbetor.mobilerecharge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: drives the app's screens the way a user would and waits for its background work. */
class Ui {

	/**
	 * Taken once when the class loads, so every test gets the original selector back in after.
	 */
	private static final ProxySelector SYSTEM = ProxySelector.getDefault();

	/**
	 * Plays the platform's rule for the app's target SDK (11 and above), which Robolectric leaves out: a
	 * connection (HTTP, HTTPS or XMPP) opened on the main thread throws NetworkOnMainThreadException.
	 */
	static ExternalResource noNetworkOnMainThread() {
		return new ExternalResource() {
			private final Thread main = Thread.currentThread();

			private final ConnectionCreationListener xmpp = new ConnectionCreationListener() {
				public void connectionCreated(Connection connection) {
					check();
				}
			};

			private void check() {
				// Only the thread that created the rule counts as main; background threads may
				// connect freely.
				if (Thread.currentThread() == main) {
					throw new NetworkOnMainThreadException();
				}
			}

			protected void before() {
				Connection.addConnectionCreationListener(xmpp);
				// HttpURLConnection asks the default ProxySelector before connecting, so this
				// catches HTTP and HTTPS; routing is still left to the system selector.
				ProxySelector.setDefault(new ProxySelector() {
					public List<Proxy> select(URI uri) {
						check();
						return SYSTEM.select(uri);
					}

					public void connectFailed(URI uri, SocketAddress address, IOException e) {
					}
				});
			}

			protected void after() {
				Connection.removeConnectionCreationListener(xmpp);
				ProxySelector.setDefault(SYSTEM);
			}
		};
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 200 tries 50 ms apart, about 10 s; the main looper is idled on each try so results
		// posted back to the UI thread are handled.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("timed out", false);
	}

	/** Waits for the background request to open a dialog holding the view id, and returns that dialog. */
	static Dialog dialogWith(final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialog().findViewById(id) != null;
			}
		});
		return dialog();
	}

	/** Types a number in the request dialog and waits for the operator look-up that ten digits start. */
	static void typeNumber(Dialog form, String number) throws Exception {
		((EditText) ((ViewGroup) form.findViewById(R.id.tableRow1my)).getChildAt(0)).setText(number);
		afterProgress();
	}

	/** Waits for the background work behind the progress dialog shown last; returns the dialog shown last then. */
	static Dialog afterProgress() throws Exception {
		final Dialog progress = dialog();
		// Call only right after an action that shows a progress dialog; otherwise this fails at
		// once.
		assertTrue(progress instanceof ProgressDialog);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		});
		return dialog();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The activity that activity started, set up. */
	static <T extends Activity> T next(Activity activity, Class<T> type) throws Exception {
		final Activity from = activity;
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity consumes the intent, so it is kept here for the checks
				// below.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertTrue(started[0].getComponent().getClassName(),
				started[0].getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Logs in on the login screen and returns the home screen it opens. */
	static HomeScreenActivity login(String mobile, String pin) throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((TextView) login.findViewById(R.id.et_un)).setText(mobile);
		((TextView) login.findViewById(R.id.et_pw)).setText(pin);
		login.findViewById(R.id.btn_login).performClick();
		return next(login, HomeScreenActivity.class);
	}
}
