/*
 * Shows the about screen, with a menu button that opens a popup and a home button that returns to
 * the main recharge screen. A shared-preference integer, activitystack, records which screen came
 * before this one. Together with the communication mode, it decides whether the menu button and
 * the popup's settings entry are shown, and where the back key leads. onResume and the menu click
 * both reread these preferences and write the mode into the static AppUtils.COMM_MODE, so other
 * screens see the latest value.
 */
package com.ralbetor.mobilerecharge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class Aboutus extends Activity{
	private Button btncmnmenuabt,btncmnhomeabt;
	private LinearLayout linlayformenuabt;
	/**
	 * Read from preferences with a default of 1. Values 1 to 4 choose the screen that
	 * onBackPressed opens. The value 3, together with mode 2 or 3, hides the menu controls.
	 */
	private int activitystack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		btncmnmenuabt=(Button)findViewById(R.id.btncmnmenuabt);
		btncmnhomeabt=(Button)findViewById(R.id.btncmnhomeabt);
		linlayformenuabt=(LinearLayout)findViewById(R.id.linlayformenuabt);
		
		btncmnmenuabt.setOnClickListener(new View.OnClickListener() {
			
			private PopupWindow pwindo;
			@Override
			public void onClick(View v) {
				// The popup's top-left corner is placed at the left edge and bottom edge of the
				// menu bar layout on screen.
				Rect location =locateView(linlayformenuabt);
			    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.popupgcmmsg, (ViewGroup)findViewById(R.id.popup_elementgcm));
				
				// show the popup at the specified location
						pwindo = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
						// A background drawable is set so that touches outside this focusable
						// popup can dismiss it.
						pwindo.setBackgroundDrawable(new BitmapDrawable());
						pwindo.setOutsideTouchable(true);
						pwindo.showAtLocation(layout, Gravity.TOP | Gravity.LEFT, location.left, location.bottom);	
				final Button btnppsetting=(Button)layout.findViewById(R.id.btnppsetting);
				final Button btnppaboutus=(Button)layout.findViewById(R.id.btnppaboutus);
				// The about entry is hidden because the user is already on the about screen.
				btnppaboutus.setVisibility(View.GONE);
				
				 SharedPreferences sharedPrefs;
				sharedPrefs = PreferenceManager.getDefaultSharedPreferences(Aboutus.this);
				 activitystack = sharedPrefs.getInt(AppUtils.ACTIVITY_STACK_PREFERENCE, 1);
				 AppUtils.COMM_MODE = sharedPrefs.getInt(AppUtils.COMM_MODE_PREFERENCE, 1);
				// Follows the same rule as onResume: with activitystack 3 and mode 2 or 3 the
				// settings entry is hidden, and every other combination shows it. For example,
				// activitystack 3 with mode 1 shows it.
				if(activitystack==3)
				{
				if(AppUtils.COMM_MODE==2||AppUtils.COMM_MODE==3)
				{
					btnppsetting.setVisibility(View.GONE);
				}
				
				else
				{
					btnppsetting.setVisibility(View.VISIBLE);
					
				}
				}
				else
				{
					btnppsetting.setVisibility(View.VISIBLE);
				}
				btnppsetting.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The popup is dismissed first so its window is removed before the
						// activity finishes.
						pwindo.dismiss();
						finish();
						Intent inten = new Intent(Aboutus.this, SettingsActivity.class);
				
						startActivity(inten);
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_left);
					}
				});
				
				btnppaboutus.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						pwindo.dismiss();
					}
				});
				
			}
			// Returns null when the view is null or its screen position cannot be read. Otherwise
			// left, top and bottom come from the view, and right is left minus a quarter of the
			// width; the caller uses only left and bottom.
			private Rect locateView(View v)
			{
			    Rect location =null;
			    int[] loc_int =new int[2];
			    if(v == null) 
			    {
			    	return location;
			    }
			    try 
			    {
			        v.getLocationOnScreen(loc_int);
			    } 
			    catch (NullPointerException npe) 
			    {
			    	
			        return location;
			    }

			     location = new Rect();
			    location.left =loc_int[0];
			    location.top =loc_int[1];
			    location.right =location.left-v.getWidth()/4;
			    location.bottom =location.top + v.getHeight();
			   return location;
			}	
		});		
		
		
		btncmnhomeabt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing before starting the main screen removes this screen from the back
				// stack.
				finish();
				Intent inten = new Intent(Aboutus.this, MobileRechargeActivity.class);
				startActivity(inten);
				overridePendingTransition(R.anim.backslide_in_left,
						R.anim.backslide_out_left);					}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
	 // Reloaded on every resume so that a value changed on another screen takes effect on return.
	 // activitystack 3 with mode 2 or 3 hides the menu button entirely.
	 activitystack = sharedPrefs.getInt(AppUtils.ACTIVITY_STACK_PREFERENCE, 1);
	 AppUtils.COMM_MODE = sharedPrefs.getInt(AppUtils.COMM_MODE_PREFERENCE, 1);
	 if(activitystack==3)
		{
		if(AppUtils.COMM_MODE==2||AppUtils.COMM_MODE==3)
		{
			btncmnmenuabt.setVisibility(View.GONE);
		}
		
		else
		{
			btncmnmenuabt.setVisibility(View.VISIBLE);
			
		}
		}
	 else
	 {
		 btncmnmenuabt.setVisibility(View.VISIBLE);
	 }
		
	}
	
	@Override
	public void onBackPressed() {
		
		// Each activitystack value finishes this screen and opens another: 1 opens the main
		// recharge screen, 2 opens login, 3 opens the home screen and 4 opens gateway settings.
		// Any other value leaves the back key with no effect, since super.onBackPressed is never
		// called.
		if(activitystack==1)
			{
			finish();
			Intent inten = new Intent(Aboutus.this, MobileRechargeActivity.class);
			startActivity(inten);
			overridePendingTransition(R.anim.backslide_in_left,
					R.anim.backslide_out_left);
			}
		else if(activitystack==2)
		{
			finish();
			Intent inten = new Intent(this, LoginActivity.class);
			startActivity(inten);
			overridePendingTransition(R.anim.backslide_in_left,
					R.anim.backslide_out_left);
			}
		else if(activitystack==3)
			{
			finish();
			Intent inten = new Intent(this, HomeScreenActivity.class);
			startActivity(inten);
			overridePendingTransition(R.anim.backslide_in_left,
					R.anim.backslide_out_left);
			}
		else if(activitystack==4)
		{
			finish();
			Intent inten = new Intent(this, GatewaySettingsActivity.class);
			startActivity(inten);
			overridePendingTransition(R.anim.backslide_in_left,
					R.anim.backslide_out_left);
			}
		
	}
}
