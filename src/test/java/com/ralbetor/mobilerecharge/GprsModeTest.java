/*
 * Robolectric tests that drive the GPRS-mode screens against stub servers started once per class.
 * They cover login, balance, recharges, the transaction list, complaints, transfers, the credit
 * and debit lists, PIN change, DTH booking and payment requests. Helpers click the home grid by
 * item position, fill dialog rows through their first child view, and pass the shown confirm
 * dialog to get the answering dialog. Background loads are awaited by handing a condition to
 * Ui.waitFor. Balances are checked against a figure fetched straight from the stub server with
 * CustomHttpClient.
 */
package com.ralbetor.mobilerecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralbetor.stubs.StubServers;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GprsModeTest {

	@Rule
	public final ExternalResource mainThread = Ui.noNetworkOnMainThread();

	/**
	 * Runs once before any test in the class, so every test shares the same stub servers and any
	 * state they keep.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		StubServers.start();
	}

	/**
	 * Returns the text exactly as shown, so comparisons depend on the display formatting matching
	 * the server's figure.
	 */
	private static String balance(HomeScreenActivity home) {
		return ((TextView) home.findViewById(R.id.textuserbalance)).getText().toString();
	}

	/** Waits for the balance that the home screen loads in the background to read the given figure. */
	private static void waitForBalance(final HomeScreenActivity home, final String figure) throws Exception {
		// Compares whole strings, so a figure such as "1234.50" must match the displayed text
		// character for character.
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return balance(home).equals(figure);
			}
		});
	}

	/** Logs in and waits for the balance that the home screen then loads. */
	private static HomeScreenActivity login(String mobile, String pin) throws Exception {
		// Waits on an independent server fetch rather than a fixed value, so the tests do not
		// depend on the starting balance.
		HomeScreenActivity home = Ui.login(mobile, pin);
		waitForBalance(home, serverBalance(mobile, pin));
		return home;
	}

	/**
	 * Runs the GET on a fresh thread through a FutureTask and blocks on get(), which rethrows any
	 * request failure wrapped in an ExecutionException. The "+" after Bal encodes a space in the
	 * query. The reply "Your Balance is Rs 1234.50" becomes "1234.50" after the prefix is removed
	 * and the result is trimmed.
	 */
	private static String serverBalance(final String mobile, final String pin) throws Exception {
		FutureTask<String> get = new FutureTask<String>(new Callable<String>() {
			public String call() throws Exception {
				return CustomHttpClient.executeHttpGet("https://www.rechargehub.example/ReCharge/APIs.aspx?Mob="
						+ mobile + "&message=Bal+" + pin);
			}
		});
		new Thread(get).start();
		return get.get().replace("Your Balance is Rs", "").trim();
	}

	/**
	 * Passes the item index as both position and id, with no row view, which is enough to fire the
	 * grid's item-click listener.
	 */
	private static void menu(HomeScreenActivity home, int item) {
		GridView grid = (GridView) home.findViewById(R.id.gridView1);
		grid.performItemClick(null, item, item);
	}

	/**
	 * Assumes the row's first child is the EditText; a layout change there would break the cast.
	 */
	private static EditText field(Dialog dialog, int row) {
		return (EditText) ((ViewGroup) dialog.findViewById(row)).getChildAt(0);
	}

	/** Fills the open request dialog, confirms it and returns the dialog that answers. */
	private static Dialog confirm(Dialog form) throws Exception {
		form.findViewById(R.id.BTN_OK).performClick();
		return confirmShown();
	}

	/**
	 * Checks the confirm title before pressing its OK, then returns the dialog that
	 * Ui.afterProgress returns, which the callers treat as the answer.
	 */
	private static Dialog confirmShown() throws Exception {
		Dialog confirm = Ui.dialog();
		assertEquals("Confirm Details", Ui.text(confirm, R.id.textViewtitle1));
		confirm.findViewById(R.id.BTN_OK1).performClick();
		return Ui.afterProgress();
	}

	/** Opens a form that loads its list in the background, and returns it with the list loaded. */
	private static Dialog loadedForm(HomeScreenActivity home, int item) throws Exception {
		menu(home, item);
		// The shown-dialog list is read before the progress ends, and the entry just before the
		// last is taken as the form, since the load adds a dialog after it.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		Ui.afterProgress();
		return shown.get(shown.size() - 2);
	}

	/**
	 * operator is a spinner index, not a name; the result is the message text of the answer
	 * dialog.
	 */
	private static String recharge(HomeScreenActivity home, String number, int operator, String amount)
			throws Exception {
		menu(home, 0);
		Dialog form = Ui.dialog();
		Ui.typeNumber(form, number);
		((Spinner) ((ViewGroup) form.findViewById(R.id.tableRow2my)).getChildAt(0)).setSelection(operator);
		field(form, R.id.tableRow3my).setText(amount);
		return Ui.text(confirm(form), R.id.textViewmsg1);
	}

	@Test
	public void loginShowsUserAndBalanceThenNews() throws Exception {
		final HomeScreenActivity home = login("9876500002", "4321");
		assertEquals("Distributor", ((TextView) home.findViewById(R.id.textusertype)).getText().toString());
		assertEquals("Asha Traders", ((TextView) home.findViewById(R.id.textusername)).getText().toString());
		// Logging in through GPRS leaves mode 2 stored under "commode".
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(home).getInt("commode", 0));
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) home.findViewById(R.id.textViewnews)).getText().toString()
						.startsWith("Double commission on all DTH recharges this week.");
			}
		});
	}

	@Test
	public void loginErrors() throws Exception {
		// With a mobile number but no PIN, the error appears at once and no dialog opens. With a
		// wrong PIN the error arrives only after a background check, so it is awaited.
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((TextView) login.findViewById(R.id.et_un)).setText("9876500001");
		login.findViewById(R.id.btn_login).performClick();
		final TextView error = (TextView) login.findViewById(R.id.tv_error);
		assertEquals("Please enter Pin.", error.getText().toString());
		assertNull(ShadowDialog.getLatestDialog());

		((TextView) login.findViewById(R.id.et_pw)).setText("9999");
		login.findViewById(R.id.btn_login).performClick();
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return error.getText().toString().equals("Invalid Mobile No or Pin.");
			}
		});
	}

	@Test
	public void rechargesListComplaintAndBalance() throws Exception {
		HomeScreenActivity home = login("9876500001", "1234");
		// The balance before the recharge is parsed so the later drop can be checked to within
		// 0.001: a start of 1000.00 must read 950.00 after the 50 recharge.
		double before = Double.parseDouble(balance(home));
		String answer = recharge(home, "9123400001", 1, "50");
		assertTrue(answer, answer.startsWith("Recharge Success. Txn ID "));
		assertTrue(answer, answer.contains("Airtel 9123400001 Rs 50.00"));
		// The display updates in the background, so the test waits for it to match the server
		// before comparing.
		waitForBalance(home, serverBalance("9876500001", "1234"));
		assertEquals(before - 50, Double.parseDouble(balance(home)), 0.001);
		Ui.dialog().findViewById(R.id.BTN_OK1).performClick();
		// A second recharge makes the 20 recharge the newest row at position 0 and the earlier 50
		// recharge the row at position 1.
		recharge(home, "9123400002", 12, "20");
		Ui.dialog().findViewById(R.id.BTN_OK1).performClick();

		menu(home, 8);
		Dialog list = confirmShown();
		ListView transactions = (ListView) list.findViewById(R.id.lvtransaction123);
		assertTrue(transactions.getAdapter().getCount() >= 2);
		TextView newest = (TextView) transactions.getAdapter().getView(0, null, transactions).findViewById(R.id.txtrow1);
		assertEquals("SUCCESS - 20.00 - 9123400002", newest.getText().toString());
		// Row 1 is the 50 recharge; pressing OK on its detail dialog leads to the complaint form
		// for that transaction.
		transactions.performItemClick(null, 1, 1);
		Dialog detail = Ui.dialog();
		assertTrue(Ui.text(detail, R.id.textViewmsg1).contains("Mobile : 9123400001"));
		detail.findViewById(R.id.BTN_OK1).performClick();
		Dialog complaint = Ui.dialog();
		assertEquals("Complaint", Ui.text(complaint, R.id.textViewtitle));
		field(complaint, R.id.tableRow2my).setText("not credited");
		String filed = Ui.text(confirm(complaint), R.id.textViewmsg1);
		assertTrue(filed, filed.matches("Complaint registered\\. Complaint ID \\d+ for Txn ID \\d+ \\(not credited\\)\\."));
	}

	@Test
	public void transferThenCreditAndDebitLists() throws Exception {
		// Transfers 100 through item 6. Item 13 must then list exactly two credits, and item 14 at
		// least one debit, whose detail names the receiving account.
		HomeScreenActivity home = login("9876500001", "1234");
		menu(home, 6);
		Dialog form = Ui.dialog();
		field(form, R.id.tableRow1my).setText("9876500002");
		field(form, R.id.tableRow2my).setText("100");
		assertTrue(Ui.text(confirm(form), R.id.textViewmsg1).startsWith("Rs 100.00 transferred to Asha Traders"));

		menu(home, 13);
		ListView credits = (ListView) confirmShown().findViewById(R.id.lvtransaction111);
		assertEquals(2, credits.getAdapter().getCount());
		assertEquals("1000.00 - 2000.00 - Credit", ((TextView) credits.getAdapter().getView(0, null, credits)
				.findViewById(R.id.txtrow1)).getText().toString());
		menu(home, 14);
		ListView debits = (ListView) confirmShown().findViewById(R.id.lvtransaction111);
		assertTrue(debits.getAdapter().getCount() >= 1);
		debits.performItemClick(null, 0, 0);
		assertTrue(Ui.text(Ui.dialog(), R.id.textViewmsg1).contains("UserName : Asha Traders"));
	}

	@Test
	public void changePin() throws Exception {
		// The wrong old PIN only raises a toast and leaves the form open, so the same form is
		// refilled. The balance is blanked first, so the final wait cannot pass on stale text. It
		// passes only once the balance reloads with the new PIN, which must also be stored under
		// "pin".
		HomeScreenActivity home = login("9876500003", "1111");
		menu(home, 15);
		Dialog form = Ui.dialog();
		field(form, R.id.tableRow1my).setText("2222");
		field(form, R.id.tableRow2my).setText("3333");
		form.findViewById(R.id.BTN_OK).performClick();
		assertEquals("Old Pin wrong.", ShadowToast.getTextOfLatestToast());

		field(form, R.id.tableRow1my).setText("1111");
		((TextView) home.findViewById(R.id.textuserbalance)).setText("");
		confirm(form);
		assertEquals("3333", PreferenceManager.getDefaultSharedPreferences(home).getString("pin", ""));
		waitForBalance(home, serverBalance("9876500003", "3333"));
	}

	@Test
	public void dthBookingAndPaymentRequest() throws Exception {
		// Item 16 loads three providers in the background. A five-digit mobile is rejected with a
		// toast before any request is sent. The request is retried with a ten-digit number and the
		// provider at index 1.
		HomeScreenActivity home = login("9876500001", "1234");
		Dialog form = loadedForm(home, 16);
		Spinner providers = (Spinner) form.findViewById(R.id.spindthprovider);
		assertEquals(3, providers.getAdapter().getCount());
		assertEquals("Dish TV", ((DthPayBean) providers.getAdapter().getItem(1)).getDpname());
		((EditText) form.findViewById(R.id.edtdthmob)).setText("98765");
		((EditText) form.findViewById(R.id.edtdthname)).setText("Ravi");
		((EditText) form.findViewById(R.id.edtdthaddress)).setText("Main Road, Surat");
		form.findViewById(R.id.BTN_DTHreq).performClick();
		assertEquals("Invalid Mobile No.", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.edtdthmob)).setText("9123400003");
		providers.setSelection(1);
		form.findViewById(R.id.BTN_DTHreq).performClick();
		Ui.dialogWith(R.id.textViewmsg1);
		assertTrue(Ui.text(Ui.dialog(), R.id.textViewmsg1).matches(
				"DTH booking \\d+ registered: Dish TV for Ravi, Main Road, Surat, Mobile 9123400003\\."));

		// Item 17 loads two banks; index 1 is selected, and the answer must name that bank
		// together with the typed reference and amount.
		form = loadedForm(home, 17);
		Spinner banks = (Spinner) form.findViewById(R.id.spinbanknam);
		assertEquals(2, banks.getAdapter().getCount());
		banks.setSelection(1);
		((EditText) form.findViewById(R.id.edtprbank)).setText("Canara Bank");
		((EditText) form.findViewById(R.id.edtpraccno)).setText("12345678");
		((EditText) form.findViewById(R.id.edtprutrref)).setText("UTR991");
		((EditText) form.findViewById(R.id.edtpramnt)).setText("2500");
		form.findViewById(R.id.BTN_OK111).performClick();
		Ui.dialogWith(R.id.textViewmsg1);
		assertTrue(Ui.text(Ui.dialog(), R.id.textViewmsg1).matches(
				"Payment request \\d+ of Rs 2500\\.00 by Cash to HDFC Bank \\(Ref UTR991\\) registered for Ravi Kumar\\."));
	}
}
