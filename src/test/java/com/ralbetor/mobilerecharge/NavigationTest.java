/*
 * Robolectric tests for moving between screens, run without stub servers. They check the header
 * popup menu and home button, where Back leads from settings and about for each stored
 * activity-stack value, and the texts on the about and bank details screens. Picking a recharge
 * number from contacts is checked against a fake contacts provider registered under the contacts
 * authority. Each check starts a fresh activity and reads the next started activity's class name.
 */
package com.ralbetor.mobilerecharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	private static HomeScreenActivity home(int mode) {
		// The mode must be committed before setupActivity, since the home screen reads it while
		// starting.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("commode", mode).commit();
		return Robolectric.setupActivity(HomeScreenActivity.class);
	}

	/**
	 * Clicks the header menu button, then looks up the button inside the newest popup window that
	 * the application has shown.
	 */
	private static View headerMenu(Activity screen, int button) {
		screen.findViewById(R.id.btncmnmenuabt).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView().findViewById(button);
	}

	/**
	 * Reads and consumes the next intent the screen started, so each call sees only one started
	 * activity.
	 */
	private static String next(Activity screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void headerMenuAndHomeFromTheHomeScreen() {
		// A fresh home screen is built before each click, so every check reads only the activity
		// started by that one click.
		HomeScreenActivity home = home(1);
		headerMenu(home, R.id.btnppsetting).performClick();
		assertEquals(SettingsActivity.class.getName(), next(home));
		home = home(1);
		headerMenu(home, R.id.btnppaboutus).performClick();
		assertEquals(Aboutus.class.getName(), next(home));
		home = home(1);
		home.findViewById(R.id.btncmnhomeabt).performClick();
		assertEquals(MobileRechargeActivity.class.getName(), next(home));
		// In mode 2 the settings entry of the header menu is hidden.
		assertEquals(View.GONE, headerMenu(home(2), R.id.btnppsetting).getVisibility());
	}

	@Test
	public void backGoesWhereTheActivityStackSays() {
		// Stack values run 1 to 4 and map to screens[stack - 1]: a stored 3 must send Back to
		// HomeScreenActivity, from both about and settings.
		Class<?>[] screens = { MobileRechargeActivity.class, LoginActivity.class, HomeScreenActivity.class,
				GatewaySettingsActivity.class };
		for (Class<? extends Activity> from : new Class[] { Aboutus.class, SettingsActivity.class }) {
			for (int stack = 1; stack <= screens.length; stack++) {
				PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
						.putInt("activitystack", stack).commit();
				Activity screen = Robolectric.setupActivity(from);
				screen.onBackPressed();
				assertEquals(screens[stack - 1].getName(), next(screen));
			}
		}
	}

	/**
	 * Walks the view tree depth first and collects the full text of every TextView, including
	 * subclasses such as buttons. Children of a TextView are not visited.
	 */
	private static List<String> texts(View view, List<String> found) {
		if (view instanceof TextView) {
			found.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	@Test
	public void aboutAndBankDetails() {
		Aboutus about = Robolectric.setupActivity(Aboutus.class);
		List<String> shown = texts(about.getWindow().getDecorView(), new ArrayList<String>());
		for (int id : new int[] { R.string.about_address, R.string.about_contacts, R.string.about_website,
				R.string.about_email, R.string.version_name, R.string.demo_version_info }) {
			// Each string must equal the whole text of some view; a partial match fails.
			assertEquals(true, shown.contains(about.getString(id)));
		}
		HomeScreenActivity home = home(1);
		((GridView) home.findViewById(R.id.gridView1)).performItemClick(null, 11, 11);
		shown = texts(Ui.dialog().getWindow().getDecorView(), new ArrayList<String>());
		for (int id : new int[] { R.string.bank_name, R.string.bank_accname, R.string.bank_accno,
				R.string.bank_branchname, R.string.bank_ifsccode }) {
			assertEquals(true, shown.contains(home.getString(id)));
		}
	}

	/** The phone's contacts provider. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor contacts = new MatrixCursor(new String[] { "display_name", "data1" });
			contacts.addRow(new Object[] { "Zara", "+91 98765-43210" });
			contacts.addRow(new Object[] { "Amit", "9123456789" });
			contacts.addRow(new Object[] { "Mohan", "080 2345 6789" });
			return contacts;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void numberFromContacts() {
		// Registering under ContactsContract.AUTHORITY routes the app's contact queries to the
		// fake provider above.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		HomeScreenActivity home = home(1);
		((GridView) home.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		Dialog form = Ui.dialog();
		ViewGroup numberRow = (ViewGroup) form.findViewById(R.id.tableRow1my);
		// The second child of the number row opens the contact picker.
		numberRow.getChildAt(1).performClick();
		Dialog picker = Ui.dialog();
		ListView list = (ListView) picker.findViewById(R.id.ListView01);
		// Items read name, newline, number, sorted by name, so Amit comes first and Zara third,
		// though the provider returns Zara first.
		assertEquals("Amit\n9123456789", list.getAdapter().getItem(0));
		assertEquals("Zara\n+91 98765-43210", list.getAdapter().getItem(2));
		((EditText) picker.findViewById(R.id.EditText01)).setText("Za");
		// Filtering runs through the main looper, so the looper is idled before the count is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The picked "+91 98765-43210" must land as the ten digits "9876543210", without the
		// country code, spaces or dash.
		assertEquals("9876543210", ((EditText) numberRow.getChildAt(0)).getText().toString());
	}
}
