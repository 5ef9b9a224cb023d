package com.ralbetor.mobilerecharge;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Shared constants and helpers for push messaging.
 */
public final class CommonUtilities {

public static final String MAX_RECORD_PREFERENCE = "max_record";
	
	/**
	 * Ends in '?' so query parameters can be appended directly.
	 */
	public static final String MESSAGES_URL = "http://push.messaging-server.example:8080/gcm/androidMessages2/getAndroid2.do?";
	static final String SERVER_URL = "http://push.messaging-server.example:8080/gcm/";
	
 /**
  * <cli> is a path token to substitute before use.
  */
 static final String DOWNLOAD_IMAGE_URL = "http://push.messaging-server.example:8080/gcm/upload/<cli>/";
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String NewMsg_PREFERENCE = "newmsg";
	public static final String NOTI_MSG_PREFERENCE = "noti_msg";

	public static String maxRecords="";

    /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.ralbetor.mobilerecharge.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     * <p>
     * This method is defined in the common helper because it's used both by
     * the UI and the background service.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
    	System.out.println("display message==="+message);
    	Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        // Any receiver registered for DISPLAY_MESSAGE_ACTION gets the message in EXTRA_MESSAGE.
        context.sendBroadcast(intent);
        
    }
    /**
     * Copies every extra of intent1 into the broadcast, whereas the String overload sets only
     * EXTRA_MESSAGE.
     */
    static void displayMessage(Context context, Intent intent1) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtras(intent1);
        context.sendBroadcast(intent);
        
    }
    /**
     * Returns whether an active network connection is available.
     */
    public static boolean checkInternet(Context mContext) {
		// Stays true only when an active network exists and is both available and connected. No
		// active network counts as offline.
		boolean flag = true;
		ConnectivityManager connectivitymanager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (!(connectivitymanager.getActiveNetworkInfo() != null
				&& connectivitymanager.getActiveNetworkInfo().isAvailable() && connectivitymanager
				.getActiveNetworkInfo().isConnected())) {

			flag = false;
		}
		return flag;
	}
	
}
