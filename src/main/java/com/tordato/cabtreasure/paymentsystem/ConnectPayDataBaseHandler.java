/*
 * SQLite store for one saved payment-account profile and a log of card payment transactions keyed
 * by job id. onCreate builds both tables the first time the database file is opened. updateProfile
 * replaces the whole profile and getProfile reads it back as a four-element array.
 * insertTransaction timestamps each payment, and hasPaymentDone reports whether any transaction
 * exists for a job. Each method opens its own handle through the helper.
 */
package com.tordato.cabtreasure.paymentsystem;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConnectPayDataBaseHandler extends SQLiteOpenHelper {

	/**
	 * Passed to SQLiteOpenHelper; onUpgrade is called only when this value is higher than the
	 * version already recorded on the device.
	 */
	private static final int VERSION = 1;
	private static final String NAME = "dbConnect";
	
	private static final String TABLE_CONNECT_PROFILE = "connectProfile";
	private static final String KEY_CONNECT_PROFILE_ID = "profileId";
	private static final String KEY_CONNECT_ACCOUNT_NUMBER = "accountnumber";
	private static final String KEY_CONNECT_USER_ID = "userId";
	private static final String KEY_CONNECT_PASSWORD = "password";
	private static final String KEY_CONNECT_PAYMENT_PROFILE = "paymentProfile";
	
	
	private static final String TABLE_CONNECT_TRANSACTION_DB = "connectTransactions";

	private static final String KEY_TRANSACTION_ID = "connetID";
	private static final String KEY_TRANSACTION_JOB_ID = "jobID";
	private static final String KEY_TRANSACTION_SESSION_ID = "sessionId";
	private static final String KEY_TRANSACTION_CARD_TOKEN = "cardToken";
	private static final String KEY_TRANSACTION_CARD_NO = "cardNo";
	private static final String KEY_TRANSACTION_MPOSID = "mposID";
	private static final String KEY_TRANSACTION_AUTH_CODE = "authorizationCode";
	private static final String KEY_TRANSACTION_DATE_TIME = "paymentDateTime";

	
	/**
	 * Zero-padded fields from year down to minute, so the stored TEXT values sort in time order;
	 * seconds are not kept.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
	

	/**
	 * An INTEGER PRIMARY KEY column is SQLite's rowid alias, so inserts that leave it out get an
	 * id assigned automatically.
	 */
	private static final String CREATE_TABLE_CONNECT_DB = "CREATE TABLE "
			+ TABLE_CONNECT_TRANSACTION_DB + "(" + KEY_TRANSACTION_ID
			+ " INTEGER PRIMARY KEY," + KEY_TRANSACTION_JOB_ID + " TEXT,"
			+ KEY_TRANSACTION_SESSION_ID + " TEXT,"
			+ KEY_TRANSACTION_CARD_TOKEN + " TEXT,"
			+ KEY_TRANSACTION_CARD_NO + " TEXT,"
			+ KEY_TRANSACTION_MPOSID + " TEXT,"
			+ KEY_TRANSACTION_AUTH_CODE + " TEXT,"
			+ KEY_TRANSACTION_DATE_TIME + " TEXT)";
	
	
	private static final String CREATE_TABLE_CONNECT_PROFILE_DB = "CREATE TABLE "
			+ TABLE_CONNECT_PROFILE + "(" + KEY_CONNECT_PROFILE_ID
			+ " INTEGER PRIMARY KEY," + KEY_CONNECT_ACCOUNT_NUMBER + " TEXT,"
			+ KEY_CONNECT_USER_ID + " TEXT,"
			+ KEY_CONNECT_PASSWORD + " TEXT,"
			+ KEY_CONNECT_PAYMENT_PROFILE + " TEXT)";
	
	
	
	public ConnectPayDataBaseHandler(Context context){
		super(context, NAME, null, VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_CONNECT_DB);
		db.execSQL(CREATE_TABLE_CONNECT_PROFILE_DB);
	}
	
	/**
	 * Returns account number, user id, password and payment profile in that order, or null when
	 * the table is empty or the query throws.
	 */
	public String[] getProfile() {
		String[] info = null;
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			String query = "SELECT * FROM " + TABLE_CONNECT_PROFILE;
			Cursor cursor = db.rawQuery(query, null);
			// Only the first row is read, which matches updateProfile deleting all rows before
			// each insert.
			if (cursor.moveToFirst()) {
				info = new String[4];
				info[0] = cursor.getString(cursor
						.getColumnIndex(KEY_CONNECT_ACCOUNT_NUMBER));
				info[1] = cursor.getString(cursor
						.getColumnIndex(KEY_CONNECT_USER_ID));
				info[2] = cursor.getString(cursor
						.getColumnIndex(KEY_CONNECT_PASSWORD));
				info[3] = cursor.getString(cursor
						.getColumnIndex(KEY_CONNECT_PAYMENT_PROFILE));
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even after an exception, so the handle is released on every path.
			db.close(); // Closing database connection
		}
		return info;
	}
	
	public boolean hasPaymentDone(String jobId) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// The job id is bound through the ? placeholder rather than joined into the SQL text.
			String query = "Select * FROM "+TABLE_CONNECT_TRANSACTION_DB+" WHERE "+KEY_TRANSACTION_JOB_ID+" = ?";
			cursor = db.rawQuery(query, new String[] { jobId });
			// Any matching row gives true, including when one job has several transactions; the
			// finally block still closes the cursor after these returns, and a query that throws
			// ends in the final false.
			if (cursor.moveToFirst()) {
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return false;
	}

	public void updateProfile(String accountNumber,String userId,String password,String paymentProfile) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// The delete and insert that follow leave the table holding only the profile passed in
			// this call.
			ContentValues values = new ContentValues();
			values.put(KEY_CONNECT_ACCOUNT_NUMBER, accountNumber);
			values.put(KEY_CONNECT_USER_ID, userId);
			values.put(KEY_CONNECT_PASSWORD, password);
			values.put(KEY_CONNECT_PAYMENT_PROFILE, paymentProfile);
			
			// delete all rows in a table
			db.delete(TABLE_CONNECT_PROFILE, null, null);
			
			// Insert Row
			db.insert(TABLE_CONNECT_PROFILE, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close(); // Closing database connection
		}
	}
	
	public void insertTransaction(String jobId, String sessionId,
			String cardToken, String cardNo, String mposID,
			String authorizationCode) {
		// Locale.US keeps the digits and separators fixed whatever the device language; the time
		// itself is in the device's default time zone and is read before the database is opened.
		SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		String paymentDate = df.format(new Date());
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put(KEY_TRANSACTION_JOB_ID, jobId);
			values.put(KEY_TRANSACTION_SESSION_ID, sessionId);
			values.put(KEY_TRANSACTION_CARD_TOKEN, cardToken);
			values.put(KEY_TRANSACTION_CARD_NO, cardNo);
			values.put(KEY_TRANSACTION_MPOSID, mposID);
			values.put(KEY_TRANSACTION_AUTH_CODE, authorizationCode);
			values.put(KEY_TRANSACTION_DATE_TIME, paymentDate);
			// Insert Row
			db.insert(TABLE_CONNECT_TRANSACTION_DB, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close(); // Closing database connection
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
