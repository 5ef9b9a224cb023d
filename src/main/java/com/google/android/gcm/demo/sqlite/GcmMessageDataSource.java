/*
 * Stores push messages in a local SQLite table and reads them back, through a helper that owns the
 * database file. A caller must construct the source and call open before any save, delete or
 * query, because every data method uses the database field, and that field stays null until open
 * runs. Queries return messages newest first as GcmMessage objects, built column by column from
 * the cursor. close releases the helper's connection.
 */
package com.google.android.gcm.demo.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralbetor.mobilerecharge.GcmMessage;

import java.util.ArrayList;
import java.util.List;

public class GcmMessageDataSource {
	
	// Database fields
		private SQLiteDatabase database;
		private MySQLiteHelper dbHelper;
		private static final String tag="GcmMessageDataSource";
		/**
		 * The order of this array fixes the indexes that cursorToGcmMessage reads: 0 is id, 1 is
		 * date_time, 2 is message, 3 is title and 4 is sender.
		 */
		private String[] allColumns = { MySQLiteHelper.COLUMN_ID,
				MySQLiteHelper.COLUMN_DATETIME,MySQLiteHelper.COLUMN_MESSAGE,
				MySQLiteHelper.COLUMN_TITLE,MySQLiteHelper.COLUMN_SENDER};
	
		public GcmMessageDataSource(Context context) {
			 dbHelper = new MySQLiteHelper(context);
			
		}
	
		public void open() throws SQLException {
			dbHelper.onOpen(database);
			database = dbHelper.getWritableDatabase();
		}
	
		public void close() {
			dbHelper.close();
		}
		
		/**
		 * Inserts one row. The id column is filled by SQLite's autoincrement, so it is never put
		 * into the values.
		 */
		public void save(String datetime,String message,String sender,String title)
		{
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_DATETIME, datetime);
		values.put(MySQLiteHelper.COLUMN_MESSAGE, message);
		values.put(MySQLiteHelper.COLUMN_SENDER, sender);
		values.put(MySQLiteHelper.COLUMN_TITLE, title);
		
		database.insert(MySQLiteHelper.TABLE_GCM_MESSAGE, null, values);
		
		}
		public void deleteall()
		{
			database.delete(MySQLiteHelper.TABLE_GCM_MESSAGE, null, null);
		}
		public void delete(String beforeDate)
		{
		
		Log.i(tag, "delete:beforeDate:"+beforeDate);
		
		// Rows are compared through SQLite's datetime(), so beforeDate must be text that datetime
		// understands, such as the yyyy-MM-dd HH:mm:ss form the push service writes. A row is
		// removed when its timestamp is strictly earlier than beforeDate.
		database.delete(MySQLiteHelper.TABLE_GCM_MESSAGE, " datetime(date_time) < ?", new String[] { beforeDate });
		}
		public void deletemsg(int idd)
		{
		
		Log.i(tag, "delete:message:"+idd);
		
		database.delete(MySQLiteHelper.TABLE_GCM_MESSAGE, MySQLiteHelper.COLUMN_ID+"="+idd, null);
		
		}
		
		/**
		 * limit goes straight into the SQL LIMIT clause, so "10" returns at most the ten rows with
		 * the highest ids, and null returns every row.
		 */
		public List<GcmMessage> get(String limit)
		{
			
			List<GcmMessage> gcmMessages=new ArrayList<GcmMessage>();
			Cursor cursor = database.query(MySQLiteHelper.TABLE_GCM_MESSAGE,
					allColumns,null,null, null, null, "id DESC", limit);
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				GcmMessage gcmMessage= cursorToGcmMessage(cursor);
				gcmMessages.add(gcmMessage);
				cursor.moveToNext();
			}
			cursor.close();
			
			return gcmMessages;
		}
	
		private GcmMessage cursorToGcmMessage(Cursor cursor) {
			GcmMessage gcmMessage = new GcmMessage();
			gcmMessage.setId(cursor.getInt(0));
			gcmMessage.setDateTime(cursor.getString(1));
			gcmMessage.setMessage(cursor.getString(2));
			gcmMessage.setTitle(cursor.getString(3));
			gcmMessage.setSender(cursor.getString(4));
		
			return gcmMessage;
		}
}
