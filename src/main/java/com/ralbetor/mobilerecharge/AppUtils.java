/*
 * Holds app-wide constants: request URL templates, preference keys, and a few mutable static
 * defaults. The URL parameter strings carry angle-bracket placeholders such as <mobile_number> and
 * <pinnumber>, which callers replace before sending. arrayToString joins a string array into one
 * comma-separated value.
 */
package com.ralbetor.mobilerecharge;

public class AppUtils {
	
	public static final String RECHARGE_REQUEST_URL = "https://www.recharge-service.example/ReCharge/APIs.aspx?";
	
	public static final String RECHARGE_REQUEST_URL_PARAMETERS = "Mob=<mobile_number>&message=<message>&source=ANDROID";
	
	public static final String DTH_PAYMENT_REQUEST_URL = "https://www.recharge-service.example/Recharge/APIAndroid.aspx";
	
	public static final String DTH_PAYMENT_REQUEST_URL_PARAMETERS = "?Mob=<mobileno>&pin=<pinnumber>&Cmd=<comm>&source=ANDROID";
	
	/**
	 * Not final, so the value can be reassigned at runtime.
	 */
	public static String RECHARGE_REQUEST_MOBILENO = "5550100000";
	
	public static String RECHARGE_REQUEST_PIN = "";
	
	public static final String PIN_EDIT_TEXT_PREFERENCE = "pin";
	
	public static final String GATEWAY_NUMBER_PREFERENCE = "gatewaynumber";
	
	public static final String GATEWAY_NUMBERS_LIST_PREFERENCE = "all_gatewaynumbers";
	
	public static final String COMM_MODE_PREFERENCE = "commode";
	
	/**
	 * A mutable copy of the communication mode. Screens such as Aboutus refresh it from the
	 * commode preference, with a default of 1.
	 */
	public static int COMM_MODE = 1;
	
	public static final String UT_PREFERENCE = "ut_type";
	
	public static final String UN_PREFERENCE = "un_name";
	
	public static final String UB_PREFERENCE = "ub_balance";
	
	public static final String USER_NAME_EDIT_TEXT_PREFERENCE = "username";
	
	public static final String GTALK_USERID_PREFERENCE = "gtalkuser";
	
	public static final String GTALK_PASSWORD_PREFERENCE = "gtalkpass";
	
	public static final String GTALK_RECIPIENT_PREFERENCE = "gtalkrecipient";
	
	public static final String ACTIVITY_STACK_PREFERENCE = "activitystack";
	
	public static final String Operator_Api ="https://www.freecharge.in/rest/operators/mapping/V/<mobno>";
	
	public static final String Plan_Api ="https://www.freecharge.in/rest/plans/<opr>/<cir>/Mobile";
	
	/**
	 * Skips null and empty entries and places a comma only between the entries it keeps. For
	 * example, {"a", "", null, "b"} gives "a,b". A null array throws NullPointerException at
	 * data.length.
	 */
	public static String arrayToString(String[] data)
	{

		StringBuilder result = new StringBuilder();

		for (int i = 0; i < data.length; i++) 
		{
			// The first kept entry may come after skipped ones, so the test uses the builder's
			// length rather than i == 0.
			if(result.length()==0)
			{
			    if (data[i]!=null && !data[i].equals(""))
			    {
			    	result.append(data[i]);
			    }
			}
			else
			{
			    if (data[i]!=null && !data[i].equals(""))
			    {
			    	result.append("," + data[i]);
			    }
			}
		}
		return result.toString();

	}
	
}
