/*
 * Lets the user keep a list of gateway numbers, stored as one comma-separated string under
 * "all_gatewaynumbers" in the default preferences. onResume and resetListView split that string
 * into gatewayNos and wrap it in a fresh ArrayAdapter, and tapping a row records its position in
 * the static selectedItemIndex. The add, update and remove buttons open dialogs that edit
 * gatewayNos, rebuild the string through AppUtils.arrayToString, write it back, and then reload
 * the list, which also clears the selection. A menu button shows a popup leading to the settings
 * or about screen, and the home button and back lead to different screens.
 */
package com.ralbetor.mobilerecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

public class GatewaySettingsActivity extends Activity {
	private Button btncmnmenuabt, btncmnhomeabt;
	private ListView lvgatway;
	private LinearLayout linlayformenuabt;

	Integer[] mThumbIdsfinal2 = {};

	/**
	 * Backs the list adapter; the dialogs write into this array and then persist it.
	 */
	private String[] gatewayNos = {};
	/**
	 * Static so getSelectedIndex can report it; -1 means no row is selected, and update and remove
	 * refuse to act in that case.
	 */
	private static int selectedItemIndex = -1;
	private Dialog myDialog;
	private ArrayAdapter<String> gatwayAdapter;
	private SharedPreferences gatewayPreferences;
	/**
	 * Reassigned each time a dialog opens, so the OK handlers read the field from the most recent
	 * dialog.
	 */
	private EditText gtNumberEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.gatwaysettings);

		lvgatway = (ListView) findViewById(R.id.lvgatway);
		Button btngsadd = (Button) findViewById(R.id.btngsadd);
		Button btngsupdate = (Button) findViewById(R.id.btngsupdate);
		Button btngsremove = (Button) findViewById(R.id.btngsremove);
		btncmnmenuabt = (Button) findViewById(R.id.btncmnmenuabt);
		btncmnhomeabt = (Button) findViewById(R.id.btncmnhomeabt);
		linlayformenuabt = (LinearLayout) findViewById(R.id.linlayformenuabt);

		lvgatway.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				// The position is kept until the next reload; single choice mode also highlights
				// the row.
				selectedItemIndex = position;
			}
		});

		btngsadd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// A fresh EditText is built for each dialog because a view can belong to only one
				// parent; it is placed into the layout's tableRow1my.
				gtNumberEditText = new EditText(GatewaySettingsActivity.this);
				gtNumberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				gtNumberEditText.setFilters(new InputFilter[] { new InputFilterMinMaxLength(
						0, 10) });
				myDialog = new Dialog(GatewaySettingsActivity.this);
				myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				myDialog.setContentView(R.layout.mydialog);
				myDialog.setCancelable(false);
				((TextView) myDialog.findViewById(R.id.textViewtitle))
						.setText("Add Gateway Number");
				TableRow.LayoutParams fieldparams = new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
						1.0f);
				gtNumberEditText.setLayoutParams(fieldparams);
				TableRow tableRow = (TableRow) myDialog
						.findViewById(R.id.tableRow1my);
				tableRow.addView(gtNumberEditText);

				Button buttonOK = (Button) myDialog.findViewById(R.id.BTN_OK);
				buttonOK.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						String newNumber = (gtNumberEditText.getText())
								.toString();
						// A blank entry shows an alert and leaves this dialog open, since dismiss
						// runs only on the success path.
						if (newNumber.equals("")) {
							createDialog("Number field is blank.");
						} else {

							String gtNumbers = AppUtils
									.arrayToString(gatewayNos);
							// An empty joined string means no numbers yet, so the new one is
							// stored alone; otherwise it is appended after a comma, matching the
							// split in getAllGatewayNumbers.
							if (gtNumbers.equals("")) {
								gtNumbers = newNumber;
							} else {
								gtNumbers = gtNumbers + "," + newNumber;
							}
							updateGatewayNumbersPreferences(gtNumbers);
							resetListView();
							myDialog.dismiss();
							Toast.makeText(getApplicationContext(),
									"Record added.", Toast.LENGTH_LONG).show();
						}
					}
				});
				Button buttonCancel = (Button) myDialog
						.findViewById(R.id.BTN_CANCEL);
				buttonCancel.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
				myDialog.show();

			}
		});

		btngsupdate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Because the selection is reset on resume and after every change, a row must be
				// tapped again before each update or remove.
				if (selectedItemIndex < 0) {
					createDialog("Please select item.");
				} else {
					gtNumberEditText = new EditText(GatewaySettingsActivity.this);
					// The original text is kept so that a blank submit can restore it.
					final String gtNumberText = gatwayAdapter
							.getItem(selectedItemIndex);
					gtNumberEditText.setText(gtNumberText);
					gtNumberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
					gtNumberEditText.setFilters(new InputFilter[] { new InputFilterMinMaxLength(
							0, 10) });
					myDialog = new Dialog(GatewaySettingsActivity.this);
					myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					myDialog.setContentView(R.layout.mydialog);
					myDialog.setCancelable(false);
					((TextView) myDialog.findViewById(R.id.textViewtitle))
							.setText("Update Gateway Number");
					TableRow.LayoutParams fieldparams = new TableRow.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT, 1.0f);
					gtNumberEditText.setLayoutParams(fieldparams);
					TableRow tableRow = (TableRow) myDialog
							.findViewById(R.id.tableRow1my);
					tableRow.addView(gtNumberEditText);

					Button buttonOK = (Button) myDialog.findViewById(R.id.BTN_OK);
					buttonOK.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							String newNumber = (gtNumberEditText.getText())
									.toString();
							if (newNumber.equals("")) {
								createDialog("Number field is blank.");
								gtNumberEditText.setText(gtNumberText);
							} else {
								// Overwrites the selected slot in place; the index matches because
								// the array was loaded together with the adapter that supplied the
								// row.
								gatewayNos[selectedItemIndex] = newNumber;

								String gtNumbers = AppUtils
										.arrayToString(gatewayNos);
								updateGatewayNumbersPreferences(gtNumbers);
								resetListView();
								myDialog.dismiss();
								Toast.makeText(getApplicationContext(),
										"Record updated.", Toast.LENGTH_LONG)
										.show();
							}
						}
					});
					Button buttonCancel = (Button) myDialog
							.findViewById(R.id.BTN_CANCEL);
					buttonCancel.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							myDialog.dismiss();
						}
					});
					myDialog.show();
				}
			}
		});

		btngsremove.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (selectedItemIndex < 0) {
					createDialog("Please select item.");
				} else {
					// Nothing is removed until the user confirms in createConfirmDialog.
					createConfirmDialog();
				}
			}
		});

		btncmnmenuabt.setOnClickListener(new View.OnClickListener() {
			private PopupWindow pwindo;

			public void onClick(View v) {

				// The popup is placed at the left edge of linlayformenuabt and just below its
				// bottom, in screen coordinates.
				Rect location = locateView(linlayformenuabt);
				final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				ViewGroup container = (ViewGroup) findViewById(R.id.popup_elementgcm);
				View layout = inflater.inflate(R.layout.popupgcmmsg, container);
				pwindo = new PopupWindow(layout,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						true);
				// A background drawable is set together with outside-touchable so that a touch
				// outside the popup dismisses it.
				pwindo.setBackgroundDrawable(new BitmapDrawable());

				pwindo.setOutsideTouchable(true);
				pwindo.showAtLocation(layout, Gravity.TOP | Gravity.LEFT,
						location.left, location.bottom);
				Button btnppsetting = (Button) layout
						.findViewById(R.id.btnppsetting);
				Button btnppaboutus = (Button) layout
						.findViewById(R.id.btnppaboutus);

				btnppsetting.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						pwindo.dismiss();
						// Each popup choice finishes this screen before starting the next one, so
						// this screen is not left on the back stack.
						finish();
						Intent inten = new Intent(
								GatewaySettingsActivity.this,
								SettingsActivity.class);
						startActivity(inten);
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_left);
					}
				});
				btnppaboutus.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						pwindo.dismiss();
						finish();
						Intent inten = new Intent(
								GatewaySettingsActivity.this, Aboutus.class);
						startActivity(inten);
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_left);
					}
				});
			}

			// Returns null for a null view or when getLocationOnScreen throws; otherwise left and
			// top are the view's screen position and bottom adds its height. The caller uses only
			// left and bottom.
			private Rect locateView(View v) {
				Rect location = null;
				int[] loc_int = new int[2];
				if (v == null)
					return location;
				try {
					v.getLocationOnScreen(loc_int);
				} catch (NullPointerException npe) {
					// Happens when the view doesn't exist on screen anymore.
					return location;
				}
				location = new Rect();
				location.left = loc_int[0];
				location.top = loc_int[1];
				location.right = location.left - v.getWidth() / 4;
				location.bottom = location.top + v.getHeight();
				return location;
			}
		});

		// Home goes to MobileRechargeActivity, whereas back goes to HomeScreenActivity.
		btncmnhomeabt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				Intent inten = new Intent(GatewaySettingsActivity.this,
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
		// The selection is cleared because the adapter is rebuilt below, and old positions may no
		// longer apply.
		selectedItemIndex = -1;

		// Preferences must be fetched before getAllGatewayNumbers, which reads gatewayPreferences.
		gatewayPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		gatewayNos = getAllGatewayNumbers();
		gatwayAdapter = new ArrayAdapter<String>(this.getApplicationContext(),
				R.layout.gatwayrow, gatewayNos);
		lvgatway.setAdapter(gatwayAdapter);
		gatwayAdapter.notifyDataSetChanged();
		lvgatway.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		Editor editor = sharedPrefs.edit();
		// GCMmessageActivity reads this key when leaving; a value of 4 makes it finish and move
		// the task to the back.
		editor.putInt("activitystack", 4);
		editor.commit(); // Very important
	}

	public void onBackPressed() {

		finish();
		Intent homeScreenIntent = new Intent(this, HomeScreenActivity.class);
		startActivity(homeScreenIntent);
		overridePendingTransition(R.anim.backslide_in_left,
				R.anim.backslide_out_left);

	}

	/**
	 * Returns -1 when no row is selected.
	 */
	public static int getSelectedIndex() {
		return selectedItemIndex;
	}

	/**
	 * A single OK button closes the alert; any dialog underneath it stays open.
	 */
	private void createDialog(String dMessage) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		AlertDialog ad = alertDialogBuilder.create();
		ad.setCancelable(false); // This blocks the 'BACK' button
		ad.setMessage(dMessage);
		ad.setButton("OK", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ad.show();
	}

	private void createConfirmDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure?")
				.setCancelable(false)
				.setTitle("Confirm Delete...")
				.setIcon(android.R.drawable.ic_delete)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(
							final DialogInterface dialog,
							@SuppressWarnings("unused") final int id) {
						// Blanks the selected slot rather than removing it, then stores the joined
						// array and reloads from preferences.
						gatewayNos[selectedItemIndex] = "";
						String gtNumbers = AppUtils.arrayToString(gatewayNos);
						updateGatewayNumbersPreferences(gtNumbers);
						resetListView();
						dialog.dismiss();
						Toast.makeText(getApplicationContext(),
								"Record deleted.", Toast.LENGTH_LONG).show();

					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.dismiss();
					}
				});
		// The icon is set again on the built dialog, replacing the delete icon chosen on the
		// builder.
		final AlertDialog alert = builder.create();
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show();
	}

	private void resetListView() {
		// Reloads from preferences rather than reusing gatewayNos, so the list shows exactly what
		// was stored.
		gatewayNos = getAllGatewayNumbers();
		gatwayAdapter = new ArrayAdapter<String>(this.getApplicationContext(),
				R.layout.gatwayrow, gatewayNos);
		lvgatway.setAdapter(gatwayAdapter);
		gatwayAdapter.notifyDataSetChanged();
		selectedItemIndex = -1;
	}

	/**
	 * Get list of all gatewayNumbers added from the default preference file.
	 */
	private String[] getAllGatewayNumbers() {
		String val = "";
		val = gatewayPreferences.getString("all_gatewaynumbers", "");
		String[] arr = {};
		// For example, "111,222" gives {"111", "222"}, and an empty or absent value gives an empty
		// array; String.split also drops trailing empty pieces, so "111,," gives {"111"}.
		if (val == null || val.equals("")) {
			arr = new String[0];
		} else {
			arr = val.split(",");
		}
		return arr;
	}

	private void updateGatewayNumbersPreferences(final String data) {
		Editor editor = gatewayPreferences.edit();
		editor.putString("all_gatewaynumbers", data);
		// commit writes to storage before returning, and the caller reloads the list right after
		// this.
		editor.commit();
		System.out.println("update list pref=" + data);
	}

}
