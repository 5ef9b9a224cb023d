/*
 * Defines the single message table and lets SQLiteOpenHelper create it the first time the database
 * file is opened. The column names are public so the data source can build its queries from them.
 * On a version change the table is dropped and rebuilt, so stored messages are lost.
 */
package com.google.android.gcm.demo.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper{
	  public static final String TABLE_GCM_MESSAGE = "tbl_gcm_message";
	  
	  public static final String COLUMN_ID = "id";
	  public static final String COLUMN_MESSAGE = "message";
	  public static final String COLUMN_DATETIME = "date_time";
	  public static final String COLUMN_TITLE = "title";
	  public static final String COLUMN_SENDER = "sender";
	  
	  private static final String DATABASE_NAME = "gcmmessage.db";
	  /**
	   * Raising this number makes SQLiteOpenHelper call onUpgrade the next time the database is
	   * opened.
	   */
	  private static final int DATABASE_VERSION = 1;
	 /**
	  * Columns are created in a different order from the one the data source selects. Reads name
	  * every column explicitly, so the creation order does not affect them.
	  */
	 private static final String DATABASE_CREATE = "create table "
				+ TABLE_GCM_MESSAGE+ "("
				+COLUMN_ID+" INTEGER primary key autoincrement, "
				+ COLUMN_MESSAGE + " TEXT ," + COLUMN_DATETIME + " TEXT,"+ COLUMN_SENDER + " TEXT,"+ COLUMN_TITLE + " TEXT);";
	

							
	  public MySQLiteHelper(Context context) 
	  {
		  super(context, DATABASE_NAME, null, DATABASE_VERSION);
		  
	  }

	  @Override
	  public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
		  
	  }

	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	  {
	    Log.w(MySQLiteHelper.class.getName(),
	        "Upgrading database from version " + oldVersion + " to "
	            + newVersion + ", which will destroy all old data");
	    db.execSQL("DROP TABLE IF EXISTS "+ TABLE_GCM_MESSAGE );
	    onCreate(db);
	  }

	}
