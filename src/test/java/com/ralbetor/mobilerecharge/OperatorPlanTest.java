/*
 * Robolectric tests for the recharge form. Before each test, a distributor account logs in and
 * item 0 is opened. The tests check that typing a number selects the operator from its prefix,
 * with a toast when none is found. They also check that the tariff plan list shows the circle,
 * enables only some tabs, filters by tab and fills the amount when a plan is clicked.
 */
package com.ralbetor.mobilerecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralbetor.stubs.StubServers;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OperatorPlanTest {

	@Rule
	public final ExternalResource mainThread = Ui.noNetworkOnMainThread();

	private Dialog form;

	@BeforeClass
	public static void servers() throws Exception {
		StubServers.start();
	}

	@Before
	public void rechargeDialog() throws Exception {
		// Each test gets a freshly logged-in home screen and an open recharge form.
		HomeScreenActivity home = Ui.login("9876500002", "4321");
		((GridView) home.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		form = Ui.dialog();
	}

	/**
	 * Returns the first child of a table row in the form: the spinner for the operator row, the
	 * EditText for the amount row.
	 */
	private View row(int id) {
		return ((ViewGroup) form.findViewById(id)).getChildAt(0);
	}

	@Test
	public void operatorFromNumberPrefix() throws Exception {
		Ui.typeNumber(form, "9876512345");
		assertEquals("Vodafone", ((Spinner) row(R.id.tableRow2my)).getSelectedItem());
		((Spinner) row(R.id.tableRow2my)).setSelection(0);
		Ui.typeNumber(form, "9555512345");
		assertEquals("Aircel", ((Spinner) row(R.id.tableRow2my)).getSelectedItem());
		assertEquals("Sorry!!!\nWe can not find Operator. Please manualy select Operator from list.",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tariffPlansFillTheAmount() throws Exception {
		Ui.typeNumber(form, "9876512345");
		// Opens the plan list in the background; the test waits for the dialog holding the plan
		// list view.
		form.findViewById(R.id.tableRow5my).performClick();
		Ui.dialogWith(R.id.ListViewplan);
		Dialog plans = Ui.dialog();
		assertEquals("Delhi NCR", Ui.text(plans, R.id.textopcir));
		// The top, topup and 2g tabs must be visible for this number, and 3g and mpp hidden.
		int[] tabs = { R.id.texttop, R.id.texttopup, R.id.text2g, R.id.text3g, R.id.textmpp };
		int[] shown = { View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE };
		for (int i = 0; i < tabs.length; i++) {
			assertEquals(shown[i], plans.findViewById(tabs[i]).getVisibility());
		}
		ListView list = (ListView) plans.findViewById(R.id.ListViewplan);
		// The first tab lists two plans, the first valued 50.00. The 2g tab lists one, and
		// clicking its value puts "98" into the amount field and closes the plan dialog.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("50.00", value(list, 0).getText().toString());
		plans.findViewById(R.id.text2g).performClick();
		assertEquals(1, list.getAdapter().getCount());
		value(list, 0).performClick();
		assertEquals("98", ((EditText) row(R.id.tableRow3my)).getText().toString());
		assertFalse(plans.isShowing());
	}

	/**
	 * Builds the row view for the given position and returns its value text, without the row being
	 * on screen.
	 */
	private static TextView value(ListView list, int position) {
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvalue);
	}
}
