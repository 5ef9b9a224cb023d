/*
 * Checks SMS communication mode, which each test selects by storing commode = 1 before any screen
 * opens. Gateway numbers are managed on the gateway settings screen and kept comma-joined under
 * all_gatewaynumbers. The settings screen offers those numbers as choices for gatewaynumber. A
 * request made from the home grid is confirmed in a second dialog. It then goes out through
 * SmsManager, whose shadow records the last text sent.
 */
package com.ralbetor.mobilerecharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SmsModeTest {

	private SharedPreferences prefs;

	@Before
	public void smsMode() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit() writes synchronously, so screens set up next already see SMS mode.
		prefs.edit().putInt("commode", 1).commit();
	}

	/**
	 * Reads every adapter item as a String, in list order.
	 */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add((String) list.getAdapter().getItem(i));
		}
		return rows;
	}

	/**
	 * Message text of the alert dialog shown last.
	 */
	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Clicks the button, types into the first child of tableRow1my in the dialog that opens, and
	 * confirms with BTN_OK.
	 */
	private static void enterNumber(GatewaySettingsActivity screen, int button, String number) {
		screen.findViewById(button).performClick();
		Dialog dialog = Ui.dialog();
		((EditText) ((ViewGroup) dialog.findViewById(R.id.tableRow1my)).getChildAt(0)).setText(number);
		dialog.findViewById(R.id.BTN_OK).performClick();
	}

	@Test
	public void gatewaySettingsAddUpdateRemove() {
		GatewaySettingsActivity screen = Robolectric.setupActivity(GatewaySettingsActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.lvgatway);
		// A blank number is rejected with an alert and nothing is added.
		enterNumber(screen, R.id.btngsadd, "");
		assertEquals("Number field is blank.", alert());
		Ui.dialog().dismiss();
		enterNumber(screen, R.id.btngsadd, "9000011111");
		enterNumber(screen, R.id.btngsadd, "9000022222");
		assertEquals(Arrays.asList("9000011111", "9000022222"), rows(list));
		// Numbers are stored joined by commas in the order they were added.
		assertEquals("9000011111,9000022222", prefs.getString("all_gatewaynumbers", ""));

		screen.findViewById(R.id.btngsupdate).performClick();
		// Update with no row selected only shows an alert; the item click next selects position 1,
		// the second number.
		assertEquals("Please select item.", alert());
		list.performItemClick(null, 1, 1);
		enterNumber(screen, R.id.btngsupdate, "9000033333");
		assertEquals(Arrays.asList("9000011111", "9000033333"), rows(list));

		list.performItemClick(null, 0, 0);
		screen.findViewById(R.id.btngsremove).performClick();
		// Remove asks for confirmation; idling the main looper runs the work posted by the
		// positive button before the list is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("9000033333"), rows(list));
		assertEquals("9000033333", prefs.getString("all_gatewaynumbers", ""));
	}

	@Test
	public void settingsSaveAndHomeUsesThem() {
		// The gateway choices of the settings screen are taken from this comma-joined list.
		prefs.edit().putString("all_gatewaynumbers", "9000011111,9000022222").commit();
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		EditTextPreference pin = (EditTextPreference) settings.findPreference("pin");
		pin.setText("4567");
		EditTextPreference mobile = (EditTextPreference) settings.findPreference("username");
		mobile.setText("9876500001");
		ListPreference gateway = (ListPreference) settings.findPreference("gatewaynumber");
		assertEquals(Arrays.asList("9000011111", "9000022222"), Arrays.asList(gateway.getEntryValues()));
		gateway.setValue("9000022222");
		// A 4-digit PIN is summarised as four asterisks, while the mobile number shows as typed
		// and is saved under username.
		assertEquals("****", pin.getSummary().toString());
		assertEquals("9876500001", mobile.getSummary().toString());
		assertEquals("9876500001", prefs.getString("username", ""));

		HomeScreenActivity home = Robolectric.setupActivity(HomeScreenActivity.class);
		((GridView) home.findViewById(R.id.gridView1)).performItemClick(null, 4, 4);
		Ui.dialog().findViewById(R.id.BTN_OK1).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("9000022222", sms.getDestinationAddress());
		assertEquals("MBD CB", sms.getText());
		assertEquals("4567", AppUtils.RECHARGE_REQUEST_PIN);
	}

	/**
	 * Fills up to three form rows in order, so a fourth value would run past rows; a Spinner row
	 * takes its value as an index, and any other row as text.
	 */
	private static ShadowSmsManager.TextSmsParams request(HomeScreenActivity home, int item, String... values) {
		((GridView) home.findViewById(R.id.gridView1)).performItemClick(null, item, item);
		Dialog form = Ui.dialog();
		int[] rows = { R.id.tableRow1my, R.id.tableRow2my, R.id.tableRow3my };
		int row = 0;
		for (String value : values) {
			ViewGroup tableRow = (ViewGroup) form.findViewById(rows[row++]);
			if (tableRow.getChildAt(0) instanceof Spinner) {
				((Spinner) tableRow.getChildAt(0)).setSelection(Integer.parseInt(value));
			} else {
				((EditText) tableRow.getChildAt(0)).setText(value);
			}
		}
		form.findViewById(R.id.BTN_OK).performClick();
		// Each request needs two confirmations: BTN_OK on the form, then BTN_OK1 on the dialog it
		// opens.
		Ui.dialog().findViewById(R.id.BTN_OK1).performClick();
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void requestsGoBySmsToTheGateway() {
		prefs.edit().putString("all_gatewaynumbers", "9000011111").putString("gatewaynumber", "9000011111").commit();
		HomeScreenActivity home = Robolectric.setupActivity(HomeScreenActivity.class);
		// Item 0 (Recharge) with number, spinner index 1 and amount 50 becomes "MBD AT 9876543210
		// 50"; item 6 (Payment Transfer) joins its fields with dots instead.
		ShadowSmsManager.TextSmsParams sms = request(home, 0, "9876543210", "1", "50");
		assertEquals("9000011111", sms.getDestinationAddress());
		assertEquals("MBD AT 9876543210 50", sms.getText());
		assertEquals("MBD TR.9876500003.100", request(home, 6, "9876500003", "100").getText());
	}

	@Test
	public void withoutGatewayTheDefaultNumberIsUsed() {
		HomeScreenActivity home = Robolectric.setupActivity(HomeScreenActivity.class);
		((GridView) home.findViewById(R.id.gridView1)).performItemClick(null, 4, 4);
		Ui.dialog().findViewById(R.id.BTN_OK1).performClick();
		// With no gateway stored, the request goes to the default number 9000012345.
		assertEquals("9000012345", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
	}

	@Test
	public void smsMenuGrid() {
		HomeScreenActivity home = Robolectric.setupActivity(HomeScreenActivity.class);
		GridView grid = (GridView) home.findViewById(R.id.gridView1);
		ListAdapter menu = grid.getAdapter();
		// The SMS-mode grid offers these 13 entries in this order.
		assertEquals(13, menu.getCount());
		String[] labels = { "Recharge", "DTH", "Special Recharge", "PostPaid", "Balance Enquiry", "Downline Balance",
				"Payment Transfer", "Payment Revert", "Last Transaction", "Recharge Status", "Create User",
				"Bank Details", "Gateway Settings" };
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], ((TextView) menu.getView(i, null, grid).findViewById(R.id.textViewgrid)).getText().toString());
		}
	}
}
