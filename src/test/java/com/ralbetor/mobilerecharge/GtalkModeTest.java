/*
 * Robolectric tests for Gtalk mode, which each test sets up by storing 3 under "commode" before
 * any activity starts. They cover saving an account through the home grid's settings item,
 * rejecting a user id without a domain, and sending a recharge that a stub bot answers. Ticking
 * the reply dialog's checkbox copies the answer into the SMS inbox. A saved account logs in on
 * resume, which the tests watch through the activity's private "connection" field. With no saved
 * account, a request shows an error instead of sending.
 */
package com.ralbetor.mobilerecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralbetor.stubs.GtalkBot;
import com.ralbetor.stubs.StubServers;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GtalkModeTest {

	@Rule
	public final ExternalResource mainThread = Ui.noNetworkOnMainThread();

	private SharedPreferences prefs;

	@BeforeClass
	public static void servers() throws Exception {
		StubServers.start();
	}

	@Before
	public void gtalkMode() {
		// Uses the application's default preferences, the same store the activities read, so the
		// mode set here applies to every activity a test starts.
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit is synchronous, so the mode is already stored when setupActivity runs the home
		// screen's start-up.
		prefs.edit().putInt("commode", 3).commit();
	}

	private static void menu(HomeScreenActivity home, int item) {
		((GridView) home.findViewById(R.id.gridView1)).performItemClick(null, item, item);
	}

	/**
	 * Fills the three fields of the settings dialog from item 12 and presses save; only the user
	 * id varies between calls.
	 */
	private static void saveAccount(HomeScreenActivity home, String user) {
		menu(home, 12);
		Dialog settings = Ui.dialog();
		((EditText) settings.findViewById(R.id.gtalkuserid)).setText(user);
		((EditText) settings.findViewById(R.id.gtalkpassword)).setText("ravipass");
		((EditText) settings.findViewById(R.id.gtalkrecipientuserid)).setText("recharge.desk@gmail.com");
		settings.findViewById(R.id.btngtalksave).performClick();
	}

	@Test
	public void settingsLogInAndRechargeReplyGoesToInbox() throws Exception {
		HomeScreenActivity home = Robolectric.setupActivity(HomeScreenActivity.class);
		// A user id without a domain is refused with a toast and nothing is stored. The still-open
		// settings dialog is dismissed before it is opened again.
		saveAccount(home, "ravi.kumar");
		assertEquals("Please enter valid UserId.", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getString("gtalkuser", ""));
		Ui.dialog().dismiss();
		saveAccount(home, "ravi.kumar@gmail.com");
		// A valid save shows progress, and the stored user and recipient are checked only after it
		// ends.
		Ui.afterProgress();
		assertEquals("ravi.kumar@gmail.com", prefs.getString("gtalkuser", ""));
		assertEquals("recharge.desk@gmail.com", prefs.getString("gtalkrecipient", ""));

		menu(home, 0);
		Dialog form = Ui.dialog();
		// Number, operator index 1 and amount 50 are entered, then the form's OK and the confirm
		// dialog's OK are pressed in order.
		Ui.typeNumber(form, "9876543210");
		((Spinner) ((ViewGroup) form.findViewById(R.id.tableRow2my)).getChildAt(0)).setSelection(1);
		((EditText) ((ViewGroup) form.findViewById(R.id.tableRow3my)).getChildAt(0)).setText("50");
		form.findViewById(R.id.BTN_OK).performClick();
		Ui.dialog().findViewById(R.id.BTN_OK1).performClick();
		assertEquals("Request successfully sent to Gtalk Server.\nYou will get Response in short time.",
				Ui.text(Ui.dialog(), R.id.textViewmsg1));

		// The answer comes back asynchronously, so the test waits for a dialog with the Gtalk
		// message view before reading it.
		Ui.dialogWith(R.id.textViewmsg1g);
		// The bot must have received the command prefixed with the sender's id.
		assertTrue(GtalkBot.received.contains("ravi.kumar@gmail.com: AT 9876543210 50"));
		Dialog reply = Ui.dialog();
		assertEquals("recharge.desk@gmail.com", Ui.text(reply, R.id.textViewtitle1g));
		String answer = Ui.text(reply, R.id.textViewmsg1g);
		assertTrue(answer, answer.matches("Recharge Success\\. Txn ID \\d+: AT 9876543210 Rs 50\\.00\\. Your Balance is Rs .*"));
		((CheckBox) reply.findViewById(R.id.checkBox1g)).setChecked(true);
		reply.findViewById(R.id.BTN_OK1g).performClick();
		// The first insert recorded on the content resolver must target the SMS inbox, with the
		// recipient as address and the reply text unchanged as body.
		ShadowContentResolver.InsertStatement inserted = shadowOf(home.getContentResolver()).getInsertStatements().get(0);
		assertEquals("content://sms/inbox", inserted.getUri().toString());
		assertEquals("recharge.desk@gmail.com", inserted.getContentValues().getAsString("address"));
		assertEquals(answer, inserted.getContentValues().getAsString("body"));
	}

	@Test
	public void savedAccountLogsInOnResume() throws Exception {
		// Credentials are stored before the activity starts, so the home screen can log in without
		// the settings dialog.
		prefs.edit().putString("gtalkuser", "ravi.kumar@gmail.com").putString("gtalkpass", "ravipass")
				.putString("gtalkrecipient", "recharge.desk@gmail.com").commit();
		final HomeScreenActivity home = Robolectric.setupActivity(HomeScreenActivity.class);
		// The connection is private, so it is read by reflection; the wait ends only when it
		// exists and reports authenticated.
		final Field connection = HomeScreenActivity.class.getDeclaredField("connection");
		connection.setAccessible(true);
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return connection.get(home) != null && ((XMPPConnection) connection.get(home)).isAuthenticated();
			}
		});
		// Item 4 is answered through the Gtalk reply dialog, whose text must start with the
		// balance prefix.
		menu(home, 4);
		Ui.dialog().findViewById(R.id.BTN_OK1).performClick();
		assertTrue(Ui.text(Ui.dialogWith(R.id.textViewmsg1g), R.id.textViewmsg1g).startsWith("Your Balance is Rs "));
	}

	@Test
	public void requestWithoutSavedAccount() throws Exception {
		final HomeScreenActivity home = Robolectric.setupActivity(HomeScreenActivity.class);
		// Waiting for the news text gives the home screen time to finish its start-up before the
		// menu is used.
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) home.findViewById(R.id.textViewnews)).getText().toString()
						.startsWith("Double commission on all DTH recharges this week.");
			}
		});
		// With no user id saved, item 4 shows an error dialog telling the user to fill in the
		// Gtalk settings.
		menu(home, 4);
		assertEquals("Sender UserId is not valid.\nPlease go to => GTalk Setting and Enter valid Sender UserId.",
				Ui.text(Ui.dialog(), R.id.textViewmsg1));
	}
}
