/*
 * Home screen of a recharge client: it shows a grid of actions and sends each one as a short text
 * command over one of three channels, chosen by the integer preference "commode". Mode 1 sends an
 * SMS, mode 2 makes HTTP GET calls to the recharge API on worker threads, and mode 3 sends an XMPP
 * chat message. onResume picks the menu labels, icons and request number/pin for the current mode
 * and rebuilds the grid. A grid tap stores its position in selectedMenuIndex; getDialog then opens
 * an input form that installs editText1, editText2 and commonSpinner. The form's OK calls
 * getCommandString, which reads and resets those fields, then createConfirmDialog, whose OK hands
 * the command to doRequest. HTTP and chat replies come back to the UI thread through Handlers or
 * runOnUiThread and are shown in info dialogs or list dialogs.
 */
package com.ralbetor.mobilerecharge;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every form builder writes the shared fields below and getCommandString reads them, so only one
 * command form can be in progress at a time. Opening a new form replaces the fields that the
 * previous form's OK button would read.
 */
public class HomeScreenActivity extends Activity {
	private GridView gv;
	private Button btncmnmenuabt,btncmnhomeabt;
	private LinearLayout linlayformenuabt,linlaybottombalance;
	/**
	 * textuserbalance is filled by DownloadBalance and textViewnews by DownloadNews; both are only
	 * updated in modes where onResume or doRequest starts those tasks.
	 */
	private TextView textusertype,textusername,textuserbalance,textViewnews;

	/**
	 * Static reference to the latest instance, set in onCreate. Toasts, Handlers and the XMPP
	 * listener use it to show UI without holding an explicit activity reference.
	 */
	static Context conthome;
	// references to our images 
	static final Integer[] mThumbIds = {
		R.drawable.recharge,R.drawable.dth,R.drawable.specialrecharge,R.drawable.postpaid,
		R.drawable.balanceinquiry,R.drawable.rechargeinquiry,R.drawable.paymenttransfer,R.drawable.paymentrevart,
		R.drawable.lasttentransaction,R.drawable.searchmobileno,R.drawable.createuser,R.drawable.banklogo,R.drawable.settinggatway
	};
	/**
	 * Icons for mode 2, kept in the same order as defaultMenuItemsGPRS (20 entries each), because
	 * MenuArrayAdapter receives both arrays and pairs them by position.
	 */
	static final Integer[] mThumbIds2 = {
		R.drawable.recharge,R.drawable.dth,R.drawable.specialrecharge,R.drawable.postpaid,
		R.drawable.rechargeinquiry,R.drawable.balanceinquiry,R.drawable.paymenttransfer,R.drawable.paymentrevart,
		R.drawable.lasttentransaction,R.drawable.reportdispute,R.drawable.compstatus,R.drawable.searchmobileno,
		R.drawable.createuser,R.drawable.crdlist,R.drawable.dblist,R.drawable.changepin,
		R.drawable.dthbook,R.drawable.payreq,R.drawable.banklogo,R.drawable.newsicon
	};
	/**
	 * Icons for mode 3, parallel to defaultMenuItemsGTALK (13 entries each); mThumbIds plays the
	 * same role for the 13 SMS labels.
	 */
	static final Integer[] mThumbIds3 = {
		R.drawable.recharge,R.drawable.dth,R.drawable.specialrecharge,R.drawable.postpaid,
		R.drawable.balanceinquiry,R.drawable.rechargeinquiry,R.drawable.paymenttransfer,R.drawable.paymentrevart,
		R.drawable.lasttentransaction,R.drawable.searchmobileno,R.drawable.createuser,R.drawable.banklogo,R.drawable.gtalk
	};
	/**
	 * Set by onResume to one of the three icon arrays, always paired with the matching menuItems.
	 */
	static Integer[] mThumbIdsfinal = new Integer[0];
	/**
	 * SMS-mode labels. Positions 0 to 10 are the indices that getDialog switches on and that
	 * smscommands is indexed by; positions 11 and 12 are handled by label in the grid click
	 * listener.
	 */
	static final String[] defaultMenuItemsSMS = {"Recharge", "DTH", "Special Recharge", "PostPaid", "Balance Enquiry" , "Downline Balance" ,"Payment Transfer","Payment Revert","Last Transaction",	"Recharge Status","Create User", "Bank Details", "Gateway Settings"}; 
	/**
	 * Mode 2 labels. Positions 0 to 15 line up with gprscommands and with the mode 2 switch in
	 * getDialog; positions 16 to 19 are routed by label text in onItemClick.
	 */
	static final String[] defaultMenuItemsGPRS = {"Recharge", "DTH", "Special Recharge", "PostPaid", "Recharge Enquiry" , "Balance Enquiry" ,"Payment Transfer","Payment Revert","Last10 Transaction", "Complaint" ,"Complaint Status", "Recharge Status","Create User","Credit List","Debit List","Change Pin","DTH Booking","Payment Request", "Bank Details","Notification"}; 
	/**
	 * Mode 3 labels. These share positions and commands with the SMS list; only the last entry
	 * differs and is routed by label.
	 */
	static final String[] defaultMenuItemsGTALK = {"Recharge", "DTH", "Special Recharge", "PostPaid", "Balance Enquiry" , "Downline Balance" ,"Payment Transfer","Payment Revert","Last Transaction",	"Recharge Status","Create User", "Bank Details", "GTalk Setting"}; 
	/**
	 * Labels currently on the grid. onItemClick reads them by position, and getMyDialog uses them
	 * as the form title.
	 */
	static String[] menuItems = new String[0];
	// SMS Commands
		static final String[] smscommands = {"", "", "", "", "CB" , "CHKBAL" ,"TR","RT","CR", "status", "REG"}; 
	// GPRS Commands
		static final String[] gprscommands = {"Rr", "DTH", "STV", "PP", "TxId" , "Bal" ,"TFR","RET", "Last5","com","comstatus" , "srcmob" ,"RegAc", "crlist","dblist", "chgpin"}; 
	// Provider Arrays
		static final String[] mobileProviderArray 	= {"Aircel", "Airtel" , "BSNL" ,"Docomo","Idea" , "Loop" , "MTNL" , "MTS" , "Reliance", "RelianceCDMA", "Uninor", "Videocon" , "Vodafone"};
		/**
		 * SMS operator codes, parallel to mobileProviderArray. getCommandString picks one by the
		 * spinner position, so both arrays must keep the same order and length (13).
		 */
		static final String[] smsmobileProviderArray 	= {"AC", "AT" , "BT" ,"DT","ID" , "LM" , "MN" , "MS" , "RG", "RC", "UN", "RK" ,"VF"};
		/**
		 * Operator ids matched by getOperator against the id returned by the lookup. A match at
		 * index i selects spinner position i, so this array must follow the order of
		 * mobileProviderArray.
		 */
		static final String[] paytmProviderArray 	= {"1", "2" , "3" ,"5","6" , "8" , "9" , "22" , "11","10","13" ,"24","14"};
		/**
		 * Logos for the mobile provider spinner. CustomAdapter pairs them with mobileProviderArray
		 * by index, which is why one logo appears twice to keep 13 entries.
		 */
		static final Integer[] mobileProviderArrayImages = {
		R.drawable.aircel_rgh,R.drawable.airtel_rgh,R.drawable.bsnl_rgh,R.drawable.tatadocomo_rgh,R.drawable.idea_logo,R.drawable.loop_logo,
		R.drawable.mtnl_logo,R.drawable.mts_india,R.drawable.reliancegsm_rgh,R.drawable.reliancegsm_rgh,R.drawable.uninor,R.drawable.videocon_logo,R.drawable.vodafon_rgh };
		/**
		 * Special recharge providers. The SMS codes, lookup ids and images on the next lines are
		 * parallel to this array by index (4 entries each).
		 */
		static final String[] stvProviders = {"BSNL", "Docomo" , "Uninor" , "Videocon"};
		static final String[] smsstvProviders = {"BS", "DS" , "US" , "VS"};
		static final String[] paytmstvProviderArray 	= {"3","5","13","24"};
		static final Integer[] stvProvidersImages = {R.drawable.bsnl_rgh,R.drawable.tatadocomo_rgh,R.drawable.uninor,R.drawable.videocon_logo};
		/**
		 * DTH providers; smsdthProviders and dthProvidersImages follow the same order (6 entries).
		 * No lookup-id array exists for DTH, matching that getDTHDialog attaches no operator
		 * lookup.
		 */
		static final String[] dthProviders = {"AirtelDTH", "DishTV" , "RelianceBigTv" , "SunDirect","TataSky" ,"VideoconD2H"};
		static final String[] smsdthProviders = {"AD", "DH" , "BG" , "ST","TS" ,"VD"};
		static final Integer[] dthProvidersImages = {
		R.drawable.airtel_dth,R.drawable.dishtv_dth,R.drawable.bigtv_dth,R.drawable.sun_dth,R.drawable.tatasky_dth,R.drawable.videocon_dth};
		/**
		 * Postpaid providers, with SMS codes, lookup ids and images parallel by index (6 entries
		 * each).
		 */
		static final String[] ppProvider = {"Airtel", "Docomo" , "Idea" , "Loop","Reliance" , "Vodafone"};
		static final String[] smsppProvider = {"AP", "DP" , "IP" , "LP","RP" , "VP"};
		static final String[] paytmppProviderArray 	= {"2","5","6","8","11","14"};
		static final Integer[] ppProvidersImages = {R.drawable.airtel_rgh,R.drawable.tatadocomo_rgh,R.drawable.idea_logo,R.drawable.loop_logo,R.drawable.reliancegsm_rgh,R.drawable.vodafon_rgh};
		/**
		 * Circle names shown in the mode 2 circle spinner; circleProvidercode below is indexed by
		 * the same spinner position.
		 */
		static final String[] circleProvider = {"Andhra Pradesh & Telegana", "Assam" , "Bihar& Jharkhand" , "Chennai", "Delhi", "Gujarat & Daman & Diu","Haryana", "Himachal Pradesh" ,
		"Jammu Kashmir","Karnataka" ,"Kerala & Lakshadweep", "Kolkata", "Madhya Pradesh & Chhattisgarh", "Maharashtra & Goa" , "Mumbai" ,"North East", "Orissa" ,"Punjab","Rajasthan","Tamil Nadu","Uttar Pradesh - East" ,"Uttar Pradesh - West & Uttarakhand" , "West Bengal", "Uttaranchal"};
		/**
		 * Circle codes. getCommandString appends "#" plus the code at the selected circle position
		 * to mode 2 recharge commands, and doRequest later strips it off and sends it as the
		 * circle parameter.
		 */
		static final String[] circleProvidercode = {"1", "2" , "3" , "4", "5", "6","7", "8" ,"9","10" ,"11", "12", "13", "14" , "15", "16", "17", "18", "19", "20", "21", "22", "23", "24"};
		/**
		 * Same length (24) as circleProvider, because getSpinnerCircle passes both arrays to
		 * CustomAdapter together.
		 */
		static final Integer[] circleProviderImages = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	// Dialogs
		private Dialog myDialog;
	/**
	 * Contact rows built by FetchFromContact; nameList holds the "name\nnumber" strings actually
	 * shown and filtered, and is sorted, so its order differs from list.
	 */
	private List<ContactBean> list = new ArrayList<ContactBean>();
	private List<String> nameList = new ArrayList<String>();
	/**
	 * Written from background login threads through setConnection and read on the UI thread;
	 * volatile makes each thread see the latest reference.
	 */
	private volatile XMPPConnection connection;
	
    /**
     * Contact list adapter; kept as a field so the search box's TextWatcher can filter it.
     */
    ArrayAdapter<String> adapter;
	String fetchednumber = "";
	String cnumber = "";
	/**
	 * Static index of the tapped grid cell. getDialog, getCommandString, getMyDialog and
	 * doRequest's worker thread all branch on it; getMyDialog22 overwrites it with 9.
	 */
	private static int selectedMenuIndex = -1;
	/**
	 * Replaced by getSpinner and getSpinnerCircle each time a form builds them. Between forms they
	 * keep the last spinners created, which only the branches that need a spinner read.
	 */
	private Spinner commonSpinner, commonSpinnercircle;
	private TextView imgView, imgViewstv;
	/**
	 * Set by getEditText1 and getEditText2 for every form and cleared by reset after each command
	 * is built.
	 */
	private EditText editText1, editText2;
	/**
	 * Backing list shared by the DTH booking and payment request forms. Each form clears it, then
	 * refills it from its own server call, so only the form opened last has valid entries.
	 */
	private ArrayList<DthPayBean> listdp = new ArrayList<DthPayBean>();



	/**
	 * Created during construction on the main thread, so it is bound to the main looper; the XMPP
	 * listener posts dialogs through it from Smack's thread.
	 */
	private Handler mHandler = new Handler();
	
	 
	/**
	 * Only wires views and listeners here; the grid content depends on the mode and is built in
	 * onResume, which runs after onCreate and on every return to the screen.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
        setContentView(R.layout.homegrid);
        
        conthome = this;
        gv = (GridView) findViewById(R.id.gridView1);
        btncmnmenuabt = (Button) findViewById(R.id.btncmnmenuabt);
        btncmnhomeabt = (Button) findViewById(R.id.btncmnhomeabt);
        linlayformenuabt = (LinearLayout) findViewById(R.id.linlayformenuabt);
        textusertype = (TextView) findViewById(R.id.textusertype);
        textusername = (TextView) findViewById(R.id.textusername);
        textuserbalance = (TextView) findViewById(R.id.textuserbalance);
         linlaybottombalance = (LinearLayout) findViewById(R.id.linlaybottombalance);
        textViewnews = (TextView) findViewById(R.id.textViewnews);
        gv.setOnItemClickListener(new OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    			// Stored before dispatching because getDialog, the form builders and
    			// getCommandString read this static instead of receiving the position.
    			selectedMenuIndex =  position;
    			// Routing by label first lets entries past the numeric switch ranges open their
    			// own screens. Any other label falls through to getDialog's index switch.
    			String selectedMenu = menuItems[position];
    				if(selectedMenu.equalsIgnoreCase("Gateway Settings")){
    					// finish() before startActivity removes this screen from the back stack;
    					// the same pattern is used for every navigation away from it.
    					finish();
		 				Intent gatewayIntent = new Intent(HomeScreenActivity.this, GatewaySettingsActivity.class);
		 				startActivity(gatewayIntent);
		 				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    				} else if (selectedMenu.equalsIgnoreCase("GTalk Setting")) {
    					gtalkMethod();
    				} else if (selectedMenu.equalsIgnoreCase("Bank Details")) {
    					bankMethod();
    				} else if (selectedMenu.equalsIgnoreCase("DTH Booking")) {
    					dthBookMethod();
    				} else if (selectedMenu.equalsIgnoreCase("Payment Request")) {
    					payReqMethod();
    				} else if (selectedMenu.equalsIgnoreCase("Notification")) {
    					finish();
		 				Intent gatewayIntent = new Intent(HomeScreenActivity.this, GCMmessageActivity.class);
		 				startActivity(gatewayIntent);
		 				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    				} else {
    					getDialog();
    				}
    		}
    	});
        
        // Menu button: it inflates a popup under linlayformenuabt with Settings and About buttons.
        btncmnmenuabt.setOnClickListener(new View.OnClickListener() {
        	private PopupWindow pwindo;
			public void onClick(View v) {
				// Screen rectangle of the anchor. Only its left and bottom are used, so the
				// popup's top-left corner sits just under the anchor's left edge.
				Rect location = locateView(linlayformenuabt);
				LayoutInflater inflater = (LayoutInflater) HomeScreenActivity.this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.popupgcmmsg,
				(ViewGroup) findViewById(R.id.popup_elementgcm));
				pwindo = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
				// PopupWindow only dismisses on outside touches when it has a background drawable,
				// hence the empty BitmapDrawable together with setOutsideTouchable.
				pwindo.setBackgroundDrawable(new BitmapDrawable());
				pwindo.setOutsideTouchable(true);
				pwindo.showAtLocation(layout, Gravity.TOP | Gravity.LEFT, location.left, location.bottom);
				Button btnppsetting = (Button) layout.findViewById(R.id.btnppsetting);
				Button btnppaboutus = (Button) layout.findViewById(R.id.btnppaboutus);
				 // The mode is read again from preferences because the popup can be opened after
				 // it changed. In mode 2 the Settings button is hidden, and its click handler
				 // checks the same condition again.
				 AppUtils.COMM_MODE = PreferenceManager.getDefaultSharedPreferences(HomeScreenActivity.this).getInt("commode", 1);
					if (AppUtils.COMM_MODE ==  2) {
						btnppsetting.setVisibility(View.GONE);
					} 
					btnppsetting.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							pwindo.dismiss();
							if (AppUtils.COMM_MODE !=  2) {
								finish();
							 Intent inten = new Intent(HomeScreenActivity.this,SettingsActivity.class);
							 startActivity(inten);
							overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
							}
						}
					});
					 btnppaboutus.setOnClickListener(new View.OnClickListener() {
						 public void onClick(View v) {
							 pwindo.dismiss();
							 finish();
							 Intent inten = new Intent(HomeScreenActivity.this,Aboutus.class);
							 startActivity(inten);
							 overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
						 } 
					 });
			}
			
			// Returns null if v is null or getLocationOnScreen throws. right is computed as left
			// minus a quarter of the width (view at x=100, width 400 gives right=0), so it is not
			// a true right edge; callers must use left and bottom only.
			private Rect locateView(View v) {
				 Rect location = null;
				 int[] loc_int = new int[2];
				 if (v == null)
				 return location;
				 try {
				 v.getLocationOnScreen(loc_int);
				 } catch (NullPointerException npe) {
				 return location;
				 }
				 location = new Rect();
				 location.left = loc_int[0];
				 location.top = loc_int[1];
				 location.right = location.left - v.getWidth()/4;
				 location.bottom = location.top + v.getHeight();
				 return location;
				 }
        });
        
        // Home button: it replaces this screen with MobileRechargeActivity, using the backward
        // slide animations.
        btncmnhomeabt.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 finish();
                 Intent inten = new Intent(HomeScreenActivity.this,MobileRechargeActivity.class);
                 startActivity(inten);
                 overridePendingTransition(R.anim.backslide_in_left, R.anim.backslide_out_left);
               }
		 });
        
        
    }
    
    /**
     * DTH booking form. Opening it starts a GET with Cmd=DSM that fills the provider spinner;
     * submitting POSTs Cmd=DTHBook with mobile, name, address and the chosen provider id, then
     * shows the reply in an info dialog.
     */
    protected void dthBookMethod() {
		// create Dialog
    	Dialog viewDialog112 = new Dialog(HomeScreenActivity.this);
    	viewDialog112.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	viewDialog112.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	 LayoutInflater lin1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
           View dialogView112 = lin1.inflate(R.layout.dthreqform, null);
           viewDialog112.setContentView(dialogView112);
           viewDialog112.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
           viewDialog112.show();
         Spinner spindthprovider = (Spinner) dialogView112.findViewById(R.id.spindthprovider);
         EditText edtdthmob = (EditText) dialogView112.findViewById(R.id.edtdthmob);
         EditText edtdthname = (EditText) dialogView112.findViewById(R.id.edtdthname);
         EditText edtdthaddress = (EditText) dialogView112.findViewById(R.id.edtdthaddress);
         Button BTN_DTHreq = (Button) dialogView112.findViewById(R.id.BTN_DTHreq);
         Button BTN_DTH_CANCEL = (Button) dialogView112.findViewById(R.id.BTN_DTH_CANCEL);
     
        // Cleared so the spinner starts empty and stale payment-request bank rows never appear as
        // DTH providers.
        listdp.clear();
        final ProgressDialog loading = ProgressDialog.show(HomeScreenActivity.this, "Sending Request!!!", "Please Wait...");
        new Thread() {
        public void run() {
        final ArrayList<DthPayBean> fetched = new ArrayList<DthPayBean>();
      	try {
       	 String URL = "https://www.rechargehub.example/Recharge/APIAndroid.aspx";
       	 // Placeholders in the query template are filled with the request mobile, pin and command
       	 // code by regex replaceAll.
       	 String parameter = "?Mob=<mobileno>&pin=<pinnumber>&Cmd=<comm>&source=ANDROID";
       	 parameter = parameter.replaceAll("<pinnumber>",AppUtils.RECHARGE_REQUEST_PIN);
       	 parameter = parameter.replaceAll("<mobileno>",AppUtils.RECHARGE_REQUEST_MOBILENO);
       	 parameter = parameter.replaceAll("<comm>","DSM");
        	  System.out.println("url=="+URL);
        	  String dthnm = CustomHttpClient.executeHttpGet(URL+parameter);
        	  System.out.println("dth=="+dthnm);
        	  // Reply format expected: "id,name#id,name#...". The loop stops before the last
        	  // element, so text after the final '#' is never parsed. For example
        	  // "7,Alpha#9,Beta#OK" gives two rows, (7, Alpha) and (9, Beta).
        	  String[] arr = dthnm.split("#");
        	  for(int i=0;i<arr.length-1;i++){
        		  // Each parsed segment must contain a comma; otherwise substring throws, and the
        		  // catch below discards every row fetched so far.
        		  String idd = arr[i].substring(0,arr[i].indexOf(",")).trim();
        		  String nmm = arr[i].substring(arr[i].indexOf(",")+1,arr[i].length()).trim();
        		  DthPayBean  dpb = new  DthPayBean();
        		  dpb.setDpid(idd);
        		  dpb.setDpname(nmm);
        				  fetched.add(dpb);
        	  }
         } catch (Exception e1) {
 			e1.printStackTrace();
 			 fetched.clear();
 		}
        // The shared list and adapter may only be changed on the UI thread, so the worker hands
        // results back through runOnUiThread.
        runOnUiThread(new Runnable() {
        public void run() {
        loading.dismiss();
        // listdp is the same list object the adapter was built with, so adding to it and notifying
        // is enough to refresh the spinner.
        listdp.addAll(fetched);
        ((DthPayAdapter) spindthprovider.getAdapter()).notifyDataSetChanged();
        }
        });
        }
        }.start();
         final DthPayAdapter adapter = new DthPayAdapter(HomeScreenActivity.this, android.R.layout.simple_spinner_item, listdp);
         spindthprovider.setAdapter(adapter);
         adapter.notifyDataSetChanged();
         BTN_DTH_CANCEL.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					viewDialog112.dismiss();
				}
			});
         
         BTN_DTHreq.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final String mobdth = edtdthmob.getText().toString().trim();
					final String namedth = edtdthname.getText().toString().trim();
					final String adddth = edtdthaddress.getText().toString().trim();
					// Checks run in order: mobile exactly 10 characters, name longer than 1,
					// address longer than 3, providers loaded. The first failure shows a toast and
					// nothing is sent.
					if (mobdth.length() != 10) {
						Toast.makeText(conthome, "Invalid Mobile No.", Toast.LENGTH_LONG)
								.show();
					}  else if (namedth.length() <= 1) {
						Toast.makeText(conthome, "Invalid Name.", Toast.LENGTH_LONG).show();
					} else if (adddth.length() <= 3) {
						Toast.makeText(conthome, "Invalid Address.", Toast.LENGTH_LONG).show();
					}  else if (listdp.size() <= 0) {
						Toast.makeText(
								conthome,
								"DTH Providers not available. Please check Internet connection or contact to your admin.",
								Toast.LENGTH_LONG).show();
					}else {
						// The spinner position indexes listdp directly because the adapter is
						// backed by that list; the id (not the name) is what the server receives.
						int posspin = spindthprovider.getSelectedItemPosition();
						final String dthcode = listdp.get(posspin).getDpid();
					
						final ProgressDialog progressDialog = ProgressDialog.show(
								HomeScreenActivity.this, "Sending Request!!!",
								"Please Wait...");
						// The Handler field is built when this Thread object is constructed inside
						// onClick on the UI thread, so handleMessage runs on the main looper even
						// though run() executes on the worker.
						new Thread() {
							private Handler grpmessageHandler2 = new Handler() {
								@Override
								public void handleMessage(Message grpmsg2) {
									super.handleMessage(grpmsg2);
									// run() always sets what=2, so case 2 always shows the reply.
									// The progress dialog and the form are dismissed afterwards in
									// every case.
									switch (grpmsg2.what) {
									case 2:
										String res = grpmsg2.getData().getString("text").trim();
										getInfoDialog(res);
										break;

									default:
										break;
									}
									progressDialog.dismiss();
									viewDialog112.dismiss();
								}
							};

							public void run() {
								// The Message carries the server reply, or the literal "Error"
								// when the POST throws, under the key "text".
								Message grpresp = Message.obtain();
								grpresp.what = 2;
								String grptext = "";
								try {
									// The initial capacity of 1 is only a sizing hint; the list
									// grows to all eight pairs.
									ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
									nameValuePairs.add(new BasicNameValuePair("Mob",AppUtils.RECHARGE_REQUEST_MOBILENO));
									nameValuePairs.add(new BasicNameValuePair("pin",AppUtils.RECHARGE_REQUEST_PIN));
									nameValuePairs.add(new BasicNameValuePair("Cmd","DTHBook"));
									nameValuePairs.add(new BasicNameValuePair("ReqMobileno",mobdth));
									nameValuePairs.add(new BasicNameValuePair("Name",namedth));
									nameValuePairs.add(new BasicNameValuePair("ServiceId",dthcode));
									nameValuePairs.add(new BasicNameValuePair("Address",adddth));
									nameValuePairs.add(new BasicNameValuePair("source","ANDROID"));
									grptext = CustomHttpClient
											.executeHttpPost(
													"https://www.rechargehub.example/Recharge/APIAndroid.aspx",
													nameValuePairs);
									Bundle b = new Bundle();
									b.putString("text", grptext);
									grpresp.setData(b);
								} catch (Exception ex) {
									grptext = "Error";
									Bundle b = new Bundle();
									b.putString("text", grptext);
									grpresp.setData(b);
									ex.printStackTrace();
								}
								grpmessageHandler2.sendMessage(grpresp);
							}
						}.start();
					}
				}
			});
		
	}
    
    
    
    

	 /**
	  * Payment request form. It loads bank names with Cmd=BNM into the shared listdp, then on OK
	  * validates the inputs and POSTs Cmd=PayReq; the reply is shown through getInfoDialog.
	  */
	 protected void payReqMethod() {
	 // create Dialog
		
		 Dialog viewDialog112 = new Dialog(HomeScreenActivity.this);
		 viewDialog112.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		 viewDialog112.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 LayoutInflater lin1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		 View dialogView112 = lin1.inflate(R.layout.payreqform, null);
		viewDialog112.setContentView(dialogView112);
		viewDialog112.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		viewDialog112.show();
		Spinner spinbanknam = (Spinner) dialogView112.findViewById(R.id.spinbanknam);
		EditText edtprbank = (EditText) dialogView112.findViewById(R.id.edtprbank);
		EditText edtpraccno = (EditText) dialogView112.findViewById(R.id.edtpraccno);
		EditText edtprutrref = (EditText) dialogView112.findViewById(R.id.edtprutrref);
		Spinner spinprpaytype = (Spinner) dialogView112.findViewById(R.id.spinprpaytype);
		EditText edtpramnt = (EditText) dialogView112.findViewById(R.id.edtpramnt);
		EditText edtprremark = (EditText) dialogView112.findViewById(R.id.edtprremark);
		Button BTN_OK111 = (Button) dialogView112.findViewById(R.id.BTN_OK111);
		Button BTN_CANCEL111 = (Button) dialogView112.findViewById(R.id.BTN_CANCEL111);
	
		// Same list as the DTH form; it is cleared so only bank rows from this request populate
		// the spinner.
		listdp.clear();
		final ProgressDialog loading = ProgressDialog.show(HomeScreenActivity.this, "Sending Request!!!", "Please Wait...");
		new Thread() {
		public void run() {
		final ArrayList<DthPayBean> fetched = new ArrayList<DthPayBean>();
		try {
		String URL = "https://www.rechargehub.example/Recharge/APIAndroid.aspx";
		String parameter = "?Mob=<mobileno>&pin=<pinnumber>&Cmd=<comm>&source=ANDROID";
		parameter = parameter.replaceAll("<pinnumber>",AppUtils.RECHARGE_REQUEST_PIN);
		parameter = parameter.replaceAll("<mobileno>",AppUtils.RECHARGE_REQUEST_MOBILENO);
		// BNM returns the same "id,name#" layout as DSM, so the parsing below is identical.
		parameter = parameter.replaceAll("<comm>", "BNM");
		System.out.println("url==" + URL);
		String dthnm = CustomHttpClient.executeHttpGet(URL + parameter);
		System.out.println("dth==" + dthnm);
		String[] arr = dthnm.split("#");
		for (int i = 0; i < arr.length-1; i++) {
			String idd = arr[i].substring(0, arr[i].indexOf(",")).trim();
			String nmm = arr[i].substring(arr[i].indexOf(",") + 1, arr[i].length()).trim();
		DthPayBean dpb = new DthPayBean();
					dpb.setDpid(idd);
					dpb.setDpname(nmm);
					fetched.add(dpb);
				}
		} catch (Exception e1) {
				e1.printStackTrace();
				fetched.clear();
		}
		runOnUiThread(new Runnable() {
		public void run() {
		loading.dismiss();
		listdp.addAll(fetched);
		((DthPayAdapter) spinbanknam.getAdapter()).notifyDataSetChanged();
		}
		});
		}
		}.start();
		final DthPayAdapter adapter = new DthPayAdapter(HomeScreenActivity.this,
		R.layout.spinner, listdp);
		spinbanknam.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		BTN_CANCEL111.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			viewDialog112.dismiss();
				}
			});
		BTN_OK111.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					final String bnk = edtprbank.getText().toString().trim();
					final String acno = edtpraccno.getText().toString().trim();
					final String ref = edtprutrref.getText().toString().trim();
					final String amnt = edtpramnt.getText().toString().trim();
					String rem = edtprremark.getText().toString().trim();
					// The payment type comes from a second spinner whose entries are defined by
					// the payreqform layout, not by code here.
					final String ptyp = spinprpaytype.getSelectedItem().toString().trim();
					// Validation order: amount not empty, amount parsed as a double greater than
					// 0, then bank, UTR/reference and account each longer than 1 character. The
					// first failure shows a toast and stops.
					if (amnt.length() <= 0) {
						Toast.makeText(conthome, "Please enter valid Amount.",Toast.LENGTH_LONG).show();
					}  else if (Double.parseDouble(amnt) <= 0) {
						Toast.makeText(conthome, "Amount should not be less then 0.",Toast.LENGTH_LONG).show();
					} else if (bnk.length() <= 1) {
						Toast.makeText(conthome, "Please enter valid Bank Name.",Toast.LENGTH_LONG).show();
					} else if (ref.length() <= 1) {
						Toast.makeText(conthome, "Please enter valid UTF/REF No.",Toast.LENGTH_LONG).show();
					} else if (acno.length() <= 1) {
						Toast.makeText(conthome, "Please enter valid Account No.",Toast.LENGTH_LONG).show();
					} else {
						// An empty remark is sent as "NA", so the Remark parameter is never blank.
						if(rem.length() <= 0){
							rem = "NA";
						}
						final String remak = rem;
					
						// The bank list check comes after the field checks, so input problems are
						// reported before a missing bank list.
						if (listdp.size() <= 0) {
						Toast.makeText(conthome,
							"Bank Name not available. Please check Internet connection or contact to your admin.",
							Toast.LENGTH_LONG).show();
						} else {
								int poss = spinbanknam.getSelectedItemPosition();
								// Unlike DTH booking, which sends the provider id, this form sends
								// the selected bank's name as PBank.
								final String pbnm = listdp.get(poss).getDpname().trim();
			
						final ProgressDialog progressDialog = ProgressDialog.show(HomeScreenActivity.this, "Sending Request!!!","Please Wait...");
						new Thread() {
						// As in dthBookMethod, the Handler is created on the UI thread with the
						// Thread object, so the reply dialog and the dismissals run on the main
						// thread.
						private Handler grpmessageHandler2 = new Handler() {
							@Override
							public void handleMessage(Message grpmsg2) {
								super.handleMessage(grpmsg2);
									switch (grpmsg2.what) {
									case 2:
										String res = grpmsg2.getData().getString("text").trim();
										getInfoDialog(res);
										break;

									default:
										break;
									}
										progressDialog.dismiss();
										viewDialog112.dismiss();
									}
						};
							public void run() {
								Message grpresp = Message.obtain();
								grpresp.what = 2;
								String grptext = "";
								try {
									ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
									nameValuePairs.add(new BasicNameValuePair("Mob",AppUtils.RECHARGE_REQUEST_MOBILENO));
									nameValuePairs.add(new BasicNameValuePair("pin",AppUtils.RECHARGE_REQUEST_PIN));
									nameValuePairs.add(new BasicNameValuePair("Cmd","PayReq"));
									nameValuePairs.add(new BasicNameValuePair("Amount",amnt));
									nameValuePairs.add(new BasicNameValuePair("PBank",pbnm));
									nameValuePairs.add(new BasicNameValuePair("CBank",bnk));
									nameValuePairs.add(new BasicNameValuePair("CAC",acno));
									nameValuePairs.add(new BasicNameValuePair("TID",ref));
									nameValuePairs.add(new BasicNameValuePair("PType",ptyp));
									nameValuePairs.add(new BasicNameValuePair("Remark",remak));
									nameValuePairs.add(new BasicNameValuePair("source","ANDROID"));
									grptext = CustomHttpClient.executeHttpPost("https://www.rechargehub.example/Recharge/APIAndroid.aspx",nameValuePairs);
									Bundle b = new Bundle();
									b.putString("text", grptext);
									grpresp.setData(b);
								} catch (Exception ex) {
									 grptext = "Error";
									 Bundle b = new Bundle();
									 b.putString("text", grptext);
									 grpresp.setData(b);
									 ex.printStackTrace();
								  }
									 grpmessageHandler2.sendMessage(grpresp);
							  }
						  }.start();
							}
						}
					}
				});
   }
	

	/**
	 * Releases the chat session when the activity is destroyed; a connection that is not connected
	 * is left alone.
	 */
	protected void onDestroy() {
		// xmpp code 
		super.onDestroy(); 
				if (connection != null) {
					System.out.println("connection not null resume");
				
					if( connection.isConnected()) {
						System.out.println("connection is connected resume");
				        connection.disconnect();
				    }
				}
	}
  
    @Override
    protected void onResume() {
        super.onResume();
          // xmpp code 
					if (connection != null) {
						System.out.println("connection not null resume");
					
						if( connection.isConnected()) {
							System.out.println("connection is connected resume");
					        connection.disconnect();
					    }
					}
        	    // The mode is cached in the static AppUtils.COMM_MODE for other methods, though
        	    // most of them read the preference again before use.
        	    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			    AppUtils.COMM_MODE = sharedPrefs.getInt("commode", 1);
				// Mode 2 shows the balance bar and news ticker and uses the 20-entry menu. The pin
				// is not reloaded here, so it keeps whatever value AppUtils already holds.
				if(AppUtils.COMM_MODE == 2) {
					textViewnews.setVisibility(View.VISIBLE);
					menuItems = defaultMenuItemsGPRS;
					mThumbIdsfinal = mThumbIds2;
					// Round-trips the labels through a comma-joined string and split, so a label
					// containing a comma would turn into two grid cells.
					menuItems = AppUtils.arrayToString(menuItems).split(",");
             linlaybottombalance.setVisibility(View.VISIBLE);
             // User type and name come from preferences, with "Unknown" shown when they are
             // missing.
             String userType = sharedPrefs.getString("ut_type", "Unknown");
             String userName = sharedPrefs.getString("un_name", "Unknown");
             textusertype.setText(userType+"");
             textusername.setText(userName+"");
				// Asks the API for the balance with "Bal <pin>"; DownloadBalance parses the reply
				// into textuserbalance.
				String balanceMessage = "Bal "+AppUtils.RECHARGE_REQUEST_PIN;
				String URL = "https://www.rechargehub.example/ReCharge/APIs.aspx?";
				String parameter = "Mob=<mobile_number>&message=<message>&source=ANDROID";
				// The message contains a space, so it is URL-encoded before going into the query.
				// The one-argument encode uses the platform default charset, so "Bal 1234" becomes
				// "Bal+1234".
				parameter = parameter.replaceAll("<message>", URLEncoder.encode(balanceMessage));
				parameter = parameter.replaceAll("<mobile_number>",AppUtils.RECHARGE_REQUEST_MOBILENO);
				new DownloadBalance().execute(URL+parameter);
				
				// A marquee TextView only scrolls while selected and single-line; the repeat limit
				// of -1 makes it loop forever.
				textViewnews.setSelected(true);
				textViewnews.setSingleLine(true);
				textViewnews.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				textViewnews.setHorizontallyScrolling(true);
				textViewnews.setFocusableInTouchMode(true);
				textViewnews.setMarqueeRepeatLimit(-1);
				// The news text is fetched with the command "news <pin>" and shown in the ticker
				// by DownloadNews.
				String message = "news "+AppUtils.RECHARGE_REQUEST_PIN;
				
				String URL44 = "https://www.rechargehub.example/ReCharge/APIs.aspx?";
				String parameter44 = "Mob=<mobile_number>&message=<message>&source=ANDROID";
				parameter44 = parameter44.replaceAll("<message>", URLEncoder.encode(message));
				parameter44 = parameter44.replaceAll("<mobile_number>",AppUtils.RECHARGE_REQUEST_MOBILENO);
				String fnlurl = URL44+parameter44;
				
				DownloadNews tasknews = new DownloadNews();
			 	tasknews.execute(fnlurl);
					
				} else if (AppUtils.COMM_MODE ==  1) {
					// Mode 1 (SMS) hides the balance bar and ticker; only the request number and
					// pin need setting up.
					linlaybottombalance.setVisibility(View.GONE);
					textViewnews.setVisibility(View.GONE);
	 				menuItems = defaultMenuItemsSMS;
	 				mThumbIdsfinal = mThumbIds;
					menuItems = AppUtils.arrayToString(menuItems).split(",");
				 // path for gatewaynumber list
					SharedPreferences gtPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					// Known gateway numbers are stored as one comma-separated preference; an empty
					// value leaves entries empty and the fixed fallback number is used.
					final String val = gtPrefs.getString("all_gatewaynumbers","");
					System.out.println("val gtwy nolist pref="+val);
					String[] entries = new String[0];
					if (val != null && !val.equals("")) {
						entries = val.split(",");
					} 
				if (entries.length <= 0) { 
					AppUtils.RECHARGE_REQUEST_MOBILENO = "9000012345"; 
				}else {
				 // The saved "gatewaynumber" is used only if it is one of the listed numbers. With
				 // list "A,B", a choice of B is used, while a choice of C falls back to the fixed
				 // number.
				 List<String> stringList = new ArrayList<String>(Arrays.asList(entries));
				 // When the key is absent, num takes the first default and only passes the
				 // contains check if the list holds that value; the next getString then returns
				 // its own, different default.
				 String num = sharedPrefs.getString("gatewaynumber", "1112");
				 if(stringList.contains(num)){
					 AppUtils.RECHARGE_REQUEST_MOBILENO = sharedPrefs.getString("gatewaynumber", "9000012345");
				 } else {
					 AppUtils.RECHARGE_REQUEST_MOBILENO = "9000012345";
				 }
				 }
				 // The pin is reloaded in modes 1 and 3 so commands built afterwards carry the
				 // saved value.
				 AppUtils.RECHARGE_REQUEST_PIN = sharedPrefs.getString("pin", "");
				} else if (AppUtils.COMM_MODE == 3) {
					// Mode 3 (chat) shows the ticker but no balance bar. It connects in the
					// background only when the saved user id is longer than 10 characters and the
					// password longer than 2.
					linlaybottombalance.setVisibility(View.GONE);
					textViewnews.setVisibility(View.VISIBLE);
	 				menuItems = defaultMenuItemsGTALK;
	 				mThumbIdsfinal = mThumbIds3;
					menuItems = AppUtils.arrayToString(menuItems).split(",");
					AppUtils.RECHARGE_REQUEST_PIN = sharedPrefs.getString("pin", "");
					final String usernm = sharedPrefs.getString("gtalkuser", "");
					final String passwo =sharedPrefs.getString("gtalkpass", "");
					if (usernm.length() > 10 && passwo.length() > 2) {
						// Fixed chat server host, port and service name; the port string is parsed
						// to an int for the configuration.
						String host = "talk.google.com";
						String port = "5222";
						String service = "gmail.com";
						// Create a connection
						ConnectionConfiguration connConfig = new ConnectionConfiguration(
								host, Integer.parseInt(port), service);
						// The new connection is assigned on the UI thread before the worker
						// starts, so the worker's null checks see it. Connect and login run off
						// the main thread because network I/O is not allowed there.
						connection = new XMPPConnection(connConfig);
						new Thread() {
						public void run() {
						try {
							// connect() can fail; setConnection(null) then clears the field, so
							// the login block below is skipped.
							if (connection != null) {
								connection.connect();
								Log.i("XMPPClient",
										"[SettingsDialog] Connected to " + connection.getHost());
							}
						} catch (XMPPException ex) {
							Log.e("XMPPClient",
									"[SettingsDialog] Failed to connect to " + connection.getHost());
							Log.e("XMPPClient", ex.toString());
							setConnection(null);
						}
						try {
							if (connection != null) {
								connection.login(usernm, passwo);
								Log.i("XMPPClient", "Logged in as " + connection.getUser());
								// Set the status to available
								Presence presence = new Presence(Presence.Type.available);
								connection.sendPacket(presence);
								// setConnection is called again only after a successful login,
								// which is what attaches the incoming-message listener.
								setConnection(connection);
							}
						} catch (XMPPException ex) {
							Log.e("XMPPClient",
									"[SettingsDialog] Failed to log in as " + usernm);
							Log.e("XMPPClient", ex.toString());
							setConnection(null);
						}
						}
						}.start();
					}
					// Mode 3 also runs the news ticker; it uses the same API URL and "news <pin>"
					// command as mode 2.
					textViewnews.setSelected(true);
					textViewnews.setSingleLine(true);
					textViewnews.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					textViewnews.setHorizontallyScrolling(true);
					textViewnews.setFocusableInTouchMode(true);
					textViewnews.setMarqueeRepeatLimit(-1);
					String message = "news "+AppUtils.RECHARGE_REQUEST_PIN;
					
					String URL44 = "https://www.rechargehub.example/ReCharge/APIs.aspx?";
					String parameter44 = "Mob=<mobile_number>&message=<message>&source=ANDROID";
					parameter44 = parameter44.replaceAll("<message>", URLEncoder.encode(message));
					parameter44 = parameter44.replaceAll("<mobile_number>",AppUtils.RECHARGE_REQUEST_MOBILENO);
					String fnlurl = URL44+parameter44;
					
					DownloadNews tasknews = new DownloadNews();
				 	tasknews.execute(fnlurl);
					
				}
				System.out.println("server no="+AppUtils.RECHARGE_REQUEST_MOBILENO);
				// The grid is rebuilt on each resume from whichever label and icon arrays the mode
				// branch chose. An unexpected mode value leaves the previous static arrays in
				// place.
				MenuArrayAdapter maa = new MenuArrayAdapter(getApplicationContext(), menuItems,mThumbIdsfinal, "");
		        gv.setAdapter(maa);
	            maa.notifyDataSetChanged();
				// Writes 3 under "activitystack" on every resume.
				Editor editor = sharedPrefs.edit();
		 		editor.putInt("activitystack", 3);
			    editor.commit();
    }
    /**
     * Shows the static bank details layout full screen; nothing is loaded or sent.
     */
    protected void bankMethod() {
		// bank info
    	Dialog viewDialog112 = new Dialog(HomeScreenActivity.this);
    	viewDialog112.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	viewDialog112.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	LayoutInflater lin1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogView112 = lin1.inflate(R.layout.bankdetails, null);
		viewDialog112.setContentView(dialogView112);
		viewDialog112.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		viewDialog112.show();
	}

	/**
	 * Chat settings form. It is pre-filled from preferences and cannot be dismissed by back. Save
	 * validates the ids, stores them, drops any current connection and logs in again in the
	 * background.
	 */
	protected void gtalkMethod() {
     // create Dialog
    	Dialog viewDialog112 = new Dialog(HomeScreenActivity.this);
    	viewDialog112.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	viewDialog112.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	LayoutInflater lin1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView112 = lin1.inflate(R.layout.gtalk, null);
        viewDialog112.setContentView(dialogView112);
        // Not cancelable, so only Save or Cancel can close it.
        viewDialog112.setCancelable(false);
        viewDialog112.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        viewDialog112.show();
        final EditText gtalkuserid = (EditText) dialogView112.findViewById(R.id.gtalkuserid);
        final EditText gtalkpassword = (EditText) dialogView112.findViewById(R.id.gtalkpassword);
        final EditText gtalkrecipientuserid = (EditText) dialogView112.findViewById(R.id.gtalkrecipientuserid);
        
        final Button btngtalksave = (Button) dialogView112.findViewById(R.id.btngtalksave);
        final Button btngtalkcancel = (Button) dialogView112.findViewById(R.id.btngtalkcancel);
        
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String usernm = sharedPrefs.getString("gtalkuser", "");
        String passwo = sharedPrefs.getString("gtalkpass", "");
        // A recipient is pre-filled even when none has been saved.
        String recusnm = sharedPrefs.getString("gtalkrecipient", "support.desk@mail.example");
        
        gtalkuserid.setText(usernm);
        gtalkpassword.setText(passwo);
        gtalkrecipientuserid.setText(recusnm);
       
        btngtalkcancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				viewDialog112.dismiss();
			}
		});
        
        // Save disconnects the old session first, so at most one connection object is live after a
        // successful save.
        btngtalksave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// xmpp code 
				if (connection != null) {
					System.out.println("connection not null");
					if( connection.isConnected()) {
						System.out.println("connection is connected");
				        connection.disconnect();
				    }
				}
				
				String host = "talk.google.com";
				String port = "5222";
				String service = "gmail.com";
				String user = gtalkuserid.getText().toString().trim();
				String pass = gtalkpassword.getText().toString().trim();
				String recuser = gtalkrecipientuserid.getText().toString().trim(); 
				
				// Both the user id and the recipient must be non-empty and contain "@gmail.com";
				// the password only has to be non-empty.
				if (user.length() <= 0 || !user.contains("@gmail.com")) {
					Toast.makeText(HomeScreenActivity.this, "Please enter valid UserId.", Toast.LENGTH_LONG).show();
				} else if (pass.length() <= 0) {
					Toast.makeText(HomeScreenActivity.this, "Please enter valid Password.", Toast.LENGTH_LONG).show();
				} else if (recuser.length() <= 0 || !recuser.contains("@gmail.com")) {
					Toast.makeText(HomeScreenActivity.this, "Please enter valid Recipient UserId.", Toast.LENGTH_LONG).show();
				} else {
					// Credentials are committed before the connection attempt, so onResume and
					// doRequest use them even if this login fails.
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(HomeScreenActivity.this);
					Editor editor = sharedPrefs.edit();
					editor.putString("gtalkuser", user);
					editor.putString("gtalkpass", pass);
					editor.putString("gtalkrecipient", recuser);
					editor.commit();
					// Create a connection
					ConnectionConfiguration connConfig = new ConnectionConfiguration(
							host, Integer.parseInt(port), service);
					connection = new XMPPConnection(connConfig);
					// The progress dialog stays up until the worker finishes both connect and
					// login, whatever the outcome.
					final ProgressDialog progressDialog = ProgressDialog.show(HomeScreenActivity.this, "Sending Request!!!", "Please Wait...");
					new Thread() {
					public void run() {
					try {
						// No null check is needed before connect(): connection was assigned just
						// above on the UI thread before the thread started.
						connection.connect();
						Log.i("XMPPClient",
								"[SettingsDialog] Connected to "
										+ connection.getHost());
					} catch (XMPPException ex) {
						Log.e("XMPPClient",
								"[SettingsDialog] Failed to connect to "
										+ connection.getHost());
						Log.e("XMPPClient", ex.toString());
						setConnection(null);
					}
					try {
						// Login is skipped when connect failed, because the failure path set
						// connection to null.
						if (connection != null) {
							connection.login(user, pass);
							Log.i("XMPPClient", "Logged in as "
									+ connection.getUser());
							// Set the status to available
							Presence presence = new Presence(
									Presence.Type.available);
							connection.sendPacket(presence);
							setConnection(connection);

						}
					} catch (XMPPException ex) {
						Log.e("XMPPClient",
								"[SettingsDialog] Failed to log in as " + user);
						Log.e("XMPPClient", ex.toString());
						setConnection(null);
					}
					// Both dialogs are closed on the UI thread whether login worked or not;
					// failures are only logged.
					runOnUiThread(new Runnable() {
					public void run() {
					progressDialog.dismiss();
					viewDialog112.dismiss();
					}
					});
					}
					}.start();
					} 
				}
			});
		
	}
    /**
     * Stores the connection and, when it is not null, registers a listener for incoming chat
     * messages. Each message is shown in a dialog on the main thread, with an option to save it
     * into the SMS inbox.
     */
    public void setConnection(XMPPConnection newConnection) {
  		
  		this.connection = newConnection;
  		
  		if (connection != null) {
  			// Add a packet listener to get messages sent to us
  			PacketFilter filter = new MessageTypeFilter(
  					org.jivesoftware.smack.packet.Message.Type.chat);
  			// Only messages of type chat pass the filter; the listener runs on Smack's own thread.
  			connection.addPacketListener(new PacketListener() {
  				public void processPacket(Packet packet) {
  					org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
  					// Messages without a body are ignored.
  					if (message.getBody() != null) {
  						// parseBareAddress drops the resource part, so "user@host/res" becomes
  						// "user@host"; that bare address is the dialog title and the saved sender.
  						final String fromName = StringUtils
  								.parseBareAddress(message.getFrom());
  						Log.i("XMPPClient",
  								"Got text [" + message.getBody() + "] from ["
  										+ fromName + "]");
  						final String messages = message.getBody();
  					
  					   // Dialogs must be created on the main thread, so the work is posted to
  					   // mHandler, which is bound to the main looper.
  					   mHandler.post(new Runnable() {

                            public void run() {
                            	// Uses the static conthome, so the dialog attaches to the latest
                            	// HomeScreenActivity instance.
                            	final Dialog dialog12 = new Dialog(conthome);
                       			dialog12.getWindow();
                       			dialog12.requestWindowFeature(Window.FEATURE_NO_TITLE);
                       			dialog12.setContentView(R.layout.gtalkdialog);
                       			TextView texttitle = (TextView) dialog12.findViewById(R.id.textViewtitle1g);
                       			texttitle.setText(""+fromName);
                       			final CheckBox checkBox1g = (CheckBox) dialog12.findViewById(R.id.checkBox1g);
                       			TextView textmsg = (TextView) dialog12.findViewById(R.id.textViewmsg1g);
                       			textmsg.setText(""+messages);
                       			
                       			// Not cancelable: the user must press OK, which is where the save
                       			// choice is applied.
                       			dialog12.setCancelable(false);
                       			
                       			Button buttonOK = (Button) dialog12.findViewById(R.id.BTN_OK1g);
                       			buttonOK.setText("OK");
                       			buttonOK.setOnClickListener(new OnClickListener() {
                       				public void onClick(View v) {
                       					
                       					// With the box ticked, a row with sender address and body
                       					// is inserted into the SMS inbox content provider before
                       					// the dialog closes.
                       					if(checkBox1g.isChecked()){
                       						
                       						// save msg in inbox Message use content provider 
                                      ContentValues my_values = new ContentValues();
                                      my_values.put("address", fromName);  
                                      my_values.put("body", messages);
                                      conthome.getContentResolver().insert(Uri.parse("content://sms/inbox"), my_values);
                       					}
                       					dialog12.dismiss();
                       				}
                       			});
                       			dialog12.show();
                            }
                        });
  					} 
  				} 
  			}, filter);
  		}
  	} 
    /**
     * Back leads to LoginActivity in mode 2 and to MobileRechargeActivity otherwise. finish()
     * comes first so this screen is not kept underneath.
     */
    @Override
    public void onBackPressed() {
            
     	       if (AppUtils.COMM_MODE ==  2) {
        		finish();
            Intent homeScreenIntent = new Intent(this, LoginActivity.class);
     		startActivity(homeScreenIntent);
     		overridePendingTransition(R.anim.backslide_in_left, R.anim.backslide_out_left);
        			} else {
        				finish();
                        Intent inten = new Intent(HomeScreenActivity.this,MobileRechargeActivity.class);
                        startActivity(inten);
                        overridePendingTransition(R.anim.backslide_in_left, R.anim.backslide_out_left);
        			}
    }
    /**
     * Opens the input form for selectedMenuIndex using the current mode's index layout. Indices
     * without a case open nothing. Modes 1 and 3 share one mapping; mode 2 has its own.
     */
    private void getDialog() {
		System.out.println("selectedMenuIndex="+selectedMenuIndex+"\nAppUtils.COMM_MODE="+AppUtils.COMM_MODE);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	    // The mode is re-read because the grid can have been built for a different mode than the
	    // current preference.
	    AppUtils.COMM_MODE = sharedPrefs.getInt("commode", 1);
		// Mode 3 requires a saved recipient and sender each longer than 10 characters; otherwise
		// an info dialog explains which one to fix and no form opens.
		if (AppUtils.COMM_MODE == 3) {
			
			String usernm = sharedPrefs.getString("gtalkuser", "");
			String recusnm = sharedPrefs.getString("gtalkrecipient", "support.desk@mail.example");
			System.out.println("rec="+recusnm);
			if (recusnm.length() <= 10) {
				getInfoDialog("Recipient UserId is not valid.\nPlease go to => GTalk Setting and Enter valid Recipient UserId.");
			} else if (usernm.length() <= 10) {
				getInfoDialog("Sender UserId is not valid.\nPlease go to => GTalk Setting and Enter valid Sender UserId.");
			} else {
					switch (selectedMenuIndex) {
					case 0:
						getMobileDialog();
						break;
					case 1:
						getDTHDialog();
						break;
					case 2:
						getSTVDialog();
						break;
					case 3:
						getPPDialog();
						break;
	
					// Indices 4 and 8 need no input: the command is built straight away and goes
					// to confirmation without a form.
					case 4:
						createConfirmDialog(getCommandString());
						break;
					case 5:
						getSearchMobileDialog();
						break;
					case 6:
						getPaymentDialog();
						break;
					case 7:
						getPaymentDialog();
						break;
					case 8:
						createConfirmDialog(getCommandString());
						break;
					case 9:
						getSearchMobileDialog();
						break;
					case 10:
						getCreateUserDialog();
						break;
					default:
						break;
					}
				}
			} else if (AppUtils.COMM_MODE == 2) {
				// Mode 2 mapping: 4 opens transaction enquiry, 5, 8, 13 and 14 need no input, 9
				// opens a complaint, 10 complaint status, 11 mobile search, 12 create user and 15
				// change pin.
				switch (selectedMenuIndex) {
				case 0:
					getMobileDialog();
					break;
				case 1:
					getDTHDialog();
					break;
				case 2:
					getSTVDialog();
					break;
				case 3:
					getPPDialog();
					break;

				case 4:
					getRechargeEnquiryDialog();
					break;

				case 5:
					createConfirmDialog(getCommandString());
					break;

				case 6:
					getPaymentDialog();
					break;
				case 7:
					getPaymentDialog();
					break;

				case 8:
					createConfirmDialog(getCommandString());
					break;
				case 9:
					getComplaintDialog();
					break;
				case 10:
					getComplaintStatusDialog();
					break;
				case 11:
					getSearchMobileDialog();
					break;
				case 12:
					getCreateUserDialog();
					break;

				case 13:
					createConfirmDialog(getCommandString());
					break;

				case 14:
					createConfirmDialog(getCommandString());
					break;
				case 15:
					changePinDialog();
					break;

				default:
	            	break;
			}
			
		} else {
		    // Modes 1 and anything other than 2 or 3 use the SMS mapping, which matches the mode 3
		    // switch above.
		    switch (selectedMenuIndex) {
			case 0:
				getMobileDialog();
				break;
			case 1:
				getDTHDialog();
				break;
			case 2:
				getSTVDialog();
				break;
			case 3:
				getPPDialog();
				break;

			case 4:
				createConfirmDialog(getCommandString());
				break;

			case 5:
				getSearchMobileDialog();
				break;

			case 6:
				getPaymentDialog();
				break;
			case 7:
				getPaymentDialog();
				break;

			case 8:
				createConfirmDialog(getCommandString());
				break;

			case 9:
				getSearchMobileDialog();
				break;

			case 10:
				getCreateUserDialog();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Builds the command text from the shared form fields, the selected spinner items and the
	 * current pin, using the mode 2 command table or the SMS table by index. reset() clears the
	 * form fields before returning, so each form's input is used once.
	 */
	private String getCommandString() {
		String command = "";
		String spinnerSelection = "";
		int spinnerSelectionposition = 0;
		int spinnerSelectionpositioncircle = 0;
		String value1 = "";
		String value2 = "";

		// Spinner fields may still point at spinners from an earlier form; only the branches that
		// need a provider or circle actually use them.
		if (commonSpinner != null) {
			spinnerSelection = commonSpinner.getSelectedItem().toString();
			spinnerSelectionposition = commonSpinner.getSelectedItemPosition();
		}
		if (commonSpinnercircle != null) {
			spinnerSelectionpositioncircle = commonSpinnercircle.getSelectedItemPosition();
		}

		if (editText1 != null) {
			value1 = editText1.getText().toString();
		}

		if (editText2 != null) {
			value2 = editText2.getText().toString();
		}
		
		Log.d("command", ":spinnerSelection>" + spinnerSelection);
		Log.i("getCommandString()", "Selected Menu :: " + selectedMenuIndex);
		
		// Mode 3 takes the non-2 branch, so chat requests use the same command texts as SMS,
		// without the "MBD " prefix added in doRequest.
		AppUtils.COMM_MODE = PreferenceManager.getDefaultSharedPreferences(this).getInt("commode", 1);
		if (AppUtils.COMM_MODE == 2) {
			// No-input queries are the command plus pin; with pin 1234, index 5 gives "Bal 1234"
			// and index 13 gives "crlist 1234".
			if (selectedMenuIndex == 5 || selectedMenuIndex == 8 || selectedMenuIndex == 13  || selectedMenuIndex == 14) {
				command = gprscommands[selectedMenuIndex] + " " + AppUtils.RECHARGE_REQUEST_PIN;
			} else if (selectedMenuIndex == 4 || selectedMenuIndex == 10 ||selectedMenuIndex == 11) {
				// One-value queries put the value before the pin; for example index 4 with id 55
				// gives "TxId 55 1234".
				command = gprscommands[selectedMenuIndex] + " " + value1 + " "	+ AppUtils.RECHARGE_REQUEST_PIN;
			} else if (selectedMenuIndex == 7 || selectedMenuIndex == 6 ||selectedMenuIndex == 12) {
				// Transfer, revert and create-user commands take two values, for example "TFR
				// <mobile> <amount> <pin>".
				command = gprscommands[selectedMenuIndex] + " " + value1 + " "	+ value2 + " " + AppUtils.RECHARGE_REQUEST_PIN;
			} else if (selectedMenuIndex == 15) {
				// Change pin sends old and new pin before the current pin, "chgpin <old> <new>
				// <pin>". doRequest later reads the new pin back out of this exact layout.
				command = gprscommands[selectedMenuIndex] + " " + URLEncoder.encode(value1) + " "	+ value2 + " " + AppUtils.RECHARGE_REQUEST_PIN;
			} else if (selectedMenuIndex == 9) {
				// A complaint places the URL-encoded remarks after the pin, so spaces in the
				// remarks do not split the command into extra words.
				command = gprscommands[selectedMenuIndex] + " " + value1 + " "	+ AppUtils.RECHARGE_REQUEST_PIN + " " + URLEncoder.encode(value2);
			}else {
				// Recharge commands (indices 0 to 3) add the spinner's text and a circle suffix,
				// for example "Rr <provider> <mobile> <amount> <pin>#5" when the fifth circle is
				// chosen. doRequest splits that suffix off at the last '#'.
				command = gprscommands[selectedMenuIndex] + " "
					+ spinnerSelection + " " + value1 + " " + value2 + " "
					+ AppUtils.RECHARGE_REQUEST_PIN + "#" + circleProvidercode[spinnerSelectionpositioncircle];
			}
		} else {

			// SMS/chat: indices 4 and 8 are bare keywords with no pin.
			if (selectedMenuIndex == 4 || selectedMenuIndex == 8) {
				command = smscommands[selectedMenuIndex];
			} else if (selectedMenuIndex == 9 || selectedMenuIndex == 5) {
				// Search and status send the keyword and the mobile number, for example "CHKBAL
				// <mobile>".
				command = smscommands[selectedMenuIndex] + " " + value1;
			} else if (selectedMenuIndex == 7 || selectedMenuIndex == 6 || selectedMenuIndex == 10) {
				// Dot-separated fields, for example "TR.<mobile>.<amount>". Index 10 URL-encodes
				// the user name so a space becomes '+' and cannot break the format.
				command = smscommands[selectedMenuIndex] + "." + URLEncoder.encode(value1) + "." + value2;
			} else if (selectedMenuIndex == 0) {
				// Recharges start with the operator code at the spinner position; position 1 gives
				// "AT <mobile> <amount>".
				command = smsmobileProviderArray[spinnerSelectionposition] + " "+ value1 + " " + value2;
				 } else if (selectedMenuIndex == 1) {
					command = smsdthProviders[spinnerSelectionposition] + " "+ value1 + " " + value2;
			} else if (selectedMenuIndex == 2) {
				command = smsstvProviders[spinnerSelectionposition] + " "+ value1 + " " + value2;	
			} else if (selectedMenuIndex == 3) {
				command = smsppProvider[spinnerSelectionposition] + " " + value1+ " " + value2;
			}
		}
		
		// Must come after every field read above, since it clears the same fields; the circle
		// spinner is not reset.
		reset();
		return command;

	}

	/**
	 * Puts the provider spinner back to its first item and empties both text fields.
	 */
	private void reset() {
		if (commonSpinner != null) {
			commonSpinner.setSelection(0);
		}
		if (editText1 != null) {
			editText1.setText("");
		}
		if (editText2 != null) {
			editText2.setText("");
		}
	}
	
	/**
	 * Confirmation dialog: it shows the command with the pin masked, and on OK sends the unmasked
	 * command through doRequest.
	 */
	private void createConfirmDialog(final String message) {
		final Dialog dialog2 = new Dialog(this);
		dialog2.getWindow();
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.customdialog);

		TextView text = (TextView) dialog2.findViewById(R.id.textViewtitle1);
		text.setText("Confirm Details");
		String maskedPw = "";
		// One '*' per pin character, so the mask has the same length as the pin.
		for (int j = 0; j < AppUtils.RECHARGE_REQUEST_PIN.length(); j++) maskedPw = maskedPw + "*";
		// Only occurrences preceded by a space are masked. "Bal 1234" shows as "Bal ****", and
		// "... 1234#5" becomes "... ****#5".
		final String msg = message.replace(" "+AppUtils.RECHARGE_REQUEST_PIN, " " + maskedPw);
		
		TextView textmsg = (TextView) dialog2.findViewById(R.id.textViewmsg1);
		textmsg.setText(msg);
		dialog2.setCancelable(false);
		final Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK1);
		buttonOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				try {
					 // OK is hidden before sending so a second tap cannot send the command twice
					 // while doRequest runs.
					 buttonOK.setVisibility(View.INVISIBLE);
					doRequest(AppUtils.RECHARGE_REQUEST_MOBILENO,message);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "Error in sending request.", Toast.LENGTH_LONG).show();
					}
					// The dialog closes once doRequest returns; in mode 2 the request continues on
					// its worker thread and reports back on its own.
					dialog2.dismiss();
					}
				});

		Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});

		dialog2.show();
	}
	
	/**
	 * Generic message dialog; both buttons just close it, and long text scrolls inside the
	 * TextView.
	 */
	private void getInfoDialog(String message) {
		final Dialog dialog2 = new Dialog(this);
		dialog2.getWindow();
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.customdialog);
		
		TextView text = (TextView) dialog2.findViewById(R.id.textViewtitle1);
		text.setText("Info");
		
		TextView textmsg = (TextView) dialog2.findViewById(R.id.textViewmsg1);
		textmsg.setText(message);
		textmsg.setMovementMethod(new ScrollingMovementMethod());
		dialog2.setCancelable(false);
		
		Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK1);
		buttonOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});

		Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});

		dialog2.show();
	}
	/**
	 * Like getInfoDialog, but OK also moves to SettingsActivity, except in mode 2.
	 */
	private void getpincheckDialog(String message) {
		final Dialog dialog2 = new Dialog(this);
		dialog2.getWindow();
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.customdialog);
		
		TextView text = (TextView) dialog2.findViewById(R.id.textViewtitle1);
		text.setText("Pin Checking"); 
		
		TextView textmsg = (TextView) dialog2.findViewById(R.id.textViewmsg1);
		textmsg.setText(message);
		textmsg.setMovementMethod(new ScrollingMovementMethod());
		dialog2.setCancelable(false);
		
		Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK1);
		buttonOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (AppUtils.COMM_MODE !=  2) {
					finish();
				 Intent inten = new Intent(HomeScreenActivity.this,SettingsActivity.class);
				 startActivity(inten);
				overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
				}
				dialog2.dismiss();
			}
		});

		Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});

		dialog2.show();
	} 
	/**
	 * Mobile recharge form: mobile number with a contact picker, provider spinner, a circle
	 * spinner (mode 2 only) and amount. Outside SMS mode it adds an automatic operator lookup and
	 * a tariff plan row.
	 */
	private void getMobileDialog() {
		myDialog = getMyDialog();
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(
				0, 10) });
		imgView = getImgView();
		
		final TableRow tableRow1 = (TableRow) myDialog
				.findViewById(R.id.tableRow1my);
		editText1.setHint("Mobile No");
		tableRow1.addView(editText1);
		tableRow1.addView(imgView);
		
		imgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				FetchFromContact();
			}
		});

		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2my);
		// getSpinner also stores the spinner in commonSpinner, which getCommandString and
		// getOperator read later.
		tableRow2.addView(getSpinner(mobileProviderArray,mobileProviderArrayImages));
		
		// The mode is re-read here because the circle row and lookup features depend on it.
		AppUtils.COMM_MODE = PreferenceManager.getDefaultSharedPreferences(this).getInt("commode", 1);
		if (AppUtils.COMM_MODE ==  2) {
			TableRow tableRow22 = (TableRow) myDialog.findViewById(R.id.tableRow22my);
			tableRow22.addView(getSpinnerCircle(circleProvider,circleProviderImages));
		} 
		
		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(
				0, 8) });
		TableRow tableRow3 = (TableRow) myDialog.findViewById(R.id.tableRow3my);
		editText2.setHint("Amount");
		tableRow3.addView(editText2);
		// Operator lookup and plans need network access, so they are attached only when not in SMS
		// mode.
		if (AppUtils.COMM_MODE !=  1) {
		editText1.addTextChangedListener(new TextWatcher() {
			public void	 afterTextChanged(Editable editable) {
			}
			public void	 beforeTextChanged(CharSequence s,	int start, int count,	int after) {
			}
			public void	 onTextChanged(CharSequence s,	int start, int before,	int count) {
				// Fires each time the text reaches exactly 10 characters, so editing a full number
				// back to 10 digits starts another lookup.
				if (s.length() == 10){
					getOperator(s, "","MB");
				}
			}
		});
		TableRow tableRow5 = (TableRow) myDialog.findViewById(R.id.tableRow5my);
		tableRow5.addView(getTextView1("Check Tariff Plans"));
		tableRow5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String mob = editText1.getText().toString().trim();
				// Operator id "1" tells getOperatorPlan to fetch and show the plan list instead of
				// only selecting the operator.
				getOperatorPlan(mob, "1","MB");
			}
		});
		}	
		myDialog.show();
	}
	
	
	/**
	 * Special recharge form. It matches the mobile recharge form, with the special recharge
	 * provider list, lookup type "ST" and an extra Help icon in the plan row.
	 */
	private void getSTVDialog() {
		myDialog = getMyDialog();
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(
				0, 10) });
		imgView = getImgView();
		final TableRow tableRow1 = (TableRow) myDialog
				.findViewById(R.id.tableRow1my);
		editText1.setHint("Mobile No");
		tableRow1.addView(editText1);
		tableRow1.addView(imgView);
		imgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				FetchFromContact();
			}
		});
		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2my);
		tableRow2.addView(getSpinner(stvProviders,stvProvidersImages));
		
		AppUtils.COMM_MODE = PreferenceManager.getDefaultSharedPreferences(this).getInt("commode", 1);
		if (AppUtils.COMM_MODE ==  2) {
			TableRow tableRow22 = (TableRow) myDialog.findViewById(R.id.tableRow22my);
			tableRow22.addView(getSpinnerCircle(circleProvider,circleProviderImages));
		}
		
		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(
				0, 8) });
		TableRow tableRow3 = (TableRow) myDialog.findViewById(R.id.tableRow3my);
		editText2.setHint("Amount");
		tableRow3.addView(editText2);
		
		if (AppUtils.COMM_MODE !=  1) {
		editText1.addTextChangedListener(new TextWatcher() {
			public void	 afterTextChanged(Editable editable) {
			}
			public void	 beforeTextChanged(CharSequence s,	int start, int count,	int after) {
			}
			public void	 onTextChanged(CharSequence s,	int start, int before,	int count) {
				if (s.length() == 10){
					getOperator(s, "","ST");
				}
			}
		});
		// The Help icon opens a static help layout; the row's own click still opens the plan list.
		imgViewstv = getImgViewstv();
		TableRow tableRow5 = (TableRow) myDialog.findViewById(R.id.tableRow5my);
		tableRow5.addView(getTextView1("Check Tariff Plans"));
		tableRow5.addView(imgViewstv);
		imgViewstv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Dialog viewDialog112 = new Dialog(HomeScreenActivity.this);
		    	viewDialog112.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		    	viewDialog112.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    	 LayoutInflater lin1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		           View dialogView112 = lin1.inflate(R.layout.stvhelp, null);
		           viewDialog112.setContentView(dialogView112);
		           viewDialog112.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		           viewDialog112.show();
			}
		});
		
		tableRow5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String mob = editText1.getText().toString().trim();
				getOperatorPlan(mob, "1","MB");
			}
		});
		}		
		myDialog.show();
	}

	/**
	 * Postpaid form: mobile, postpaid provider spinner, circle in mode 2, amount. It has an
	 * operator lookup ("PP") but no plan row.
	 */
	private void getPPDialog() {
		myDialog = getMyDialog();
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(
				0, 10) });
		imgView = getImgView();
		final TableRow tableRow1 = (TableRow) myDialog
				.findViewById(R.id.tableRow1my);
		editText1.setHint("Mobile No");
		tableRow1.addView(editText1);
		tableRow1.addView(imgView);
		imgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				FetchFromContact();
			}
		});	
		AppUtils.COMM_MODE = PreferenceManager.getDefaultSharedPreferences(this).getInt("commode", 1);
		if (AppUtils.COMM_MODE !=  1) {
		editText1.addTextChangedListener(new TextWatcher() {
			public void	 afterTextChanged(Editable editable) {
			}
			public void	 beforeTextChanged(CharSequence s,	int start, int count,	int after) {
			}
			public void	 onTextChanged(CharSequence s,	int start, int before,	int count) {
				if (s.length() == 10){
					getOperator(s, "","PP");
				}
			}
		});
		}
		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2my);
		tableRow2.addView(getSpinner(ppProvider,ppProvidersImages));
	
		if (AppUtils.COMM_MODE ==  2) {
			TableRow tableRow22 = (TableRow) myDialog.findViewById(R.id.tableRow22my);
			tableRow22.addView(getSpinnerCircle(circleProvider,circleProviderImages));
		}
		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0, 8) });
		TableRow tableRow3 = (TableRow) myDialog.findViewById(R.id.tableRow3my);
		editText2.setHint("Amount");
		tableRow3.addView(editText2);
		
		myDialog.show();
	}

	/**
	 * Looks up the operator for a 10-digit number and selects it in commonSpinner. The worker
	 * keeps the operatorMasterId of the last prefixData entry; the Handler compares it with the id
	 * table for mbdc ("MB", "ST" or "PP") and shows a toast when nothing matches.
	 */
	protected void getOperator(final CharSequence mobno, String operid, final String mbdc) {
		final ProgressDialog progressDialog= new ProgressDialog(this);
		progressDialog.setIcon(R.drawable.smallicon);
		progressDialog.setTitle("Sending Request!!!");
		progressDialog.setMessage("Please Wait...");
		progressDialog.show();
		
		// Field initializers of this anonymous Thread run on the calling UI thread, so the Handler
		// is bound to the main looper and the Message is obtained before the worker starts.
		new Thread() {
			String mobn = mobno.toString();
			String urloperator = "https://www.freecharge.in/rest/operators/mapping/V/<mobno>".replaceAll("<mobno>", mobn);
			// Written by the worker and read in handleMessage; sendMessage happens after the
			// write, so the handler sees the final value.
			String response = "";
			Message grpresp = Message.obtain();
			 private Handler grpmessageHandler2 = new Handler() {
				 @Override
					public void handleMessage(Message grpmsg2) {
						super.handleMessage(grpmsg2);
						switch (grpmsg2.what) {
						case 2:
							// An empty response (network or JSON failure, or no entries) goes
							// straight to the not-found toast.
							if(!response.equalsIgnoreCase("")){
								final String oper = response.trim();
								System.out.println("item by url==="+oper);
								int coun = 0;
								// An unknown mbdc leaves coun at 0, and none of the matching
								// branches run.
								if(mbdc.equalsIgnoreCase("MB")) {
									coun = paytmProviderArray.length;
								} else if(mbdc.equalsIgnoreCase("ST")) {
									coun = paytmstvProviderArray.length;
								} else if(mbdc.equalsIgnoreCase("PP")) {
									coun = paytmppProviderArray.length;
								}
              									
								System.out.println("coun==="+coun);
								// ff counts misses; it equals coun only when no id matched. With
								// ids {"1","2","3"} and reply "2", the loop breaks at i=1 with
								// ff=1, so no toast.
								int ff = 0;
								if(mbdc.equalsIgnoreCase("MB")) {
								for(int i=0;i<coun;i++) {
										final String spineritem =paytmProviderArray[i].trim();
									System.out.println("item==="+spineritem);
									if(oper.equalsIgnoreCase(spineritem)){
										commonSpinner.setSelection(i);
										System.out.println("item selected==="+spineritem);
										break;
								     }
									ff++;
								}
								if(ff == coun) {
									Toast.makeText(
											conthome,
											"Sorry!!!\nWe can not find Operator. Please manualy select Operator from list.",
											Toast.LENGTH_LONG).show();
								}
								} else  if(mbdc.equalsIgnoreCase("ST")) {
									for(int i=0;i<coun;i++) {
										final String spineritem =paytmstvProviderArray[i].trim();
									System.out.println("item==="+spineritem);
									if(oper.equalsIgnoreCase(spineritem)){
										commonSpinner.setSelection(i);
										System.out.println("item selected==="+spineritem);
										break;
								     }
									ff++;
								}
								if(ff == coun) {
									Toast.makeText(
											conthome,
											"Sorry!!!\nWe can not find Operator. Please manualy select Operator from list.",
											Toast.LENGTH_LONG).show();
								}
								} else  if(mbdc.equalsIgnoreCase("PP")) {
									for(int i=0;i<coun;i++) {
											final String spineritem =paytmppProviderArray[i].trim();
										System.out.println("item==="+spineritem);
										if(oper.equalsIgnoreCase(spineritem)){
											commonSpinner.setSelection(i);
											System.out.println("item selected==="+spineritem);
											break;
									     }
										ff++;
								    }
								  if(ff == coun) {
									Toast.makeText(
											conthome,
											"Sorry!!!\nWe can not find Operator. Please manualy select Operator from list.",
											Toast.LENGTH_LONG).show();
								    }
								}
							} else {
								Toast.makeText(
										conthome,
										"Sorry!!!\nWe can not find Operator. Please manualy select Operator from list.",
										Toast.LENGTH_LONG).show();
							}
							// The progress dialog is closed for both found and not-found results.
							progressDialog.dismiss();
							break;
						}
					}
				};
			public void run() {
				try {
					// what is set first, so the Handler's case 2 runs even when the request
					// throws.
					grpresp.what = 2;
					String resp = CustomHttpClient.executeHttpGet(urloperator);
					JSONObject jo = new JSONObject(resp);
					JSONArray ja = jo.getJSONArray("prefixData");
                 	// Every entry overwrites response, so the last prefixData entry wins.
                 	for (int i = 0; i < ja.length(); i++) {
						JSONObject ja1 = ja.getJSONObject(i);
						 response = ja1.getString("operatorMasterId");
					}
					Bundle b = new Bundle();
					b.putString("text", response);
					grpresp.setData(b);
				} catch (MalformedURLException e) {
					 // Every failure type resets the result to "", which the Handler treats as
					 // operator not found.
					 response = "";
					 Bundle b = new Bundle();				
					 b.putString("text", response);
					 grpresp.setData(b);
					e.printStackTrace();
				} catch (IOException e) {
					response = "";
					Bundle b = new Bundle();				
					b.putString("text", response);
					grpresp.setData(b);
					e.printStackTrace();
				} catch (JSONException e) {
					 response = "";
					 Bundle b = new Bundle();				
					 b.putString("text", response);
					 grpresp.setData(b);
					e.printStackTrace();
				} catch (Exception e) {
					 response = "";
					 Bundle b = new Bundle();				
					 b.putString("text", response);
					 grpresp.setData(b);
					e.printStackTrace();
				}	
				System.out.println("operator id -"+response);
				grpmessageHandler2.sendMessage(grpresp);  
			 }
		}.start();
		}

	/**
	 * The worker fetches operator and circle for the number. If operid is "1" and an operator was
	 * found, it also fetches the plan list from AppUtils.Plan_Api. On the UI thread, plans are
	 * grouped into five tabbed lists; for any other operid the operator is matched against the
	 * spinner's item text.
	 */
	protected void getOperatorPlan(CharSequence mobno, String operid,final String mbdc) {
	 final ProgressDialog progressDialog= new ProgressDialog(this);
	
		progressDialog.setIcon(R.drawable.smallicon);
		progressDialog.setTitle("Sending Request!!!");
		progressDialog.setMessage("Please Wait...");
		progressDialog.show();
		
		new Thread() {
			String mobn = mobno.toString();
			String urloperator = "https://www.freecharge.in/rest/operators/mapping/V/<mobno>".replaceAll("<mobno>", mobn);
			// response, circle, circlename and planresp are filled by the worker and read by the
			// Handler after sendMessage.
			String response = "";
			String circle = "";
			String circlename = "";
			String planresp = "";
			Message grpresp = Message.obtain();
		    private Handler grpmessageHandler2 = new Handler() {
			 @Override
				public void handleMessage(Message grpmsg2) {
					super.handleMessage(grpmsg2);
					switch (grpmsg2.what) {
					case 2:
					// operid "1" means show plans; any other value only selects the operator in
					// the spinner.
					if(operid.equalsIgnoreCase("1")){
					if(!response.equalsIgnoreCase("")){
							final String item = response;
							System.out.println("item selected3434==="+item);
							String urlplan = "https://www.freecharge.in/rest/plans/<opr>/<cir>/Mobile";
							urlplan = urlplan.replaceAll("<opr>",item).replaceAll("<cir>",circle);
							System.out.println("planurl===="+urlplan);
									
									// Rows hold five columns: [0] plan type, [1] talktime, [2]
									// validity, [3] amount, [4] description.
									String plan3darray[][] = new String[0][5];
									List<String> plantypelist= new ArrayList<String>();
								try {
									JSONObject jo1 = new JSONObject(planresp);
									JSONArray ja = jo1.getJSONArray("ALL_RECHARGE_PLANS");
									 // One row per plan entry; every row gets a type, so the
									 // bucketing loops below never see a null type.
									 plan3darray = new String[ja.length()][5];
									for (int i = 0; i < ja.length(); i++) {
										JSONObject jo = (JSONObject) ja.get(i);
										// Only the part after the first '/' is kept, so "Data/3G"
										// becomes "3G".
										String type = jo.getString("name").trim();
										if(type.contains("/")){
											type= type.substring(type.indexOf("/")+1, type.length());
										}
										if(!plantypelist.contains(type)){
											plantypelist.add(type);
										}
										String talktime = jo.getString("talktime").trim();
										String validity = "N.A";
										// Validity is optional in the reply; a missing or
										// unreadable value becomes "N.A".
										try {
											if(jo.toString().contains("validity"))
										 	validity = jo.getString("validity").trim();
										} catch(Exception e) {
											e.printStackTrace();
											validity = "N.A";
										}
										String value = jo.getString("amount").trim();
										String details = jo.getString("description").trim();
										// A description mentioning "Full Talktime" overrides the
										// type, and that type is added to plantypelist only once.
										if(details.contains("Full Talktime")) {
											if(!plantypelist.contains("Full Talktime")){
												plantypelist.add("Full Talktime");
												plan3darray[i][0] = "Full Talktime";
											} else {
												plan3darray[i][0] = "Full Talktime";
											}
									 	}else {
									 		plan3darray[i][0] = type;
									 	}
										plan3darray[i][1] = talktime;
										plan3darray[i][2] = validity;
										plan3darray[i][3] = value;
										plan3darray[i][4] = details;
									
								   }
								} catch (JSONException e1) {
									 // Any parse failure (including an empty planresp when the
									 // plan fetch failed) leaves zero rows, which leads to the
									 // "not available" toast.
									 plan3darray = new String[0][5];
									 e1.printStackTrace();
								} catch (Exception e1) {
									 plan3darray = new String[0][5];
									 e1.printStackTrace();
								}
								System.out.println("plantypelist==="+plantypelist);
								if(plan3darray.length > 0 ) {
									 final Dialog viewDialog112 = new Dialog(conthome);
								    	viewDialog112.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
								    	viewDialog112.requestWindowFeature(Window.FEATURE_NO_TITLE);
								    	
										// The transparent window background lets the planlist
										// layout's own background and margins show.
										viewDialog112.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
								    	 LayoutInflater lin1 = (LayoutInflater) conthome.getSystemService(LAYOUT_INFLATER_SERVICE);
								           View dialogView112 = lin1.inflate(R.layout.planlist, null);
								           viewDialog112.setContentView(dialogView112);
								           // Sized from the activity's decor view: a
								           // 1080-pixel-wide screen gives a 1026-pixel-wide dialog
								           // (95%), and the height is 93%.
								           viewDialog112.getWindow().setLayout((int) (getWindow().peekDecorView().getWidth() * 0.95), (int) (getWindow().peekDecorView().getHeight() * 0.93));
								           viewDialog112.show();
								           final ListView ListViewplan = (ListView) dialogView112.findViewById(R.id.ListViewplan);
								           final TextView textopcir = (TextView) dialogView112.findViewById(R.id.textopcir);
								           final TextView texttop = (TextView) dialogView112.findViewById(R.id.texttop);
								           final TextView texttopup = (TextView) dialogView112.findViewById(R.id.texttopup);
								           final TextView text2g = (TextView) dialogView112.findViewById(R.id.text2g);
								           final TextView text3g = (TextView) dialogView112.findViewById(R.id.text3g);
								           final TextView textmpp = (TextView) dialogView112.findViewById(R.id.textmpp);
								           
								           textopcir.setText(""+circlename);
								           
								           // show a tab for every plan type found
								           for (int i = 0; i < plantypelist.size(); i++) {
								        	   // Tabs appear only for types found in the reply.
								        	   String typ =  plantypelist.get(i);
								        	   if (typ.equals("Topup")) {
								        		   texttop.setVisibility(View.VISIBLE);
								        	   } else if (typ.equals("Full Talktime")) {
								        		   texttopup.setVisibility(View.VISIBLE);
									           } else if (typ.equals("2G")) {
									        	   text2g.setVisibility(View.VISIBLE);
								        	   } else if (typ.equals("3G")) {
								        		   text3g.setVisibility(View.VISIBLE);
									           } else if (typ.equals("Other")) { 
									        	   textmpp.setVisibility(View.VISIBLE);
								               }
								           }
								           List<String> top= new ArrayList<String>();
								           List<String> topup= new ArrayList<String>();
								           List<String> g2= new ArrayList<String>();
								           List<String> g3= new ArrayList<String>();
								           List<String> mpplan= new ArrayList<String>();
								           // First pass counts rows per bucket so each array can
								           // be sized exactly; types other than the five known
								           // ones are dropped.
								           for (int i = 0; i < plan3darray.length; i++) {
										      String tp =  plan3darray[i][0];
										      if (tp.equals("Topup")) {
										    	  top.add(tp);
										      } else if (tp.equals("Full Talktime")) {
										    	  topup.add(tp);
										      } else if (tp.equals("2G")) {
										    	  g2.add(tp);
										      } else if (tp.equals("3G")) {
										    	  g3.add(tp);
										      } else if (tp.equals("Other")) {
										    	  mpplan.add(tp);
										      }
									}
										      
											// Second passes fill each array in reply order; the
											// counters k1 to k5 end equal to each array's length.
											final String tops[][] = new String[top.size()][5];
											final String topst[][] = new String[topup.size()][5];
											final String g2d[][] = new String[g2.size()][5];
											final String g3d[][] = new String[g3.size()][5];
											final String mppd[][] = new String[mpplan.size()][5];
											int k1 = 0;
											for (int j = 0; j < plan3darray.length; j++) {
												if(plan3darray[j][0].equals("Topup")) {
													tops[k1][0] = plan3darray[j][0];
													tops[k1][1] = plan3darray[j][1];
												    tops[k1][2] = plan3darray[j][2];
												    tops[k1][3] = plan3darray[j][3];
												    tops[k1][4] = plan3darray[j][4];
												    k1++;
												}
											}
											int k2 = 0;
											for (int j = 0; j < plan3darray.length; j++) {
												if(plan3darray[j][0].equals("Full Talktime")) {
													topst[k2][0] = plan3darray[j][0];
												    topst[k2][1] = plan3darray[j][1];
												    topst[k2][2] = plan3darray[j][2];
												    topst[k2][3] = plan3darray[j][3];
												    topst[k2][4] = plan3darray[j][4];
												    k2++;
												}
											}
											int k3 = 0;
											for (int j = 0; j < plan3darray.length; j++) {
												if(plan3darray[j][0].equals("2G")) {
													g2d[k3][0] = plan3darray[j][0];
												    g2d[k3][1] = plan3darray[j][1];
												    g2d[k3][2] = plan3darray[j][2];
												    g2d[k3][3] = plan3darray[j][3];
												    g2d[k3][4] = plan3darray[j][4];
												    k3++;
												}
											}
											int k4 = 0;
											for (int j = 0; j < plan3darray.length; j++) {
												if(plan3darray[j][0].equals("3G")) {
													g3d[k4][0] = plan3darray[j][0];
												    g3d[k4][1] = plan3darray[j][1];
												    g3d[k4][2] = plan3darray[j][2];
												    g3d[k4][3] = plan3darray[j][3];
												    g3d[k4][4] = plan3darray[j][4];
												    k4++;
												}
											}
											int k5 = 0;
											for (int j = 0; j < plan3darray.length; j++) {
												// Rows with a "Full Talktime" description were
												// already relabelled, so no "Other" row contains it
												// and this extra test excludes nothing.
												if(plan3darray[j][0].equals("Other") && !plan3darray[j][4].contains("Full Talktime")) {
													mppd[k5][0] = plan3darray[j][0];
												    mppd[k5][1] = plan3darray[j][1];
												    mppd[k5][2] = plan3darray[j][2];
												    mppd[k5][3] = plan3darray[j][3];
												    mppd[k5][4] = plan3darray[j][4];
												    k5++;
												}
											}
								           // The first non-empty bucket, in the order Topup, Full
								           // Talktime, 2G, 3G, Other, is highlighted and listed
								           // when the dialog opens.
								           if(tops.length > 0) {
								        	   texttop.setBackgroundColor(Color.LTGRAY);
								        	    // PlanAdapter gets editText2 and the dialog, so
								        	    // tapping a price fills the amount field and closes
								        	    // the plan list.
								        	    PlanAdapter adapterplan = new PlanAdapter(conthome, tops, editText2, viewDialog112);
								    	        ListViewplan.setAdapter(adapterplan);
								    	        adapterplan.notifyDataSetChanged();
								           } else if(topst.length > 0 ) {
								        	   texttopup.setBackgroundColor(Color.LTGRAY);
								        	   PlanAdapter	adapterplan1 = new PlanAdapter(conthome, topst, editText2, viewDialog112);
								    	        ListViewplan.setAdapter(adapterplan1);
								    	        adapterplan1.notifyDataSetChanged();
								           } else if(g2d.length > 0 ) {
								        	   text2g.setBackgroundColor(Color.LTGRAY);
								        	    PlanAdapter	adapterplan1 = new PlanAdapter(conthome, g2d, editText2, viewDialog112);
								    	        ListViewplan.setAdapter(adapterplan1);
								    	        adapterplan1.notifyDataSetChanged();
								           } else if(g3d.length > 0 ) {
								        	   text3g.setBackgroundColor(Color.LTGRAY);
								        	    PlanAdapter	adapterplan1 = new PlanAdapter(conthome, g3d, editText2, viewDialog112);
								    	        ListViewplan.setAdapter(adapterplan1);
								    	        adapterplan1.notifyDataSetChanged();
								           } else if(mppd.length > 0 ) {
								        	   textmpp.setBackgroundColor(Color.LTGRAY);
								        	    PlanAdapter	adapterplan1 = new PlanAdapter(conthome, mppd, editText2, viewDialog112);
								    	        ListViewplan.setAdapter(adapterplan1);
								    	        adapterplan1.notifyDataSetChanged();
								           }
								           
								           // Each tab highlights itself, whitens the other four
								           // and shows its own rows.
								           texttop.setOnClickListener(new View.OnClickListener() {
								 				public void onClick(View v) {
								 				   texttop.setBackgroundColor(Color.LTGRAY);
									           	   texttopup.setBackgroundColor(Color.WHITE);
									           	   text2g.setBackgroundColor(Color.WHITE);
									           	   text3g.setBackgroundColor(Color.WHITE);
									           	   textmpp.setBackgroundColor(Color.WHITE);
									           	  PlanAdapter adapterplan = new PlanAdapter(conthome, tops, editText2, viewDialog112);
									    	        ListViewplan.setAdapter(adapterplan);
									    	        adapterplan.notifyDataSetChanged();
								 				}
								 			});
								           texttopup.setOnClickListener(new View.OnClickListener() {
									 				public void onClick(View v) {
									 					texttop.setBackgroundColor(Color.WHITE);
										           	   texttopup.setBackgroundColor(Color.LTGRAY);
										           	   text2g.setBackgroundColor(Color.WHITE);
										           	   text3g.setBackgroundColor(Color.WHITE);
										           	   textmpp.setBackgroundColor(Color.WHITE);
										           	   PlanAdapter	adapterplan1 = new PlanAdapter(conthome, topst, editText2, viewDialog112);
										    	        ListViewplan.setAdapter(adapterplan1);
										    	        adapterplan1.notifyDataSetChanged();
									 				}
									 			});
								           text2g.setOnClickListener(new View.OnClickListener() {
									 				public void onClick(View v) {
									 					texttop.setBackgroundColor(Color.WHITE);
										           	   texttopup.setBackgroundColor(Color.WHITE);
										           	   text2g.setBackgroundColor(Color.LTGRAY);
										           	   text3g.setBackgroundColor(Color.WHITE);
										           	   textmpp.setBackgroundColor(Color.WHITE);
										           	    PlanAdapter	adapterplan1 = new PlanAdapter(conthome, g2d, editText2, viewDialog112);
										    	        ListViewplan.setAdapter(adapterplan1);
										    	        adapterplan1.notifyDataSetChanged();
									 				}
									 			});
								           text3g.setOnClickListener(new View.OnClickListener() {
									 				public void onClick(View v) {
									 					texttop.setBackgroundColor(Color.WHITE);
										           	   texttopup.setBackgroundColor(Color.WHITE);
										           	   text2g.setBackgroundColor(Color.WHITE);
										           	   text3g.setBackgroundColor(Color.LTGRAY);
										           	   textmpp.setBackgroundColor(Color.WHITE);
										           	    PlanAdapter	adapterplan1 = new PlanAdapter(conthome, g3d, editText2, viewDialog112);
										    	        ListViewplan.setAdapter(adapterplan1);
										    	        adapterplan1.notifyDataSetChanged();
									 				}
									 			});
								           
								           textmpp.setOnClickListener(new View.OnClickListener() {
									 				public void onClick(View v) {
									 					texttop.setBackgroundColor(Color.WHITE);
										           	   texttopup.setBackgroundColor(Color.WHITE);
										           	   text2g.setBackgroundColor(Color.WHITE);
										           	   text3g.setBackgroundColor(Color.WHITE);
										           	   textmpp.setBackgroundColor(Color.LTGRAY);
										           	    PlanAdapter	adapterplan1 = new PlanAdapter(conthome, mppd, editText2, viewDialog112);
										    	        ListViewplan.setAdapter(adapterplan1);
										    	        adapterplan1.notifyDataSetChanged();
									 				}
									 			});
									} else {
					          Toast.makeText(
										conthome,
										"Sorry!!!\nTariff Plans not available for this Operator.",
										Toast.LENGTH_LONG).show();
									}
								}
					} else	{
						// Only replies longer than 2 characters are matched; spaces are removed
						// from the operator text before comparing.
						if(response.length() > 2){
							final String oper = response.replace(" ", "").trim();
							System.out.println("item by url==="+oper);
							int coun = 0;
							if(commonSpinner != null) {
									coun = commonSpinner.getAdapter().getCount();
							}									
							System.out.println("coun==="+coun);
					// ff is incremented before each comparison, so it counts every item examined,
					// including the one that matches; the toast fires when ff equals the item
					// count.
					int ff = 0;
					for (int i = 0; i < coun; i++) {
							ff++;
							// Spinner text is cut at the first space, so "Alpha GSM" is compared
							// as "Alpha". It matches if the operator text contains it or equals it
							// ignoring case.
							String spineritem =	commonSpinner.getAdapter().getItem(i).toString().trim();
							if(spineritem.contains(" ")){
								spineritem= spineritem.substring(0, spineritem.indexOf(" ")).trim();
							}
							
							System.out.println("item==="+spineritem);
							if(oper.contains(spineritem) || oper.equalsIgnoreCase(spineritem)){
								commonSpinner.setSelection(i);
								System.out.println("item selected==="+spineritem);
								break;
						     }
					}
					if(ff == coun) {
						Toast.makeText(
								conthome,
								"Sorry!!!\nWe can not find Operator. Please manualy select Operator from list.",
								Toast.LENGTH_LONG).show();
								}
							}
						}
					// The progress dialog is closed after either branch.
					progressDialog.dismiss();
						break;
	    	     }
		        }
			  };
	          public void run() {
			try {
					grpresp.what = 2;
					String resp = CustomHttpClient.executeHttpGet(urloperator);
					JSONObject jo = new JSONObject(resp);
					JSONArray ja = jo.getJSONArray("prefixData");
                	// Each prefixData entry overwrites operator, circle and circle name, so the
                	// last entry decides all three.
                	for (int i = 0; i < ja.length(); i++) {
						JSONObject ja1 = ja.getJSONObject(i);
						response = ja1.getString("operatorMasterId");
						circle = ja1.getString("circleMasterId");
						circlename = ja1.getString("circleName");
					}
					Bundle b = new Bundle();
					b.putString("text", response);
					grpresp.setData(b);
				}  catch (MalformedURLException e) {
					response = "";
					circle = "";
					circlename = "";
					Bundle b = new Bundle();				
					b.putString("text", response);
					grpresp.setData(b);
					e.printStackTrace();
				} catch (IOException e) {
					response = "";
					circle = "";
					circlename = "";
					Bundle b = new Bundle();				
					b.putString("text", response);
					grpresp.setData(b);
					e.printStackTrace();
				} catch (JSONException e) {
					response = "";
					circle = "";
					circlename = "";
					Bundle b = new Bundle();				
					b.putString("text", response);
					grpresp.setData(b);
					e.printStackTrace();
				} catch (Exception e) {
					response = "";
					circle = "";
					circlename = "";
					Bundle b = new Bundle();				
					b.putString("text", response);
					grpresp.setData(b);
					e.printStackTrace();
				}	
				System.out.println(response+"-"+circle);
				// The plan fetch needs both operator and circle, so it runs only after a
				// successful lookup and only in plan mode. A failure leaves planresp empty, and
				// the Handler then shows the not-available toast.
				if(operid.equalsIgnoreCase("1") && !response.equalsIgnoreCase("")) {
					try {
						planresp = CustomHttpClient.executeHttpGet(AppUtils.Plan_Api.replaceAll("<opr>",response).replaceAll("<cir>",circle));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				grpmessageHandler2.sendMessage(grpresp);             
	      }
	 }.start();
	
	}
	
	/**
	 * DTH recharge form: subscriber or mobile number up to 12 digits, DTH provider, circle in mode
	 * 2, amount. It has no operator lookup.
	 */
	private void getDTHDialog() {
		myDialog = getMyDialog();
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(
				0, 12) });
		imgView = getImgView();
		final TableRow tableRow1 = (TableRow) myDialog
				.findViewById(R.id.tableRow1my);
		editText1.setHint("Mobile/Sr. No");
		tableRow1.addView(editText1);
		tableRow1.addView(imgView);
		imgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				FetchFromContact();
			}
		});
		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2my);
		tableRow2.addView(getSpinner(dthProviders,dthProvidersImages));
		
		AppUtils.COMM_MODE = PreferenceManager.getDefaultSharedPreferences(this).getInt("commode", 1);
		if (AppUtils.COMM_MODE ==  2) {
			TableRow tableRow22 = (TableRow) myDialog.findViewById(R.id.tableRow22my);
			tableRow22.addView(getSpinnerCircle(circleProvider,circleProviderImages));
		}
		
		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(
				0, 8) });
		TableRow tableRow3 = (TableRow) myDialog.findViewById(R.id.tableRow3my);
		editText2.setHint("Amount");
		tableRow3.addView(editText2);
		myDialog.show();
	}

	/**
	 * Create user form. It becomes "RegAc <name> <mobile> <pin>" in mode 2 or "REG.<encoded
	 * name>.<mobile>" otherwise.
	 */
	private void getCreateUserDialog() {
		myDialog = getMyDialog();
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_TEXT);
		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1my);
		editText1.setHint("User Name");
		tableRow1.addView(editText1);
		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(
				0, 10) });
		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2my);
		editText2.setHint("Mobile No");
		tableRow2.addView(editText2);
		myDialog.show();
	}
	
       /**
        * Shared by payment transfer (index 6) and payment revert (index 7); only the command
        * keyword differs.
        */
       private void getPaymentDialog() {
		myDialog = getMyDialog();
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(
				0, 10) });
		imgView = getImgView();
		final TableRow tableRow1 = (TableRow) myDialog
				.findViewById(R.id.tableRow1my);
		editText1.setHint("Mobile No");
		tableRow1.addView(editText1);
		tableRow1.addView(imgView);
		imgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				FetchFromContact();
			}
		});
		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(
				0, 8) });
		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2my);
		editText2.setHint("Amount");
		tableRow2.addView(editText2);
		myDialog.show();
	}

	/**
	 * Transaction id entry used by mode 2 index 4 ("TxId <id> <pin>").
	 */
	private void getRechargeEnquiryDialog() {
		myDialog = getMyDialog();
		final TableRow tableRow1 = (TableRow) myDialog
				.findViewById(R.id.tableRow1my);
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(
				0, 16) });
		editText1.setHint("Transaction Id");
		tableRow1.addView(editText1);
		myDialog.show();
	}

	/**
	 * Complaint form: recharge id plus three-line remarks; getCommandString URL-encodes the
	 * remarks.
	 */
	private void getComplaintDialog() {
		myDialog = getMyDialog();
		final TableRow tableRow1 = (TableRow) myDialog
				.findViewById(R.id.tableRow1my);
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(
				0, 16) });
		editText1.setHint("Recharge Id");
		tableRow1.addView(editText1);
		editText2 = getEditText2();
		editText2.setLines(3);
		final TableRow tableRow2 = (TableRow) myDialog
				.findViewById(R.id.tableRow2my);
		editText2.setHint("Remarks");
		tableRow2.addView(editText2);
		myDialog.show();
	}

	private void getComplaintStatusDialog() {
		myDialog = getMyDialog();
		final TableRow tableRow1 = (TableRow) myDialog
				.findViewById(R.id.tableRow1my);
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(
				0, 16) });
		editText1.setHint("Complaint Id");
		tableRow1.addView(editText1);
		myDialog.show();
	}

	/**
	 * Single mobile number with contact picker; it is used by search and status queries.
	 */
	private void getSearchMobileDialog() {
		myDialog = getMyDialog();
		final TableRow tableRow1 = (TableRow) myDialog
				.findViewById(R.id.tableRow1my);
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(
				0, 10) });
		imgView = getImgView();
		editText1.setHint("Mobile No");
		tableRow1.addView(editText1);
		tableRow1.addView(imgView);
		imgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				FetchFromContact();
			}
		});
		myDialog.show();
	}

	/**
	 * Old and new pin. getMyDialog's OK checks the old pin against the stored pin before building
	 * the command.
	 */
	private void changePinDialog() {
		myDialog = getMyDialog();
		final TableRow tableRow1 = (TableRow) myDialog
				.findViewById(R.id.tableRow1my);
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(
				0, 4) });
		editText1.setHint("Old Pin");
		tableRow1.addView(editText1);
		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(
				0, 4) });
		editText2.setHint("New Pin");
		final TableRow tableRow2 = (TableRow) myDialog
				.findViewById(R.id.tableRow2my);
		tableRow2.addView(editText2);
		myDialog.show();
	}
	
	/**
	 * Opens a searchable full-screen contact picker filled from every phone number row. Picking a
	 * row copies its digits, cut to the last 10, into editText1.
	 */
	public String FetchFromContact() {
    	Dialog viewDialog112 = new Dialog(HomeScreenActivity.this);
    	viewDialog112.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	viewDialog112.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	 LayoutInflater lin1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
           View dialogView112 = lin1.inflate(R.layout.contactsearch, null);
           viewDialog112.setContentView(dialogView112);
           viewDialog112.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
           viewDialog112.show();
           ListView listView = (ListView) dialogView112.findViewById(R.id.ListView01);
	
    	// Both lists are cleared so repeated openings do not duplicate contacts.
    	list.clear();
		nameList.clear();
		String str1 = "";
		String str2 = "";
		// A null projection returns all columns; "display_name" and "data1" are the column names
		// behind Phone.DISPLAY_NAME and Phone.NUMBER.
		Cursor localCursor = getContentResolver().query(Phone.CONTENT_URI, null, null, null, null);
		while (localCursor.moveToNext()) {
			str1 = localCursor.getString(localCursor
					.getColumnIndex("display_name"));
			str2 = localCursor.getString(localCursor.getColumnIndex("data1"));
			ContactBean localContactBean = new ContactBean();
			localContactBean.setName(str1);
			localContactBean.setPhoneNo(str2);
			list.add(localContactBean);
			nameList.add(str1 + "\n" + str2);
		}
		localCursor.close();
		// Sorting orders rows by contact name because each string starts with the name.
		if ((this.nameList != null) && (this.nameList.size() != 0)) {
			Collections.sort(nameList);
		}
		adapter = new ArrayAdapter<String>(this, R.layout.contactrow, nameList);
		listView.setAdapter(adapter);
		// Typing in the search box filters the adapter through adapter.getFilter() below.
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The number is read back from the tapped row's text rather than from list,
				// because sorting and filtering change positions.
				cnumber = ((TextView) view).getText().toString();
				// Everything from the newline on is kept, and the leading newline is trimmed on
				// the next lines.
				cnumber = cnumber.substring(cnumber.indexOf("\n"));
				fetchednumber = cnumber;
				fetchednumber = fetchednumber.trim();
				fetchednumber = SplRemoverInt(fetchednumber);
				viewDialog112.dismiss();
				// Only the last 10 digits are kept: "+00 12345-67890" becomes "001234567890", then
				// "1234567890".
				if(fetchednumber.length() > 10){
					fetchednumber = fetchednumber.substring(fetchednumber.length() - 10);
				}
				editText1.setText(fetchednumber,TextView.BufferType.EDITABLE);
				fetchednumber="";
			}
		});
		EditText inputSearch = (EditText) dialogView112.findViewById(R.id.EditText01);
		inputSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
			}

			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,int before, int count) {
				adapter.getFilter().filter(s);
			}
		});
		// Returns before the user picks anything, so the value is from an earlier pick; the shown
		// callers ignore it.
		return cnumber;
	}

	/**
	 * Removes every non-digit character, so "+1 (2) 3-4" becomes "1234".
	 */
	public String SplRemoverInt(String paramString) {
		return paramString.replaceAll("[^\\d]", "");
	}

	/**
	 * Like getMyDialog but fixes selectedMenuIndex at 9, the mode 2 complaint index, so the title
	 * and the built command are those of a complaint.
	 */
	private Dialog getMyDialog22() {
		myDialog = new Dialog(this);
		myDialog.getWindow();
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(R.layout.mydialog);
		myDialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		selectedMenuIndex = 9;
		TextView text = (TextView) myDialog.findViewById(R.id.textViewtitle);
		text.setText(menuItems[selectedMenuIndex]);
		myDialog.setCancelable(false);
		Button buttonOK = (Button) myDialog.findViewById(R.id.BTN_OK);
		buttonOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				createConfirmDialog(getCommandString());
				myDialog.dismiss();
			}
		});
		Button buttonCancel = (Button) myDialog.findViewById(R.id.BTN_CANCEL);
		buttonCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		return myDialog;
	}

	/**
	 * Shows parsed transactions; the three lists are parallel by position. Tapping a row shows its
	 * details with a Complaint button that opens a complaint form pre-filled with that transaction
	 * id.
	 */
	private void getTransactionInfoDialog(final List<TranslistBean> translst, final List<String> rchgid, final List<String> detaillist) {
		final Dialog dialog2 = new Dialog(conthome);
		dialog2.getWindow();
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.complistdialog);
		dialog2.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		TextView text = (TextView) dialog2.findViewById(R.id.textViewtitle123);
		text.setText("Info");
		
		final ListView listmsg = (ListView) dialog2.findViewById(R.id.lvtransaction123);
		TansAdapter adapter = new TansAdapter(this, translst);
		listmsg.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listmsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				final String rechidValue = rchgid.get(arg2);
				final String transdetials = detaillist.get(arg2);
				
				
				final Dialog dialog1 = new Dialog(HomeScreenActivity.this);
				dialog1.getWindow();
				dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog1.setContentView(R.layout.customdialog);
				dialog1.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				TextView text = (TextView) dialog1.findViewById(R.id.textViewtitle1);
				text.setText("Detail Info");
				TextView textmsg = (TextView) dialog1.findViewById(R.id.textViewmsg1);
				textmsg.setText(""+transdetials);
				Button buttonOK = (Button) dialog1.findViewById(R.id.BTN_OK1);
				buttonOK.setText("Complaint");
				buttonOK.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						 
						dialog1.dismiss();
						dialog2.dismiss();
						 // The list dialogs close before the complaint form opens, and the form
						 // takes over selectedMenuIndex.
						 getComplaintDialog22(rechidValue);
					}
				});

				Button buttonCancel = (Button) dialog1.findViewById(R.id.BTN_CANCEL1);
				buttonCancel.setText("Cancel");
				buttonCancel.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog1.dismiss();
					}
				});
				dialog1.show();
			}
		});
		dialog2.setCancelable(false);
		Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK123);
		buttonOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});

		Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL123);
		buttonCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});

		dialog2.show();
	}
	/**
	 * Complaint form opened from a transaction row, with the recharge id already filled in.
	 */
	private void getComplaintDialog22(String recgid) {
		myDialog = getMyDialog22();
		final TableRow tableRow1 = (TableRow) myDialog
				.findViewById(R.id.tableRow1my);
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(
				0, 16) });
		editText1.setText(recgid);
		editText1.setHint("Recharge Id");
		tableRow1.addView(editText1);
		editText2 = getEditText2();
		editText2.setLines(3);
		editText2.setHint("Remarks");
		final TableRow tableRow2 = (TableRow) myDialog
				.findViewById(R.id.tableRow2my);
		tableRow2.addView(editText2);
		myDialog.show();
	}
	/**
	 * Shared shell for the input forms: title from menuItems, not cancelable, and Cancel just
	 * closes it. OK builds the command and opens the confirmation dialog.
	 */
	private Dialog getMyDialog() {
		myDialog = new Dialog(this);
		myDialog.getWindow();
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(R.layout.mydialog);
		TextView text = (TextView) myDialog.findViewById(R.id.textViewtitle);
		text.setText(menuItems[selectedMenuIndex]);
		myDialog.setCancelable(false);
		Button buttonOK = (Button) myDialog.findViewById(R.id.BTN_OK);
		buttonOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// For change pin, the old pin must equal the current pin, ignoring case. On
				// mismatch the method returns before dismiss, so the form stays open for
				// correction.
				if (selectedMenuIndex == 15) {
					final String pinn = editText1.getText().toString().trim();
					if (!AppUtils.RECHARGE_REQUEST_PIN.equalsIgnoreCase(pinn)) {
						Toast.makeText(HomeScreenActivity.this, "Old Pin wrong.", Toast.LENGTH_LONG).show();
						return;
					} else {
						createConfirmDialog(getCommandString());
					}
				} else {
					createConfirmDialog(getCommandString());
				}
				myDialog.dismiss();
			}
		});
		Button buttonCancel = (Button) myDialog.findViewById(R.id.BTN_CANCEL);
		buttonCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		return myDialog;
	}

	private TextView getTextView1(String label) {
		TextView textView = new TextView(this);
		textView.setText(label);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundResource(R.drawable.gradient_tariff);
		return textView;
	}

	/**
	 * Also assigns editText1, so getCommandString reads the field of the form built most recently;
	 * getEditText2 works the same way.
	 */
	private EditText getEditText1() {
		editText1 = new EditText(this);
		editText1.setMaxLines(1);
		editText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		return editText1;
	}

	private EditText getEditText2() {
		editText2 = new EditText(this);
		editText2.setMaxLines(1);
		editText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		return editText2;
	}

	/**
	 * A "Contacts" label with the phone book icon above it; it acts as the contact picker button.
	 */
	private TextView getImgView() {
		imgView = new TextView(this);
		imgView.setText("Contacts");
		imgView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.phbook, 0, 0);
		return imgView;
	}
	private TextView getImgViewstv() {
		imgViewstv = new TextView(this);
		imgViewstv.setText("Help");
		imgViewstv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.stvhelp, 0, 0);
		return imgViewstv;
	}

    /**
     * Creates a fresh provider spinner each time and stores it in commonSpinner, replacing any
     * earlier one.
     */
    private Spinner getSpinner(String[] values, Integer[] arrayimages) {
		commonSpinner = new Spinner(this);
		commonSpinner.setPrompt("Select Provider");
		CustomAdapter adapter = new CustomAdapter(this,
				R.layout.spinner, values, arrayimages);
		commonSpinner.setAdapter(adapter);
		return commonSpinner;
	}

	/**
	 * The circle spinner is stored separately; getCommandString reads its position to choose the
	 * circle code.
	 */
	private Spinner getSpinnerCircle(String[] values, Integer[] arrayimages) {
		commonSpinnercircle = new Spinner(this);
		commonSpinnercircle.setPrompt("Select Circle");
		CustomAdapter adapter = new CustomAdapter(this,
				R.layout.spinner, values, arrayimages);
		commonSpinnercircle.setAdapter(adapter);
		return commonSpinnercircle;
	}
	 /**
	  * Returns a copy without the elements equal to deleteMe, in the original order. {"a","b","a"}
	  * minus "a" gives {"b"}. Null entries are kept because deleteMe.equals(null) is false.
	  */
	 public static String[] removeElements(String[]  input, String deleteMe) {
         List<String> result = new LinkedList<String >();
         for(String item : input)
             if(!deleteMe.equals(item))
                 result.add(item);
         return result.toArray(new String[0]);
	 }
	 /**
	  * Sends a built command over the channel chosen by the current mode. SMS goes out at once.
	  * Mode 2 runs a GET on a worker thread and handles the reply on the UI thread. Mode 3 sends a
	  * chat message on the live connection.
	  */
	 private void doRequest(String mobileNumber, String message) throws Exception {
			Log.i("doRequest", "mobile number :: " + mobileNumber);
			 SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			 AppUtils.COMM_MODE = sharedPrefs.getInt("commode", 1);
			if (AppUtils.COMM_MODE == 1) {
				Log.i("doRequest", "Mode :: SMS");
				// Every SMS command is prefixed with "MBD ", so "CB" goes out as "MBD CB".
				sendSMS(mobileNumber, "MBD " + message);
			} else if (AppUtils.COMM_MODE == 2) {
				 Log.i("doRequest", "Mode :: GPRS");
		     String finalmsg = message;
				     
				// For recharges the "#circle" suffix is cut off at the last '#', so "Rr X m 50
				// 1234#5" is sent as "Rr X m 50 1234".
				if(selectedMenuIndex == 0 || selectedMenuIndex == 1 || selectedMenuIndex == 2 || selectedMenuIndex == 3 ) {
					if(AppUtils.COMM_MODE == 2) {
					// drop the circle code appended after '#'
					String rechmsg = message.substring(0, message.lastIndexOf("#"));
				    finalmsg = rechmsg;
					}
				}
				final String URL = "https://www.rechargehub.example/ReCharge/APIs.aspx?";
				String parameter = "Mob=<mobile_number>&message=<message>&source=ANDROID";
				parameter = parameter.replaceAll("<message>", URLEncoder.encode(finalmsg));
				parameter = parameter.replaceAll("<mobile_number>",mobileNumber);
				final String requrl = URL+parameter;
				// The progress dialog is shown on the UI thread before the worker starts and
				// dismissed in the runOnUiThread block.
				final ProgressDialog progressDialog = ProgressDialog.show(HomeScreenActivity.this, "Sending Request!!!", "Please Wait...");
				new Thread() {
				public void run() {
				String res = null;
				// A failure is carried to the UI thread and rethrown there, so network errors
				// reach the same catch and toast as parsing errors.
				Exception failure = null;
				try {
				// Mobile, special and postpaid recharges (0, 2, 3) add the circle as an extra
				// parameter: suffix "5" becomes "&circle=5". DTH (1) sends none.
				if((selectedMenuIndex == 0 || selectedMenuIndex == 2 || selectedMenuIndex == 3) && AppUtils.COMM_MODE == 2) {
					String rechmsg = message.substring(message.lastIndexOf("#")+1, message.length()).trim();
					String cir = "&circle="+rechmsg;
					res = CustomHttpClient.executeHttpGet(requrl+cir);
					System.out.println("url="+URL+cir);
				} else {
					res = CustomHttpClient.executeHttpGet(requrl);
				}
				} catch (Exception e) {
					failure = e;
				}
				final String result = res;
				final Exception error = failure;
				runOnUiThread(new Runnable() {
				public void run() {
				progressDialog.dismiss();
				String res = result;
				try {
				if (error != null) {
					throw error;
				}
				// Transaction lists (8 and 11 in mode 2): the reply is split on "<br>" and the
				// last piece is skipped. Commas are removed and fields are separated by '*'; only
				// rows with more than 8 fields are shown.
				if((selectedMenuIndex == 8 || selectedMenuIndex == 11) && AppUtils.COMM_MODE == 2) {
					List<TranslistBean> translist = new ArrayList<TranslistBean>();
					List<String> detaillist = new ArrayList<String>();
					List<String> rechidlist = new ArrayList<String>();
					if (res != null && res.indexOf("<br>") >= 0) {
						final String[] trnxArr = res.split("<br>");
						translist.clear();
						for (int i3= 0; i3 < trnxArr.length-1; i3++) {
							trnxArr[i3]	= trnxArr[i3].replaceAll("<br>", "");
							trnxArr[i3]	= trnxArr[i3].replaceAll(",", "");
							final StringBuilder sb = new StringBuilder();
							sb.append("( "+(i3+1)+" )\n");
						
							// Status*TxnID*Number*Operator*Opening Bal*Amount*Closing Bal*Commission*Time
							final String txnItemsArr[] = trnxArr[i3].split("\\*");
							
							if (txnItemsArr.length > 8) {
								TranslistBean trbn = new TranslistBean();
							    // Status is the text after the first ':' in field 0, upper-cased.
							    // "Status:success*T1*m*op*100*10*90*0.5*t" gives a summary line
							    // "SUCCESS - 10 - m" and a second line "t".
							    String st = txnItemsArr[0].substring(txnItemsArr[0].indexOf(":")+1, txnItemsArr[0].length()).toUpperCase().trim();
								trbn.setRr1(st+" - "+txnItemsArr[5].trim()+" - "+txnItemsArr[2].trim());
								trbn.setRr2(txnItemsArr[8].trim());
								sb.append("Status : "+st);
								sb.append("\nTxn ID : "+txnItemsArr[1].trim());
								sb.append("\nMobile : "+txnItemsArr[2].trim());
								sb.append("\nOperator : "+txnItemsArr[3].trim().toUpperCase());
								sb.append("\nOpening Bal : "+txnItemsArr[4].trim());
								sb.append("\nAmount : "+txnItemsArr[5].trim());
								sb.append("\nClosing Bal : "+txnItemsArr[6].trim());
								sb.append("\nCommission : "+txnItemsArr[7].trim());
								sb.append("\nDate-Time:"+txnItemsArr[8].trim());
								// The raw transaction id is kept per row so the Complaint button
								// can pre-fill the complaint form.
								rechidlist.add(txnItemsArr[1]);
								translist.add(trbn);
								detaillist.add(sb.toString());
							} 
						}	
					} 
					getTransactionInfoDialog(translist,rechidlist,detaillist);
				} else if((selectedMenuIndex == 13 || selectedMenuIndex == 14) && AppUtils.COMM_MODE == 2) {
						// Credit and debit lists (13, 14): rows with 7 fields include the remark;
						// the fallback reads fields 0 to 5, so rows reaching it need at least six
						// fields.
						List<TranslistBean> translist22 = new ArrayList<TranslistBean>();
						List<String> detaillist22 = new ArrayList<String>();
						if (res != null && res.indexOf("<br>") >= 0) {
							translist22.clear();
							final String[] trnxArr = res.split("<br>");
								for (int i3= 0; i3 < trnxArr.length-1; i3++) {
									final StringBuilder sb = new StringBuilder();
									sb.append("( "+(i3+1)+" )\n");
									final String txnItemsArr[] = trnxArr[i3].split("\\*");
									if (txnItemsArr.length == 7) {
										TranslistBean trbn = new TranslistBean();
										trbn.setRr1(txnItemsArr[0].trim()+" - "+txnItemsArr[1].trim()+" - "+txnItemsArr[2].trim());
										trbn.setRr2(txnItemsArr[5].trim());
										sb.append("Amount : "+txnItemsArr[0].trim());
										sb.append("\nCurrent Amt : "+txnItemsArr[1].trim());
										sb.append("\nTxn Type : "+txnItemsArr[2].trim());
										sb.append("\nUserName : "+txnItemsArr[3].trim());
										sb.append("\nPaymentType : "+txnItemsArr[4].trim());
										sb.append("\nDate-Time:"+txnItemsArr[5].trim());
										sb.append("\nRemark : "+txnItemsArr[6].trim());
										translist22.add(trbn);
										detaillist22.add(sb.toString());
									} else if(txnItemsArr.length > 0) {
										TranslistBean trbn = new TranslistBean();
										trbn.setRr1(txnItemsArr[0].trim()+" - "+txnItemsArr[1].trim()+" - "+txnItemsArr[2].trim());
										trbn.setRr2(txnItemsArr[5].trim());
										sb.append("Amount : "+txnItemsArr[0].trim());
										sb.append("\nCurrent Amt : "+txnItemsArr[1].trim());
										sb.append("\nTxn Type : "+txnItemsArr[2].trim());
										sb.append("\nUserName : "+txnItemsArr[3].trim());
										sb.append("\nPaymentType : "+txnItemsArr[4].trim());
										sb.append("\nDate-Time:"+txnItemsArr[5].trim());
										sb.append("\nRemark : ");
										translist22.add(trbn);
										detaillist22.add(sb.toString());
									}

								}	
							}
						getCrdDbtInfoDialog(translist22, detaillist22);
				} else if(selectedMenuIndex == 15 && AppUtils.COMM_MODE == 2) {
					// On a successful pin change the new pin is saved and no dialog is shown. Any
					// other reply is displayed.
					if (res != null && res.contains("change successfully")) {
						// store the request's last word before the current pin as the pin
						String p = message.substring(0, message.lastIndexOf(" ")).trim();
						// Extracts the word before the last one. "chgpin 1111 2222 1111" becomes
						// "chgpin 1111 2222", reversed "2222 1111 nipghc", first word "2222",
						// reversed again "2222", the new pin.
						String rev = new StringBuffer(p).reverse().toString().trim();
						String fir = rev.substring(0, rev.indexOf(" ")).trim();
						String sec = new StringBuffer(fir).reverse().toString().trim();
						Editor editor = PreferenceManager.getDefaultSharedPreferences(HomeScreenActivity.this).edit();
						editor.putString("pin", sec);
						editor.commit();
						AppUtils.RECHARGE_REQUEST_PIN = sec;
					} else {
						getInfoDialog(res);
					}
				} else {
					getInfoDialog(res);
				}
				
				// After every mode 2 request the balance bar is refreshed with the pin now in
				// effect, including a pin that was just changed.
				String balanceMessage = "Bal "+AppUtils.RECHARGE_REQUEST_PIN;
				String URL22 = "https://www.rechargehub.example/ReCharge/APIs.aspx?";
				String parameter22 = "Mob=<mobile_number>&message=<message>&source=ANDROID";
				parameter22 = parameter22.replaceAll("<message>", URLEncoder.encode(balanceMessage));
				parameter22 = parameter22.replaceAll("<mobile_number>",AppUtils.RECHARGE_REQUEST_MOBILENO);
				new DownloadBalance().execute(URL22+parameter22);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Error in sending request.", Toast.LENGTH_LONG).show();
				}
				}
				});
				}
				}.start();
			} else if (AppUtils.COMM_MODE ==  3) {
				// Same default preferences as sharedPrefs; the recipient must be longer than 11
				// characters and the credentials pass the same length checks as onResume.
				SharedPreferences sharedPrefs1 = PreferenceManager.getDefaultSharedPreferences(this);
				String recusnm = sharedPrefs1.getString("gtalkrecipient", "support.desk@mail.example");
				if (recusnm.length() > 11) {
				final String usernm = sharedPrefs.getString("gtalkuser", "");
				final String passwo =sharedPrefs.getString("gtalkpass", "");
				if (usernm.length() > 10 && passwo.length() > 2) {
					// A null connection means login never succeeded since the last resume or save,
					// so the user is told they are not online.
					if (connection != null) {
						try {
							Log.i("XMPPClient",
									"Sending text [" + message + "] to ["
											+ recusnm + "]");
							// The command text is sent unchanged as a chat message body to the
							// saved recipient; replies arrive through the listener set in
							// setConnection.
							org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(
									recusnm,
									org.jivesoftware.smack.packet.Message.Type.chat);
							msg.setBody(message);
							connection.sendPacket(msg);
							getInfoDialog("Request successfully sent to Gtalk Server.\nYou will get Response in short time.");
						} catch (Exception e) {
							e.printStackTrace();
							// Rethrown so createConfirmDialog's catch shows the error toast.
							throw e;
						}
					} else {
						getInfoDialog("You are not Login in Online.");
					}
				} else {
					getInfoDialog("Please enter valid EmailId/Password.");
				}
			} else {
				getInfoDialog("Please enter valid Recipient UserId.");
			}
		}
		}

	/**
	 * Sends one plain text message with no sent or delivery callbacks, so the screen gets no
	 * confirmation of delivery.
	 */
	private void sendSMS(String mobileNumber, String message) {
		Log.i("SMS", "mobileNumber>" + mobileNumber + " : message>" + message);
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(mobileNumber, null, message, null, null);
	}

	/**
	 * Like getTransactionInfoDialog but for credit/debit lists: a row tap only shows its details,
	 * with no complaint action.
	 */
	private void getCrdDbtInfoDialog(final List<TranslistBean> translst, final List<String> detaillist) {
		final Dialog dialog2 = new Dialog(conthome);
		dialog2.getWindow();
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.crdrlistdialog);
		dialog2.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		TextView text = (TextView) dialog2.findViewById(R.id.textViewtitle111);
		text.setText("Info");
		
		final ListView listmsg = (ListView) dialog2.findViewById(R.id.lvtransaction111);
		TansAdapter adapter = new TansAdapter(this, translst);
		listmsg.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listmsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				final String transdetials = detaillist.get(arg2);
				final Dialog dialog1 = new Dialog(HomeScreenActivity.this);
				dialog1.getWindow();
				dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog1.setContentView(R.layout.customdialog);
				dialog1.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				TextView text = (TextView) dialog1.findViewById(R.id.textViewtitle1);
				text.setText("Detail Info");
				TextView textmsg = (TextView) dialog1.findViewById(R.id.textViewmsg1);
				textmsg.setText(""+transdetials);
				Button buttonOK = (Button) dialog1.findViewById(R.id.BTN_OK1);
				buttonOK.setText("OK");
				buttonOK.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog1.dismiss();
					}
				});

				Button buttonCancel = (Button) dialog1.findViewById(R.id.BTN_CANCEL1);
				buttonCancel.setText("Cancel");
				buttonCancel.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog1.dismiss();
					}
				});
				dialog1.show();
			}
		});
		dialog2.setCancelable(false);
		Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK111);
		buttonOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});

		Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL111);
		buttonCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});

		dialog2.show();
	}
	/**
	 * Fetches the ticker text in the background and sets it as HTML on the UI thread.
	 */
	private class DownloadNews extends AsyncTask<String, Void, String> {
	    @Override
	    protected String doInBackground(String... urls) {
	    	String response = "";
	        // With several URLs only the last reply is kept; a failure sets the reply to "", and
	        // the ticker is then cleared.
	        for (String url : urls) {
	           try {
	        	  response = CustomHttpClient.executeHttpGet(url);
					System.out.println("news=" + response);
				} catch ( Exception e) {
					response = "";
					e.printStackTrace();
				}
	        }
	        return response;
	    }

	    // onPostExecute displays the results of the AsyncTask.
	    @Override
	    protected void onPostExecute(String result) {
	    	try {
	    		if (result != null && !result.equals("")) {
	    		// The text is repeated three times with runs of spaces between copies, so the
	    		// marquee line carries several copies.
	    		textViewnews.setText(Html.fromHtml(result.trim()+"                           "+result.trim()+"                                  "+result.trim()));
	    		} else {
		    		textViewnews.setText("");
	    			}
			} catch (Exception e) {
				e.printStackTrace();
				textViewnews.setText("");
			} 
	    }
	}
	/**
	 * Fetches the balance reply and shows only the figure. "Your Balance is Rs 250.00" becomes
	 * "250.00" after both replacements and trim; any other reply shows "0.00".
	 */
	private class DownloadBalance extends AsyncTask<String, Void, String> {
	    @Override
	    protected String doInBackground(String... urls) {
				String res ="";
				try {
					res = CustomHttpClient.executeHttpGet(urls[0]);
				} catch (Exception e1) {
					res = "";
					e1.printStackTrace();
				}
				return res;
	    }

	    @Override
	    protected void onPostExecute(String res) {
				if (res != null && res.contains("Your Balance")) {
					String balance = res.replace("Your Balance is","").replace("Rs","").trim();
					textuserbalance.setText(balance+"");
					} else {
					textuserbalance.setText("0.00");
					}
	    }
	}
	/**
	 * Two-line list rows filled from TranslistBean's two texts. getItem returns the position, and
	 * callers look up their own parallel lists by that index.
	 */
	public class TansAdapter extends BaseAdapter {
		private ViewHolder holder;
		private Context context;
		private List<TranslistBean> translst11;
		private LayoutInflater inflater;

		public TansAdapter(Context activityContext, List<TranslistBean> translst) {
			context = activityContext;
			translst11 = translst;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return translst11.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused through the ViewHolder tag, so only new rows inflate the layout
			// and look up their TextViews.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.translist, parent, false);
				holder = new ViewHolder();
				holder.row00 = (TextView) convertView.findViewById(R.id.txtrow1);
				holder.row11 = (TextView) convertView.findViewById(R.id.txtrow2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final TranslistBean tsb = translst11.get(position);
			holder.row00.setText(""+tsb.getRr1());
			holder.row11.setText(""+tsb.getRr2());
			
			
			return convertView;
		}

		public class ViewHolder {
			public TextView row00, row11;
		}

	}
	/**
	 * Lists plan rows ([0] type, [1] talktime, [2] validity, [3] amount, [4] description) without
	 * the type column. Tapping a price puts its whole-rupee part into the amount field and closes
	 * the plan dialog.
	 */
	public class PlanAdapter extends BaseAdapter {
		private Context activity;
		private LayoutInflater inflater = null;
		private String [][] plan3darray ;
		private EditText editText222;
		private Dialog viewDialog11200;

		public PlanAdapter(Context context, String[][] plans, EditText editText,
				Dialog dialog) {
			activity = context;
			plan3darray = plans;

			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			editText222 = editText;
			viewDialog11200 = dialog;
		}

		public int getCount() {
			return plan3darray.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vi = convertView;
			DataHolder holder;
			// Inflated views keep their TextViews in a DataHolder tag so recycled rows skip the
			// lookups.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.planlistrow, null);
				holder = new DataHolder();

				holder.ttalktime = (TextView) vi
						.findViewById(R.id.ttalktime);
				holder.tvalidity = (TextView) vi.findViewById(R.id.tvalidity);
				holder.tvalue = (TextView) vi.findViewById(R.id.tvalue);
				holder.tdiscription = (TextView) vi
						.findViewById(R.id.tdiscription);

				vi.setTag(holder);
			} else {
				holder = (DataHolder) vi.getTag();
			}
			holder.ttalktime.setText(""
					+ plan3darray[position][1]);
			holder.tvalidity.setText(""
					+ plan3darray[position][2]);
			holder.tvalue.setText(""
					+ plan3darray[position][3]);
			holder.tdiscription.setText(""
					+ plan3darray[position][4]);
			
			// The listener is set on every bind so a recycled row uses its current position.
			// "149.00" is entered as "149"; a value without '.' is copied unchanged.
			holder.tvalue.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String rs = plan3darray[position][3];
					if(rs.contains(".")){
						rs = rs.substring(0, rs.indexOf("."));
					}
					editText222.setText(""+rs);
					viewDialog11200.dismiss();
				}
			});
			return vi;
		}

		public class DataHolder {
			TextView ttalktime, tvalidity, tvalue, tdiscription;
		}
	}				

}
